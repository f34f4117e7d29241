// Stand-in for the tree-view list's (obfuscated) adapter: one row per visible node, indented by level, with an expand icon.
package c.a.a;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class a_2<T> extends BaseAdapter {
    private final Activity activity;
    /** The tree. */
    protected final j<T> c;
    k list;

    public a_2(Activity activity, j<T> tree) {
        this.activity = activity;
        this.c = tree;
        tree.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                activity.runOnUiThread(a_2.this::notifyDataSetChanged);
            }
        });
    }

    /** A new view for a node. */
    public abstract View a(i<T> node);

    /** Updates a node's view. */
    public abstract void a(View view, i<T> node);

    /** Click on a node: a parent opens or, if the list allows it, closes. */
    public void a(View view, Object id) {
        @SuppressWarnings("unchecked") T key = (T) id;
        i<T> node = c.a(key);
        if (!node.c) return;
        if (!node.d) c.d(key);
        else if (list == null || list.collapsible) c.e(key);
    }

    /** Long click on a node: not handled here. */
    public boolean b(Object id) {
        return false;
    }

    /** The node id at a list position. */
    public T a(int position) {
        return c.b().get(position);
    }

    @Override
    public int getCount() {
        return c.b().size();
    }

    @Override
    public Object getItem(int position) {
        return a(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        i<T> node = c.a(a(position));
        LinearLayout row;
        if (convertView == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(new ImageView(activity));
            row.addView(a(node), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            row = (LinearLayout) convertView;
            a(row.getChildAt(1), node);
        }
        row.setTag(node.a);
        int indent = list == null ? 0 : list.indentWidth;
        row.setPadding(indent * node.b, 0, 0, 0);
        ImageView icon = (ImageView) row.getChildAt(0);
        icon.setImageDrawable(!node.c || list == null ? null : node.d ? list.expandedDrawable : list.collapsedDrawable);
        icon.setMinimumWidth(indent);
        return row;
    }
}
