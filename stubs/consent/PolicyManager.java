// Stand-in for the analytics library's owner of the log bridge's writers.
package consent;

public class PolicyManager {
    public final PolicyConfig config;

    public PolicyManager(PolicyConfig config) {
        this.config = config;
    }

    public static void checkInitialized(PolicyConfig config) {
        if (config == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
