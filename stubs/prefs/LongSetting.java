// Stand-in for the analytics library's long preference.
package prefs;

import android.content.SharedPreferences;

public class LongSetting {
    final SharedPreferences prefs;
    final String key;

    public LongSetting(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long read() {
        return prefs.getLong(key, 0L);
    }

    public void write(long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
