/*
 * Mutable static setting of the NFC read. retryLimit caps NfcRetryRunnable's retries.
 */
package sdk;

public final class NfcConfig {
    // read attempts before the wait timeout gives up
    public static int retryLimit = 3;
}
