/*
 * Shows small previews of cached photo files in a RecyclerView. Each name in the list is joined to
 * the cache directory and scaled through ImageUtils to a square sized by screen density. The
 * scaling runs on one background worker shared by all rows, and the bitmap is handed to the
 * creating thread through a Handler. A holder keeps its pending load, that load's Future and its
 * finished bitmap, so a rebind shows a kept bitmap at once. Recycling a holder cancels the load
 * and frees the bitmap.
 */
package jp.co.tellelio.android.timelapse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.tellelio.android.timelapse.R;
import jp.co.tellelio.android.timelapse.data.EnvironmentVariable;
import jp.co.tellelio.android.timelapse.util.ImageUtils;
import jp.co.tellelio.android.timelapse.util.LogWriter;

public class PreviewPhotoListAdapter extends RecyclerView.Adapter<PreviewPhotoListAdapter.ViewHolder> {
    private static final String TAG = PreviewPhotoListAdapter.class.getSimpleName();

    private Context mContext;
    private List<String> mFilePathList;
    OnItemClickListener mItemClickListener;
    private LayoutInflater mInflater;
    /**
     * Built with the no-argument constructor, so posted results run on the thread that created the
     * adapter, which must have a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * A single worker serves every row, so decodes run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mExecutorService =  Executors.newSingleThreadExecutor ();

    /**
     * mRunnable marks the load this holder is waiting for, and mBitmap holds the result once it
     * has been shown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View root;
        ImageView mImageView;
        ImageView mImageViewNull;
        Runnable mRunnable;
        Future mFuture;
        Bitmap mBitmap;

        public ViewHolder(View view) {
            super(view);
            root = view;
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            // This view is visible while the holder has no bitmap and is hidden once one is set.
            mImageViewNull = (ImageView) view.findViewById(R.id.blanck);

            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Passes the holder's position at the moment of the tap, which can differ from the
                // position it was bound with.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public PreviewPhotoListAdapter(Context context, List<String> filePathList) {
        mContext = context;
        mFilePathList = filePathList;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = mInflater.inflate(R.layout.list_item_photo, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        LogWriter.d(TAG, "onBindViewHolder position=" + position);

        // List entries are names relative to the cache directory, so the separating slash is added
        // here.
        final String cachePath = EnvironmentVariable.getCacheDirectory(mContext) + "/";
        // A holder that still has a bitmap is shown straight away. Its bitmap is only cleared in
        // onViewRecycled.
        if (viewHolder.mBitmap == null) {
            // A rebind while a load is still pending starts no second load. The pending load keeps
            // the position it captured.
            if (viewHolder.mRunnable == null) {
                viewHolder.mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                        float density = dm.density;
                        // At a density of 2.0 the target is 128 by 128 pixels. The cast truncates,
                        // so a density of 1.33 gives 85.
                        int w = (int)(64 * density);
                        int h = w;
                        final Bitmap bitmap = ImageUtils.resizeBitmap(cachePath + mFilePathList.get(position), w, h);
                        // This load's identity is kept so the step on the UI thread can check
                        // whether the holder still wants this result.
                        final Runnable load = this;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A holder recycled meanwhile has dropped this load and may show
                                // another file by now.
                                if (viewHolder.mRunnable != load) {
                                    return;
                                }
                                viewHolder.mBitmap = bitmap;
                                viewHolder.mImageView.setImageBitmap(viewHolder.mBitmap);
                                viewHolder.mImageViewNull.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                };
                // The Future is kept so onViewRecycled can cancel the load, interrupting it if it
                // has already started.
                viewHolder.mFuture = mExecutorService.submit(viewHolder.mRunnable);
            }
            // Until the result arrives, the placeholder is visible and resource id 0 leaves the
            // image empty.
            viewHolder.mImageViewNull.setVisibility(View.VISIBLE);
            viewHolder.mImageView.setImageResource(0);
        }
        else {
            viewHolder.mImageView.setImageBitmap(viewHolder.mBitmap);
            viewHolder.mImageViewNull.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // 非同期処理のキャンセル
        if (holder.mFuture != null) {
            holder.mFuture.cancel(true);
        }
        // 非同期処理（Runnable）のクリア
        if (holder.mRunnable != null) {
            // Once mRunnable is cleared, a result already posted for this holder fails the
            // identity check in onBindViewHolder and is dropped. The next bind can then start a
            // fresh load.
            holder.mRunnable = null;
        }
        // 内部に保持していたBitmapオブジェクトのクリア
        if (holder.mBitmap != null) {
            holder.mImageView.setImageDrawable(null);
            holder.mImageViewNull.setVisibility(View.VISIBLE);
            // The view lets go of the bitmap before the bitmap is recycled, so the view never
            // draws a recycled bitmap.
            holder.mBitmap.recycle();
            holder.mBitmap = null;
        }
    }

    @Override
    public int getItemCount() {
        return mFilePathList.size();
    }
}
