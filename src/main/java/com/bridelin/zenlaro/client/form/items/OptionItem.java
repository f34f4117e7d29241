/*
 * A form item with public start, footer and end texts, a mutable answer that starts as null, and
 * fixed active and inactive texts. Its display text is activeText when active and empty otherwise.
 */
package com.bridelin.zenlaro.client.form.items;

public final class OptionItem extends FormItem {

    public final  String         startText;
    public final  String         footer;
    public final String         endText;
    private final String          inactiveText;
    private final String          activeText;
    private final boolean active;
    public String                   answer;


    public OptionItem(final int onScreenId,
                      final String groupName,
                      final String startText,
                      final String footer,
                      final String endText,
                      final String normalText,
                      final String checkedText,
                      final boolean active) {
        super(onScreenId, groupName);
        this.startText = startText;
        this.footer = footer;
        this.endText = endText;
        // normalText is stored as activeText, and checkedText as inactiveText.
        this.activeText = normalText;
        this.inactiveText = checkedText;
        this.active = active;
        this.answer = null;
    }

    /**
     * The title is the label, which is the group name passed to the constructor.
     */
    public final String getTitle() {

        return this.label;
    }

    @Override
	public final String getDisplayText() {

        final String answer;
        if (this.active) {
            answer = this.activeText;
        } else {
            answer = "";
        }
        return answer;
    }
}
