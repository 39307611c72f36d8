// Stand-in for the analytics library's single stored preference.
package measurement;

import android.content.SharedPreferences;

public class Setting {
    final SharedPreferences prefs;
    final String key;

    public Setting(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public void set(boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void store(String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Consent is stored as one character per ConsentType, '0' for denied; a missing one is granted.
    public boolean isGranted(ConsentType type) {
        String value = prefs.getString(key, "");
        return value.length() <= type.ordinal() || value.charAt(type.ordinal()) != '0';
    }
}
