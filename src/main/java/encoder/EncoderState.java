/*
 * Phases of a PhotinusEncoder run; start sets ENCODING.
 */
package encoder;

public enum EncoderState {
    ENCODING,
    COMPLETED,
    AT_FAULT
}
