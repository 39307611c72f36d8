// Stand-in for the media library's track output.
package extractor;

/**
 * This is an empty class here, while the media library's track output is an interface that takes
 * format, sample data and metadata.
 */
public class TrackOutput {
}
