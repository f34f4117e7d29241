// Stand-in for the tree-view list's (obfuscated) tree builder: adds nodes in depth-first order by level.
package c.a.a;

import java.util.ArrayList;
import java.util.List;

public class g<T> {
    private final j<T> tree;
    /** The last node added on each level. */
    private final List<T> lastOnLevel = new ArrayList<>();

    public g(j<T> tree) {
        this.tree = tree;
    }

    /** Adds a node on a level; its parent is the last node added one level up. */
    public void a(T id, int level) {
        if (level > lastOnLevel.size()) throw new IllegalArgumentException("Level " + level + " has no parent");
        tree.a(level == 0 ? null : lastOnLevel.get(level - 1), id);
        while (lastOnLevel.size() > level) lastOnLevel.remove(lastOnLevel.size() - 1);
        lastOnLevel.add(id);
    }
}
