/*
 * Shows an android.hardware.Camera preview in a SurfaceView child and, while recording, saves
 * preview frames as numbered JPEG files in the cache directory, at most one per mInterval
 * milliseconds. setCamera picks the preview and picture sizes from mResolution and detects zoom
 * support. The SurfaceHolder callbacks then attach the camera, choose an fps range, allocate a
 * one-frame buffer and start the preview, which drives onPreviewFrame. startRecording and
 * stopRecording only flip a flag that each frame reads. setResolution has to run before setCamera
 * for the size choice to use it, and setOnStateListener before the surface callbacks, which call
 * the listener directly.
 */
package jp.co.tellelio.android.timelapse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jp.co.tellelio.android.timelapse.data.EnvironmentVariable;
import jp.co.tellelio.android.timelapse.util.AnimationController;
import jp.co.tellelio.android.timelapse.util.FrameRate;
import jp.co.tellelio.android.timelapse.util.ImageUtils;
import jp.co.tellelio.android.timelapse.util.LogWriter;
import jp.co.tellelio.android.timelapse.util.Utility;

/**
 * The view is its own SurfaceHolder callback and its own preview frame callback, so surface events
 * and frames from the camera all arrive here.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final String TAG = CameraPreview.class.getSimpleName();

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Context mContext;
	
	private OnStateListener mOnStateListener;
	
	/**
	 * onHasSurface follows surfaceCreated and surfaceDestroyed, onPictureSaved gets the running
	 * count of saved files, and onEncodingTimeUpdate gets the length of the encoded output in
	 * milliseconds, always a whole number of seconds.
	 */
	public interface OnStateListener {
		public void onHasSurface(boolean has);
		public void onPictureSaved(int pictureNo);
		public void onEncodingTimeUpdate(long activeTime);
	}
	
	private String mCacheDirectory;
	
	/**
	 * Set and cleared by startRecording and stopRecording; onPreviewFrame reads it on every frame
	 * to decide between saving and idling.
	 */
	private boolean isRecording = false;
	private long mIntervalTime = System.currentTimeMillis();
	/**
	 * Minimum gap in milliseconds between two saved frames, compared against mRecIntervalTime.
	 */
	private int mInterval = 0;
	/**
	 * Number used in the next file name, and after a save the count passed to the listener.
	 */
	private int mPictureNo = 0;
	
	/**
	 * Whole seconds of output, one added for each getEncodingFPS() saved pictures.
	 */
	private int mFinishTime = 0;
	
	private boolean mHasSurface = false;
	
	
	public CameraPreview(Context context, int interval) {
		super(context);
		LogWriter.d(TAG,"Preview mHasSurface="+ mHasSurface);
		mContext = context;

		mInterval = interval;
		// A newly built view has no surface yet, so this branch always runs: it creates the
		// SurfaceView child and registers this view for its holder callbacks.
		if(!hasSurface()) {
			mSurfaceView = new SurfaceView(mContext);
			addView(mSurfaceView);
		
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
		}

		Utility.makeDirectory(EnvironmentVariable.getDirectory());
		// Frames are written to this cache directory, not to the directory created just above.
		mCacheDirectory = EnvironmentVariable.getCacheDirectory(mContext);
		
	}

	public void setOnStateListener(OnStateListener onStateListener) {
		mOnStateListener = onStateListener;
		
	}


	public boolean hasSurface() {
		return mHasSurface;
	}

	private int mZoomMax = 0;
	private boolean mZoomStopped = true;
	private int mZoomIdx = 0;
	/**
	 * Both getters read the camera's current parameters on each call and return 0 while no camera
	 * is set.
	 */
	public int getZoomMax() {
		return (mCamera == null)? 0: mCamera.getParameters().getMaxZoom();
	}
	public int getZoomIdx() {
		return (mCamera == null)? 0: mCamera.getParameters().getZoom();
	}
	
	/**
	 * With smooth zoom, a request made while a smooth zoom is still running only updates mZoomIdx;
	 * the zoom listener restarts toward it once the running zoom stops. Exceptions from
	 * startSmoothZoom are dropped.
	 */
	public void setZoomIdx(int zoomIdx) {
		if(mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			// The maximum is read from the camera on the first call that has a camera and then
			// kept.
			if(mZoomMax == 0) {
				mZoomMax = params.getMaxZoom();
			}
			
			Log.d(TAG,"idx="+ zoomIdx);
			mZoomIdx = zoomIdx;
			
			if(isSmoothZoomSupport) {
				try {
					if(mZoomStopped) {
						mCamera.startSmoothZoom(zoomIdx);
						Log.d(TAG,"startSmoothZoom idx="+ zoomIdx);
					}
				} catch (Exception e) {}
			} else if(isZoomSupport) {
				params.setZoom(zoomIdx);
				Log.d(TAG,"setZoom idx="+ zoomIdx);
				mCamera.setParameters(params);
			}
		}
	}
	
	
	public void setZoom(int progress) {
		if(mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			if(mZoomMax == 0) {
				mZoomMax = params.getMaxZoom();
			}

			// Integer division rounds down: with a maximum of 30, progress 50 gives 15 and
			// progress 3 gives 0.
			mZoomIdx = mZoomMax * progress / 100; // 0 <= progress <= 100 を zoom値に変換
			Log.d(TAG,"zoomIdx="+ mZoomIdx +" progress="+ progress);
			
			if(isSmoothZoomSupport) {
				try {
					if(mZoomStopped) {
						mCamera.startSmoothZoom(mZoomIdx);
					}
				} catch (Exception e) {}
			} else if(isZoomSupport) {
				params.setZoom(mZoomIdx);
				mCamera.setParameters(params);
			}
		}
	}

	private int mResolution;
	public void setResolution(int resolution) {
		LogWriter.d(TAG,"setResolution="+ resolution);
		mResolution = resolution;
	}
	
	/**
	 * Counters restart so the session's files begin at EL000000.jpg and its duration at zero.
	 */
	public void startRecording() {
		mPictureNo = 0;
		mPictureNum = 0;
		mFinishTime = 0;
		isRecording = true;
	}
	
	public void stopRecording() {
		isRecording = false;
	}
	
	private AnimationController.Orientation mCurrentOrientation = AnimationController.Orientation.LANDSCAPE;
	
	public void notifyOrientation(AnimationController.Orientation orientation) {
		mCurrentOrientation = orientation;
		LogWriter.d(TAG, "mCurrentOrientation="+ mCurrentOrientation);
		
	}
	
	private boolean isZoomSupport = false;
	private boolean isSmoothZoomSupport = false; 
	/**
	 * For preview and picture sizes alike, the first size in the sorted list whose shorter side is
	 * at most mResolution wins. If the list is ordered 1920x1080, 1280x720, 640x480 and
	 * mResolution is 720, the choice is 1280x720.
	 */
	public void setCamera(Camera camera, int cameraId) {
		LogWriter.d(TAG,"setCamera");
		mCamera = camera;
		cameraCurrentlyLocked = cameraId;

		if(mCamera != null) {
			List<Camera.Size> localSizes = camera.getParameters().getSupportedPreviewSizes();
			
			int resolution;
			if(localSizes != null && localSizes.size() > 0) {
				Utility.sort(localSizes, -1);
				Iterator<Camera.Size> iterator = localSizes.iterator();
				while(iterator.hasNext()) {
					Camera.Size size = iterator.next();
					LogWriter.d(TAG,"getSupportedPreviewSizes w="+ size.width +" h="+ size.height);
				}
				
				// If no preview size fits under mResolution, the first entry of the sorted list
				// stays selected.
				Camera.Size setSize = localSizes.get(0);
				iterator = localSizes.iterator();
				while(iterator.hasNext()) {
					Camera.Size size = iterator.next();
					resolution = Math.min(size.width, size.height); 

					if(resolution <= mResolution) {
						setSize = size;
						break;
					}
				}
				
				Camera.Parameters parameters = camera.getParameters();
				LogWriter.d(TAG,"--------------> setPreviewSize:"+setSize.width +" x "+setSize.height );
				parameters.setPreviewSize(setSize.width,setSize.height );
				
				camera.setParameters(parameters);
				// mPreviewSize is what onLayout, surfaceChanged and the callback buffer size rely
				// on. It stays null if the camera reports no preview sizes.
				mPreviewSize = setSize;
			}
			
			localSizes = camera.getParameters().getSupportedPictureSizes();
			
			if(localSizes != null && localSizes.size() > 0) {
				Utility.sort(localSizes, -1);
				Iterator<Camera.Size> iterator = localSizes.iterator();
				while(iterator.hasNext()) {
					Camera.Size size = iterator.next();
					LogWriter.d(TAG,"PictureSizes w="+ size.width +" h="+ size.height);
				}
				
				Camera.Size setSize = null; 
				iterator = localSizes.iterator();
				while(iterator.hasNext()) {
					Camera.Size size = iterator.next();
					resolution = Math.min(size.width, size.height);
					
					if(resolution <= mResolution) {
						setSize = size;
						break;
					}
					
				}

				// If no picture size fits, the last entry of the sorted list is used instead.
				if(setSize == null) {
					setSize = localSizes.get( localSizes.size() - 1 );
				}

				LogWriter.d(TAG,"--------------> setPictureSize w="+ setSize.width +" h="+ setSize.height);
				Camera.Parameters deviceParameters = camera.getParameters();
				deviceParameters.setPictureSize(setSize.width, setSize.height);
				
				camera.setParameters(deviceParameters);
			}
			
			// Smooth zoom takes precedence. Plain zoom is marked only when smooth zoom is
			// unavailable, so at most one of the two paths in setZoom runs per call.
			Camera.Parameters localParameters = mCamera.getParameters();
			if(localParameters.isSmoothZoomSupported()) {
				isSmoothZoomSupport = true;
				
				mCamera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
					
					@Override
					public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
						// setZoom and setZoomIdx start a smooth zoom only while this is true.
						mZoomStopped = stopped;
						// When a smooth zoom stops at a value other than mZoomIdx, it is restarted
						// toward mZoomIdx, the index setZoom or setZoomIdx asked for last.
						if(zoomValue != mZoomIdx) {
							if(stopped) {
								if(mCamera != null) {
									try {
										mCamera.startSmoothZoom(mZoomIdx);
									} catch (Exception e) {}
								}
							}
						}
						
					}
				});
			} else if(localParameters.isZoomSupported()){
				isZoomSupport = true;
				
			} else {
				if(mContext != null) {
				}
			}
		}
		
		// Asks for a new layout pass so the child can be laid out again for the new preview size.
		requestLayout();
		
	}

	private static final int CAMERA_FACING_BACK = 0;
	private int cameraCurrentlyLocked;
	/**
	 * Applies the new camera's sizes, attaches it to the existing holder and registers the frame
	 * callback, but does not start the preview; reStartPreview does that.
	 */
	public void switchCamera(Camera camera, int cameraId) { 
		setCamera(camera, cameraId);
		
		try {
			camera.setPreviewDisplay(mHolder);
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
		camera.setPreviewCallback(this);
	}
	
	/**
	 * Requires a camera set through setCamera or switchCamera, since mCamera is used without a
	 * check.
	 */
	public void reStartPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogWriter.d(TAG,"onMeasure");
		
		// The view takes whatever size its parent offers; the aspect fitting happens in onLayout
		// on the child.
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}   

	private Camera.Size mPreviewSize;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogWriter.d(TAG,"onLayout, getChildCount="+ getChildCount());
		// Only the first child, the SurfaceView, is placed, and only when this view's bounds
		// changed.
		if (changed && getChildCount() > 0) {
			final View child = getChildAt(0);
			
			final int width = r - l;
			final int height = b - t;

			int previewWidth = width;
			int previewHeight = height;
			if (mPreviewSize != null) {
				previewWidth = mPreviewSize.width;
				previewHeight = mPreviewSize.height;
			}
			
			LogWriter.d(TAG,"previewWidth="+ previewWidth +", previewHeight="+ previewHeight);
			
			// Scale the child SurfaceView to the preview aspect ratio at full height.
			final int scaledChildWidth = previewWidth * height / previewHeight;

			LogWriter.d(TAG,"width="+ width +" scaledChildWidth="+ scaledChildWidth);
			// Child width keeps the preview aspect at full height. For a 1280x720 view and a
			// 640x480 preview it is 960, and the child spans (1280 - 960) / 2 = 160 to
			// (1280 + 960) / 2 = 1120.
			if(width - scaledChildWidth > 0) {
				child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
			} else {
				// When the scaled width exceeds the view, the left edge goes negative and the
				// child overhangs both sides equally. An 800x720 view with a 640x480 preview gives
				// 960, so the child spans -80 to 880.
				child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
			} 

		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		LogWriter.d(TAG,"surfaceCreated");
		
		mHasSurface = true;
		// The listener must already be set, because it is called here without a check.
		mOnStateListener.onHasSurface(true);
		
		try {
			// With no camera yet, switchCamera or reStartPreview attaches the holder later.
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
		}
	}

	private byte[] mCallbackBuffer;
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		LogWriter.d(TAG,"surfaceChanged");
		
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// mPreviewSize must already be set by setCamera, otherwise this dereference fails.
			parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		    requestLayout();
		    
		    // Camera fps ranges are scaled by 1000, so 30000 means 30 frames per second.
		    List<int[]> listFpsRange = parameters.getSupportedPreviewFpsRange();
		    if(listFpsRange == null || listFpsRange.size() <= 0) {
				Log.e(TAG, "allocate: no fps range found");
		    } else {
			    final int FRAMES_PER_SECOND = 1000;
			    int index = 0;
			    int[] fpsMinMax = listFpsRange.get(0);
			    int fpsMin = ((fpsMinMax[0] + FRAMES_PER_SECOND - 1) / FRAMES_PER_SECOND);
			        
			    // 最大fpsが一番大きいレンジを採用 (同じ場合は後のもの)
			    Iterator<int[]> iterator = listFpsRange.iterator();
			    while(iterator.hasNext()) {
			    	int[] kpsRange = iterator.next();
			        // Picks the range with the highest maximum, and the later one on ties. From
			        // [15000,15000], [7000,30000], [30000,30000] it picks [30000,30000].
			        if (kpsRange[1] >= fpsMinMax[1]) {
			        	fpsMinMax = kpsRange;
			        }
			    }

			    index = 0;
			    iterator = listFpsRange.iterator();
			    while(iterator.hasNext()) {
			    	int[] kpsRange = iterator.next();
			        LogWriter.d(TAG, "listFpsRange["+ index +"]"+ kpsRange[0]);
			        LogWriter.d(TAG, "listFpsRange["+ index +"]"+ kpsRange[1]);
			        index++;
			    }
			    
			    int min = fpsMinMax[0];
			    int max = fpsMinMax[1];

			    LogWriter.d(TAG, "fpsMinMax min="+ min);
			    LogWriter.d(TAG, "fpsMinMax max="+ max);
			    
			    parameters.setPreviewFpsRange(min, max);

			    // If the device rejects the parameters, the exception is dropped and the preview
			    // still starts with the camera's current settings.
			    try {
					mCamera.setParameters(parameters);
				} catch (RuntimeException e) {
				}			    
			    
		    }
			
			// Bytes in one preview frame: a 640x480 NV21 preview at 12 bits per pixel needs
			// 640*480*12/8 = 460800 bytes.
			int size = mPreviewSize.width * mPreviewSize.height * ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat()) / 8;
			// プレビュー1フレーム分のバッファ
			mCallbackBuffer = new byte[size];

			mCamera.addCallbackBuffer(mCallbackBuffer);
			mCamera.setPreviewCallback(this);
			// Starting the preview here begins the frame deliveries that onPreviewFrame turns into
			// files.
			mCamera.startPreview();
			
		}

	}
	

	public void surfaceDestroyed(SurfaceHolder holder) {
		LogWriter.d(TAG,"surfaceDestroyed");
		
		mHasSurface = false;
		mOnStateListener.onHasSurface(false);
		
		// After removal this view gets no further callbacks from this holder.
		holder.removeCallback(this);
	}

	
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		Camera.Size optimalSize = null;

		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null) return null;

		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		// size比較して一番近い
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		// 一番近いのが無いので、アスペクト比を無視して高さを基準に選ぶ
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * The new gap in milliseconds takes effect on the next preview frame.
	 */
	public void setInterval(int intValue) {
		mInterval = intValue;
		
	}

	private long mRecIntervalTime;
	private int mPictureNum = 0;
	private FrameRate frameRate = new FrameRate();
	private boolean mFirstShot = false;
	public void onPreviewFrame(byte[] data, Camera camera) {
		long interval = System.currentTimeMillis() - mIntervalTime;
		
		if(isRecording) {
			// A frame is saved once mInterval milliseconds have passed since the last save, or at
			// once on the first recording frame after an idle one. With mInterval 1000 and a 30
			// fps preview, that is about one file per second.
			if(System.currentTimeMillis() - mRecIntervalTime >= mInterval || mFirstShot ) {
				mFirstShot = false;
				// The time is taken before writing, so a failed save still waits a full interval
				// before the next attempt.
				mRecIntervalTime = System.currentTimeMillis();
				frameRate.count();
				
				try {
					Camera.Parameters parameteres = camera.getParameters();
					Camera.Size size = parameteres.getPreviewSize();
					// 録画スタートから撮るので0から連番
					String filename = String.format("/EL%06d.jpg", mPictureNo);
					File file = new File(mCacheDirectory +"/"+ filename);
					FileOutputStream fos = new FileOutputStream(file);

					// Frames from camera id 0 are always saved as delivered. For other ids, only
					// landscape frames are saved as delivered; other orientations are rotated 180
					// degrees and saved as JPEG at quality 80.
					if(cameraCurrentlyLocked == CAMERA_FACING_BACK) {
						ImageUtils.compressJpegImageFromYUV(data, parameteres.getPreviewFormat(), size.width, size.height, fos);
					} else {
						if(mCurrentOrientation == AnimationController.Orientation.LANDSCAPE) {
							ImageUtils.compressJpegImageFromYUV(data, parameteres.getPreviewFormat(), size.width, size.height, fos);
						} else {
							// 180度回転して保存
							Matrix matrix = new Matrix();
							matrix.postRotate(180);
				            Bitmap bmp = ImageUtils.getBitmapImageFromYUV(data, parameteres.getPreviewFormat(), size.width, size.height);
				            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
			                        matrix, true);
				            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				            bmp.recycle();
						}
						
					}
					fos.close();
				} catch (IOException e) {
					// A picture that could not be saved is neither numbered nor counted, so the
					// numbering has no gap.
					Log.e(TAG, "picture not saved", e);
					return;
				}
				// Incremented only after the file is closed, so the listener gets 1 for
				// EL000000.jpg.
				mPictureNo++;
       
				mPictureNum++;
		
				mOnStateListener.onPictureSaved(mPictureNo);
				
				// With 30 encoding fps every 30th picture adds one second and resets the count.
				if(mPictureNum >= EnvironmentVariable.getEncodingFPS()) {
					mPictureNum = 0;
					mFinishTime++;
					mOnStateListener.onEncodingTimeUpdate(mFinishTime * 1000);

				}
			}
			
		} else {
			// The first frame after stopRecording publishes the session's picture count. Later
			// idle frames leave it.
			if(!mFirstShot) {
				EnvironmentVariable.setPictureNum(mPictureNo);
			}
			// Idle frames reset the numbering, and mFirstShot makes the first frame of the next
			// recording save without waiting for the interval.
			mPictureNo = 0;
			mFirstShot = true;
		}
		
		mIntervalTime = System.currentTimeMillis();
	}

}
