// Stand-in for the tree-view list's (obfuscated) node info: a snapshot of one node.
package c.a.a;

public class i<T> {
    /** Node id. */
    public final T a;
    /** Level (0 for a top node). */
    public final int b;
    /** Has children. */
    public final boolean c;
    /** Expanded. */
    public final boolean d;

    i(T id, int level, boolean hasChildren, boolean expanded) {
        this.a = id;
        this.b = level;
        this.c = hasChildren;
        this.d = expanded;
    }
}
