// Stand-in for the camera library's listenable future.
package future;

import java.util.concurrent.CompletableFuture;

public class Observable extends CompletableFuture {
}
