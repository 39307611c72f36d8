// Stand-in for the analytics library's app metadata sent with each service call.
package measurement;

public class AppMetadata {
    public final String packageName;
    public final String gmpAppId;
    public final String appInstanceId;

    public AppMetadata(String packageName, String gmpAppId, String appInstanceId) {
        this.packageName = packageName;
        this.gmpAppId = gmpAppId;
        this.appInstanceId = appInstanceId;
    }
}
