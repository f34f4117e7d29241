/*
 * Snapshot of a movelet's display settings, taken once at construction. Apart from mode, which
 * resetMode sets to 0, every value stays fixed afterwards. Several getters return fields under
 * different names, for example isSortable returns the sticky flag and getSpan returns the weight.
 */
package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.zenlaro.client.model.Movelet;

public final class MoveletState {
    protected final String name;
    protected byte mode;
    protected final byte type;
    protected final boolean flagB;
    protected final boolean flagC;
    protected final byte tier;
    protected final byte slot;
    protected final boolean extraEnabled;
    protected final byte code;
    protected final boolean archived;
    protected final byte weight;

    public MoveletState(Movelet movelet) {
        this.name = movelet.getExtraText();
        this.mode = movelet.getRank();
        this.type = movelet.getLevel();
        // Type 12 always turns the sticky flag off, and pinned likewise on the next line, whatever
        // the movelet reports.
        this.flagB = movelet.isSticky() && this.type != 12;
        this.flagC = movelet.isPinned() && this.type != 12;
        this.tier = movelet.getTier();
        this.slot = movelet.getSlot();
        this.extraEnabled = movelet.isExtraEnabled();
        this.code = movelet.getCode();
        this.archived = movelet.isArchived();
        this.weight = movelet.getWeight();
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isSortable() {
        // Returns the sticky flag computed above, so it is false for type 12.
        return this.flagB;
    }

    public final boolean isSearchable() {
        // Returns the pinned flag, which is also false for type 12.
        return this.flagC;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final byte getType() {
        return this.type;
    }

    public final byte getSpan() {
        return this.weight;
    }

    public final byte getAlignment() {
        // Returns the tier, and getGravity below returns the slot.
        return this.tier;
    }

    public final byte getGravity() {
        return this.slot;
    }

    public final boolean isDefaultSort() {
        // Returns whether the movelet was extra-enabled when the snapshot was taken.
        return this.extraEnabled;
    }

    public final byte getFormat() {
        return this.code;
    }

    public final boolean isMultiline() {
        // Returns the archived flag.
        return this.archived;
    }

    public final void resetMode() {
        this.mode = (byte) 0;
    }
}
