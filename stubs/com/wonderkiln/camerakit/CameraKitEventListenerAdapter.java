// Stand-in for CameraKit's listener adapter: every callback does nothing until overridden.
package com.wonderkiln.camerakit;

public class CameraKitEventListenerAdapter implements CameraKitEventListener {
    @Override
    public void onEvent(CameraKitEvent event) {
    }

    @Override
    public void onImage(CameraKitImage image) {
    }

    @Override
    public void onVideo(CameraKitVideo video) {
    }
}
