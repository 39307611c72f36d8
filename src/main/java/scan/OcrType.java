/*
 * Values for the document's front photo and back photo.
 */
package scan;

/**
 * The side of the document that a scan page captures.
 */
public enum OcrType {
    OT_PHOTO_FRONT,
    OT_PHOTO_BACK
}
