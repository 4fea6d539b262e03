/*
 * Receives the media scanner's completion callback and records the scanned file path and the
 * content URI it was given in the crash-report log, under the bead view's log tag.
 */
package com.zalvodor.log.accelerometer;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class BeadViewMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final AccelerometerBeadView beadView;

	BeadViewMediaScanListener(AccelerometerBeadView beadView) {
		this.beadView = beadView;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Crashlytics.log(Log.INFO, beadView.logTag, "Scanned " + path + ":");
		Crashlytics.log(Log.INFO, beadView.logTag, "-> uri=" + uri);
	}
}
