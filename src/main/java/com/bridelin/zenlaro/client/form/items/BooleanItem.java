/*
 * A form item with a public mutable checked flag, plus a mark and a description taken from the
 * orientation argument.
 */
package com.bridelin.zenlaro.client.form.items;

public final class BooleanItem extends FormItem {

    private final String                            mark;
    public boolean                           checked;
    private final String                             description;

    public BooleanItem(final int onScreenId,
                       final String groupName,
                       final boolean checked,
                       final String mark,
                       final String orientation) {
        super(onScreenId, groupName);
        this.checked = checked;
        this.mark = mark;
        this.description = orientation;
    }

    @Override
	public final String getDisplayText(){

        String answer;
        // Display text is "X" when checked and empty otherwise, read from checked at call time.
        if (this.checked) {
            answer = "X";
        } else {
            answer = "";
        }
        return answer;
    }
}
