package com.wonderkiln.camerakit;

import b.o.d_2;
import b.o.e_2;
import b.o.h_2;

/**
 * Forwards resume and pause lifecycle events to the camera view.
 */
public class CameraView_LifecycleAdapter
		implements d_2 {

	public CameraView cameraView;

	/**
	 * Only resume and pause reach the camera view; every other lifecycle event is ignored.
	 */
	@Override
	public void a(h_2 source, e_2.a_2 event) {
		if (event == e_2.a_2.ON_RESUME) {
			cameraView.onResume(source);
		}
		if (event == e_2.a_2.ON_PAUSE) {
			cameraView.onPause(source);
		}
	}
}
