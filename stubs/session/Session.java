// Stand-in for the image loader's disk-cache provider.
package session;

public interface Session {
}
