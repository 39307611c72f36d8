/*
 * An empty marker; ToygerSession casts it to CameraController to read sizes.
 */
package camera;

public interface CameraInterface {
}
