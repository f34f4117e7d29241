/*
 * A form item with public text, tooltip, placeholder and unit strings; its display text depends
 * only on the selected flag fixed at construction.
 */
package com.bridelin.zenlaro.client.form.items;

public final class StringItem extends FormItem {

    private final String              selectedText;
    private boolean                modified = false;
    public final String               text;
    public final String               tooltip;
    public final String               placeholder;

    public final String               unit;
    private final String              helpText;

    private final  boolean selected;

    public StringItem(final int onScreenId,
                      final String groupName,
                      final String text,
                      final String toolTip,
                      final String placeHolderText,
                      final String unitString,
                      final String selectedText,
                      final String helpText,
                      final boolean selected) {
        super(onScreenId, groupName);
        this.text = text;
        this.tooltip = toolTip;
        this.placeholder = placeHolderText;
        this.unit = unitString;
        // selectedText is what getDisplayText shows for a selected item, and helpText is stored
        // alongside it.
        this.selectedText = selectedText;
        this.helpText = helpText;
        this.selected = selected;
    }

    @Override
	public final String getDisplayText(){

        String answer;
        // Because selected is final, the display text never changes after construction: it is
        // selectedText, possibly null, when selected and empty otherwise.
        if (selected) {
            answer = selectedText;
        } else {
            answer = "";
        }
        return answer;
    }
}
