// Stand-in for the coroutine library's null surrogate.
package symbols;

import internal.Symbol;

public final class Symbols {
    public static final Symbol NULL = new Symbol();
}
