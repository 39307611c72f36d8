// Stand-in for the security-key library's string helper.
package logs;

public final class Strings {
    public static StringBuilder builder(String prefix, String suffix, long value) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
