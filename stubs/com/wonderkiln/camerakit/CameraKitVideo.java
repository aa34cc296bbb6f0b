// Stand-in for CameraKit's recorded video event (never produced here).
package com.wonderkiln.camerakit;

import java.io.File;

public class CameraKitVideo extends CameraKitEvent {
    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        super("CameraKitVideo");
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}
