// Stand-in for the tree-view list's (obfuscated) list view: a ListView with indent and expand/collapse icons.
package c.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;
import android.widget.ListView;

public class k extends ListView {
    int indentWidth;
    boolean collapsible = true;
    Drawable expandedDrawable, collapsedDrawable;

    public k(Context context, byte unused) {
        super(context);
    }

    public void setIndentWidth(int width) {
        indentWidth = width;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setExpandedDrawable(Drawable drawable) {
        expandedDrawable = drawable;
    }

    public void setCollapsedDrawable(Drawable drawable) {
        collapsedDrawable = drawable;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof a_2) ((a_2<?>) adapter).list = this;
        super.setAdapter(adapter);
    }
}
