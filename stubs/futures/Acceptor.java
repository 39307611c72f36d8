// Stand-in for the services library's remote call.
package futures;

public interface Acceptor {
    void accept(Object client, Object result);
}
