package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.tellelio.android.timelapse.adapter.MovieListAdapter;
import jp.co.tellelio.android.timelapse.billing.LicenseManager;
import jp.co.tellelio.android.timelapse.media.ModifiedTimeComparator;
import jp.co.tellelio.android.timelapse.media.VideoItem;
import jp.co.tellelio.android.timelapse.pro.R;
import jp.co.tellelio.android.timelapse.util.AnalyticsTracker;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.DriveDownloader;
import jp.co.tellelio.android.timelapse.util.UriPathResolver;

/**
 * ビデオグリッドリスト表示
 */

public class VideoGridActivity extends android.support.v7.a.o
{
    /**
     * Also used as the screen name sent to analytics in onStart.
     */
    static final String LOG_TAG = VideoGridActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private MovieListAdapter adapter;
    private android.support.v7.widget.ap layoutManager;

    /**
     * Index 0 holds a placeholder item added in onCreate, so real videos start at index 1.
     */
    ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();

    /**
     * Request codes matched in onActivityResult. access$200 passes 9000 as a literal, so that
     * value must stay equal to REQUEST_VERIFY.
     */
    private final int REQUEST_VERIFY      = 9000;
    private final int REQUEST_ADD_MUSIC   = 9001;
    private final int REQUEST_RESERVED    = 9002;
    private final int REQUEST_PICK_LOCAL  = 9003;
    private final int REQUEST_PICK_DRIVE  = 9004;
    private final int REQUEST_IMPORT      = 9005;


    String outputName;
    LicenseManager captureState;
    Context appContext;

    @Override protected void onResume()
    {
        super.onResume();
    }

    /**
     * A negative position is ignored. This includes the -1 default used when a result carries no
     * "position" extra.
     */
    private void openAddMusic(int position)
    {
        if (position >= 0)
        {
            Intent addMusicIntent = new Intent()
              .putExtra("filename", videoList.get(position).path)
              .setClass(getApplicationContext(), AddMusicActivity.class);
            startActivityForResult(addMusicIntent, REQUEST_ADD_MUSIC);
        }
    }

    // 確認画面を開く
    static void access$200(VideoGridActivity activity, int position)
    {
        // "filenameList" is the list's toString(), a single string rather than an array. The
        // position is sent along so that result codes 100 and 101 act on the same item.
        Intent verifyIntent = new Intent()
          .putExtra("filenameList", activity.videoList.toString())
          .putExtra("filename", activity.videoList.get(position).path)
          .putExtra("position", position)
          .putExtra("from", 202)
          .setClass(activity.getApplicationContext(), VerifyActivity.class);
        activity.startActivityForResult(verifyIntent, 9000);
    }

    /**
     * Removes the file and its gallery entry, then drops the same position from both the video
     * list and the thumbnail array.
     */
    private void deleteVideo(int position)
    {
        if (position >= 0)
        {
            String filename = videoList.get(position).path;
            AppInfo.deleteFile(filename);
            AppInfo.removeFromGallery(appContext, filename);
            // 一覧から削除
            videoList.remove(position);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList before removing, and
            // the array is rebuilt afterwards.
            List<Bitmap> bitmapList = new ArrayList<Bitmap>(Arrays.asList(this.adapter.thumbnails));
            bitmapList.remove(position);
            this.adapter.thumbnails = bitmapList.toArray(new Bitmap[bitmapList.size()]);
            this.adapter.a.a(position);
            if (this.adapter.a() <= 1)
            {
                this.findViewById(R.id.unconnectedLayer).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_videogrid_no_videos);
                this.findViewById(R.id.unconnectedLayer).startAnimation(animation);
            }
        }
    }

    static void access$300(VideoGridActivity activity, int position)
    {
        activity.openAddMusic(position);
    }

    // 購入済みの機能があるかどうか
    static boolean access$400(VideoGridActivity activity)
    {
        // True if any entitlement holds: a purchase, a subscription, a promotion, a trial, or at
        // least one ticket.
        return activity.captureState.isPurchased()
            || activity.captureState.isSubscribed()
            || activity.captureState.isPromotionActive()
            || activity.captureState.isTrialActive()
            || activity.captureState.getTicketCount() > 0;
    }

    // 削除確認ダイアログを表示する
    static void access$600(VideoGridActivity activity, int position)
    {
        // appContext is the activity itself, set in onCreate, so the dialog is built from an
        // activity context.
        android.support.v7.a.n builder = new android.support.v7.a.n(activity.appContext);
        builder.a(activity.getString(R.string.delete));
        builder.b(activity.getString(R.string.delete_confirm));
        builder.b(activity.getString(R.string.common_no), new DeleteCancelListener(activity));
        builder.a(activity.getString(R.string.common_ok), new DeleteOkListener(activity, position));
        android.support.v7.a.m dialog = builder.a();
        builder.a(true);
        dialog.show();
    }

    static void access$900(VideoGridActivity activity, int position)
    {
        activity.deleteVideo(position);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        AppLogger.logDebugMessage("requestCode=" + requestCode + " resultCode=" + resultCode);

        // Rescans the movie folder for mp4 files and takes the first one after sorting with
        // ModifiedTimeComparator. list.get(0) assumes the folder holds at least one mp4 here.
        if ((requestCode == REQUEST_ADD_MUSIC || requestCode == REQUEST_IMPORT) && resultCode == RESULT_OK)
        {
            // ビデオグリッドを更新する
            ArrayList<VideoItem> list = new ArrayList<VideoItem>();
            File[] files = AppInfo.listFiles(SettingsActivity.getMovieFolder(this));
            for (int i = 0; i < files.length; i++)
            {
                String ext = AppInfo.getExtension(files[i].getAbsolutePath());
                if (ext.equals("mp4"))
                {
                    VideoItem videoItem = new VideoItem(files[i].getAbsolutePath(), files[i].lastModified());
                    list.add(videoItem);
                }
            }
            Collections.sort(list, new ModifiedTimeComparator());

            // 一番上に追加する
            VideoItem videoItem = new VideoItem(list.get(0).path, list.get(0).lastModified);
            // Inserted at 1 so the placeholder stays at index 0.
            videoList.add(1, videoItem);

            List<Bitmap> bitmapList = new ArrayList<Bitmap>(Arrays.asList(this.adapter.thumbnails));
            bitmapList.add(0, null);
            this.adapter.thumbnails = bitmapList.toArray(new Bitmap[bitmapList.size()]);
            this.adapter.a.a();
        }
        else if (requestCode == REQUEST_VERIFY && intent != null)
        {
            // 100 and 101 come back from VerifyActivity. The position defaults to -1, which both
            // helpers ignore.
            if (resultCode == 100)
            {
                // 音楽を追加
                int position = (int) intent.getIntExtra("position", -1);
                openAddMusic(position);
            }
            else if (resultCode == 101)
            {
                // 動画を削除
                int position = (int) intent.getIntExtra("position", -1);
                deleteVideo(position);
            }
        }
        else if (requestCode == REQUEST_RESERVED)
        {
        }
        else if (requestCode == REQUEST_PICK_LOCAL || requestCode == REQUEST_PICK_DRIVE)
        {
            if (resultCode == RESULT_OK && intent != null)
            {
                Uri uri = intent.getData();
                AppLogger.logInfoMessage("uri=" + uri);
                String path = UriPathResolver.getPathFromUri(this, intent.getData());
                AppLogger.logInfoMessage("path=" + path);

                // A path equal to "GoogleDrive" (in any case) is downloaded through
                // DriveDownloader using the original URI. Any other path goes straight to
                // ImportActivity.
                if (path != null)
                {
                    if ("GoogleDrive".equalsIgnoreCase(path))
                    {
                        GridFileSelectedCallback callback = new GridFileSelectedCallback(this);
                        DriveDownloader downloader = new DriveDownloader(this, uri, "mp4", callback);
                        downloader.start();
                    }
                    else
                    {
                        Intent importIntent = new Intent(getApplication(), ImportActivity.class);
                        importIntent.setData(Uri.parse(path));
                        startActivityForResult(importIntent, REQUEST_IMPORT);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // スクリーンがリサイズされた
        AppLogger.logDebugMessage("onConfigurationChanged orientation=" + newConfig.orientation);
        // Other orientations keep the current column count.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            AppLogger.logDebugMessage("ORIENTATION_PORTRAIT");
            layoutManager.a(getResources().getInteger(R.integer.video_grid_column_port));
            layoutManager.l();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            AppLogger.logDebugMessage("ORIENTATION_LANDSCAPE");
            layoutManager.a(getResources().getInteger(R.integer.video_grid_column_land));
            layoutManager.l();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug();

        setContentView(R.layout.activity_video_grid);

        android.support.v7.a.a actionbar = c().a();
        if (actionbar != null)
        {
            actionbar.a(true);
            actionbar.a(getString(R.string.common_close));
        }

        // Holds the activity, not the application context.
        appContext = this;
        captureState = new LicenseManager(this);

        // Read before the placeholder is inserted, so the size check below counts only real
        // videos.
        videoList = AppInfo.listVideos(SettingsActivity.getMovieFolder(this));

        AppLogger.logDebugMessage("===========================");
        for (VideoItem videoItem : videoList)
        {
            AppLogger.logDebugMessage(videoItem.lastModified + " " + videoItem.path);
        }

        // With no videos, the no-videos layer stays visible and plays its animation.
        if (videoList.size() > 0)
        {
            findViewById(R.id.unconnectedLayer).setVisibility(View.GONE);
        }
        else
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_videogrid_no_videos);
            findViewById(R.id.unconnectedLayer).startAnimation(animation);
        }

        // Placeholder at index 0. Every real item sits one index after it.
        VideoItem videoItem = new VideoItem("", 0);
        videoList.add(0, videoItem);


        // The adapter is built here but attached only in onWindowFocusChanged.
        this.adapter = new MovieListAdapter(this, videoList);
        this.adapter.listener = new VideoGridItemClickListener(this);
        this.adapter.longClickListener = new GridLongPressListener(this);

        this.recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        getApplication();

        // Starts from the portrait count. Any non-portrait orientation then gets the landscape
        // count.
        int columns = getResources().getInteger(R.integer.video_grid_column_port);
        this.layoutManager = new android.support.v7.widget.ap(columns);

        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // 縦の列数
            this.layoutManager.a(getResources().getInteger(R.integer.video_grid_column_port));
        }
        else
        {
            // 横の列数
            this.layoutManager.a(getResources().getInteger(R.integer.video_grid_column_land));
        }

        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);

    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean exit = false;
        if (item.getItemId() == android.R.id.home)
        {
            // 画面を閉じる
            exit = true;
            finish();
        }
        else
        {
            exit = super.onOptionsItemSelected(item);
        }
        return exit;
    }

    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onStart()
    {
        super.onStart();
        AnalyticsTracker.trackScreenView(this, LOG_TAG);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Attaches the adapter on first focus only; later focus changes find it already set.
        if (hasFocus && (recyclerView.getAdapter() == null))
        {
            recyclerView.setAdapter(this.adapter);
        }
    }
}
