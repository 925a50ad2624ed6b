/*
 * Shows the camera preview in a single child SurfaceView and, while capturing, saves preview
 * frames as numbered JPEG files in the output directory, at most one per interval. setResolution
 * must come before setCamera, which picks preview and picture sizes under that limit and detects
 * zoom support. The surface callbacks then choose the fps range and start the preview, and each
 * frame arrives in onPreviewFrame. Saved frame counts and elapsed movie time go to the
 * StateListener, which must be set before the surface is created. Smooth zoom shares zoomIdx and
 * zoomStopped with ZoomListener, and plain zoom writes camera parameters directly.
 */
package jp.co.tellelio.android.timelapse.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.tellelio.android.timelapse.media.OutputDirectory;
import jp.co.tellelio.android.timelapse.util.AppInfo;
import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.FpsCounter;
import jp.co.tellelio.android.timelapse.util.Orientation;
import jp.co.tellelio.android.timelapse.util.YuvConverter;

public final class CameraPreview extends ViewGroup implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Package-visible so ZoomListener can restart smooth zoom on it.
     */
    Camera camera;
    /**
     * Chosen in setCamera; onLayout uses it for the aspect ratio and surfaceChanged uses it for
     * the preview size and buffer length.
     */
    private Camera.Size previewSize;
    public SurfaceHolder surfaceHolder;
    private byte[] previewBuffer;

    private Context context;
    private boolean surfaceReady = false;
    /**
     * Only affects front-camera frames: in any orientation other than LANDSCAPE they are rotated
     * 180 degrees before saving.
     */
    private Orientation orientation = Orientation.LANDSCAPE;

    private boolean hasZoom = false;
    private boolean hasSmoothZoom = false;
    private int maxZoom = 0;
    /**
     * Updated by ZoomListener on each zoom callback; a new smooth zoom is started only while this
     * is true.
     */
    boolean zoomStopped = true;
    /**
     * Target zoom index, which ZoomListener moves toward again once a smooth zoom stops elsewhere.
     */
    int zoomIdx = 0;
    /**
     * Upper limit for the shorter side of the preview and picture sizes; it stays 0 until
     * setResolution is called.
     */
    private int resolution;


    private long lastFrameTime;
    public boolean capturing = false;
    private int frameIndex = 0;
    private int elapsedSeconds = 0;
    private int framesInSecond = 0;
    private FpsCounter fpsCounter = new FpsCounter();
    private long lastPreviewTime = System.currentTimeMillis();
    /**
     * Minimum milliseconds between saved frames, compared against System.currentTimeMillis
     * differences.
     */
    private int interval = 0;
    /**
     * Set while not capturing, so the first frame after start is saved at once whatever the
     * interval.
     */
    private boolean forceCapture = false;

    private StateListener stateListener;
    private String saveDir;

    /**
     * The interval is in milliseconds. surfaceReady is still false here, so the SurfaceView child
     * is always created and this view registers for its surface callbacks.
     */
    public CameraPreview(Context context, int interval) {
        super(context);
        AppLogger.logDebug();

        this.context = context;
        this.interval = interval;

        if (!surfaceReady) {
            SurfaceView surfaceView = new SurfaceView(this.context);
            addView(surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        AppInfo.createDirectory(OutputDirectory.DEFAULT_MOVIE_FOLDER);
        saveDir = OutputDirectory.getDirectory(this.context);
    }

    /**
     * Sets the camera and cameraId and assigns preview and picture sizes.
     */
    public final void setCamera(Camera camera, int cameraID) {
        AppLogger.logDebugMessage("camera=" + camera + " cameraID=" + cameraID);

        this.camera = camera;
        this.cameraId = cameraID;

        if (camera != null) {
            List<Camera.Size> listSize = camera.getParameters().getSupportedPreviewSizes();
            if (listSize != null && listSize.size() > 0) {
                // ListSize を大きい順 に並び替えて max を取得する。
                AppInfo.sortSizes(listSize);
                for (Camera.Size size : listSize) {
                    AppLogger.logDebugMessage("getSupportedPreviewSizes w=" + size.width + " h=" + size.height);
                }
                // If no preview size fits the limit, the first listed size stays selected.
                Camera.Size setSize = listSize.get(0);
                for (Camera.Size size : listSize) {
                    if (Math.min(size.width, size.height) > resolution) {
                        continue;
                    } else {
                        setSize = size;
                        break;
                    }
                }
                Camera.Parameters parameters = camera.getParameters();
                AppLogger.logDebugMessage("--------------> setPreviewSize:" + setSize.width + " x " + setSize.height);
                parameters.setPreviewSize(setSize.width, setSize.height);
                camera.setParameters(parameters);
                this.previewSize = setSize;
            }

            List<Camera.Size> lSize = camera.getParameters().getSupportedPictureSizes();
            if (lSize != null && lSize.size() > 0) {
                // ListSize を大きい順 に並び替えて max を取得する。
                AppInfo.sortSizes(lSize);

                for (Camera.Size size : lSize) {
                    AppLogger.logDebugMessage("PictureSizes w=" + size.width + " h=" + size.height);
                }
                Camera.Size szPictMax = null;
                for (Camera.Size size : lSize) {
                    if (Math.min(size.width, size.height) > resolution) {
                        continue;
                    } else {
                        szPictMax = size;
                        break;
                    }
                }
                // If no picture size fits, the last listed size is used.
                if (szPictMax == null) {
                    szPictMax = lSize.get(lSize.size() - 1);
                }
                AppLogger.logDebugMessage("--------------> setPictureSize w=" + szPictMax.width + " h=" + szPictMax.height);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureSize(szPictMax.width, szPictMax.height);
                camera.setParameters(parameters);
            }

            Camera.Parameters parameters = this.camera.getParameters();

            // Smooth zoom is preferred; only then is ZoomListener registered, and plain zoom is
            // used only when smooth zoom is unavailable.
            if (parameters.isSmoothZoomSupported()) {
                hasSmoothZoom = true;
                this.camera.setZoomChangeListener(new ZoomListener(this));
            } else if (parameters.isZoomSupported()) {
                hasZoom = true;
            }

            // Lets onLayout recompute the child's bounds with the new preview size.
            requestLayout();
        }
    }

    private int cameraId;

    public final void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        AppLogger.logDebugMessage("mCurrentOrientation=" + this.orientation);

    }

    /**
     * Starts capturing frames.
     */
    public final void start() {
        // Numbering continues after files already in the directory, so with 12 existing files the
        // next frame is saved as EL000012.jpg.
        int lastFrameIdx = AppInfo.countFiles(OutputDirectory.getDirectory(context));

        if (lastFrameIdx > 0) {
            frameIndex = lastFrameIdx;
        } else {
            frameIndex = 0;
        }
        capturing = true;
    }


    /**
     * Makes this view the camera's preview callback again, after a manual shot took it over.
     */
    public final void prepareAutoMode() {
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    /**
     * A failure in setPreviewDisplay is only logged, and the preview is still started.
     */
    public final void startPreview() {

        AppLogger.logInfo();

        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                AppLogger.logError("IOException caused by setPreviewDisplay()", e);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    /**
     * Returns the current zoom position.
     */
    public final int getZoomIdx() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    /**
     * Returns the maximum zoom position.
     */
    public final int getZoomMax() {
        return camera == null ? 0 : camera.getParameters().getMaxZoom();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        AppLogger.logDebugMessage("getChildCount=" + getChildCount());

        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;
            int previewWidth = width;
            int previewHeight = height;
            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }
            AppLogger.logDebugMessage("previewWidth=" + previewWidth + ", previewHeight=" + previewHeight);

            int scaledChildWidth = previewWidth * height / previewHeight;
            AppLogger.logDebugMessage("width=" + width + " scaledChildWidth=" + scaledChildWidth);
            child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
        }
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        AppLogger.logDebug();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (capturing) {
            if ((System.currentTimeMillis() - lastFrameTime >= interval) || forceCapture) {
                forceCapture = false;
                // The time is taken before writing, so a failed write still waits a full interval
                // before the next try.
                lastFrameTime = System.currentTimeMillis();
                fpsCounter.onFrame();

                try {
                    Camera.Parameters params = camera.getParameters();
                    Camera.Size size = params.getPreviewSize();

                    // Frame 42 is written as EL000042.jpg.
                    String fileName = String.format("EL%06d.jpg", frameIndex);
                    File file = new File(saveDir + "/" + fileName);

                    AppLogger.logDebugMessage("" + file.toString());

                    FileOutputStream stream = new FileOutputStream(file);
                    // Back-camera frames and front-camera frames in landscape are encoded straight
                    // from the preview data; other front-camera frames go through a Bitmap so they
                    // can be rotated.
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        YuvConverter.writeYuvToJpeg(data, params.getPreviewFormat(), size.width, size.height, stream);
                    } else {
                        if (orientation == Orientation.LANDSCAPE) {
                            YuvConverter.writeYuvToJpeg(data, params.getPreviewFormat(), size.width, size.height, stream);
                        } else {
                            Bitmap bitmapCamera;
                            Bitmap bitmapCameraRotated;
                            Matrix m = new Matrix();
                            m.postRotate(180);

                            bitmapCamera = YuvConverter.decodeYuvToBitmap(data, params.getPreviewFormat(), size.width, size.height);
                            bitmapCameraRotated = Bitmap.createBitmap(bitmapCamera, 0, 0, bitmapCamera.getWidth(), bitmapCamera.getHeight(), m, true);
                            // Quality 80 on the 0 to 100 JPEG scale.
                            bitmapCameraRotated.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                            bitmapCameraRotated.recycle();
                        }
                    }
                    stream.close();

                } catch (IOException e) {
                    // The frame was not saved, so it is neither numbered nor counted.
                    AppLogger.logError("frame not saved", e);
                    return;
                }
                // Counted only after a successful write; the frame number passed to the listener
                // is the next index, which equals the total of saved files.
                frameIndex++;
                framesInSecond++;
                stateListener.onFrameCountChanged(frameIndex);
                // With 30 frames per second each 30th frame adds a second of movie. The elapsed
                // value is reported in milliseconds, so 3 gives 3000.
                if (framesInSecond >= OutputDirectory.getFrameRate()) {
                    framesInSecond = 0;
                    elapsedSeconds++;
                    stateListener.onElapsedChanged(1000 * elapsedSeconds);
                }
            }
        } else {
            // While idle, numbering resets and the next frame is forced; start then replaces the
            // index with the file count.
            frameIndex = 0;
            forceCapture = true;
        }
        lastPreviewTime = System.currentTimeMillis();
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setOnStateListener(StateListener listener) {
        stateListener = listener;
    }

    public final void setResolution(int size) {
        AppLogger.logDebugMessage("size=" + size);
        resolution = size;
    }

    /**
     * Maps a 0 to 100 percentage onto the zoom range with integer division: with maxZoom 30,
     * progress 50 gives 15 and progress 33 gives 9. A maxZoom of 0 means the maximum has not been
     * read yet. While a smooth zoom is running, only zoomIdx changes, and ZoomListener moves on to
     * it when that zoom stops.
     */
    public final void setZoom(int progress) {
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            if (maxZoom == 0) {
                maxZoom = param.getMaxZoom();
            }
            zoomIdx = (maxZoom * progress / 100);
            AppLogger.logDebugMessage("zoomIdx=" + zoomIdx + " progress=" + progress);
            if (hasSmoothZoom) {
                try {
                    if (zoomStopped) {
                        camera.startSmoothZoom(zoomIdx);
                    }
                } catch (Exception e) {
                }
            } else if (hasZoom) {
                param.setZoom(zoomIdx);
                camera.setParameters(param);
            }
        }
    }

    /**
     * Restores the zoom position.
     */
    public final void setZoomIdx(int zoomIdx) {
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            if (maxZoom == 0) {
                maxZoom = param.getMaxZoom();
            }
            AppLogger.logDebugMessage("idx=" + zoomIdx);
            this.zoomIdx = zoomIdx;
            if (hasSmoothZoom) {
                try {
                    if (zoomStopped) {
                        camera.startSmoothZoom(zoomIdx);
                        AppLogger.logDebugMessage("startSmoothZoom idx=" + zoomIdx);
                    }
                } catch (Exception e) {
                }
            } else if (hasZoom) {
                param.setZoom(zoomIdx);
                AppLogger.logDebugMessage("setZoom idx=" + zoomIdx);
                camera.setParameters(param);
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        AppLogger.logDebug();

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            requestLayout();

            List<int[]> listFpsRange = parameters.getSupportedPreviewFpsRange();
            if (listFpsRange == null || listFpsRange.size() <= 0) {
                AppLogger.logErrorMessage("allocate: no fps range found");
            } else {
                // Pick the range with the highest maximum fps
                int[] fpsMinMax = listFpsRange.get(0);
                for (int[] elem : listFpsRange) {
                    if (elem[1] >= fpsMinMax[1]) {
                        fpsMinMax = elem;
                    }
                }
                int index = 0;
                for (int[] elem : listFpsRange) {
                    AppLogger.logDebugMessage("listFpsRange[" + index + "]" + elem[0]);
                    AppLogger.logDebugMessage("listFpsRange[" + index + "]" + elem[1]);
                    index++;
                }

                int min = fpsMinMax[0];
                int max = fpsMinMax[1];

                AppLogger.logDebugMessage("fpsMinMax min=" + min);
                AppLogger.logDebugMessage("fpsMinMax max=" + max);
                parameters.setPreviewFpsRange(min, max);
                try {
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                }
            }

            // Bytes for one frame are width times height times bits per pixel over 8; at 12 bits
            // per pixel, 640x480 gives 460800.
            previewBuffer = new byte[previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8];
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallback(this);

            camera.startPreview();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        AppLogger.logDebug();

        surfaceReady = true;
        stateListener.onReadyChanged(true);

        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException ioe) {
            AppLogger.logError("IOException caused by setPreviewDisplay()", ioe);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.logDebug();

        surfaceReady = false;
        stateListener.onReadyChanged(false);
        holder.removeCallback(this);
    }

}
