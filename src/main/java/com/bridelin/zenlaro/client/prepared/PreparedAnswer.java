/*
 * Turns one Answer model object into a client-side entry used for display and ordering. The
 * constructors copy the answer's sorting, label, font, colour and layout attributes into fields,
 * while the inherited reply state (replyText, data, used) records what has been filled in.
 * getDisplayText shows the reply text when there is one and the answer text otherwise;
 * copyReplyFrom and setReplyMarker change only the reply side. compareTo2 sets the order used by
 * sorted listings: like-operator types sort by client key and then sequence, and all others by
 * sortOrder with key and text as tie-breakers. getKey reads clientKey, so the second constructor's
 * key override also decides where the entry is stored.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.AnswerItem;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.OperatorTokens;

import java.util.Vector;

public final class PreparedAnswer
        extends PreparedReply
        implements Orderable {

    /**
     * Picks the tie-break order in compareTo2 when two sortOrder values are equal. When true,
     * clientKey is compared before answerText; when false, answerText is compared first.
     */
    private final boolean reversed;

    // Original:
    public final byte      answerCode;
    public boolean         multiValued;
    public final short     sortOrder;
    public final boolean   mandatory;
    public final byte      flags;
    public final byte      kind;
    public final byte      answerType;
    public final boolean   hidden;
    public final byte      sequence;
    public final String    hotkey;

    // Expand:
    public AnswerItem[] items;
    public String       answerText;

    // Internal:
    public boolean       selected       = false;
    public boolean       checked        = false;
    public boolean       locked;
    public byte          style;
    public byte          currentIndex;
    // Set by the question's MEL (MoveletMELRunner); null keeps the customized look
    public byte          status;
    public boolean       statusSet;
    public byte          displayMode;
    public byte          bgStyle;
    public Byte          spacerStyle, buttonStyle;
    public Integer       labelFontColor, valueFontColor, buttonColor, buttonFocusedColor, buttonPressedColor;

    ////////////////
    // Row A
    ////////////////

    private final byte    channel;
    public final byte    weight;
    public byte    labelFontSize;
    public byte    labelFontStyle;
    public final byte    level;
    private final boolean enabled;
    private final boolean active;
    private final byte  version;


    ////////////////
    // Row B
    ////////////////

    public byte  valueFontSize;
    public final byte group;
    public Integer bgColor;
    public byte  zone;
    public byte  valueFontStyle;
    public byte valueInfoFontStyle;
    public Integer valueInfoFontColor;

    ////////////////
    // Row C
    ////////////////

    public byte  region;
    public byte  tier;
    public final Byte defaultValue;
    public String label;
    public byte  valueInfoFontSize;
    public String hint;
    public byte  subLabelFontStyle;
    public String description;
    public byte  subLabelFontSize;
    public Integer limit;
    public Integer subLabelFontColor;

    ////////////////
    // Row D
    ////////////////

    public final byte width;
    public byte height;
    public final byte category;
    public byte slot;
    public byte depth;
    public byte bucket;
    public byte margin;
    public Byte minScale;
    public Byte maxScale;
    public Integer offset;
    public Integer total;
    public Integer quota;
    public Integer span;
    public byte  grade;
    public final boolean exclusive;
    public byte  padding;

    public PreparedAnswer(byte type, Answer answer, boolean reversed0) {
        super(answer.getAnswerId(), answer.getClientKey(), answer.getPredefinedValue(), answer.getData());

        // Internal
        selected = false;
        checked = false;

        this.answerType = type;

        this.items = answer.getItems();

        this.answerText = answer.getAnswerText();

        this.defaultValue = answer.getValueType();

        // Sorting
        this.multiValued = ((answer.getAttributeType() & 0x80) == 0);
        this.answerCode = this.multiValued ? answer.getAttributeType() : (byte) (answer
                .getAttributeType() & 0x7f);
        this.sortOrder = answer.getPosition();
        this.group = answer.getColumnSizeType();
        this.reversed = reversed0;
        this.mandatory = answer.isSortItemsByClientKey();
        this.style = answer.getValueLimit();
        this.locked = false;
        this.currentIndex = -1;

        // Labels
        this.label = answer.getSubText();
        this.hint = answer.getValueHint();
        this.description = answer.getValueInfo();

        this.limit = answer.getColSectionId();

        weight = answer.getLabelAlignment();
        labelFontSize = answer.getLabelFontSize();
        labelFontStyle = answer.getLabelFontStyle();
        bgColor = answer.getBackgroundColor();
        level = answer.getValueAlignment();
        valueFontSize = answer.getValueFontSize();
        valueFontStyle = answer.getValueFontStyle();
        flags = answer.getSubLabelAlignment();
        subLabelFontSize = answer.getSubLabelFontSize();
        subLabelFontStyle = answer.getSubLabelFontStyle();
        subLabelFontColor = answer.getSubLabelColor();
        kind = answer.getValueInfoAlignment();
        this.valueInfoFontSize = answer.getValueInfoFontSize();
        valueInfoFontStyle = answer.getValueInfoFontStyle();
        valueInfoFontColor = answer.getValueInfoColor();
        this.tier = answer.getShowTime();
        this.region = answer.getValueInfoSpacing();
        this.zone = answer.getDateFormat();
        this.minScale = answer.getSortType();
        this.maxScale = answer.getSortDirection();
        this.quota = answer.getRowId();
        this.total = answer.getRowWidth();
        this.offset = answer.getRowHeight();
        this.span = answer.getIconResource();
        this.grade = answer.getExtendedFlag();

        this.sequence = answer.getColIndex();
        this.version =  answer.getColWidth();
        this.active = answer.isColSortDesc();
        this.enabled = answer.isColSearchable();
        this.channel = answer.getColPriority();

        this.slot = answer.getGroupId();
        this.exclusive = answer.hasExtendedOptions();

        this.bucket = answer.getExtendedType();
        this.width = answer.getExtendedFlagA();
        this.height = answer.getExtendedValueA();
        this.depth = answer.getExtendedValueB();
        this.margin = answer.getExtendedValueC();
        this.padding = answer.getExtendedValueD();

        // The hotkey is stored upper-cased, so "a" becomes "A". A missing hotkey stays null
        // instead of failing on toUpperCase.
        if (answer.getHotkey() != null) {
            this.hotkey = answer.getHotkey().toUpperCase();
        } else {
            this.hotkey = null;
        }

        this.category = answer.getLabelSpacing();
        this.hidden = answer.isDefault();

        // these answer types start out marked as used
        switch (answerType) {
        case 10:
        case 11:
        case 22:
        case 23:
        case 24:
        case 25:
        case 33:
        case 41:
        case 50:
        case 51:
        case 52:

            used = true;
        }
    }

    /**
     * Runs the full constructor, then replaces clientKey and answerText. Because getKey reads
     * clientKey, an answer built this way is filed in PreparedAnswerSet under the new key. It also
     * keeps any used flag the type switch set.
     */
    public PreparedAnswer(byte type, Answer answer, String clientKey, String answerText,
            boolean reversed0) {
        this(type, answer, reversed0);

        this.clientKey = clientKey;
        this.answerText = answerText;
    }

    /**
     * Copies the reply text and data from the given reply.
     *
     * @param reply source
     */
    public final void copyReplyFrom(PreparedReply reply) {
        // A null source clears the reply text but leaves data alone. Data is only replaced when
        // the source's data is non-empty, so this method never clears data.
        if (reply != null) {
            this.replyText = StringUtils2.toStringOrNull(reply.replyText);
            if (!DataUtils.isEmpty(reply.getData())) {
                setData(reply.getData());
            }
        } else {
            replyText = null;
        }
    }

    /**
     * Answer values are returned, if no reply exists. Reply values are returned, if reply exists.
     *
     * @return the reply text for answer or the answer text, if no reply exists.
     */
    public final String getDisplayText() {
        // An empty reply string counts as no reply, so it falls back to answerText just as null
        // does.
        return StringUtils2.isEmpty(replyText) ? answerText : replyText;
    }

    public final boolean hasReplyText() {
        return !StringUtils2.isEmpty(replyText);
    }

    public final void setReplyMarker(boolean set) {
        // True stores a fixed one-character text, so hasReplyText reports true without real reply
        // content. False clears the text.
        if (set) {
            replyText = "X";
        } else {
            replyText = null;
        }
    }

    @Override
    public final String getClientKey() {
        return clientKey;
    }

    @Override
    public final int compareTo2(Object o) {
        // Null or a non-PreparedAnswer compares as equal (0) rather than throwing. Subtracting
        // short or byte values cannot overflow int.
        if ((o != null) && (o instanceof PreparedAnswer)) {
            final PreparedAnswer another = (PreparedAnswer) o;

            String anotherKey = another.clientKey;
            String myKey = clientKey;

            byte type1 = answerType;

            short sort1 = sortOrder;
            short sort2 = another.sortOrder;
            String answerText1 = answerText;
            String answerText2 = another.answerText;
            byte seq1 = sequence;
            byte seq2 = another.sequence;

            // For like-operator types, sortOrder is ignored. Different keys compare null-safely;
            // equal keys fall back to sequence, so seq 2 versus seq 5 gives -3.
            if (OperatorTokens.isLikeOperator(type1)) {
                return (StringUtils2.equalsNullSafe(anotherKey, myKey) ? seq1 - seq2 : StringUtils2.compareNullSafe(myKey,
                        anotherKey));
            } else if (sort2 == sort1) {

                String key1 = null;
                String key2 = null;
                // Checks at most two keys in turn. With reversed false, pass 0 compares answerText
                // and pass 1 compares clientKey; with reversed true the order swaps. The first
                // non-zero result wins, and 0 comes back only if both keys match.
                for (int i = 0; i < 2; i++) {
                    boolean order1 = (reversed == (i == 0));
                    key1 = order1 ? clientKey : answerText1;
                    key2 = order1 ? another.clientKey : answerText2;

                    int result = StringUtils2.compareNullSafe(key1, key2);

                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            } else {
                // Different positions decide the order directly: sortOrder 3 against 7 returns -4,
                // so the entry with the lower sortOrder comes first.
                return sort1 - sort2;
            }
        }

        return 0;
    }

    public static PreparedAnswer[] fromVector(Vector v) {
        // Every element must be a PreparedAnswer, or Vector.copyInto throws ArrayStoreException.
        PreparedAnswer[] result = new PreparedAnswer[v.size()];
        v.copyInto(result);
        return result;
    }

    @Override
    public final String toString() {
        return "PreparedAnswer: answerId=" + answerId + "; clientKey=" + clientKey + "; answerText="
                + answerText + "; replyText=" + replyText;
    }

}
