package com.honeywell.camera;

import android.hardware.Camera;
import android.widget.Toast;

import com.honeywell.logging.ErrorLog;
import com.honeywell.overlay.ScannerRegistry;

final class PreviewFrameCallback implements Camera.PreviewCallback {
	final PreviewSurface surface;

	PreviewFrameCallback(PreviewSurface previewSurface) {
		this.surface = previewSurface;
	}

	@Override
	public final void onPreviewFrame(byte[] bytes, Camera camera) {
		try {
			// The OS calls this whenever a new preview frame is ready. This is where decodes happen.
			if ((this.surface.previewActive) && (bytes != null)){
				// Detect the preview size so the buffer can be cut to it.
				Camera.Size previewSize = this.surface.controller.camera.getParameters().getPreviewSize();
				int usedWidth = previewSize.width;
				int usedHeight = previewSize.height;
				int fullFrameSize = usedWidth * usedHeight;

				// Only the NV21 luminance plane is used. At 1280x720 that is 921,600 of 1,382,400
				// bytes. The buffer must be strictly larger than width*height, or the frame is
				// dropped with a toast.
				if (bytes.length <= fullFrameSize) {
					// length too small, give msg.
					String estring = "Preview Size Is Not Valid!\r\n" +
							"The set preview size is " + usedWidth + "x" + usedHeight + "\r\n" +
							"The image returned is " + bytes.length + "bytes but should be at least " + fullFrameSize;
					Toast.makeText(
							this.surface.context,
							estring,
							Toast.LENGTH_LONG).show();
					return;
				}

				// The decoder gets its own copy because the camera buffer is re-queued and
				// overwritten. dispatchFrame receives the shared buffer.
				byte[] dataCopy = new byte[fullFrameSize];
				System.arraycopy(bytes, 0, dataCopy, 0, fullFrameSize);

				this.surface.decodeFrame(dataCopy, usedWidth, usedHeight);
				ScannerRegistry.dispatchFrame(bytes, usedWidth, usedHeight);
			}

			// Re-flush the callback buffer.
			if (this.surface.previewActive) {
				// Without re-adding the buffer, setPreviewCallbackWithBuffer stops delivering
				// frames.
				this.surface.controller.camera.addCallbackBuffer(this.surface.controller.frameBuffer);
			}
		} catch (Exception ex) {
			ErrorLog.logException(ex);
		}
	}
}
