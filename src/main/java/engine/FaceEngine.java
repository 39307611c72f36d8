/*
 * Process-wide flags of the face algorithm. stopped starts true until setStopped(false) is called,
 * and needShow starts false.
 */
package engine;

/**
 * State of the face algorithm, which is native code: while stopped no frame is taken.
 */
public class FaceEngine {
    private static final FaceEngine INSTANCE = new FaceEngine();
    public boolean stopped = true;
    public boolean needShow;

    public static FaceEngine getInstance() {
        return INSTANCE;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
