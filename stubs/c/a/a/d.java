// Stand-in for the tree-view list's (obfuscated) in-memory tree state.
package c.a.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d<T> implements j<T> {
    private static final class Node<T> {
        final T parent;
        final List<T> children = new ArrayList<>();
        boolean expanded;

        Node(T parent) {
            this.parent = parent;
        }
    }

    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<T> top = new ArrayList<>();
    private final DataSetObservable observers = new DataSetObservable();

    private Node<T> node(T id) {
        Node<T> n = nodes.get(id);
        if (n == null) throw new IllegalArgumentException("No node " + id);
        return n;
    }

    @Override
    public synchronized void a(T parent, T id) {
        if (nodes.containsKey(id)) throw new IllegalArgumentException("Node " + id + " exists");
        (parent == null ? top : node(parent).children).add(id);
        nodes.put(id, new Node<>(parent));
        observers.notifyChanged();
    }

    @Override
    public synchronized i<T> a(T id) {
        Node<T> n = node(id);
        int level = 0;
        for (T p = n.parent; p != null; p = node(p).parent) level++;
        return new i<>(id, level, !n.children.isEmpty(), n.expanded);
    }

    @Override
    public synchronized List<T> b(T id) {
        return new ArrayList<>(id == null ? top : node(id).children);
    }

    @Override
    public synchronized List<T> b() {
        List<T> visible = new ArrayList<>();
        addVisible(top, visible);
        return visible;
    }

    private void addVisible(List<T> ids, List<T> out) {
        for (T id : ids) {
            out.add(id);
            Node<T> n = nodes.get(id);
            if (n.expanded) addVisible(n.children, out);
        }
    }

    @Override
    public synchronized T c(T id) {
        return node(id).parent;
    }

    @Override
    public synchronized void c() {
        nodes.clear();
        top.clear();
        observers.notifyChanged();
    }

    @Override
    public synchronized void d(T id) {
        node(id).expanded = true;
        observers.notifyChanged();
    }

    @Override
    public synchronized void e(T id) {
        collapse(id);
        observers.notifyChanged();
    }

    private void collapse(T id) {
        Node<T> n = node(id);
        n.expanded = false;
        for (T child : n.children) collapse(child);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }
}
