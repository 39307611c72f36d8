// Stand-in for the tasks library's failure listener.
package listeners;

public interface Seekable {
    void reportError(Exception e);
}
