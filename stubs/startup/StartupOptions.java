// Stand-in for the analytics library's start options of the upload controller.
package startup;

public class StartupOptions {
}
