/*
 * Holds one frame with its size and rate. The byte array is kept as given, not copied.
 */
package facedata;

/**
 * One saved preview frame (NV21).
 */
public class FaceFrame {
    public final byte[] data;
    public final int width;
    public final int height;
    public final int frameRate;

    public FaceFrame(byte[] data, int width, int height, int frameRate) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
