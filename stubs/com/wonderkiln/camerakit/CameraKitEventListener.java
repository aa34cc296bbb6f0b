// Stand-in for CameraKit's event listener interface.
package com.wonderkiln.camerakit;

public interface CameraKitEventListener {
    void onEvent(CameraKitEvent event);

    void onImage(CameraKitImage image);

    void onVideo(CameraKitVideo video);
}
