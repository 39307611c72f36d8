// Stand-in for the media library's byte range of a URI.
package e1;

public final class j_2 {
    public final String referenceUri;
    public final long start;
    public final long length;

    public j_2(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri;
        this.start = start;
        this.length = length;
    }
}
