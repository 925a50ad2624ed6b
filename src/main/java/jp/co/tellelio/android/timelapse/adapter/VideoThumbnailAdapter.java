/*
 * Shows video files in a RecyclerView, each row with a thumbnail, the file name, a date and a
 * duration. Thumbnails are made on one background worker. Row 0 in the non-lite version gets the
 * add-video drawable; other rows get a thumbnail made from the video file. Those file thumbnails
 * are cached in an array that runs parallel to the path list. The result goes back through a
 * Handler, where the MediaStore is queried for the duration and the file's modification time
 * becomes the date. remove and insert must be called in step with changes to the path list so the
 * cache indexes stay aligned.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.tellelio.android.timelapse.R;
import jp.co.tellelio.android.timelapse.common.LicenseChecker;
import jp.co.tellelio.android.timelapse.util.LogWriter;
import jp.co.tellelio.android.timelapse.util.Utility;

public class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.ViewHolder>{
    private static final String TAG = VideoThumbnailAdapter.class.getSimpleName();

    private Context mContext;
    private LicenseChecker mChecker;
    private List<String> mFilePathList;
    /**
     * Thumbnails cached by position. A null slot means no thumbnail has been made yet, or the file
     * produced none. Entries are stored as RGB_565 copies, and each use copies again, so no view
     * ever holds a cached instance.
     */
    private Bitmap[] mThumbnails;
    OnItemClickListener mItemClickListener;
    OnLongClickListener mItemLongClickListener;
    private LayoutInflater mInflater;
    private Handler mHandler = new Handler();
    /**
     * A single worker means thumbnails are built one at a time, in the order their binds were
     * submitted.
     */
    private ExecutorService mExecutorService =  Executors.newSingleThreadExecutor ();

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private View root;
        private ImageView mImageView;
        private TextView mTextView;
        private TextView mShotDate;
        private TextView mDuration;
        private LinearLayout mInformationBar;
        private ImageView mBlank;
        private ImageView mCheckMarkView;
        /**
         * Set while a load for this holder is queued or running. The load clears it once it has
         * posted its result, which lets a later bind queue another load.
         */
        private Runnable mRunnable;
        private Future mFuture;
        private Bitmap mBitmap;

        public ViewHolder(View view) {
            super(view);
            root = view;
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mTextView = (TextView) view.findViewById(R.id.textView);
            mShotDate = (TextView) view.findViewById(R.id.item_shotDate);
            mDuration = (TextView) view.findViewById(R.id.item_duration);
            mInformationBar = (LinearLayout)view.findViewById(R.id.informationBar);
            mBlank = (ImageView) view.findViewById(R.id.blanck);
            mCheckMarkView = (ImageView) view.findViewById(R.id.checkMark);

            // The image and the menu button share the click handler, so the listener tells them
            // apart by the view it receives.
            mImageView.setOnClickListener(this);
            mImageView.setOnLongClickListener(this);

            ImageButton menu = (ImageButton) view.findViewById(R.id.item_menu);
            menu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemLongClick(v, getPosition());
                // Consumed, so the click does not fire as well when the touch ends.
                return true;
            }
            // When no long-click listener is set, the long press is not consumed and the ordinary
            // click still fires.
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public VideoThumbnailAdapter(Context context, List<String> filePathList) {
        mContext = context;
        mChecker = new LicenseChecker(context);
        mFilePathList = filePathList;
        // The array length is fixed here, so any later change in the path list's size needs remove
        // or insert to keep the indexes matching.
        mThumbnails = new Bitmap[mFilePathList.size()];
        mInflater = LayoutInflater.from(context);
    }

    public void SetOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void SetOnItemLongClickListener(OnLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LogWriter.d(TAG, "onCreateViewHolder");
        final View view = mInflater.inflate(R.layout.list_item_movie, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        LogWriter.d(TAG, "onBindViewHolder viewHolder=" + viewHolder + " position=" + position);

        final File movieFile = new File(mFilePathList.get(position));
        viewHolder.mTextView.setText(movieFile.getName());
        // Before the load fills the row in, it is reset to blank: no image, the placeholder
        // visible and the information bar hidden.
        viewHolder.mBitmap = null;
        viewHolder.mImageView.setImageBitmap(null);
        viewHolder.mBlank.setVisibility(View.VISIBLE);
        viewHolder.mInformationBar.setVisibility(View.GONE);

        final ContentResolver resolver = mContext.getContentResolver();
        // The pattern shows year, month and day, then hours on the 24-hour clock and minutes.
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // If the previous load is still pending, this bind queues nothing. The pending load runs
        // with the position and file it captured when it was created.
        if (viewHolder.mRunnable == null) {
            viewHolder.mRunnable = new Runnable() {
                @Override
                public void run() {
                    // ビューの参照を保存
                    final ViewHolder targetViewHolder = viewHolder;
                    final int targetPos = position;
                    final String targetName = movieFile.getName();

                    final Bitmap bitmap;
                    // Row 0 is the add-video button unless the license check reports the lite
                    // version, in which case row 0 is an ordinary video.
                    if(!mChecker.isLiteVersion() && targetPos == 0) {
                        // 動画追加ボタン
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.button_video_add);
                    }else if(mThumbnails[targetPos] == null) {
                        // MICRO_KIND asks the platform for its smallest video thumbnail size.
                        bitmap = ThumbnailUtils.createVideoThumbnail(mFilePathList.get(targetPos), MediaStore.Images.Thumbnails.MICRO_KIND);
                        // Bitmapオブジェクトを画像リストに保存する
                        // An unreadable file gives no thumbnail, and then nothing is cached.
                        if (bitmap != null) {
                            mThumbnails[targetPos] = bitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                    }else {
                        // On a cache hit, a fresh copy is handed to the view rather than the
                        // cached bitmap itself.
                        bitmap = mThumbnails[targetPos].copy(Bitmap.Config.RGB_565, false);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Date and duration are filled in only for video rows in the non-lite
                            // version. In the lite version no row shows them, not even row 0.
                            if(!mChecker.isLiteVersion() && position > 0) {
                                // Duration is looked up by display name, so a file not yet in the
                                // MediaStore shows none. Only the first match is read.
                                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED}, MediaStore.Video.VideoColumns.DISPLAY_NAME + "=?", new String[]{targetName}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    // MediaStore stores the duration in milliseconds, and Utility
                                    // turns that into display text.
                                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                                    targetViewHolder.mDuration.setText(Utility.convertLong2TimeString(duration));
                                }

                                Calendar cal = Calendar.getInstance();
                                // The shown date is the file's last-modified time, not the
                                // DATE_ADDED value fetched by the query.
                                Date date = new Date(movieFile.lastModified());
                                cal.setTime(date);
                                targetViewHolder.mShotDate.setText(df.format(cal.getTime()));
                                // The cursor is closed after both reads, including when it had no
                                // rows.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // ImageViewにイメージを設定
                            targetViewHolder.mBitmap = null;
                            targetViewHolder.mImageView.setImageBitmap(bitmap);
                            // The add-video row keeps its information bar hidden and its
                            // placeholder visible behind the drawable.
                            if(!mChecker.isLiteVersion() && position == 0) {
                                targetViewHolder.mInformationBar.setVisibility(View.GONE);
                            }else {
                                targetViewHolder.mBlank.setVisibility(View.INVISIBLE);
                                targetViewHolder.mInformationBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // This is cleared on the worker right after posting, so a new bind can queue
                    // another load before this result reaches the UI thread.
                    viewHolder.mRunnable = null;
                }
            };
            // The Future is kept so recycling can cancel or interrupt this load.
            viewHolder.mFuture = mExecutorService.submit(viewHolder.mRunnable);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        LogWriter.d(TAG, "onViewRecycled pos=" + holder.getPosition());

        super.onViewRecycled(holder);

        // 非同期処理のキャンセル
        if (holder.mFuture != null) {
            // cancel(true) stops a queued load from running and interrupts one that has already
            // started.
            holder.mFuture.cancel(true);
        }
        // 非同期処理（Runnable）のクリア
        if (holder.mRunnable != null) {
            holder.mRunnable = null;
        }

        // 内部に保持していたBitmapオブジェクトのクリア
        if (holder.mBitmap != null) {
            // The view still points at this bitmap until the setImageBitmap call below.
            holder.mBitmap.recycle();
            holder.mBitmap = null;
        }
        // The row goes back to blank, and its date and duration text are cleared so a reused row
        // shows nothing stale before its next result arrives.
        holder.mImageView.setImageBitmap(null);
        holder.mBlank.setVisibility(View.VISIBLE);

        // 表示更新
        holder.mShotDate.setText("");
        holder.mDuration.setText("");
    }

    @Override
    public int getItemCount() {
        return mFilePathList.size();
    }

    /**
     * 指定位置のサムネイルの削除
     *
     * @param position 削除する位置
     */
    public void remove(int position) {
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList before
        // removing. The position must be between 0 and length minus 1, or remove throws. For
        // example, with length 5, remove(1) leaves 4 slots, and old slots 2 to 4 become 1 to 3.
        List<Bitmap> list = new ArrayList(Arrays.asList(mThumbnails));
        list.remove(position);
        mThumbnails = (Bitmap[]) list.toArray(new Bitmap[list.size()]);
    }

    public void insert() {
        // Adds an empty slot at index 0 and moves each cached thumbnail up by one, matching a path
        // added at the head of the list. The new row's thumbnail is made on its first bind.
        List<Bitmap> list = new ArrayList(Arrays.asList(mThumbnails));
        list.add(0, null);
        mThumbnails = (Bitmap[]) list.toArray(new Bitmap[list.size()]);

    }
}
