// Stand-in for the media library's time sync callback.
package resolve;

public interface Resolver {
    void syncTime();
}
