/*
 * Copies any collection into a new, mutable, raw ArrayList.
 */
package lists;

import java.util.ArrayList;
import java.util.Collection;

public final class ListUtils {
    public static ArrayList toArrayList(Collection collection) {
        return new ArrayList(collection);
    }
}
