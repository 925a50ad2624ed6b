/*
 * Editing screen that loads one video, lets the user play it and trim it between trimStart and
 * trimEnd, and then starts an encode. onCreate takes the video either from a share intent or from
 * the intent's data, and onActivityResult loads a newly picked video, downloading it from Google
 * Drive first when the resolver reports that. updatePlaybackProgress is the shared step that
 * clamps the position to the trim range, fills in trimEnd once the duration is known, and updates
 * the trim view and seek bar; PositionUpdater is posted in onResume and removed in onPause.
 * startEncode builds an EncodeJob from the trim values and either runs EncodeTask directly or
 * first asks the user to confirm when the clip is longer than a minute.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.File;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.media.EncodeJob;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.DriveDownloader;
import jp.co.tellelio.android.timelapse.util.UriPathResolver;
import jp.co.tellelio.android.timelapse.widget.TrimView;

/**
 * 編集画面アクティビティ
 */
public class ImportActivity extends AppCompatActivity {
	/**
	 * Two codes for the same video picker: the second one is used when the intent carries
	 * CATEGORY_OPENABLE on KitKat and later.
	 */
	private final int REQUEST_PICK_VIDEO = 9003; 			// 動画選択
	private final int REQUEST_PICK_VIDEO_OPENABLE = 9004; 	// 動画選択(Takeout対応版)
	
	/**
	 * A RESULT_OK under this code makes this screen finish with RESULT_OK as well.
	 */
	static final int REQUEST_PREVIEW = 9005; 				// Preview screen

	// 選択中のファイル名を保持
	private String videoPath;

	//// 編集画面のコンポーネント
	// サムネール画像
	ImageView thumbnailView = null;
	/**
	 * Set in onPause so onResume knows to seek back to the saved position and resume the suspended
	 * video.
	 */
	private boolean wasPaused;
	// 動画
	VideoView videoView = null;
	ImageView playButton;			// VideoViewに重なる再生ボタン画像
	SeekBar seekBar;				// 再生位置シークバー
	int currentPosition;			// 現在の再生位置

	/**
	 * Both bounds are in milliseconds; a trimEnd of 0 means the end is not known yet, and
	 * updatePlaybackProgress replaces it with the video duration once that is positive.
	 */
	int trimStart = 0;				// トリミング開始位置（ミリ秒単位）
	int trimEnd = 0;				// トリミング終了位置（ミリ秒単位）	
	private int mode = RecordMode.FROM_PICKER;		// ImpotActivityの起動モード
	TrimView trimView;				// トリミング画面
	
	int progressFrames = 0;			// サムネール取得用の一時停止位置		
    /**
     * Estimated frame count at 30 frames per second, set in startEncode.
     */
    int totalFrames = 0;			// エンコード結果のフレーム数
	
    /**
     * While true, onKeyDown consumes the back key.
     */
    boolean backDisabled = false; 	// trueの間は戻るキーを無効にする

    ImportHandler progressHandler = new ImportHandler(this);
    EncodeJob encodeParams = null;

    
	// Encode処理中
    ArcProgress encodeProgress;
	/**
	 * Recorded by startEncode and copied into the EncodeJob.
	 */
	int encodeMode = 0;		// 0:通常 1:スローモーション
	
	//// 等倍SE
    SoundPool soundPool;
    int decisionSoundId;
	
    //// 共通変数
	Context appContext = null;
	
    Handler handler = new Handler();
    /**
     * Posted in onResume; onPause removes it, together with everything else queued on handler.
     */
    final Runnable progressUpdater = new PositionUpdater(this);
	
	/**
	 * 画面表示
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // フルスクリーン
	    Window wnd = getWindow();
	    // The screen stays on and full screen while a video plays or encodes.
	    wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    appContext = getApplicationContext();

	    // タイトルの非表示
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
        	actionBar.hide(); // ActionBarを非表示にします
        }      
	    
	    // 本体画面の登録															
	    setContentView(R.layout.activity_import);
	    
	    // 効果音の準備
    	soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
		// The sound effect plays on the alarm stream, unlike the music stream used by the
		// add-music screen.
		decisionSoundId = soundPool.load(this, R.raw.decision8, 1);
	    
	    // コンポーネント取得
	    videoView = (VideoView)findViewById(R.id.videoView);
	    thumbnailView = (ImageView)findViewById(R.id.thumbnail);
	    playButton = (ImageView)findViewById(R.id.play);
	    
	    ///処理中
    	encodeProgress = (ArcProgress) findViewById(R.id.arcProgress);
	    // A maximum of 100 makes the arc's progress a percentage.
	    encodeProgress.setMax(100);
	    encodeProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.colorAccent));
	    encodeProgress.setTextColor(getResources().getColor(R.color.colorAccentLight));
	    encodeProgress.setBottomText(getString(R.string.encode_processing));
	    
 	    // コンポーネント初期化

	    seekBar = (SeekBar)findViewById(R.id.import_seekbar);

	    // 操作イベントを登録する
	    seekBar.setEnabled(false);
	    // The seek bar starts disabled, and its listener is attached now so it takes effect once
	    // the bar is enabled.
	    seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

	    View trim = findViewById(R.id.trim_view_root);
	    trimView = new TrimView(appContext);
        ViewGroup parent = (ViewGroup)trim;
        // TrimView is built in code and its view is added inside the layout placeholder,
        // trim_view_root.
        parent.addView(trimView.getView());
	        
        // 対応モード
	    trimView.setListener(new PlayerControlListener(this));
	    // The trim view starts in the paused state.
	    trimView.setCanReplay(true);
        trimView.showPaused();
        
        // 処理中のタッチイベント制御
        findViewById(R.id.processingLayer).setOnTouchListener(new TouchBlockListener(this));

		// A share intent supplies the video as the EXTRA_STREAM uri; any other launch reads the
		// path of the intent's data uri, which must not be null.
		Intent intent = getIntent();
		
		// Sharing support from external service.
		if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
			// FROM_SHARE makes onClickCancel close the screen instead of opening the video picker.
			mode = RecordMode.FROM_SHARE;			
			Uri movieUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
		    loadVideo(AppInfo.getFilePath(this, movieUri));
		    
		} else {
		    // 動画をロード
		    loadVideo(intent.getData().getPath());
		}
	    
	}
	
		
	/**
	 * アクティビティの終了処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// soundPool is always created in onCreate, so it is never null here.
		soundPool.release();
	}

	/**
	 * 処理中は戻るキーを無効にする
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the key as handled, so the activity is not closed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && backDisabled) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 動画選択・バージョンチェックからのリターン
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		AppLogger.logDebugMessage("requestCode=" + requestCode + " resultCode=" + resultCode);
		
		//// 編集処理(Default)
		if((requestCode == REQUEST_PICK_VIDEO || requestCode == REQUEST_PICK_VIDEO_OPENABLE)
			&& resultCode == RESULT_OK && data != null) {

			Uri uri = data.getData();
			AppLogger.logInfoMessage("uri=" + uri);
			
			// The uri is resolved to a file path; null leaves the current video in place.
			String path = UriPathResolver.getPathFromUri(this, data.getData());
			AppLogger.logInfoMessage("path=" + path);

			if(path != null) {
				// "GoogleDrive" in place of a path means the video has to be downloaded as mp4
				// first, and the callback receives the result.
				if("GoogleDrive".equalsIgnoreCase(path)) {
					ImportFileCallback callback = new ImportFileCallback(this);
					DriveDownloader downloader = new DriveDownloader(this, uri, "mp4", callback);
					downloader.start();
				} else {
					loadVideo(path);
				}				
			}
		
		//// 購入画面・認証画面から結果が戻ってきた場合は画面を閉じる
		} else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
			
			// The screen is closed with RESULT_OK, passing the result on to its own caller.
			setResult(RESULT_OK);
			finish();
		}	
	}

	@Override
	protected void onPause() {
	    // The position is saved before suspend releases the video's resources, so onResume can
	    // seek back to it.
	    wasPaused = true;
	    handler.removeCallbacksAndMessages(null);
	    currentPosition = videoView.getCurrentPosition();
	    videoView.suspend();
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
    	// 初期値はサムネール画像を表示
    	thumbnailView.setVisibility(View.VISIBLE);

	    // The saved position is restored only after a real pause; on first start the video begins
	    // from its load state.
	    if(wasPaused) {
            videoView.seekTo(currentPosition);
            videoView.resume();
            wasPaused = false;
	    }
	    // Restarts the periodic position updates that onPause removed.
	    handler.post(progressUpdater);
	}
	    
	//************************************************** 以下、ユーザインタラクション ****************
    
    /**
     * Update inner player seekBar positions.
     */
	final int updatePlaybackProgress() {
		// Positions before trimStart are reported as trimStart, and positions at or past a known
		// trimEnd stop playback. For example, with trim 2000 to 8000 and the video at 8150, it
		// seeks back to 8000, shows the stopped state and pauses.
		currentPosition = videoView.getCurrentPosition();
		
		if(currentPosition < trimStart) {
			currentPosition = trimStart;
		}
    	if(currentPosition >= trimEnd && trimEnd > 0) {
    		if(currentPosition > trimEnd) {
    			videoView.seekTo(trimEnd);
    			currentPosition = trimEnd;
    		}
        	trimView.showStopped();
        	videoView.pause();
        }
    	
    	int totalDuration = videoView.getDuration();
    	// getDuration is not positive before the video is prepared, so trimEnd stays 0 until a
    	// later call sees the real length.
    	if(totalDuration > 0 && trimEnd == 0) {
    		trimEnd = totalDuration;
    	}
    	
    	trimView.updatePosition(currentPosition, totalDuration, trimStart, trimEnd);
        
    	// The seek bar progress is the position in milliseconds.
    	seekBar.setProgress(currentPosition);

    	return currentPosition;
   }

	/**
	 * 再生を一時停止する
	 */
	static void pausePlayback(ImportActivity activity) {
		activity.videoView.pause();
		activity.trimView.showPaused();
	}

	/**
	 * 現在の再生位置を保持する
	 */
	static void saveCurrentPosition(ImportActivity activity) {
		activity.currentPosition = activity.videoView.getCurrentPosition();
	}

	/**
	 * 再生を開始する
	 */
	static void startPlayback(ImportActivity activity) {
		activity.videoView.start();
		activity.trimView.showPlaying();
		activity.updatePlaybackProgress();
	}

	/**
	 * 終了位置付近なら開始位置に戻してから再生する
	 */
	static void resumePlayback(ImportActivity activity) {
		// If playback is within 500 ms of the trim end it restarts from trimStart: with trimEnd
		// 10000 and the position at 9600, 9600 + 500 reaches 10000, so it seeks back.
		if(activity.currentPosition + 500 >= activity.trimEnd) {
			activity.videoView.seekTo(activity.trimStart);
		}
		activity.videoView.start();
		activity.trimView.showPlaying();
		activity.updatePlaybackProgress();
	}
			
	public void onClickExecute(View view) {
		// A trim of zero or less length starts nothing.
		if(this.getTrimLength() > 0) {
			startEncode(0);
		}
	}

	public void onClickExecuteSlowMotion(View view) {		
		if(this.getTrimLength() > 0) {
			startEncode(1);
		}
	}

	
   /**
	 * 動画選択画面へ
	 */
	public void onClickCancel(View view) {
		
		// アプリからの起動
		if(mode == RecordMode.FROM_SHARE) {
			// A shared video has no picker to go back to, so cancel only closes the screen.
			finish();
		// 動画選択からの起動
		} else {
			Intent intent = new Intent();
			intent.setType("video/mp4");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			
			// 動画選択
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				// Before KitKat the plain ACTION_GET_CONTENT request is used; from KitKat on,
				// CATEGORY_OPENABLE is added and the second request code is used.
				startActivityForResult(intent, REQUEST_PICK_VIDEO);
			// (Android4.4以降）
			} else {
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, REQUEST_PICK_VIDEO_OPENABLE);
			}
		}
	}

	//************************************************** ロジック ****************

    private void startEncode(int feature) {
	            	
        // エンコード用パラメータ作成
    	EncodeJob params = new EncodeJob();   		
        
        // エンコードモードを覚えておく
    	encodeMode = feature;

        // 動画が選択されているか確認
        if (videoPath != null && !videoPath.equals("")) {
        	
        	// width、heightを取得する
        	int width = videoView.getWidth();
        	// Orientation comes from the VideoView's on-screen size, not from the video file: a
        	// view taller than it is wide gives 0, otherwise 1.
        	int height = videoView.getHeight();

        	// 縦長の動画の場合は0
        	int orientation = (height > width) ? 0 : 1;
        	
        	// エンコード用パラメータ作成
        	params.outputDir = OutputDirectory.getDirectory(this);
    		File videoFile = new File(videoPath);
    		String videoName = videoPath;
    		String videoPath = videoFile.toString();     	
        	
		    // sourceName is set from the same path string as sourcePath.
		    params.sourceName = videoName;
		    params.sourcePath = videoPath;
			// Milliseconds become second strings: a trimStart of 1500 becomes "1.5", and 1500 to
			// 9000 gives a duration of "7.5".
			params.startTime = String.valueOf(trimStart / 1000.0);
			params.endTime = String.valueOf(trimEnd / 1000.0);
			params.duration = String.valueOf((trimEnd-trimStart) / 1000.0);
			params.seekPosition = seekBar.getProgress();
			params.orientation = orientation;
			params.encodeMode = encodeMode;
			
        // 動画が選択されていない場合
        } else {
        	Toast.makeText(this, "Video is not selected.", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        // フレーム数の予測
        int totalTime = trimEnd - trimStart;
        // The length is rounded to the nearest whole second, then multiplied by 30: 2300 ms gives
        // (2800 / 1000) × 30 = 60 frames, and 2600 ms gives 90.
        totalFrames = (totalTime + 500) / 1000 * 30;
        
        // 作成時間が長い場合は警告メッセージを出す
        if(totalTime > 60000){
	        AlertDialog.Builder dlg = new AlertDialog.Builder(this)
	    	.setTitle(getString(R.string.caution))
	    	.setMessage(getString(R.string.caution_info_long_time))
	    	.setPositiveButton(getString(R.string.common_ok), new EncodeConfirmListener(this, params))
	    	.setNegativeButton(getString(R.string.common_cancel), new NoOpDialogListener(this))
	    	.setCancelable(false);
	    	
	        // DialogをShow
	        dlg.create().show();
        // 動画の読み込みと出力を行う
        } else {
        	// Clips of 60 seconds or less are encoded straight away; longer ones wait for
        	// EncodeConfirmListener.
        	new EncodeTask(this).execute(new EncodeJob[] {params});
        }
    }

	/**
	 * 動画ファイルを読み込む
	 * @param path
	 */
	final void loadVideo(String path) {
		AppLogger.logDebugMessage("path=" + path);
		
		// Stored first because startEncode checks this path to decide whether a video is selected.
		videoPath = path;
                		
		// サムネイル作成
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MINI_KIND);
		thumbnailView.setImageBitmap(bitmap);
		thumbnailView.setVisibility(View.VISIBLE);
			 
		// 動画読込
		videoView.setVideoPath(videoPath);
		// The listener runs once the video is prepared, which is when the duration becomes
		// available.
		videoView.setOnPreparedListener(new DurationPreparedListener(this));			

		// タッチした場合の再生／停止PLAYER
		videoView.setOnTouchListener(new PlayerTouchListener(this));
		
		// Called before preparation, so trimEnd usually stays 0 here; later updates fill it in.
		updatePlaybackProgress();
	}
	
	private int getTrimLength() {
		// Zero until trimEnd has been set from the duration, which keeps both execute buttons
		// inactive.
		return trimEnd - trimStart;
	}
}
