/*
 * Finds the nearest view, starting with the given view itself, that carries a tag under a given
 * id.
 */
package com.zenlaro.client.android.util.text;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewTagUtil {

    /**
     * The walk goes upward through getParent and returns the first view whose tag for tagId is
     * non-null, or null if none is found. The cast throws ClassCastException if the match is a
     * plain View.
     */
    public static ViewGroup findAncestorWithTag(View imageView, int tagId) {
        View ancestor = imageView;
        while (ancestor != null) {
            if (ancestor.getTag(tagId) != null) {
                return (ViewGroup) ancestor;
            } else {
                ViewParent parent = ancestor.getParent();
                // A parent that is not a View ends the search, as does a detached view whose
                // parent is null.
                if (parent != null && parent instanceof View) {
                    ancestor = (View) parent;
                } else {
                    break; // reached top level
                }
            }
        }
        return null;
    }

}
