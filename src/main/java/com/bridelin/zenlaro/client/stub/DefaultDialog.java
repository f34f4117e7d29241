/*
 * Extends DefaultScreen's fixed screen values with Group answers that report no menu: not compact,
 * unchanged, no side navigation, and null for both the hierarchy and the paths; only
 * getAccentColor stays open to subclasses.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Group;

// Dialog stub without menu entries.
public class DefaultDialog extends DefaultScreen implements Group  {
    @Override
    public final boolean isCompact(){
        return false;
    }
    @Override
    public final boolean isMenuChanged(){
        return false;
    }
    @Override
    public final PreparedMenuHierarchy getHierarchy(){
        return null;
    }
    @Override
    public final CategoryPath[] getPaths(){
        return null;
    }
    @Override
    public final boolean isSideNavEnabled(){
        return false;
    }
    @Override
    public Color2 getAccentColor(){
        // Overridable; a new Color2 is built on each call.
        return new Color2((byte)0,(byte)1,0x333333);
    }
}
