// Stand-in for the media library's DRM session error.
package events;

public class EventSource extends Exception {
}
