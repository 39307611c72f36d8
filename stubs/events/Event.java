// Stand-in for the media library's DRM session event dispatcher.
package events;

public class Event {
}
