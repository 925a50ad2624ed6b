/*
 * Passes smooth-zoom progress to CameraPreview, recording whether zoom stopped and, if it stopped
 * short of zoomIdx, restarting smooth zoom toward it.
 */
package jp.co.tellelio.android.timelapse.preview;

import android.hardware.Camera;

final class ZoomListener implements Camera.OnZoomChangeListener {

	final CameraPreview owner;

	ZoomListener(CameraPreview owner) {
		this.owner = owner;
	}

	@Override
	public final void onZoomChange(int zoomValue, boolean stop, Camera camera) {
		owner.zoomStopped = stop;

		if( zoomValue!=owner.zoomIdx && stop && owner.camera!=null ) {
			try {
				owner.camera.startSmoothZoom(owner.zoomIdx);
			} catch (Exception e) {}
		}
	}
}
