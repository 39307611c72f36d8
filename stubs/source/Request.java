// Stand-in for the services library's listener key.
package source;

public class Request {
}
