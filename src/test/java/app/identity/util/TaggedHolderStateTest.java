/*
 * Covers three things built on TaggedHolder and its neighbours: the rules by which a state holder
 * accepts or ignores each new ViewState, the scope checks of a ScopeStack, and the roles
 * TaggedHolder takes depending on what its constructor receives. The moved helper feeds states in
 * order, so each assertion reads the state left after the whole sequence. The roles test wires
 * each holder into a real Pool, ClusterManager or Operator call and checks the result that comes
 * out the other side.
 */
package app.identity.util;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.util.Size;
import android.widget.TextView;
import androidx.lifecycle.ViewModelStore;
import camera.SizeRect;
import cbor.ScopeStack;
import clustering.ClusterManager;
import clusters.ClusterItem;
import errors.UnknownStateException;
import java.io.IOException;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import listeners.Listener;
import maps.MapMarker;
import ops.Operator;
import mapping.Mapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pairs.Pair;
import pool.Pool;
import results.Result;
import session.Session;
import text.ViewHelper;
import viewstate.*;

@RunWith(RobolectricTestRunner.class)
public class TaggedHolderStateTest {
    /**
     * Builds the state holder with 7 and applies the states in order; with none it stays at its
     * starting StateReady.
     */
    private TaggedHolder moved(ViewState... states) {
        TaggedHolder h = new TaggedHolder(7);
        for (ViewState s : states) {
            h.updateState(s);
        }
        return h;
    }

    @Test
    public void stateUpdatesByRule() {
        assertSame(StateReady.INSTANCE, moved().getState());
        StateLoading two = new StateLoading(2);
        // Loading(1) after Loading(2) is ignored, and the later Loading(2) is a different object
        // yet still does not replace the first, so a loading state only replaces one with a lower
        // number.
        assertSame(two, moved(new StateIdle(), two, new StateLoading(1), new StateLoading(2)).getState());
        StateLoading three = new StateLoading(3);
        // A higher number does replace: 2 then 3 ends on 3.
        assertSame(three, moved(two, three).getState());
        StateError e = new StateError();
        // Once in StateError, neither StateIdle nor a new loading state moves the holder.
        assertSame(e, moved(e, new StateIdle(), three).getState());
        // A ViewState subclass outside the known rules is accepted as a state, but any update from
        // it throws UnknownStateException, and a null update throws NullPointerException.
        TaggedHolder odd = moved(new ViewState(0) {});
        assertThrows(UnknownStateException.class, () -> odd.updateState(e));
        assertThrows(NullPointerException.class, () -> odd.updateState(null));
    }

    @Test
    public void scopeStack() throws IOException {
        ScopeStack s = new ScopeStack();
        // An empty stack passes the completion check and reports scope 0.
        s.scopes.checkCompleted();
        assertEquals(0, s.scopes.currentScope());
        s.open(3);
        s.open(-1);
        IOException e = assertThrows(IOException.class, s.scopes::checkCompleted);
        // With two scopes open the check fails and names the stack size and the top scope, -1.
        assertEquals("data item not completed, stackSize: 2 scope: -1", e.getMessage());
        // The message shows close needs either a matching scope or a non-string top; -1 is neither
        // for 5, while closing 3 with 7 below succeeds, so 3 counts as non-string.
        e = assertThrows(IOException.class, () -> s.close(5));
        assertEquals("expected non-string scope or scope 5 but found -1", e.getMessage());
        s.close(-1);
        assertEquals(3, s.scopes.currentScope());
        s.close(7);
        s.scopes.checkCompleted();
    }

    @Test
    public void holderRoles() throws Exception {
        // A Mapper becomes an Operator whose apply returns an already completed future, so getNow
        // yields "a!" instead of the null fallback.
        Operator op = new TaggedHolder((Mapper) x -> x + "!", 30);
        assertEquals("a!", op.apply("a").getNow(null));
        Session session = new Session() {};
        Pool pool = new Pool();
        // Given a Pair, the holder serves as the pool's factory and acquire builds a Result
        // holding both halves.
        pool.factory = new TaggedHolder(new Pair(session, pool), 30);
        Result r = (Result) pool.acquire();
        assertSame(session, r.session);
        assertSame(pool, r.pool);
        ClusterManager m = new ClusterManager();
        MapMarker marker = new MapMarker();
        ClusterItem item = new ClusterItem() {};
        m.markerCache.items.put(marker, item);
        Listener click = new TaggedHolder(m, 30);
        // With no item listener set, the click must not throw; once set, the click looks the
        // marker up in markerCache and passes its item on.
        click.onInfoWindowClick(marker);
        List<ClusterItem> got = new ArrayList<>();
        m.itemInfoWindowListener = got::add;
        click.onInfoWindowClick(marker);
        assertEquals(List.of(item), got);
        Size sz = new Size(4, 3);
        Rect crop = new Rect(0, 0, 4, 3);
        SizeRect rect = new SizeRect(sz, crop, 90);
        TaggedHolder two = new TaggedHolder(sz, crop, 90);
        // Built from size, crop and rotation, the holder matches SizeRect in hashCode and toString
        // and compares equal to another holder with the same three values.
        assertEquals(rect.hashCode(), two.hashCode());
        assertEquals(two, new TaggedHolder(sz, crop, 90));
        assertEquals(rect.toString(), two.toString());
        // One-argument constructors wrap the argument: a boolean into an AtomicBoolean, a TextView
        // into a ViewHelper; the int selects the role, 5 giving a ViewModelStore where 7 gave the
        // state holder.
        assertTrue(((AtomicBoolean) new TaggedHolder(true).value).get());
        assertTrue(new TaggedHolder(5).value instanceof ViewModelStore);
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        assertSame(tv, ((ViewHelper) new TaggedHolder(tv).value).view);
    }
}
