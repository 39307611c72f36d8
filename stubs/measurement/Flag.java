// Stand-in for the analytics library's value flag.
package measurement;

public class Flag {
    public volatile Object value;

    public Flag(Object value) {
        this.value = value;
    }

    // A non-null override wins over the flag's own value.
    public Object get(Object override) {
        return override != null ? override : value;
    }
}
