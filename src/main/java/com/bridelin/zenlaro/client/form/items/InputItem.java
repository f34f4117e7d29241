/*
 * A form item carrying a public mutable text value along with name, hint, unit and format strings.
 */
package com.bridelin.zenlaro.client.form.items;

public final class InputItem extends FormItem {

    public String              value;
    public final String             name;
    public final String             hintText;
    public final String             unit;
    private final String            format;

    public InputItem(final int onScreenId,
                     final String value,
                     final String groupName,
                     final String name,
                     final String hint,
                     final String unit,
                     final String format) {
        super(onScreenId, groupName);

        this.value = value;
        this.name = name;
        this.hintText = hint;
        this.unit = unit;
        this.format = format;
    }

    @Override
	public final String getDisplayText(){

        // The display text is the value exactly as stored, with no formatting applied, so it is
        // null when value is null.
        return this.value;
    }

}
