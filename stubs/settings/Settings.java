// Stand-in for the media library's crypto config.
package settings;

public interface Settings {
}
