/*
 * Ignores every lifecycle event other than ON_RESUME and ON_PAUSE, and passes the owner along with
 * those two. cameraView has to be set before either event arrives, since it is dereferenced
 * without a check.
 */
package com.wonderkiln.camerakit;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Forwards resume and pause lifecycle events to the camera view.
 */
public class CameraView_LifecycleAdapter
		implements GenericLifecycleObserver {

	public CameraView cameraView;

	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		if (event == Lifecycle.Event.ON_RESUME) {
			cameraView.onResume(source);
		}
		if (event == Lifecycle.Event.ON_PAUSE) {
			cameraView.onPause(source);
		}
	}
}
