/*
 * Drives the preview screen for a time-lapse movie: it hosts a PreviewSurface, lets the user set
 * quality and frame rate, reverse the frame order, add background music, start encoding or delete
 * the take. Two fields steer the UI: layerState swaps the preview layer for the add-music layer,
 * and dialogState records which overlay dialog is open, so onDialogOk knows what OK means. Every
 * dialog opens through displayDialog, which pauses playback and the music player and disables the
 * controls; hideDialogs undoes both. Music is loaded into a MediaPlayer by loadMusic, and the
 * chosen segment is cut into a cache file by createMixMusicFile.
 */
package jp.co.tellelio.android.timelapse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import jp.co.tellelio.android.timelapse.adapter.MusicListAdapter;
import jp.co.tellelio.android.timelapse.common.CommonFunction;
import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.sound.CheapSoundFile;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AnimationHelper;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.DriveDownloader;
import jp.co.tellelio.android.timelapse.util.FpsCounter;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;
import jp.co.tellelio.android.timelapse.util.TimingBuffer;
import jp.co.tellelio.android.timelapse.util.UriPathResolver;

public class PreviewActivity extends AppCompatActivity {
	final public static String TAG = PreviewActivity.class.getSimpleName();
	
	private LicenseManager purchaseHelper;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the callers apart by them,
     * and both music codes are handled the same way.
     */
    private final int verifyRequest = 3;
	private final int pickMusicLegacyRequest = 5;
	private final int pickMusicRequest = 4;
    /**
     * Seek bar steps from 0 to 100 in steps of 20; fpsSeekBar starts at seekLevel1.
     */
    private final int seekLevel0 = 0;
    private final int seekLevel1 = 20;
    private final int seekLevel2 = 40;
    private final int seekLevel3 = 60;
    private final int seekLevel4 = 80;
    private final int seekLevel5 = 100;
    private final int fpsLevel0 = 0;
    private final int fpsLevel1 = 20;
    private final int fpsLevel2 = 40;
    private final int fpsLevel3 = 60;
    private final int fpsLevel4 = 80;
    private final int fpsLevel5 = 100;
    /**
     * MUSIC_FILE_BASES, MUSIC_TITLES and MUSIC_ARTISTS are parallel: index i of each describes the
     * same bundled track, so all three must keep the same length and order.
     */
    public static final String[] MUSIC_FILE_BASES = {"bossanova", "brazilsamba", "clearday", "countryboy", "cute", "happiness"};
    public static final String[] MUSIC_TITLES = {"The Elevator Bossa Nova", "Brazil Samba", "Clear Day", "Country Boy", "Cute", "Happiness"};
    public static final String[] MUSIC_ARTISTS = {"Bensound", "Bensound", "Bensound", "Bensound", "Bensound", "Bensound"};
	/**
	 * Matches the base name of the cache file that createMixMusicFile writes, "mix_music.mp3".
	 */
	private final String mixMusicBase = "mix_music";
	Context appContext;
    PreviewSurface	previewView;
    
    ProgressBar verticalProgressBar;
    ArcProgress arcProgress;
    
    Chronometer movieLengthChronometer;
    long durationMillis;
    
// music sound.
    MediaPlayer mediaPlayer;
    CheapSoundFile clipper;
    File musicFile;
	/**
	 * Start of the chosen music segment and its length, both in seconds, as createMixMusicFile
	 * passes them to secondsToFrames.
	 */
	double startTime;
	double musicDuration = 0;
	SoundPool	soundPool;
	int			decisionSoundId;
    String moviePath;
	SeekBar musicSeekBar;
	TextView musicPositionView;

    String fileNames[];

    Handler handler = new Handler();
    PreviewHandler progressHandler = new PreviewHandler(this);
    private OrientationEventListener orientationListener = null;
    Orientation currentOrientation = Orientation.LANDSCAPE;
    Orientation requestedOrientation = Orientation.LANDSCAPE;
    boolean hasWindowFocus = false;
    
    /**
     * progressValue is still 0 when onCreate picks fpsGuide, so that choice falls to its last
     * branch.
     */
    int seekValue = 2;
    int progressValue = 0;
    final FpsCounter fpsCounter = new FpsCounter();
    /**
     * Replaced in onCreate, first with the guide value and then, in manual mode, with 5.
     */
    TimingBuffer fpsSetting = new TimingBuffer(15);
    EditText fpsEditText;
    String fpsText;
    int	recMode = 0;
    private final int recModeManual = 0;
    private final int recModeAuto = 1;
    private final int recModeCode2 = 2;

    /**
     * 1 while the preview may play and 0 while it is held; onPause, onResume and
     * setControlsEnabled switch it.
     */
    int playbackState = 1;
	boolean busy = false;
    int pendingCount = 0;
    int frameCount = 0;
    boolean reverseMode= false;
    List entries = new ArrayList();
	
	private int layerState = PreviewLayer.LAYER_PREVIEW;
	private int dialogState = PreviewDialogState.NONE;
    /**
     * Set to UTC in onCreate so that a millisecond count formats as elapsed time with no local
     * offset.
     */
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        AppLogger.logDebug();

        // Fullscreen, and the screen is kept on while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN 
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	appContext = this;
    	purchaseHelper = new LicenseManager(this);
		// With UTC, 0 formats as "00:00:00.000" and 65500 as "00:01:05.500"; a local zone would
		// shift the hours.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Hide action Bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Inflate a layout
        setContentView(R.layout.activity_preview);
        
		if (AppInfo.getFlavor(this).indexOf("demo") > 0) {
			this.findViewById(R.id.sample_image).setVisibility(View.VISIBLE);
		}

        // Runs FrameSortTask once with false, so frames start out in normal order.
        applyReversePlayback(false);
        
        // Block touch event
        this.findViewById(R.id.processingLayer).setOnTouchListener(new PreviewTouchBlocker(this));

        musicPositionView = (TextView) findViewById(R.id.musicPosition);
        musicPositionView.setText(timeFormat.format(0));
        musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
        verticalProgressBar = (ProgressBar) findViewById(R.id.verticalProgressBar);
        arcProgress = (ArcProgress) findViewById(R.id.arcProgress);
        arcProgress.setMax(100);
        arcProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.colorAccent));
        arcProgress.setTextColor(getResources().getColor(R.color.colorAccent));

        // Setup sound pool.
		soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        // One stream at most on the alarm stream; decisionSoundId is the handle that later play
        // calls need.
        decisionSoundId = soundPool.load(this, R.raw.decision8, 1);
        
        // Null if the caller passed no "orientation" extra.
        requestedOrientation = (Orientation) getIntent().getSerializableExtra("orientation");

        movieLengthChronometer = (Chronometer) findViewById(R.id.movieLength);

        orientationListener = new OrientationListener(this, this);

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress(progressValue);
        seekBar.setOnSeekBarChangeListener(new QualitySeekListener(this, seekBar));

    	fpsEditText = (EditText) findViewById(R.id.dialogEditView);
    	// Set the maximum length with InputFilter
    	InputFilter[] fpsFilters = {new InputFilter.LengthFilter(3)};
        fpsEditText.setFilters(fpsFilters);
    	fpsEditText.setOnEditorActionListener(new FpsEditorListener(this));
        
        SeekBar fpsSeekBar = (SeekBar) findViewById(R.id.seekBar_fps);
        fpsSeekBar.setProgress(seekLevel1);
        // With progressValue at 0 here, every test fails and fpsGuide becomes 2; the preference
        // "fpsAny" (default 25) only fills the text field.
        int fpsGuide;
        if (progressValue > 90) {
           fpsGuide = PreferenceHelper.getInt(appContext, "fpsAny", 25);
        } else if (progressValue > 70) {
        	fpsGuide = 20;
        } else if (progressValue > 50) {
        	fpsGuide = 15;
        } else if (progressValue > 30) {
        	fpsGuide = 10;
        } else if (progressValue > 10) {
        	fpsGuide = 5;
        } else {
        	fpsGuide = 2;
        }
        fpsText = "" + PreferenceHelper.getInt(appContext, "fpsAny", 25);
    	fpsEditText.setText(fpsText);
    	fpsSetting = new TimingBuffer(fpsGuide);
        fpsSeekBar.setOnSeekBarChangeListener(new FpsSeekListener(this, fpsSeekBar));

        // -1 means the extra is absent, so the saved preference applies, with auto (1) as its
        // default. Any extra other than 1, recModeCode2 included, selects manual.
        if (getIntent().getIntExtra("recMode", -1) == -1) {
            recMode = PreferenceHelper.getInt(appContext, "recMode", 1);
        } else {
            if (getIntent().getIntExtra("recMode", -1) == recModeAuto) {
                recMode = recModeAuto;
            } else {
                recMode = recModeManual;
            }
        }
        // Manual mode shows the fps controls and starts at 5 frames per second, replacing the
        // guide value. Auto mode shows the encoding settings instead.
        if (recMode == recModeManual) {
        	TextView textView = (TextView) this.findViewById(R.id.encoding_message);
            textView.setText(getString(R.string.preview_encoding_message_num));
            this.findViewById(R.id.fps_layout).setVisibility(View.VISIBLE);
            progressValue = seekLevel1;
            fpsSetting = new TimingBuffer(5);
        } else {
            this.findViewById(R.id.encoding_setting).setVisibility(View.VISIBLE);
            // The length readout counts at the rate this movie is made at.
            OutputDirectory.setFrameRate(30);
        }

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview);
        previewView = new PreviewSurface(this, this);
        // Index 0 puts the surface below the other children of the frame, so the overlays drawn on
        // top stay visible.
        frameLayout.addView(previewView, 0);
        
        // Lite licences hide the add-music button.
        if (purchaseHelper.isLite()) {
			this.findViewById(R.id.button_add_music).setVisibility(View.GONE);
		}  
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug();

        // The player may already be null if the music was cancelled or never loaded.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        soundPool.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug();
        
        playbackState = 0;
        orientationListener.disable();
        // The music stops with the frames while the screen is away; onResume starts it again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug();
        
        // The music restarts only with no dialog open, because an open dialog keeps it paused
        // until hideDialogs.
        playbackState = 1;
        orientationListener.enable();
        if (mediaPlayer != null && dialogState == PreviewDialogState.NONE) {
            mediaPlayer.start();
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackScreenView(this, TAG);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Saved for use elsewhere in the class.
        hasWindowFocus = hasFocus;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	AppLogger.logDebugMessage("requestCode=" + requestCode + " resultCode=" + resultCode);
    	// From VerifyActivity, result 101 or a cancel ends this screen with RESULT_OK. Result 100
    	// deletes the frame copies instead.
    	if (requestCode == verifyRequest && (resultCode == 101 || resultCode == Activity.RESULT_CANCELED)) {
    		setResult(Activity.RESULT_OK);
    		finish();
    	} else if (requestCode == verifyRequest && resultCode == 100) {
    		(new DeleteFrameCopiesTask(this)).execute();
    	} else if ((requestCode == pickMusicLegacyRequest || requestCode == pickMusicRequest) && resultCode == Activity.RESULT_OK) {
			// A null path from UriPathResolver ends the pick with nothing loaded. The marker value
			// "GoogleDrive" sends the file through DriveDownloader as an mp3, and
			// IntentFileCallback receives it instead of loadMusic being called here.
			if (data != null) {
				playbackState = 0;
				Uri uri = data.getData();
				AppLogger.logInfoMessage("uri=" + uri);
				String path = UriPathResolver.getPathFromUri(this, data.getData());
				AppLogger.logInfoMessage("path=" + path);
				if (path != null) {
					if ("GoogleDrive".equalsIgnoreCase(path)) {
						(new DriveDownloader(this, uri, "mp3", new IntentFileCallback(this, data))).start();
					} else {
						loadMusic(path);
					}
				}
			}
    	}
    }

    /**
     * The result comes back to onActivityResult under verifyRequest; "from" 201 is passed to
     * VerifyActivity as is.
     */
    void startVerifyActivity(String filename) {
        startActivityForResult(new Intent().putExtra("filename", filename).putExtra("from", 201)
                .setClass(this, VerifyActivity.class), verifyRequest);
    }

    /**
     * The player was released: forget it and the music cut from it.
     */
    void clearMediaPlayer() {
        mediaPlayer = null;
        clipper = null;
    }

    void pickMusicFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        // Below KitKat the picker gets the legacy request code and no CATEGORY_OPENABLE; from
        // KitKat on, the category limits results to files that can be opened as streams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            startActivityForResult(intent, pickMusicLegacyRequest);
        } else {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, pickMusicRequest);
        }
    }
    
    public void onClickCancel(View v) {
        displayDialog(PreviewDialogState.CONFIRM_DELETE);
	}

    public void onClickEncoding(View v) {
        // Manual mode encodes at the size of the fpsSetting buffer, and auto mode always encodes
        // at 30, the same rate onCreate set for the length readout.
        if (recMode == recModeManual) {
        	OutputDirectory.setFrameRate(fpsSetting.size);
        } else {
        	OutputDirectory.setFrameRate(30);
        }
        new ImageCopyTask(this, this).execute();
	}

	public void onClickAddMusic(View v) {
		boolean purchased = false;
		// Any one of these licence checks is enough, including a lite licence.
		if (purchaseHelper.isLite() || purchaseHelper.isPro() || purchaseHelper.hasAnyLicense() || purchaseHelper.isLicensed() || purchaseHelper.countPurchases() > 0) {
			// Purchased. Show the screen for pick music or download a new sound track.
			purchased = true;
		}
		if (purchased) {
			// Counts the app's private files named like a bundled track. The break stops after the
			// first match, and names in one directory are unique, so fileCount reaches 6 only when
			// all six mp3 files exist. With 5 of 6, the download dialog opens.
			String[] filesArray = this.fileList();
			int fileCount = 0;
			for (String name: filesArray) {
				for (String base : MUSIC_FILE_BASES) {
					AppLogger.logDebugMessage("file=" + name + " target=" + base);
					if (name.equals(base + ".mp3")) {
						fileCount += 1;
						break;
					}
				}
			}
			if (fileCount == MUSIC_FILE_BASES.length) {
				this.displayDialog(PreviewDialogState.MUSIC_LIST);
			} else {
				this.displayDialog(PreviewDialogState.MUSIC_DOWNLOAD);
			}
		} else {
			// Not purchase.
			CommonFunction.showPurchaseInductionDialog(appContext, R.string.menu_add_music);
		}
	}
	
	/**
	 * Leaves the music: releases the player, so onResume and setControlsEnabled no longer start
	 * it, and resets the button label.
	 */
	public void onClickAddMusicCancel(View v) {
		layerState = PreviewLayer.LAYER_PREVIEW;
		this.showLayer(layerState);

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		Button musicButton = (Button) findViewById(R.id.button_add_music);
		musicButton.setText(R.string.music_add);  //Add Music
	}
	
	/**
	 * Keeps the loaded player and only returns to the preview layer.
	 */
	public void onClickAddMusicOk(View v) {
		layerState = PreviewLayer.LAYER_PREVIEW;
		this.showLayer(layerState);
	}
	
	public void onClickReverseMode(View v) {
		reverseMode = !reverseMode;
		
		if (reverseMode) {
			this.findViewById(R.id.button_playback_reverse).setVisibility(View.VISIBLE);
			this.findViewById(R.id.button_playback_normal).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.button_playback_reverse).setVisibility(View.GONE);
			this.findViewById(R.id.button_playback_normal).setVisibility(View.VISIBLE);
		}
		// Reorders the frames for the new mode after the buttons are swapped.
		applyReversePlayback(reverseMode);
	}
	
    /**
     * INVISIBLE keeps the hidden layer's space in the layout; an unknown mode changes nothing.
     */
    private void showLayer(int mode) {
		switch (mode) {
		case PreviewLayer.LAYER_PREVIEW:
			this.findViewById(R.id.previewLayer).setVisibility(View.VISIBLE);
			this.findViewById(R.id.addMusicLayer).setVisibility(View.INVISIBLE);
			break;
		case PreviewLayer.LAYER_ADD_MUSIC:
			this.findViewById(R.id.previewLayer).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.addMusicLayer).setVisibility(View.VISIBLE);
			break;
		}
	}

	void displayDialog(int state) {
		// hideDialogs runs first because it resets dialogState to NONE and restarts the player.
		// The next line pauses the player again, and dialogState is only set after both.
		this.hideDialogs();
		this.setControlsEnabled(false);
		
		dialogState = state;
		
		LinearLayout dialogParts = null;

        switch (state) {
        //Confirm deletion.
			case PreviewDialogState.CONFIRM_DELETE: {
				// Delete confirmation and music download share one dialog view and differ only in
				// their texts. onDialogOk tells them apart through dialogState.
				dialogParts = (LinearLayout) findViewById(R.id.dialogLayerParts);

                String dialogTitle = this.getString(R.string.common_confirmation);
                String dialogMessage = this.getString(R.string.confirmation_delete);

                TextView titleView = (TextView) dialogParts.findViewById(R.id.dialogTitle);
                TextView messageView = (TextView) dialogParts.findViewById(R.id.dialogMessage);
                titleView.setText(dialogTitle);
                messageView.setText(dialogMessage);
				break;
			}

            //Download music file.
			case PreviewDialogState.MUSIC_DOWNLOAD: {
				dialogParts = (LinearLayout) findViewById(R.id.dialogLayerParts);
                String dialogTitle = this.getString(R.string.music_download_title);
                String dialogMessage = this.getString(R.string.music_download_message);

                TextView titleView = (TextView) dialogParts.findViewById(R.id.dialogTitle);
                TextView messageView = (TextView) dialogParts.findViewById(R.id.dialogMessage);
                titleView.setText(dialogTitle);
                messageView.setText(dialogMessage);
				break;
			}

	        //Show music list.
			case PreviewDialogState.MUSIC_LIST: {
				dialogParts = (LinearLayout) findViewById(R.id.dialogMusicLayerParts);
		        
		        ListView musicListView = (ListView) findViewById(R.id.music_itemList);
		        List<MusicItem> musicItems = new ArrayList<MusicItem>();

		        // The list is the "none" entry, then the six bundled tracks in array order, then
		        // the "your device" entry. Only the bundled tracks get a file and image path, both
		        // in the private files directory.
		        MusicItem item = new MusicItem();
		        item.title = this.getString(R.string.music_none);
		        item.description = this.getString(R.string.music_release);
		        musicItems.add(item);

		        for (int i=0;i<MUSIC_FILE_BASES.length;i++) {
		        	item = new MusicItem();
			        item.title = MUSIC_TITLES[i];
			        item.description = MUSIC_ARTISTS[i];
			        item.path = getFilesDir() + "/" + MUSIC_FILE_BASES[i] + ".mp3";
			        item.imagePath = getFilesDir() + "/" + MUSIC_FILE_BASES[i] + ".jpg";
			        musicItems.add(item);	
		        }

		        item = new MusicItem();
		        item.title = this.getString(R.string.music_your_device);
		        item.description = this.getString(R.string.music_your_favorite);
                musicItems.add(item);
		        
		        for (MusicItem tmp : musicItems) {
		        	AppLogger.logDebugMessage(tmp.title);
		        	AppLogger.logDebugMessage(tmp.description);
		        	AppLogger.logDebugMessage(tmp.path);
		        	AppLogger.logDebugMessage(tmp.imagePath);
		        }
		        MusicListAdapter listAdapter = new MusicListAdapter(this, musicItems);
		        musicListView.setAdapter(listAdapter);
		        musicListView.setOnItemClickListener(new MusicItemClickListener(this));
				break;
			}

	        //Edit fps value.
			case PreviewDialogState.EDIT_FPS_INFO: {
				dialogParts = (LinearLayout) findViewById(R.id.dialogEditViewParts);
                EditText contentsView = (EditText) dialogParts.findViewById(R.id.dialogEditView);
                // Saves the field's current text before the dialog opens.
                fpsText = contentsView.getText().toString();

                String dialogTitle = this.getString(R.string.main_dialog_title_for_fps);
                TextView titleView = (TextView) dialogParts.findViewById(R.id.dialogEditViewTitle);
                titleView.setText(dialogTitle);
				break;
			}
			
			// The progress layer has no dialogParts, so it gets no rotation, fade-in or touch
			// consumer.
			case PreviewDialogState.PROGRESS: {
                this.findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
				break;
			}
		}
        if (dialogParts != null) {
            // Portrait turns the dialog by -90 degrees. Landscape resets the rotation to 0, so an
            // earlier portrait rotation does not stay on the shared view.
            if (currentOrientation == Orientation.PORTRAIT) {
                dialogParts.setRotation(-90.0f);
            } else {
                dialogParts.setRotation(0.0f);
            }
            
            FrameLayout layout = (FrameLayout) dialogParts.getParent();
            layout.setVisibility(View.VISIBLE);
            // Makes the dimmed background take touches so the views behind the dialog cannot be
            // reached, then fades it in over 200 ms.
            layout.setOnTouchListener(new TouchConsumeListener(this));
            AnimationHelper.animateAlpha(layout, 0.0f, 1.0f, 200L);
        }
	}
	
	void setControlsEnabled(boolean enabled) {
        // Enabling starts the player even if it was not playing before the dialog opened;
        // disabling only pauses a player that is playing.
        if(enabled) {
            playbackState = 1;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else {
            playbackState = 0;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        final View controls[] = {
        		this.findViewById(R.id.button_encoding),
        		this.findViewById(R.id.button_cancel),
        		this.findViewById(R.id.seekBar),
        		this.findViewById(R.id.seekBar_fps),
        		this.findViewById(R.id.button_add_music),
                this.findViewById(R.id.button_playback_reverse),
        		this.findViewById(R.id.button_playback_normal)
        };
        
        for (View overlay : controls) {
        	overlay.setEnabled(enabled);    		
        }
	}
	
	/**
	 * Hides all four overlay layers whatever dialogState was, and re-enables the controls.
	 */
	final void hideDialogs() {
        dialogState = PreviewDialogState.NONE;
        this.setControlsEnabled(true);

        final View overlays[] = {
        	this.findViewById(R.id.dialogLayer),
        	this.findViewById(R.id.dialogEditViewLayer),
        	this.findViewById(R.id.dialogMusicLayer),
        	this.findViewById(R.id.progressBarLayer),
        };
        
        for (View overlay : overlays) {
        	overlay.setVisibility(View.GONE);
        }
	}

    // Writes the selected part of the music to the cache file; false if that failed or the result is too small.
    final boolean createMixMusicFile() {
        // The clip is cut by frame index: the start and end times in seconds are mapped through
        // secondsToFrames, and the end is clamped to the file's frame count. For example, start 10
        // s and length 30 s ask for 40 s, but a 35 s file ends at its last frame.
        File mixFile = new File(getCacheDir(), "mix_music.mp3");
        int startFrame = clipper.secondsToFrames(startTime);
        double endTime = startTime + musicDuration;
        int requestedEndFrame = clipper.secondsToFrames(endTime);
        int endFrame = clipper.getNumFrames();
        if (requestedEndFrame <= endFrame) {
            endFrame = requestedEndFrame;
        }
        AppLogger.logDebugMessage("startFrame=" + startFrame + " endFrame" + endFrame + " duration=" + musicDuration + "sec.");
        try {
            // Any exception while writing returns false without posting the alert, and a partly
            // written file is left in the cache.
            clipper.writeFile(mixFile, startFrame, endFrame - startFrame);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean created;
        // A file of 512 bytes or less counts as failed: it is deleted and an alert is posted.
        // Going through handler, which was created with the activity, puts the alert on the thread
        // that owns the activity.
        if (mixFile.length() <= 512L) {
            mixFile.delete();
            handler.post(new ErrorAlertRunnable(this));
            created = false;
        } else {
            created = true;
        }
        return created;
    }

    public void onDialogCancel(View v) {
        this.hideDialogs();
    }
    
    public void onDialogOk(View v) {
    	// Read before hideDialogs, which resets dialogState to NONE.
    	int state = dialogState;
    	this.hideDialogs();

        switch(state) {
			case PreviewDialogState.EDIT_FPS_INFO: {
				// The field is first taken as on the keyboard's Done, which clamps it into fpsText.
				// fpsText holds at most 3 characters, because of the LengthFilter set in onCreate.
				// The parsed value is saved as "fpsAny", which onCreate reads back as the field's
				// default.
				new FpsEditorListener(this).onEditorAction(fpsEditText, 0, null);
				int fps = Integer.parseInt(fpsText);
    	        PreferenceHelper.putInt(appContext, "fpsAny", fps);
    			fpsSetting = new TimingBuffer(fps);
				break;
			}
			
            //Confirm deletion.
			case PreviewDialogState.CONFIRM_DELETE: {
                // The player is released here only while it is playing; a paused one is kept.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
	                mediaPlayer.release();
	                mediaPlayer = null;
                }
                   
                // The progress layer stays up while the output directory's files are deleted;
                // FinishCallback gets control when that is done.
                this.displayDialog(PreviewDialogState.PROGRESS);
                String outputFile = OutputDirectory.getDirectory(appContext);
                if (outputFile != null)	{
                    AppInfo.deleteDirectoryFiles(outputFile, new FinishCallback(this));
                }
                break;
			}
			
            //Download music file.
			case PreviewDialogState.MUSIC_DOWNLOAD: {
				// The download task runs only with a network connection; without one, an
				// information alert is shown and PreviewDismissListener handles its button.
				if (AppInfo.isNetworkAvailable(this)) {
					(new MusicDownloadTask(this, this)).execute();
				} else {
					(new AlertDialog.Builder(this)).setTitle(R.string.infomation).setMessage(R.string.caution_error_network_fail).setPositiveButton(R.string.common_ok, new PreviewDismissListener(this)).show();
				}
				break;
			}
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back never reaches super and always returns false. While busy it is ignored; otherwise
    	// it closes an open dialog, or with none open asks to confirm deletion.
    	boolean consumed = false;
    	
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if (!busy) {
    			if (dialogState != PreviewDialogState.NONE) {
    				this.hideDialogs();
    			} else {
    				this.displayDialog(PreviewDialogState.CONFIRM_DELETE);
    			}
    		}
    	} else {
    		consumed = super.onKeyDown(keyCode, event);
    	}
    	
    	return consumed;
    }
    
    void loadMusic(String path) {
		AppLogger.logDebugMessage("path=" + path);

		// Switches to the add-music layer before loading, so the layer shows even if the player
		// cannot open the file.
		layerState = PreviewLayer.LAYER_ADD_MUSIC;
        this.showLayer(layerState);
      
        musicFile = new File(path);

		try {
    		mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() is synchronous, so getDuration below already returns the length in
            // milliseconds, and that length becomes the seek bar's maximum.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PreviewPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new PreviewCompletionListener(this));
            mediaPlayer.setOnSeekCompleteListener(new PreviewSeekCompleteListener(this));
            AppLogger.logDebugMessage("player.duration=" + mediaPlayer.getDuration());
            musicSeekBar.setMax(mediaPlayer.getDuration());
            musicSeekBar.setOnSeekBarChangeListener(new PreviewSeekBarListener(this));
		} catch (IOException e) {
			e.printStackTrace();
			// A track the player cannot open is not kept.
			mediaPlayer.release();
			mediaPlayer = null;
		}

		(new SoundLoadThread(this)).start();
		musicSeekBar.setVisibility(View.VISIBLE);		
    }

    /**
     * Runs FrameSortTask with the flag: true for reverse order, false for normal order.
     */
    void applyReversePlayback(boolean value) {
    	(new FrameSortTask(this)).execute(value);
    }
}
