/*
 * Plays captured JPEG frames on a SurfaceView from its own thread; surfaceCreated starts the loop
 * and surfaceDestroyed clears thread, which ends it. While playbackState is nonzero, each pass
 * decodes the current file, scales it to the screen height and centers it. It then advances
 * frameIndex and posts FrameProgressTask or IntervalProgressTask to update the chronometer.
 * Reaching the last file wraps to 0, stops playback and pauses the music. In recMode 0 each frame
 * also sleeps out its interval and records the achieved rate in fpsSetting.
 */
package jp.co.tellelio.android.timelapse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.TimingBuffer;

final class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   final PreviewActivity activity;
   SurfaceHolder holder;
   int surfaceWidth;
   int surfaceHeight;
   /**
    * Volatile so that the render loop sees the null written by surfaceDestroyed on another thread.
    */
   volatile Thread thread;
   /**
    * Index into activity.fileNames of the next file to draw, kept across loop passes.
    */
   int frameIndex;
   /**
    * Display size in pixels, filled once in the constructor; bitmaps are sized from it, not from
    * the surface size.
    */
   Point screenSize;
    
   public PreviewSurface(PreviewActivity activity, Context context) {
       super(context);
       screenSize = new Point();
       frameIndex = 0;
       this.activity = activity;
       holder = getHolder();
       holder.addCallback(this);
       ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
   }

    @Override
   public void surfaceChanged(SurfaceHolder holder, int format, final int w, final int h) {
       AppLogger.logDebugMessage("surfaceChanged w:" + w + " h:" + h);
       surfaceWidth = w;
       surfaceHeight = h;
   }

    @Override
   public void surfaceCreated(SurfaceHolder holder) {
       thread = new Thread(this);

       // 描画スレッドを開始する
       thread.start();
   }

    @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
       thread = null;
   }

    @Override
   public void run() {
       String folder = OutputDirectory.getDirectory(activity.appContext) + "/";
       if(activity.recMode == 0) {
    	   // Starts recMode 0 with a fresh timing buffer of the same size, dropping earlier
    	   // samples.
    	   activity.fpsSetting = new TimingBuffer(activity.fpsSetting.size);
       }
       while(thread != null)  {
           // Nothing is drawn while playbackState is 0; the loop keeps polling until the state
           // changes or thread is cleared.
           if(activity.playbackState != 0) {
               String path;
               if(activity.fileNames == null)  {
                   // Without a file list the first capture is shown: index 0 formats to
                   // EL000000.jpg.
                   path = String.format("EL%06d.jpg", 0);
                   path = OutputDirectory.getDirectory(activity.appContext) + "/" + path;
               } else {
                   // An empty list ends the render thread outright.
                   if(activity.fileNames.length <= 0)
                       return;
                   if(frameIndex >= activity.fileNames.length)
                       frameIndex = 0;
                   else
                   if(frameIndex < 0)
                       frameIndex = 0;
                   path = folder + activity.fileNames[frameIndex];
                   activity.verticalProgressBar.setProgress(frameIndex + activity.seekValue);
               }
               activity.fpsCounter.onFrame();
               Bitmap bitmap = BitmapFactory.decodeFile(path);
               if(bitmap != null) {
                   // Keeps the aspect ratio at screen height. Example: a 1920x1080 bitmap on a
                   // 1080x1920 screen becomes 3413 wide, and left is (1080-3413)/2 = -1166, so the
                   // middle of the image is shown.
                   Bitmap scaledBitmap = AppInfo.scaleBitmap(bitmap, bitmap.getWidth() * screenSize.y / bitmap.getHeight(), screenSize.y);
                   float left = (screenSize.x - scaledBitmap.getWidth()) / 2;
                   float top = (screenSize.y - scaledBitmap.getHeight()) / 2;
                   Canvas canvas = holder.lockCanvas();
                   // lockCanvas can return null while the surface is not ready. The frame is then
                   // skipped, but frameIndex still advances.
                   if(canvas != null)  {
                       canvas.drawBitmap(scaledBitmap, left, top, null);
                       try {
                           holder.unlockCanvasAndPost(canvas);
                       } catch(IllegalArgumentException e) { }
                       catch(IllegalStateException e) { }
                   }
                   if(activity.recMode == 1) {
                       activity.handler.post(new FrameProgressTask(this));
                       frameIndex += activity.seekValue;
                       if(activity.fileNames != null && frameIndex >= activity.fileNames.length) {
                           frameIndex = 0;
                           try {
                               // Reaching the end stops playback and rewinds the music to the seek
                               // bar's position, ready for the next start.
                               if(activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                                   activity.playbackState = 0;
                                   activity.mediaPlayer.pause();
                                   if(activity.musicSeekBar.getProgress() < activity.mediaPlayer.getDuration()) {
                                       AppLogger.logDebugMessage("mMediaPlayer getCurrentPosition=" + activity.mediaPlayer.getCurrentPosition());
                                       activity.mediaPlayer.seekTo(activity.musicSeekBar.getProgress());
                                   }
                               }
                           }
                           catch(IllegalStateException e) {}
                       }
                   } else {
                       IntervalProgressTask intervalProgressTask = new IntervalProgressTask(this);
                       activity.handler.post(intervalProgressTask);
                       // Skips files to keep pace with the measured rate: size 30 at 10 fps steps
                       // 3 files, and below 1 fps it steps 1.
                       frameIndex += ((int)activity.fpsCounter.fps > 0 ? activity.fpsSetting.size / (int)activity.fpsCounter.fps : 1);
                       if(activity.fileNames != null && frameIndex >= activity.fileNames.length) {
                           frameIndex = 0;
                           try {
                               if(activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                                   activity.playbackState = 0;
                                   activity.mediaPlayer.pause();
                                   if(activity.musicSeekBar.getProgress() < activity.mediaPlayer.getDuration()) {
                                       AppLogger.logDebugMessage("mMediaPlayer getCurrentPosition=" + activity.mediaPlayer.getCurrentPosition());
                                       activity.mediaPlayer.seekTo(activity.musicSeekBar.getProgress());
                                   }
                               }
                           }
                           catch(IllegalStateException e) {}
                       }
                   }
                   if(activity.recMode == 0) {
                       // Keep a steady frame rate: sleep the rest of the frame interval and record the achieved rate
                       try {
                           TimeUnit unit = TimeUnit.NANOSECONDS;
                           TimingBuffer timing = activity.fpsSetting;
                           // Ring index over the samples array, wrapping to 0 at size.
                           timing.index++;
                           if(timing.size <= timing.index)
                               timing.index = 0;
                           // Time spent since the previous wake-up. The sleep fills the rest of
                           // intervalNanos but never drops below NANOS_PER_MILLI, so a slow frame
                           // still yields.
                           long workTime = System.nanoTime() - timing.startNanos;
                           long sleepTime = timing.intervalNanos - workTime;
                           if(sleepTime < TimingBuffer.NANOS_PER_MILLI)
                               sleepTime = TimingBuffer.NANOS_PER_MILLI;
                           // The rate is NANOS_PER_SECOND divided by the whole frame period, so a
                           // frame that overran the interval records a rate below the target.
                           int rate = (int)(TimingBuffer.NANOS_PER_SECOND / (workTime + sleepTime));
                           timing.samples[timing.index] = rate;
                           // The next frame's work is measured from the moment this sleep ends.
                           timing.startNanos = System.nanoTime() + sleepTime;
                           unit.sleep(sleepTime);
                       } catch(InterruptedException e) {}
                   }
                   // State 2 shows a single frame and then returns to stopped.
                   if(activity.playbackState == 2)
                       activity.playbackState = 0;
               }
           }
       }
   }
}
