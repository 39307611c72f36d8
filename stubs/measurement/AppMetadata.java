// Stand-in for the analytics library's app metadata sent with each service call.
package measurement;

public class AppMetadata {
    public final String packageName;
    public final String gmpAppId;

    public AppMetadata(String packageName, String gmpAppId) {
        this.packageName = packageName;
        this.gmpAppId = gmpAppId;
    }
}
