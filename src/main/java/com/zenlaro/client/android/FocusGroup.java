/*
 * Holds one focus group: its focusable views in tree order, the page index it belongs to, and the
 * group id it is keyed by.
 */
package com.zenlaro.client.android;

import android.view.View;

import java.util.List;

public final class FocusGroup {
    List<View> views;
    int pageIndex;
    int groupId;

    public FocusGroup(List<View> list, int i, int groupId) {
        this.views = list;
        this.pageIndex = i;
        this.groupId = groupId;
    }
}
