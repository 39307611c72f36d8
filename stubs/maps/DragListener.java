// Stand-in for a maps SDK listener interface.
package maps;

public interface DragListener {
}
