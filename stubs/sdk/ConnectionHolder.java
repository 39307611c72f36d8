// Stand-in for the analytics library's holder of a measurement connection that came up.
package sdk;

public class ConnectionHolder {
    public final Object connection;

    public ConnectionHolder(Object connection) {
        this.connection = connection;
    }
}
