/*
 * Per-video encoding settings. DEFAULT compresses every frame at JPEG quality 90.
 */
package encoder;

public class VideoOptions {
    public static final VideoOptions DEFAULT = new VideoOptions(90);
    // JPEG quality of each frame
    public final int quality;

    public VideoOptions(int quality) {
        this.quality = quality;
    }
}
