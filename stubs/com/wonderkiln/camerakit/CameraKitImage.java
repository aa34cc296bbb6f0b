// Stand-in for CameraKit's captured image: the JPEG bytes.
package com.wonderkiln.camerakit;

public class CameraKitImage extends CameraKitEvent {
    private final byte[] jpeg;

    public CameraKitImage(byte[] jpeg) {
        super("CameraKitImage");
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
