package com.zalvodor.log.accelerometer;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.b.a.h;

class BeadViewMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final AccelerometerBeadView beadView;

	BeadViewMediaScanListener(AccelerometerBeadView beadView) {
		this.beadView = beadView;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		h.a(Log.INFO, beadView.logTag, "Scanned " + path + ":");
		h.a(Log.INFO, beadView.logTag, "-> uri=" + uri);
	}
}
