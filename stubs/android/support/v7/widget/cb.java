// Stand-in for the support library's (obfuscated) RecyclerView.Adapter: creates and binds holders.
package android.support.v7.widget;

import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public abstract class cb {
    /** Change notifier: a.a() tells the attached views that the data changed. */
    public final Observable a = new Observable();

    public static final class Observable {
        final List<RecyclerView> views = new ArrayList<>();

        public void a() {
            for (RecyclerView view : new ArrayList<>(views)) view.dataChanged();
        }
    }

    /** Item count. */
    public abstract int a();

    /** View type of a position. */
    public int a(int position) {
        return 0;
    }

    /** Stable id of a position. */
    public long b(int position) {
        return -1;
    }

    /** Creates a holder. */
    public abstract cx a(ViewGroup parent);

    /** Binds a holder to a position. */
    public abstract void a(cx holder, int position);
}
