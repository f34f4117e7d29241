package com.bridelin.zenlaro.client.model2;

/**
 * Most properties come in two forms, one plain and one taking the lenient flag. The position,
 * range and counting properties from getOrigin onward, and those at the top from getLeft to
 * getNext, exist only with the flag.
 */
public interface ValueProvider {

    public Object getLeft(final boolean lenient);

    public Object getRight(final boolean lenient);

    public Object getTop(final boolean lenient);

    public Object getBottom(final boolean lenient);

    public Object getStart(final boolean lenient);

    public Object getEnd(final boolean lenient);

    public Object getMinimum(final boolean lenient);

    public Object getMaximum(final boolean lenient);

    public Object getDefault(final boolean lenient);

    public Object getCurrent(final boolean lenient);

    public Object getNext(final boolean lenient);

    /**
     * Plain overloads like this one stand beside a lenient variant. Implementations decide how the
     * two relate.
     */
    public Object getValue();

    public Object getValue(final boolean lenient);

    public Object getText();

    public Object getText(final boolean lenient);

    public Object getIcon();

    public Object getIcon(final boolean lenient);

    public Object getColor();

    public Object getColor(final boolean lenient);

    public Object getFont();

    public Object getFont(final boolean lenient);

    public Object getSize();

    public Object getSize(final boolean lenient);

    public Object getStyle();

    public Object getStyle(final boolean lenient);

    public Object getAlignment();

    public Object getAlignment(final boolean lenient);

    public Object getMargin();

    public Object getMargin(final boolean lenient);

    public Object getBorder();

    public Object getBorder(final boolean lenient);

    public Object getFill();

    public Object getFill(final boolean lenient);

    public Object getWidth();

    public Object getWidth(final boolean lenient);

    public Object getHeight();

    public Object getHeight(final boolean lenient);

    public Object getPadding();

    public Object getPadding(final boolean lenient);

    public Object getSpacing();

    public Object getSpacing(final boolean lenient);

    public Object getWeight();

    public Object getWeight(final boolean lenient);

    public Object getHint();

    public Object getHint(final boolean lenient);

    public Object getTitle();

    public Object getTitle(final boolean lenient);

    public Object getDescription();

    public Object getDescription(final boolean lenient);

    /**
     * From here to the end there is no plain overload, so callers must always pass the flag.
     */
    public Object getOrigin(final boolean lenient);

    public Object getTarget(final boolean lenient);

    public Object getSource(final boolean lenient);

    public Object getCount(final boolean lenient);

    public Object getIndex(final boolean lenient);

    public Object getLimit(final boolean lenient);

    public Object getOffset(final boolean lenient);

}
