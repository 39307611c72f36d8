// Stand-in for the coroutine library's marker symbol.
package internal;

public final class Symbol {
}
