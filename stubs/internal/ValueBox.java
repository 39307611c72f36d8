// Stand-in for the services library's listener holder.
package internal;

public class ValueBox {
    public Object value;
}
