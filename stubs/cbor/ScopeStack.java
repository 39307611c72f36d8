// Stand-in for the security-key library's CBOR reader scopes.
package cbor;

import app.identity.util.TaggedHolder;

import java.io.IOException;
import java.util.ArrayDeque;

public final class ScopeStack {
    public final TaggedHolder scopes = new TaggedHolder(12);

    // An item count, or -1 and -2 for an indefinite byte or text string.
    public void open(long scope) {
        ((ArrayDeque) scopes.value).push(scope);
    }

    public void close(long scope) throws IOException {
        scopes.expectScope(scope);
        ((ArrayDeque) scopes.value).pollFirst();
    }
}
