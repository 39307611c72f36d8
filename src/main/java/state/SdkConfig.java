/*
 * Mutable static settings, read each time they are used. serverUrl must be set before any
 * ServerClient request.
 */
package state;

public final class SdkConfig {
    public static boolean resultPagesEnabled = true;
    public static int maxRetryCount = 3;
    // the app's server, such as http://host:port; the start example and the tests point it at the
    // stand-in
    public static String serverUrl;
    // connect and read timeout of a server request, in milliseconds
    public static int requestTimeout = 10000;
}
