package com.bridelin.zenlaro.client.form.events;

public final class IndexFlag {

    public final int     index;
    public final boolean flag;

    /**
     * The plain constructors leave flag false; the no-argument form uses index 0.
     */
    public IndexFlag(final int index) {

        this.index = index;
        this.flag = false;
    }

    public IndexFlag() {
        this(0);
    }

    // the byte only selects this constructor; its value is not used
    public IndexFlag(final int index, final byte mask) {

        this.index = index;
        this.flag = true;
    }
}
