// Stand-in for the messaging library's failed-request exception.
package common;

public class IpcException extends Exception {
    public IpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
