/*
 * Abstract base for form items with an int code and a label; subclasses pass their on-screen id as
 * code and their group name as label.
 */
package com.bridelin.zenlaro.client.form.items;

public abstract class FormItem {

    public final int    code;
    protected final String          label;

    public FormItem(final int code, final String label) {

        this.code = code;
        this.label = label;
    }

    public abstract String  getDisplayText();

    public final String    getLabel() {

        return label;
    }
}
