// Stand-in for the support library's (obfuscated) RecyclerView.ViewHolder: holds one row view.
package android.support.v7.widget;

import android.view.View;

public abstract class cx {
    public final View itemView;
    int viewType;

    public cx(View itemView) {
        this.itemView = itemView;
    }
}
