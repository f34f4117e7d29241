// Stand-in for the support library's LinearLayoutManager: a vertical list position and its pending scroll.
package android.support.v7.widget;

public class LinearLayoutManager {
    /** Pending scroll position (-1: none). */
    public int d = -1;
    /** Pending scroll offset. */
    public int e;
    /** Pending saved state, null when none. */
    public SavedState f;
    int first;
    RecyclerView view;

    public static class SavedState {
        /** Anchor position. */
        public int a = -1;
    }

    /** Requests a new layout. */
    public void g() {
        if (view != null) view.dataChanged();
    }

    /** First visible position. */
    public int e() {
        return first;
    }
}
