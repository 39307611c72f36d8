// Stand-in for the services library's client connected to the remote service.
package service;

import client.Client;

public class Request extends Client {
    @Override
    public Object getService() {
        return new ServiceProxy(Host.INSTANCE);
    }
}
