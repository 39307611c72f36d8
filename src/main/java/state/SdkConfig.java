package state;

public final class SdkConfig {
    public static boolean resultPagesEnabled = true;
    public static int maxRetryCount = 3;
}
