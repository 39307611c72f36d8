// Stand-in for the media library's byte source.
package source;

public interface ByteSource {
}
