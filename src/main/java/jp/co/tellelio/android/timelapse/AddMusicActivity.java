/*
 * Screen where the user picks background music for a video, sets where the track starts, and mixes
 * it in before encoding. onCreate deletes any stale silent-video cache file, wires up the views
 * and starts RemoveAudioTask. Music is chosen through onClickAddMusic, which shows either the
 * bundled track list or a download prompt, or through a device picker whose result arrives in
 * onActivityResult. A chosen path reaches loadMusicPlayer, which opens a MediaPlayer and starts a
 * thread that loads the sound file, while mixMusicToCache cuts that file to the video's length.
 * dialogState, processing, hasMusic, soundFile and musicPlayer are shared by these methods and by
 * the helper classes that receive this activity, and showing any dialog pauses playback until
 * hideDialogs restarts it.
 */
package jp.co.tellelio.android.timelapse;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import jp.co.tellelio.android.timelapse.adapter.MusicListAdapter;
import jp.co.tellelio.android.timelapse.media.MusicItem;
import jp.co.tellelio.android.timelapse.sound.CheapSoundFile;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AnimationHelper;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.DriveDownloader;
import jp.co.tellelio.android.timelapse.util.UriPathResolver;

/**
 * 
 * 	BGM追加
 *
 */
public class AddMusicActivity extends AppCompatActivity {
	
	/**
	 * Screen name reported to analytics in onStart.
	 */
	public static final String TAG = AddMusicActivity.class.getSimpleName();

	/**
	 * Request codes let onActivityResult tell results apart: 3 comes back from VerifyActivity, and
	 * 4 and 5 come from the device audio picker on newer and older Android versions.
	 */
	private final int REQUEST_VERIFY = 3; 		// バージョン認証
	private final int REQUEST_PICK_LEGACY = 5; 	// BGM追加(Android4.3)
	private final int REQUEST_PICK_OPENABLE = 4;// BGM追加(Android4.4)
    
	
	// Encode処理中
    ArcProgress encodeProgress;
    
	// Background Music
    MediaPlayer musicPlayer;
    /**
     * Its maximum is set to the track duration in milliseconds in loadMusicPlayer, so progress
     * values are milliseconds into the track.
     */
    SeekBar musicSeekBar;
    TextView positionText;
        
    /// 大元の動画ファイル名
	String sourceFilename;

	/**
	 * Built in onCreate under the cache directory, deleted there and again on cancel so a file
	 * from an earlier run is never reused.
	 */
	String muteVideoPath;		// 無音動画ファイル名

	// BGM操作用
	VideoView videoView;				
	/**
	 * mixMusicToCache writes the cut track to this name plus ".mp3" in the cache directory.
	 */
	private final String MIX_FILE_NAME = "mix_music";  			// BGMミックスファイル名
	private final String MUTE_FILE_NAME = "mute_video.mp4";  	// 無音動画ファイル名
    // procedure variables
    private int dialogState = MusicMode.IDLE;

    // Background Music related variables
    CheapSoundFile soundFile;   // sound file
    int selectedOffset = 0;                     // playback position offset 
    /**
     * Where in the track the cut starts; mixMusicToCache turns it into a frame index with
     * secondsToFrames.
     */
    double startSeconds = 0;                    // start position (seconds)
	double videoDurationMillis = 0;                 // length of the video (ms)
    // control flags
    boolean hasMusic = false;
    /**
     * While true, the back key is ignored and onResume leaves playback paused.
     */
    boolean processing;

    // work variables
    private final int maxDurationSeconds = 180;
    Context context;
    double encodeProgressValue = 0.0;
    double progressStep;
    String encodedMoviePath;
    SoundPool soundPool;
    int decisionSoundId;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it,
     * such as the too-small alert from mixMusicToCache, run on the UI thread.
     */
    private Handler mainHandler = new Handler();

	/**
	 * Callback: onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // フルスクリーン
	    Window wnd = getWindow();
	    // Keeping the screen on stops the device from sleeping during playback or encoding.
	    wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		// Save Context
		context = this;
		
		// 無音動画ファイル名の作成
		muteVideoPath = getCacheDir() + "/" + MUTE_FILE_NAME;
		// Removes a silent video left in the cache by an earlier session before this one makes a
		// new one.
		AppInfo.deleteFile(muteVideoPath);
		
		// With UTC, a millisecond count formats as elapsed time: 65000 ms becomes 00:01:05.000
		// rather than being shifted by the device's zone offset.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// タイトルの非表示
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so hide is skipped in
        // that case.
        if(actionBar != null){
        	actionBar.hide(); // ActionBarを非表示にします
        }      
		
	    // 本体画面の登録															
	    setContentView(R.layout.activity_add_music);
	    
		positionText = (TextView)findViewById(R.id.musicPosition);
		// Shows 00:00:00.000 until a position is known.
		positionText.setText(timeFormat.format(0));

	    // 動画ファイル読み込み
		sourceFilename = getIntent().getStringExtra("filename");

		// サムネール取得
		  mainHandler.post(new ThumbnailLoader(this));

	    // 処理中
    	encodeProgress= (ArcProgress) findViewById(R.id.arcProgress);
	    // A maximum of 100 makes the arc's progress a percentage.
	    encodeProgress.setMax(100);
	    encodeProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.colorAccent));
	    encodeProgress.setTextColor(getResources().getColor(R.color.colorAccent));
	    encodeProgress.setBottomText(getString(R.string.encode_processing));

	    // BGM再生
	    musicSeekBar = (SeekBar)findViewById(R.id.musicSeekBar);
		videoView = (VideoView)findViewById(R.id.videoView);
				
		// Event 登録
		videoView.setOnCompletionListener(new AddMusicCompletionListener(this));	
		videoView.setOnPreparedListener(new AddMusicPreparedListener(this));
		
		// SoundPool初期化
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The id returned by load is what later play calls on soundPool refer to.
		decisionSoundId = soundPool.load(this, R.raw.decision8, 1);
		
		// remove audio.
		new RemoveAudioTask(this, this).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Music and video stop while the screen is away; onResume starts them again.
		if(musicPlayer != null && musicPlayer.isPlaying()) {
			// The video is paused together with the music so the two stay in step when onResume
			// starts both again.
			musicPlayer.pause();
			videoView.pause();
		}
	}

	/**
	 * アクティビティを再開
	 */
	@Override
	protected void onResume() {
		// The position label goes back to zero even though playback continues from where it
		// stopped.
		super.onResume();
				
		// 現在の再生位置を表示
		positionText.setText(timeFormat.format(0));
		
		// Playback resumes unless a dialog or the encoding holds it paused.
		if(musicPlayer != null && dialogState == MusicMode.IDLE && !processing) {
			musicPlayer.start();
			videoView.start();
		}
	}

	/**
	 * 開始
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Google Analytics 送信
		AnalyticsTracker.trackScreenView(this, TAG);
	}
	
	@Override
	protected void onDestroy() {
		AppLogger.logDebug();
	    
		super.onDestroy();
		
		// The player is paused before release if it is still playing, and the field is cleared so
		// later code sees no player.
		if(musicPlayer != null) {
			if(musicPlayer.isPlaying()) musicPlayer.pause();
			musicPlayer.release();
			musicPlayer = null;
		}
		// soundPool is always created in onCreate, so it is never null here.
		soundPool.release();
	}

	/**
	 * 戻るキーを押されたときの処理
	 */	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back does nothing while encoding, closes an open dialog if there is one, and otherwise
		// cancels the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
			// 処理中は操作を無効
			if(processing) return false;
			
			// Returning here keeps the superclass from handling the key, so the activity stays
			// open and only the dialog closes.
			if(dialogState != MusicMode.IDLE) {
				hideDialogs();
				return false;
			}
			
			// onClickCancel already calls finish, and the key is still passed to the superclass
			// afterwards.
			onClickCancel(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * BGM追加選択
	 * @param v
	 */
    public void onClickAddMusic(View v) {
    	
		// アプリ内にmp3ファイルがあるかチェック
		String[] files = fileList();
		// Counts the app-private files whose name equals a bundled base name plus ".mp3"; for
		// example, with three base names, all three files must be present for the count to reach
		// 3.
		int count = 0;
		for(String file : files) {
			for(String t : PreviewActivity.MUSIC_FILE_BASES) {
				AppLogger.logDebugMessage("file=" + file + " target=" + t);
				if(file.equals(t + ".mp3")) {
					count++;
					// Each file matches at most one base name, so it is counted at most once.
					break;
				}
			}
		}
		// アプリ内のmp3ファイルがすべてあれば
		if(count == PreviewActivity.MUSIC_FILE_BASES.length) {
			// Every bundled track is present locally, so the list can be shown without a download.
			showDialogState(MusicMode.MUSIC_LIST); 					// MusicList表示			
		}
		// アプリ内のmp3ファイルが揃っていないとき
		else {
			showDialogState(MusicMode.DOWNLOAD); 					// ダウンロード確認表示			
		}    	
    }
        
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		AppLogger.logDebugMessage("requestCode=" + requestCode + " resultCode=" + resultCode);
		
		//// Version認証からのリターン
		if (requestCode == REQUEST_VERIFY && (resultCode == 101 || resultCode == RESULT_CANCELED)) {
			// 画面を閉じる
			setResult(RESULT_OK);
			// The verification screen closing with 101 or being cancelled also closes this screen,
			// with RESULT_OK; result code 100 is left to fall through without action.
			finish();
			
		} else if (requestCode == REQUEST_VERIFY && resultCode == 100) {
			
		//// Local media
		} else if((requestCode == REQUEST_PICK_LEGACY || requestCode == REQUEST_PICK_OPENABLE)
					&& resultCode == RESULT_OK && data != null) {

			// Both picker request codes are handled the same way; only successful results that
			// carry data get here.
			Uri uri = data.getData();
			AppLogger.logInfoMessage("uri=" + uri);
			
			String path = UriPathResolver.getPathFromUri(this, uri);
			AppLogger.logInfoMessage("path=" + path);
			
			if(path != null) {
				// The resolver answers "GoogleDrive" instead of a file path when the picked audio
				// must first be downloaded, so a DriveDownloader fetches the uri as mp3 and
				// reports through the callback.
				if("GoogleDrive".equalsIgnoreCase(path)) {
					
					AddMusicFileCallback callback = new AddMusicFileCallback(this);
					DriveDownloader downloader = new DriveDownloader(this, uri, "mp3", callback);
					downloader.start();
				} else {
					// A path that does not resolve is ignored, and no music is loaded.
					applySelectedMusic(path);
				}
			}
		}
	}

	/**
	 * ＢＧＭ選択後の処理
	 * Background Music related methods
	 * @param path
	 */
    final void applySelectedMusic(String path) {

		AppLogger.logDebugMessage("path=" + path);
	    
		// loadMusicPlayer hides the dialogs and opens the player before the seek area is shown.
		loadMusicPlayer(path);
		
		// msg_bgmSeekBar
		findViewById(R.id.bgmSeekArea).setVisibility(View.VISIBLE);

    }
    
	/**
	 * 処理中表示を削除する
	 */
    final void hideDialogs(){
    	// procedure variables
        dialogState = MusicMode.IDLE;
        // Re-enabling the controls also restarts music and video, so closing any dialog resumes
        // playback.
        setControlsEnabled(true);
        
        // The plain dialog, the music-list dialog and the progress overlay are all hidden,
        // whichever one was showing.
        View[] views = { findViewById(R.id.dialogLayer), findViewById(R.id.dialogMusicLayer), findViewById(R.id.progressBarLayer) };
    	for(View v : views) {
			v.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 処理中はボタンを操作不可にする
     */
    void setControlsEnabled(boolean enabled){
    	// Playback is paused while controls are disabled and started again when they are enabled;
    	// with no player loaded, only the enabled state of the views changes.
    	if(enabled) {
    		if(musicPlayer != null) {
    			musicPlayer.start();
    			videoView.start();
    		}
    	} else {
    		if(musicPlayer != null)  {
    			musicPlayer.pause();
    			videoView.pause();    			
    		}
    	}
    	
		// The seek bar and the add, cancel and decide buttons are switched together so none can be
		// used while a dialog or the progress overlay is up.
		View[] views = { findViewById(R.id.musicSeekBar), findViewById(R.id.button_add_music),
				findViewById(R.id.button_music_cancel), findViewById(R.id.button_music_decide) };
    	for(View v : views) {
			v.setEnabled(enabled);
    	}
    }

	/**
	 * Load background music player
	 * assert mainView play
	 * assert musicView visible
	 * @param path
	 */
    final void loadMusicPlayer(String path) {
	    
		// procedure variables
		hideDialogs();
		
		// Set before the player is opened; the catch block resets it when the track cannot be
		// opened.
		hasMusic = true;
				
		File sourceFile = new File(path);
		  
		// 別の音楽ファイルが既に開かれている場合は開き直す
		try {
			// 既にMediaPlayerが開かれている場合は先に閉じる
			if(musicPlayer != null && musicPlayer.isPlaying()) {
				// Only a player that is currently playing is released here before the new one
				// replaces the field.
				musicPlayer.release();
				musicPlayer = null;				
			}
			
			// MediaPlayerの作成
			musicPlayer = new MediaPlayer();
			musicPlayer.setDataSource(path);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare blocks until the source is ready, so getDuration just below returns the
			// track length.
			musicPlayer.prepare();
			musicPlayer.setOnPreparedListener(new MusicPlaybackPreparedListener(this));		// 開始イベント
			musicPlayer.setOnCompletionListener(new MusicPlaybackCompletionListener(this)); // 終了イベント
			musicPlayer.setOnSeekCompleteListener(new MusicSeekCompleteListener(this));		// 位置シーク終了イベント
			
			AppLogger.logDebugMessage("player.duration=" + musicPlayer.getDuration());
			
			// The seek bar range is the track length in milliseconds, for example 0 to 180000 for
			// a three-minute track.
			musicSeekBar.setMax(musicPlayer.getDuration());
			musicSeekBar.setOnSeekBarChangeListener(new AddMusicSeekListener(this));
		} catch (IOException e) {
			e.printStackTrace();
			// A track the player cannot open leaves the screen without music.
			musicPlayer.release();
			musicPlayer = null;
			hasMusic = false;
		}

		// Load the sound file.
	    Thread thread = new SoundFileLoaderThread(this, sourceFile);
		// The loader thread starts even when the player failed to open, using the same path.
		thread.start();
    }

	/**
	 * 再生を止めてバージョン認証画面を開く
	 */
	static void startVerifyActivity(AddMusicActivity activity, String filename) {
		// Playback is stopped and the player released before leaving, since this screen does not
		// use it again after verification.
		if(activity.musicPlayer != null) {
			if(activity.musicPlayer.isPlaying()) activity.musicPlayer.pause();
			activity.musicPlayer.release();
			activity.musicPlayer = null;
		}
		// The video filename and a "from" value of 200 go to VerifyActivity, and its answer
		// returns to onActivityResult under REQUEST_VERIFY.
		activity.startActivityForResult(new Intent().putExtra("filename", filename).putExtra("from", 200)
				.setClass(activity, VerifyActivity.class), activity.REQUEST_VERIFY);
	}

	/**
	 * The player was released: forget it and hide its seek bar.
	 */
	final void hideBgmSeekArea() {
		musicPlayer = null;
		findViewById(R.id.bgmSeekArea).setVisibility(View.GONE);
	}

	/**
	 * No music: the choice is cleared, so OK makes nothing.
	 */
	final void clearMusic() {
		hasMusic = false;
		soundFile = null;
	}

	/**
	 * 端末内の音源を選択する
	 */
	static void pickMusicFromDevice(AddMusicActivity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		// Before KitKat, ACTION_GET_CONTENT is sent without the openable category; from KitKat on,
		// CATEGORY_OPENABLE limits results to content that can be opened as a stream, and a
		// separate request code is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			activity.startActivityForResult(intent, activity.REQUEST_PICK_LEGACY);
		} else {
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			activity.startActivityForResult(intent, activity.REQUEST_PICK_OPENABLE);
		}
	}

    
    /**
	 * BGMキャッシュの作成
	 */
	final boolean mixMusicToCache() {
		
		// The cut track goes to a fixed name in the cache directory, so each run overwrites the
		// previous mix.
		File outputFile = new File(getCacheDir(), MIX_FILE_NAME + ".mp3");

		// A track that could not be read has nothing to cut.
		if(soundFile == null) {
			mainHandler.post(new TooSmallAlertRunnable(this));
			return false;
		}

		// trim wave.
		int startFrame = soundFile.secondsToFrames(startSeconds);
		// The end is the start plus the video's length: with startSeconds 30 and a video of 12500
		// ms, the cut ends at 42.5 seconds.
		double endSeconds = startSeconds + (videoView.getDuration() / 1000.0);
		int endFrame = soundFile.secondsToFrames(endSeconds);
		int maxFrame = soundFile.getNumFrames();
		
		// When the track ends before the video does, the cut stops at the last frame, so the mix
		// is shorter than the video.
		endFrame = (endFrame <= maxFrame) ? endFrame : maxFrame;
		
		AppLogger.logDebugMessage("startFrame=" + startFrame + " endFrame" + endFrame + " duration=" + videoView.getDuration()/1000 + "sec.");

		try {
			// writeFile takes a start frame and a frame count, which is why the count is endFrame
			// minus startFrame; any exception makes the method return false.
			soundFile.writeFile(outputFile, startFrame, endFrame - startFrame);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// 出力が小さすぎる場合は失敗扱い
		if(outputFile.length() <= 512) {
			outputFile.delete();
			mainHandler.post(new TooSmallAlertRunnable(this));
			return false;
		}
		return true;
	}
    
    
	/**
	 * ＯＫボタン押下時（BGM処理中）
	 * @param v
	 */
    public void onClickAddMusicOk(View v) {
		
		// Without chosen music the OK button does nothing.
		if(hasMusic) {
			// エンコード非同期実行
			new MusicEncodeTask(this, this).execute();
		}
    }
    
	public void onClickCancel(View v) {
		// 作業用キャッシュ動画ファイルの削除
		AppInfo.deleteFile(muteVideoPath);
		// The caller is told the screen was cancelled after the working silent video is deleted.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onDialogCancel(View v) {
		hideDialogs();
	}
        
	/**
	 * ダイアログでOKを押した際の処理
	 * @param v
	 */
    public void onDialogOk(View v) {
    	// The state has to be read first because hideDialogs resets dialogState to IDLE.
    	int preState = dialogState;
    	hideDialogs();

    	switch (preState) {
    		case MusicMode.DOWNLOAD:
    			// Network接続チェック
    			if(AppInfo.isNetworkAvailable(this)) {
    				// The download only starts when AppInfo reports a network; otherwise a
    				// one-button error dialog is shown.
    				new MusicZipDownloadTask(this, this).execute();
    			} else {
    				// エラーメッセージ
    				new AlertDialog.Builder(this)
    		    	.setTitle(R.string.infomation)
    		    	.setMessage(R.string.caution_error_network_fail)
    		    	.setPositiveButton(R.string.common_ok, new AddMusicNoOpClickListener(this))
    		    	.show();
    			}
    	    	break;
    		// OK on any other dialog only closes it, which hideDialogs has already done.
    		default:
    			break;
    	}
    }	
    	
	////////////////////////////////////////////////////////////
	// local member method
	////////////////////////////////////////////////////////////

    EncodeProgressHandler encodeProgressHandler = new EncodeProgressHandler(this);

    /**
     * Formatter to Display seekBar value.
     */
	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    
	/**
	 * ダイアログ・処理中表示を出す
	 */
	void showDialogState(int newState) {
        // hide view routine
    	hideDialogs();
        // hideDialogs restarts playback, so the controls are disabled right afterwards to pause it
        // again while the new state is shown.
        setControlsEnabled(false);
		
	    View dialogView = null;

	    // local variables
		dialogState = newState;
		
		// 画面表示の追加・変更を行う
    	switch(newState)
    	{
    		// ダウンロードの質問
	    	case MusicMode.DOWNLOAD:
	    		// The download question reuses the generic dialog, and only its title and message
	    		// are filled in here.
	    		dialogView = findViewById(R.id.dialogLayerParts);
	    		TextView title = (TextView)dialogView.findViewById(R.id.dialogTitle);
	    		TextView message = (TextView)dialogView.findViewById(R.id.dialogMessage);	    		
	    		
	    		// タイトル
	    		title.setText(getString(R.string.music_download_title));
	    		
	    		// メッセージ
	    		message.setText(R.string.music_download_message);         
	    		break;
	    		
	    	// 音楽リスト表示
	    	case MusicMode.MUSIC_LIST:
	    		// The list dialog holds the "no music" entry at position 0, the bundled tracks at
	    		// 1 to N in MUSIC_FILE_BASES order, and the device entry at N+1.
	    		dialogView = findViewById(R.id.dialogMusicLayerParts);
	    		
	    		// アイテムを作成
	    		ListView listView = (ListView) findViewById(R.id.music_itemList);
	    		List<MusicItem> listItem = new ArrayList<>();
	    		
	    		// 「音楽なし」の項目を追加
	    		MusicItem none = new MusicItem();
	    		none.title = getString(R.string.music_none);
	    		none.description = getString(R.string.music_release);	
	    		// The "no music" entry has no path or image path.
	    		listItem.add(none);
	    		
	    		// アプリ内蔵の音源情報をListに登録する。（アプリ内に音源を持っていることが前提）
	    	    MusicItem item;
	    	    
	    	    // MUSIC_TITLES and MUSIC_ARTISTS are read with the same index as MUSIC_FILE_BASES,
	    	    // so they must be at least as long.
	    	    for(int i = 0 ; i < PreviewActivity.MUSIC_FILE_BASES.length; ++i) {
	    	    	item = new MusicItem();
	    	    	item.title = PreviewActivity.MUSIC_TITLES[i];
	    	    	item.description = PreviewActivity.MUSIC_ARTISTS[i];
	    	    	
	    	    	// Paths point into the app's files directory, where onClickAddMusic checked
	    	    	// that the mp3 files exist.
	    	    	item.path = getFilesDir() + "/" + PreviewActivity.MUSIC_FILE_BASES[i]  + ".mp3";
	    	    	item.imagePath = getFilesDir() + "/" + PreviewActivity.MUSIC_FILE_BASES[i] + ".jpg";
	    	    	listItem.add(item);
	    	    }
	    		
				// 端末登録の音源の項目を最後に追加
				MusicItem local = new MusicItem();
	    		local.title = getString(R.string.music_your_device);
	    		local.description = getString(R.string.music_your_favorite);	
	    		// The device entry also has no path; the click listener receives its position in
	    		// the list.
	    		listItem.add(local);
	    		
	    		for(MusicItem f : listItem) {
					AppLogger.logDebugMessage(f.title);
					AppLogger.logDebugMessage(f.description);
					AppLogger.logDebugMessage(f.path);
					AppLogger.logDebugMessage(f.imagePath);
	    		}
	    		
	    		// アイテム一覧データを設定する
	    		MusicListAdapter adapter = new MusicListAdapter(this, listItem);
	    		listView.setAdapter(adapter);

	    		// アイテムのクリックリスナーを登録する
	    		MusicListItemClickListener listener = new MusicListItemClickListener(this);
	    		listView.setOnItemClickListener(listener);
	    		break;
	    		
	    	// 処理中表示
	    	case MusicMode.PROCESSING:
	    		// The processing overlay is shown directly and leaves dialogView null, so it is
	    		// neither faded in nor given the touch listener.
	    		findViewById(R.id.progressBarLayer).setVisibility(View.VISIBLE);
	    		break;
	    		
	    	default:
	    		break;
    	}
    	
    	// ダイアログ表示が必要な場合に
    	if(dialogView != null) {
	    	// ダイアログを表示する
	    	FrameLayout parentLayer = (FrameLayout) dialogView.getParent();
			// The dialog's parent FrameLayout is what becomes visible, and it receives the touch
			// listener, so touches on the whole layer reach that listener.
			parentLayer.setVisibility(View.VISIBLE);
			parentLayer.setOnTouchListener(new AddMusicConsumeTouchListener(this));
			
			// ダイアログの表示をアニメーションさせる
	    	AnimationHelper.animateAlpha(parentLayer, 0.0f, 1.0f, 200);
    	}
    }
}
