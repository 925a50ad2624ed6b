/*
 * Shows the saved videos as a grid and sends each one to verification, adding music or deletion;
 * it also imports new videos from a picker. videoList holds a blank item at index 0 ahead of the
 * real videos, and the adapter's thumbnails array is kept parallel to it, so every insert or
 * removal touches both at the same index and then notifies the adapter. Results from the launched
 * activities come back through onActivityResult, which updates the list or starts the next
 * activity. The column count follows the orientation, and the adapter is attached only on the
 * first window focus.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.tellelio.android.timelapse.adapter.MovieListAdapter;
import jp.co.tellelio.android.timelapse.billing.LicenseManager;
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

public class VideoGridActivity extends AppCompatActivity
{
    /**
     * Sent as the screen name to analytics in onStart.
     */
    static final String LOG_TAG = VideoGridActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    /**
     * Its thumbnails array must keep the same length and order as videoList.
     */
    private MovieListAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * Replaced in onCreate by the folder listing with the blank item at index 0, so grid positions
     * index it directly.
     */
    ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();

    /**
     * Request codes matched in onActivityResult.
     */
    static final int REQUEST_VERIFY               = 9000;
    static final int REQUEST_ADD_MUSIC            = 9001;
    static final int REQUEST_SHARE_GIF            = 9002;
    /**
     * Both picker codes are handled the same way in onActivityResult.
     */
    static final int REQUEST_PICK_VIDEO           = 9003;
    static final int REQUEST_PICK_VIDEO_OPENABLE  = 9004;
    /**
     * A successful result triggers the same grid refresh as adding music.
     */
    static final int REQUEST_IMPORT               = 9005;


    String outputName;
    /**
     * Created in onCreate and read by isAdFree.
     */
    LicenseManager captureState;
    /**
     * Set to this activity in onCreate and used wherever a Context is passed.
     */
    Context context;

    @Override protected void onResume()
    {
        super.onResume();
    }

    void openAddMusic(int position)
    {
        // Negative positions are ignored, such as the -1 default when a verify result has no
        // position extra.
        if (position >= 0)
        {
            Intent addMusicIntent = new Intent()
              .putExtra("filename", videoList.get(position).path)
              .setClass(getApplicationContext(), AddMusicActivity.class);
            startActivityForResult(addMusicIntent, REQUEST_ADD_MUSIC);
        }
    }

    // 確認画面を開く
    void executeVerify(int position)
    {
        // Sends the whole list, blank item included, as its toString text, together with the
        // chosen path and its grid position so the result can name the same item.
        Intent verifyIntent = new Intent()
          .putExtra("filenameList", videoList.toString())
          .putExtra("filename", videoList.get(position).path)
          .putExtra("position", position)
          .putExtra("from", VerifyActivity.FROM_GRID)
          .setClass(getApplicationContext(), VerifyActivity.class);
        startActivityForResult(verifyIntent, REQUEST_VERIFY);
    }

    void deleteVideo(int position)
    {
        if (position >= 0)
        {
            String filename = videoList.get(position).path;
            // The file is removed from storage and the gallery before the list entry. The
            // thumbnail at the same index is then dropped by copying the array into a list and
            // back.
            AppInfo.deleteFile(filename);
            AppInfo.removeFromGallery(context, filename);
            // 一覧から削除
            videoList.remove(position);
            List<Bitmap> bitmapList = new ArrayList<Bitmap>(Arrays.asList(this.adapter.thumbnails));
            bitmapList.remove(position);
            this.adapter.thumbnails = bitmapList.toArray(new Bitmap[bitmapList.size()]);
            this.adapter.notifyItemRemoved(position);
            // An item count of one or less is treated as an empty grid, so the no-videos layer is
            // shown with its animation.
            if (this.adapter.getItemCount() <= 1)
            {
                this.findViewById(R.id.unconnectedLayer).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_videogrid_no_videos);
                this.findViewById(R.id.unconnectedLayer).startAnimation(animation);
            }
        }
    }

    // 購入済みの機能があるかどうか
    boolean isAdFree()
    {
        // True if any licence or purchase holds: Lite, Pro, an unlimited subscription, a valid
        // code, or at least one purchased item.
        return captureState.isLite()
            || captureState.isPro()
            || captureState.hasAnyLicense()
            || captureState.isLicensed()
            || captureState.countPurchases() > 0;
    }

    // 削除確認ダイアログを表示する
    void showDeleteDialog(int position)
    {
        // context is the activity itself, set in onCreate, so the dialog is built from an
        // activity context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.delete_confirm));
        builder.setNegativeButton(getString(R.string.common_no), new GridNoOpClickListener(this));
        // The position is bound into the OK listener when the dialog is built.
        builder.setPositiveButton(getString(R.string.common_ok), new DeleteConfirmListener(this, position));
        AlertDialog dialog = builder.create();
        builder.setCancelable(true);
        dialog.show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        AppLogger.logDebugMessage("requestCode=" + requestCode + " resultCode=" + resultCode);

        // Rescans the movie folder for mp4 files, newest first, and takes the first one.
        // list.get(0) assumes the folder holds at least one mp4 here.
        if ((requestCode == REQUEST_ADD_MUSIC || requestCode == REQUEST_IMPORT) && resultCode == RESULT_OK)
        {
            // ビデオグリッドを更新する
            ArrayList<VideoItem> list = AppInfo.listVideos(SettingsActivity.getMovieFolder(this));

            // 一番上に追加する
            VideoItem videoItem = new VideoItem(list.get(0).path, list.get(0).lastModified);
            // Index 1 is the first slot after the blank item. A null thumbnail is inserted at the
            // same index to keep the array in step, and notifyDataSetChanged rebinds the grid.
            videoList.add(1, videoItem);

            List<Bitmap> bitmapList = new ArrayList<Bitmap>(Arrays.asList(this.adapter.thumbnails));
            bitmapList.add(1, null);
            this.adapter.thumbnails = bitmapList.toArray(new Bitmap[bitmapList.size()]);
            this.adapter.notifyDataSetChanged();
            // A new video means the grid is no longer empty.
            findViewById(R.id.unconnectedLayer).setVisibility(View.GONE);
        }
        else if (requestCode == REQUEST_VERIFY && intent != null)
        {
            // Custom result codes from VerifyActivity: 100 asks to add music and 101 asks to
            // delete; any other code does nothing.
            if (resultCode == 100)
            {
                // 音楽を追加
                int position = intent.getIntExtra("position", -1);
                openAddMusic(position);
            }
            else if (resultCode == 101)
            {
                // 動画を削除
                int position = intent.getIntExtra("position", -1);
                deleteVideo(position);
            }
        }
        else if (requestCode == REQUEST_SHARE_GIF)
        {
        }
        else if (requestCode == REQUEST_PICK_VIDEO || requestCode == REQUEST_PICK_VIDEO_OPENABLE)
        {
            // Both picker requests ignore cancellation and missing data.
            if (resultCode == RESULT_OK && intent != null)
            {
                Uri uri = intent.getData();
                AppLogger.logInfoMessage("uri=" + uri);
                String path = UriPathResolver.getPathFromUri(this, intent.getData());
                AppLogger.logInfoMessage("path=" + path);

                // A null path is dropped. The value "GoogleDrive", matched ignoring case, is
                // downloaded through DriveDownloader as an mp4 with GridFileSelectedCallback. Any
                // other path opens ImportActivity on a URI parsed from it.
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
                        // A successful import comes back as REQUEST_IMPORT and adds the newest
                        // video to the top of the grid.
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
        // Only portrait and landscape change the span count; an undefined orientation keeps the
        // current one. requestLayout lays the grid out again with the new count.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            AppLogger.logDebugMessage("ORIENTATION_PORTRAIT");
            layoutManager.setSpanCount(getResources().getInteger(R.integer.video_grid_column_port));
            layoutManager.requestLayout();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            AppLogger.logDebugMessage("ORIENTATION_LANDSCAPE");
            layoutManager.setSpanCount(getResources().getInteger(R.integer.video_grid_column_land));
            layoutManager.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug();

        // Must come before any findViewById below.
        setContentView(R.layout.activity_video_grid);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(getString(R.string.common_close));
        }

        context = this;
        captureState = new LicenseManager(this);

        // A fresh listing from the configured movie folder replaces the field's initial empty
        // list.
        videoList = AppInfo.listVideos(SettingsActivity.getMovieFolder(this));

        AppLogger.logDebugMessage("===========================");
        for (VideoItem videoItem : videoList)
        {
            AppLogger.logDebugMessage(videoItem.lastModified + " " + videoItem.path);
        }

        // The empty check runs before the blank item is added, so it counts only real videos.
        if (videoList.size() > 0)
        {
            findViewById(R.id.unconnectedLayer).setVisibility(View.GONE);
        }
        else
        {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_videogrid_no_videos);
            findViewById(R.id.unconnectedLayer).startAnimation(animation);
        }

        VideoItem videoItem = new VideoItem("", 0);
        // Blank item with an empty path and zero time; it moves every real video to index 1 or
        // later.
        videoList.add(0, videoItem);


        this.adapter = new MovieListAdapter(this, videoList);
        this.adapter.listener = new VideoGridItemClickListener(this);
        this.adapter.longClickListener = new GridLongPressListener(this);

        this.recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // The constructor's count is replaced right away by the count for the current orientation;
        // any orientation other than portrait uses the landscape count here.
        int columns = getResources().getInteger(R.integer.video_grid_column_port);
        this.layoutManager = new GridLayoutManager(this, columns);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // 縦の列数
            this.layoutManager.setSpanCount(getResources().getInteger(R.integer.video_grid_column_port));
        }
        else
        {
            // 横の列数
            this.layoutManager.setSpanCount(getResources().getInteger(R.integer.video_grid_column_land));
        }

        this.recyclerView.setLayoutManager(this.layoutManager);
        // Fixed size tells RecyclerView that item changes do not resize the view itself.
        this.recyclerView.setHasFixedSize(true);

    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean exit = false;
        // The Up arrow closes the grid and reports the item as handled.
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

    @Override protected void onDestroy()
    {
        super.onDestroy();
        this.adapter.release();
    }

    @Override protected void onStart()
    {
        super.onStart();
        AnalyticsTracker.trackScreenView(this, LOG_TAG);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The adapter is attached the first time the window gains focus and is never replaced on
        // later focus changes.
        if (hasFocus && (recyclerView.getAdapter() == null))
        {
            recyclerView.setAdapter(this.adapter);
        }
    }
}
