// Stand-in for the services library's client base.
package client;

public abstract class Client {
    public abstract Object getService();
}
