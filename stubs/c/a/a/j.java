// Stand-in for the tree-view list's (obfuscated) tree state: nodes, their children and expanded flags.
package c.a.a;

import android.database.DataSetObserver;
import java.util.List;

public interface j<T> {
    /** Info on a node. */
    i<T> a(T id);

    /** Children of a node. */
    List<T> b(T id);

    /** The visible nodes in list order. */
    List<T> b();

    /** Parent of a node (null for a top node). */
    T c(T id);

    /** Removes all nodes. */
    void c();

    /** Expands a node: its children become visible. */
    void d(T id);

    /** Collapses a node and all below it. */
    void e(T id);

    /** Adds a node below a parent (null: a top node). */
    void a(T parent, T id);

    void registerDataSetObserver(DataSetObserver observer);
}
