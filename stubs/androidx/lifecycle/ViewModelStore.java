// Stand-in for the lifecycle library's view-model store.
package androidx.lifecycle;

/**
 * Holds nothing here, while the lifecycle library's store keeps view models by key and clears
 * them.
 */
public final class ViewModelStore {
}
