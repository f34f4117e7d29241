/*
 * A form item holding many text fields and a public ServerEndpoint descriptor; its display text is
 * activeText while the descriptor is usable and empty otherwise. Constructor parameters map to
 * fields under other names: code to itemCode, normalText to activeText, detailText to info,
 * buttonHints to extra and casePrefixCode to extraInfo.
 */
package com.bridelin.zenlaro.client.form.items;

import com.bridelin.zenlaro.client.stream.ServerEndpoint;

public final class ConditionalItem extends FormItem {

    private final String   prefix;
    public final String   itemCode;
    private final String   suffix;

    private final String   activeText;
    public final String   caption;
    public final String   hint;
    public final String   info;
    public final String   extra;
    public final String   extraInfo;

    public ServerEndpoint descriptor;


    public ConditionalItem(final int onScreenId, final ServerEndpoint descriptor,
                           final String groupName, final String prefix,
                           final String code, final String suffix, final String normalText,
                           final String caption, final String hint,
                           final String detailText, final String buttonHints,
                           final String casePrefixCode) {
        super(onScreenId, groupName);
        this.descriptor = descriptor;
        this.prefix = prefix;
        this.itemCode = code;
        this.suffix = suffix;
        this.activeText = normalText;
        this.caption = caption;
        this.hint = hint;
        this.info = detailText;
        this.extra = buttonHints;
        this.extraInfo = casePrefixCode;
    }

    @Override
    public final String getDisplayText() {

        final String answer;
        // Checked on every call, so replacing or changing the descriptor changes the result; the
        // descriptor must be non-null here.
        if (this.descriptor.isUsable()) {
            answer = this.activeText;
        } else {
            answer = "";
        }
        return answer;
    }
}
