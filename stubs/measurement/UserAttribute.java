// Stand-in for the analytics library's user attribute.
package measurement;

public class UserAttribute {
    public final String name;
    final Object value;

    public UserAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
