// Stand-in for the analytics library's table of internal and public event names.
package measurement;

public final class EventNames {
    public static final String[] internalNames = {"_cmp", "_f", "_s", "_e", "_vs", "_au"};
    public static final String[] publicNames = {"campaign_details", "first_open", "session_start", "user_engagement", "screen_view", "app_update"};

    // Returns the name at the same index of to, or null when from does not hold name.
    public static String translate(String name, String[] from, String[] to) {
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(name)) {
                return to[i];
            }
        }
        return null;
    }
}
