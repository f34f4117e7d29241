/*
 * Lays out a form row with a label column (label and sub text) and a value column (value view and
 * info text), placed side by side or stacked. The constructor picks the orientation and column
 * weights from colSizeType and constraint. When the label is hidden or the row is compact, it puts
 * zero-height placeholders in the label column, and in compact mode it leaves the value column
 * without children. It ends with updateLayout(false). updateLayout re-reads the four texts and
 * sets gravity, minimum heights and visibility, so that a lone filled text in a pair is centered
 * or top-aligned. Callers can run it again, with alignsRight, after the texts change.
 */
package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.OperatorTokens;
import com.bridelin.query.token.TokenClassifier;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class MultiTextItem extends LinearLayout {
    private final ValueTextView labelView;
    private final ValueTextView subTextView;
    private final View valueView;
    private final ValueTextView valueInfoTextView;
    /**
     * Byte code that turns on single-line ellipsizing (13), compact mode without horizontal
     * padding (9), and the empty-placeholder check (8 and 13); updateLayout also passes it to
     * TokenClassifier.isComparisonOperator.
     */
    private final byte constraint;
    private final LinearLayout labelLayout;
    private final LinearLayout valueLayout;
    /**
     * Fixed in the constructor; when true, the label and sub text views are never added to the
     * label column.
     */
    private boolean labelHidden;
    /**
     * True only for constraint 9; the value column then receives no children.
     */
    private boolean compact;
    /**
     * 2 stacks the columns vertically and gives them minimum heights in updateLayout; 3 and 4
     * choose 25/75 and 75/25 column weights; any other value splits the width evenly.
     */
    private final byte colSizeType;

    public MultiTextItem(Context context, byte form_operator, byte colSizeType, byte constraint,
                         boolean use_border, int border_background, byte border_style,
                         ValueTextView labelView, ValueTextView subTextView, View valueView,
                         ValueTextView rightSideInfoTextView) {
        super(context);
        this.setContentDescription("multiTextItem");
        this.colSizeType = colSizeType;
        // Both codes are also stored as view tags, so code holding only the View can read them
        // back.
        this.setTag(R.id.tag_col_size_type, this.colSizeType);
        this.setTag(R.id.tag_constraint, constraint);
        this.constraint = constraint;
        this.labelView = labelView;
        this.subTextView = subTextView;
        this.valueView = valueView;
        this.valueInfoTextView = rightSideInfoTextView;

        this.setMinimumHeight(TextMetrics.textHeightSmall);

        int minLines = 1;
        // Only the label, sub text and info text are limited to one line with a trailing ellipsis;
        // the value view keeps its own line settings.
        if (this.constraint == 13) {
            this.labelView.setMaxLines(minLines);
            this.labelView.setEllipsize(TextUtils.TruncateAt.END);
            this.subTextView.setMaxLines(minLines);
            this.subTextView.setEllipsize(TextUtils.TruncateAt.END);
            this.valueInfoTextView.setMaxLines(minLines);
            this.valueInfoTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        LinearLayout.LayoutParams ownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
        ownParams.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(ownParams);

        // Constraint 9 removes horizontal padding; any other constraint gets large left and medium
        // right padding.
        int leftPadding = (this.constraint != 9) ? Dimens.spacingLarge : 0;
        int rightPadding = (this.constraint != 9) ? Dimens.spacingMedium : 0;
        this.setPadding(leftPadding, Dimens.spacingSmall, rightPadding, Dimens.spacingXSmall);

        labelLayout = new LinearLayout(context);
        labelLayout.setContentDescription("labelLayout");
        labelLayout.setOrientation(LinearLayout.VERTICAL);

        valueLayout = new LinearLayout(context);
        valueLayout.setContentDescription("valueLayout");
        valueLayout.setOrientation(LinearLayout.VERTICAL);

        ViewStyler.applyBorderDrawable(this, use_border, border_background,
                                       border_style, Dimens.shadowRadiusLarge);

        // The label is hidden when canFollow accepts token 5 with this constraint and
        // form_operator fails isLikeOperator.
        this.labelHidden = (TokenClassifier.canFollow((byte) 5, this.constraint) &&
                !OperatorTokens.isLikeOperator(form_operator));

        this.compact = (this.constraint == 9);

        boolean emptyValuePlaceholder = false;
        if (this.constraint == 8 || this.constraint == 13) {

            // Despite the variable name, this is the value view's text, and the cast requires the
            // value view to be a TextView for constraints 8 and 13.
            String labelText = ((TextView) valueView).getText().toString();
            String valueInfoText = rightSideInfoTextView.getText().toString();
            emptyValuePlaceholder = TokenClassifier.isEmptyLiteralPair(this.constraint,
                    this.colSizeType, labelText, valueInfoText);
        }

        int heightVertical;
        int heightHorizontal;
        // The columns sit side by side unless the size type is 2, the value pair is an empty
        // placeholder, or the row is compact; any of these stacks them.
        if ((this.colSizeType != 2) &&
            (!emptyValuePlaceholder) &&
            (!this.compact)) {

            // heightHorizontal is passed as the width here: 0 with a weight lets the weights share
            // the row. With type 3 the weights are 2.5 and 7.5, so the label gets 2.5/10 = 25
            // percent of the width.
            this.setOrientation(LinearLayout.HORIZONTAL);
            heightVertical = LinearLayout.LayoutParams.WRAP_CONTENT;
            heightHorizontal = 0;
            float labelColumnSize;
            float valueColumnSize;
            switch (this.colSizeType) {
                case 3:
                    labelColumnSize = 2.5f;
                    valueColumnSize = 7.5f;
                    break;

                case 4:
                    labelColumnSize = 7.5f;
                    valueColumnSize = 2.5f;
                    break;

                default:
                    labelColumnSize = 1.0f;
                    valueColumnSize = 1.0f;
            }

            ownParams = new LinearLayout.LayoutParams(heightHorizontal,
                                                       heightVertical,
                                                       labelColumnSize);
            labelLayout.setLayoutParams(ownParams);

            ownParams = new LinearLayout.LayoutParams(heightHorizontal,
                                                           heightVertical,
                                                           valueColumnSize);
            valueLayout.setLayoutParams(ownParams);
        } else {

            // Here the names swap roles again: heightVertical (MATCH_PARENT) is the width and
            // heightHorizontal (WRAP_CONTENT) is the height, so each column spans the full row.
            this.setOrientation(LinearLayout.VERTICAL);
            heightVertical = LinearLayout.LayoutParams.MATCH_PARENT;
            heightHorizontal = LinearLayout.LayoutParams.WRAP_CONTENT;

            ownParams = new LinearLayout.LayoutParams(heightVertical,
                                                       heightHorizontal);
            labelLayout.setLayoutParams(ownParams);

            ownParams = new LinearLayout.LayoutParams(heightVertical,
                                                           heightHorizontal);
            valueLayout.setLayoutParams(ownParams);
        }

        // Two zero-height views keep the label column's child count at two, as when the label and
        // sub text are present.
        if ((this.labelHidden) || (this.compact)) {
            /* Zero-height placeholders take the place of the label and sub text views */
            View emptyTextViewLabel = new View(this.getContext());
            emptyTextViewLabel.setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
            this.labelLayout.addView(emptyTextViewLabel);

            View emptyTextViewValue = new View(this.getContext());
            emptyTextViewValue.setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
            this.labelLayout.addView(emptyTextViewValue);
        } else {
            labelView.setPadding(Dimens.chipPaddingX, 0, Dimens.badgePaddingX, 0);
            this.labelLayout.addView(labelView);
            subTextView.setPadding(Dimens.chipPaddingX, 0, Dimens.badgePaddingX, 0);
            this.labelLayout.addView(subTextView);
        }
        // In compact mode the value column gets no children and instead copies the value view's
        // top and bottom padding.
        if (!this.compact) {
            // The value view gets the chip and badge horizontal padding only when the label is
            // shown; otherwise it keeps its own left and right padding.
            if (!(this.labelHidden)) {
                valueView.setPadding(Dimens.chipPaddingX, valueView.getPaddingTop(),
                                 Dimens.badgePaddingX, valueView.getPaddingBottom());
            }
            this.valueLayout.addView(valueView);

            rightSideInfoTextView.setPadding(Dimens.chipPaddingX, 0, Dimens.badgePaddingX, 0);
            this.valueLayout.addView(rightSideInfoTextView);
        } else {
            this.valueLayout.setPadding(0, valueView.getPaddingTop(),
                    0, valueView.getPaddingBottom());
        }

        this.addView(labelLayout);
        this.addView(valueLayout);

        // The first pass runs only after both columns are attached, with alignsRight false.
        updateLayout(false);
    }

    public final View getValueLayoutView() {
        return valueLayout;
    }

    /**
     * alignsRight switches a lone filled text from TOP to CENTER_VERTICAL and drops its minimum
     * height to 0; small columns (type 2) also drop those per-view minimums. The blank checks use
     * StringUtils2.isBlank on the current text of each view.
     */
    public final void updateLayout(boolean alignsRight) {
        // The names are swapped against the views: rightValueBlank tests the sub text and
        // leftValueBlank tests the label.
        boolean rightValueBlank = StringUtils2.isBlank(subTextView.getText().toString());
        boolean leftValueBlank = StringUtils2.isBlank(labelView.getText().toString());
        boolean infoBlank = StringUtils2.isBlank(valueInfoTextView.getText().toString());

        boolean smallColumn = (this.colSizeType == 2);
        boolean emptyValuePlaceholder = false;
        // The placeholder check is redone only for small columns whose constraint is a comparison
        // operator; otherwise it stays false.
        if (smallColumn && TokenClassifier.isComparisonOperator(this.constraint)) {
            String valueText = ((TextView) this.valueView).getText().toString();
            String infoText = valueInfoTextView.getText().toString();
            emptyValuePlaceholder = TokenClassifier.isEmptyLiteralPair(this.constraint,
                    this.colSizeType, valueText, infoText);
        }

        // Small columns get half of sideMenuWidth as a floor, for example 100 when sideMenuWidth
        // is 200; the value column drops to 0 for a placeholder, and a hidden or compact label
        // column gets no floor.
        if (smallColumn) {
            if (!this.labelHidden && !this.compact) {
                labelLayout.setMinimumHeight(Dimens.sideMenuWidth / 2);
            }
            valueLayout.setMinimumHeight(emptyValuePlaceholder ? 0:Dimens.sideMenuWidth / 2);
        }

        // This branch casts the value view to TextView, so comparison constraints need a TextView
        // value.
        if(TokenClassifier.isComparisonOperator(this.constraint)) {

            TextView valueTextView = (TextView) this.valueView;
            boolean mainBlank = StringUtils2.isBlank(valueTextView.getText().toString());

            // Sets the vertical gravity to CENTER_VERTICAL or TOP
            if ((!leftValueBlank) && rightValueBlank) {
                // With TOP 0x30 and CENTER_VERTICAL 0x10: clearing the vertical bits and OR-ing
                // CENTER_VERTICAL leaves 0x10. (g ^ CENTER_VERTICAL) | TOP ends at 0x30 whatever
                // the vertical bits were.
                labelView.setGravity(alignsRight
                        ? (labelView.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL
                        : (labelView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);

                // The half-width minimum applies only when neither alignsRight nor smallColumn is
                // true; the non-short-circuit | gives the same result for two booleans.
                labelView.setMinimumHeight(alignsRight | smallColumn ? 0 : Dimens.sideMenuWidth / 2);
                subTextView.setMinimumHeight(0);
            } else if (leftValueBlank && (!rightValueBlank)) {
                labelView.setMinimumHeight(0);

                subTextView.setGravity(alignsRight
                        ? (subTextView.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL
                        : (subTextView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);

                subTextView.setMinimumHeight(alignsRight | smallColumn ? 0 : Dimens.sideMenuWidth / 2);
            } else if (smallColumn && leftValueBlank && rightValueBlank) {
                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);
                labelLayout.setMinimumHeight(0);
            } else {
                // Both texts filled, or both blank in a wide column: both are top-aligned, their
                // own minimums are cleared, and the label column as a whole gets the half-width
                // floor.
                labelView.setGravity((labelView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);
                subTextView.setGravity((subTextView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);

                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);
                labelLayout.setMinimumHeight(Dimens.sideMenuWidth / 2);
            }

            // Hiding both value texts lasts until a later call reaches a branch below that sets
            // them VISIBLE again.
            if (emptyValuePlaceholder) {
                valueView.setVisibility(View.GONE);
                valueInfoTextView.setVisibility(View.GONE);
            } else if ((!mainBlank) && infoBlank) {
                valueTextView.setVisibility(View.VISIBLE);
                // Starting from TOP, 0x30 ^ 0x30 gives 0 and OR-ing 0x10 gives CENTER_VERTICAL;
                // the other arm follows the scheme described above.
                valueTextView.setGravity(alignsRight
                        ? (valueTextView.getGravity() ^ Gravity.TOP) | Gravity.CENTER_VERTICAL
                        : (valueTextView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);

                // The info text is hidden here, so the value column shows only the filled main
                // value.
                valueTextView.setMinimumHeight(!(alignsRight | smallColumn) ? Dimens.sideMenuWidth / 2 : 0);
                valueInfoTextView.setVisibility(View.GONE);
            } else if (mainBlank && (!infoBlank)) {
                valueInfoTextView.setVisibility(View.VISIBLE);
                valueTextView.setVisibility(View.GONE);

                valueInfoTextView.setGravity(alignsRight
                        ? (valueInfoTextView.getGravity() ^ Gravity.TOP) | Gravity.CENTER_VERTICAL
                        : (valueInfoTextView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);

                valueInfoTextView.setMinimumHeight(!(alignsRight | smallColumn) ? Dimens.sideMenuWidth / 2 : 0);
            } else {
                // Both value texts filled, or both blank: both become visible and top-aligned, and
                // the column rather than each view carries the half-width floor.
                valueTextView.setMinimumHeight(0);
                valueInfoTextView.setMinimumHeight(0);

                valueTextView.setVisibility(View.VISIBLE);
                valueInfoTextView.setVisibility(View.VISIBLE);
                valueTextView.setGravity((valueTextView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);
                valueInfoTextView.setGravity((valueInfoTextView.getGravity() ^ Gravity.CENTER_VERTICAL) | Gravity.TOP);

                valueLayout.setMinimumHeight(Dimens.sideMenuWidth / 2);
            }
        } else {
            // Non-comparison rows use the full sideMenuWidth as the floor instead of half, and
            // only OR CENTER_VERTICAL into the existing gravity; a gravity already holding TOP
            // stays 0x30, since 0x30 | 0x10 = 0x30.
            if ((!leftValueBlank) && rightValueBlank) {
                labelView.setGravity(labelView.getGravity() | Gravity.CENTER_VERTICAL);
                labelView.setMinimumHeight(alignsRight | smallColumn ? 0 : Dimens.sideMenuWidth);
                subTextView.setMinimumHeight(0);
            } else if (leftValueBlank && (!rightValueBlank)) {
                // The sub text takes the label's current gravity plus CENTER_VERTICAL, not its
                // own.
                subTextView.setGravity(labelView.getGravity() | Gravity.CENTER_VERTICAL);
                subTextView.setMinimumHeight(alignsRight | smallColumn ? 0 : Dimens.sideMenuWidth);
                labelView.setMinimumHeight(0);
            } else {
                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);
            }
            // Cleared on every non-comparison pass, so a floor set earlier for the info text does
            // not carry over.
            valueInfoTextView.setMinimumHeight(0);
            if ((TokenClassifier.isComparisonOperator(this.constraint)) && (this.valueView instanceof TextView)) {
                TextView valueViewIsTextView = (TextView) this.valueView;
                boolean mainBlank = StringUtils2.isBlank(valueViewIsTextView.getText().toString());

                if ((!mainBlank) && infoBlank) {
                    valueViewIsTextView.setGravity(labelView.getGravity() | Gravity.CENTER_VERTICAL);
                    valueViewIsTextView.setMinimumHeight(alignsRight | smallColumn ? 0 : Dimens.sideMenuWidth);
                    valueInfoTextView.setMinimumHeight(0);
                } else if (mainBlank && (!infoBlank)) {
                    valueInfoTextView.setGravity(labelView.getGravity() | Gravity.CENTER_VERTICAL);
                    valueInfoTextView.setMinimumHeight(alignsRight | smallColumn ? 0 : Dimens.sideMenuWidth);
                    valueViewIsTextView.setMinimumHeight(0);
                } else {
                    valueViewIsTextView.setMinimumHeight(0);
                    valueInfoTextView.setMinimumHeight(0);
                }
            }
        }
    }

    public final View getValueView() {
        return valueView;
    }

    public final ValueTextView getLabelView() {
        return labelView;
    }

    public final ValueTextView getSubTextView() {
        return subTextView;
    }

    public final ValueTextView getValueInfoTextView() {
        return valueInfoTextView;
    }
}
