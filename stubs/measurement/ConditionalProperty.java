// Stand-in for the analytics library's conditional user property.
package measurement;

public class ConditionalProperty {
    public UserAttribute attribute;
}
