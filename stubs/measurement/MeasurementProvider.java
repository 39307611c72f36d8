// Stand-in for the analytics library's config provider of the service side.
package measurement;

public class MeasurementProvider {
}
