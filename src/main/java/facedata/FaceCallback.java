/*
 * Told, once per configAndLoadModel call, that the face model has loaded.
 */
package facedata;

public interface FaceCallback {
    void onModelLoaded();
}
