/*
 * Answers every query of the event-handler, question-data and screen-element interfaces with a
 * constant or with a value computed only from the argument. The only changing state is the pair
 * lastValue and lastHandler, which perform and scheduleEvent write under the instance lock.
 * performTimeout and dispatch throw instead of recording anything. Several getters pick sample
 * strings by the tens or units digit of their argument, so a caller chooses an edge case (empty,
 * non-ASCII, null, very long) by choosing the number.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.ui.form.FormPart;
import com.bridelin.zenlaro.client.g.form.HorizontalGroupItem;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.ui.form.data.QuestionData;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.util.text.TextScorer;

/**
 * Test stub for its interfaces: every getter returns a fixed value or one derived from its
 * argument, and perform and scheduleEvent record their arguments for later checks.
 */
public final class DummyQuestion implements EventHandler, QuestionData, Element
{
	// Arguments recorded by the last perform or scheduleEvent call
	public Object lastHandler;
    /**
     * Boxed so that null can mean no recording call has happened yet, which a primitive 0 could
     * not tell apart from a recorded 0.
     */
    public Integer lastValue;

	public Level getSoundLevel ()
	{
		return null;
	}

	public short getWeight (int key)
	{
		return 0;
	}

	public final Object getExtra ()
	{
		return null;
	}

	public String getQuestionText ()
	{
		return "test qtext 1234567890 1234567890 1 2 3 4 5 6 7 8 9 0 ?";
	}

	public String getScreenTitle ()
	{
		return "title 1 2 3 4 5 6 7 8 9";
	}

	public boolean isOptional ()
	{
		return false;
	}

	public boolean isVisible ()
	{
		return false;
	}

	public int getTrackId ()
	{
		return 0;
	}

	public int getMaximum ()
	{
		// Both bounds report -1, the same value getMinimum returns below, rather than 0.
		return -1;
	}

	public int getMinimum ()
	{
		return -1;
	}

	public byte getMark (int key)
	{
		return 0;
	}

	public String[] getTitles (int key)
	{
		return null;
	}

	public byte getKind ()
	{
		return 0;
	}

	public int getOffset (int depth)
	{
		return 0;
	}

	public byte getSort ()
	{
		return 0;
	}

	public boolean isReadOnly ()
	{
		return false;
	}

	public boolean isPressed (int depth)
	{
		return false;
	}

	public String getBackLabel ()
	{
		return "Back";
	}

	// Sample values by tens digit (0: by units digit, 1: empty, 2: umlauts, else none)
	public String getSampleValue (int depth)
	{
		// Integer division truncates toward zero, so -5 yields tens 0 and then units -5, which
		// matches no inner case and returns the long string.
		switch (depth / 10)
		{
			case 0:
				// Worked values: depth 1 gives the mail-like string, 5 gives "123.456", 6 gives
				// "option 1", and 23 reaches the outer case 2 instead.
				switch (depth % 10)
				{
					case 1:
						return "hello@world.example";
					case 2:
						return "1245";
					case 3:
						return "0049123456";
					case 4:
						return "http://www.google.de";
					case 5:
						return "123.456";
					case 8:
						// Units 8 yields null even though the tens digit is 0; the order of the
						// cases does not affect the result.
						return null;
					case 6:
						return "option 1";
				}
				// Reached for units 0, 7 and 9 (for example depth 0, 7 or 9), giving a string of
				// several hundred characters.
				return "abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcdef12345#+-_.,;.9abcde12345abcde";
			case 1:
				return "";
			case 2:
				return "###öäüßÖÄÜ";
		}
		// Tens 3 and above (for example 35) and any depth of -10 or below end here with null.
		return null;
	}

	public boolean isMultiline ()
	{
		return false;
	}

	public boolean isFocusable (int key)
	{
		return false;
	}

	public boolean isVisibleAt (int index)
	{
		return false;
	}

	public boolean isEnabledAt (int index)
	{
		return false;
	}

	public byte getType ()
	{
		return 5;
	}

	public byte getRequirement (int depth)
	{
		return 1;
	}

	public Object getProperty (int key)
	{
		return null;
	}

	public String getCaption (int index)
	{
		return null;
	}

	/**
	 * A fresh empty array rather than null, so callers can loop over it without a null check.
	 */
	public int[] getIndices (byte flg)
	{
		return new int[0];
	}

	public int getCount (int flag)
	{
		return 0;
	}

	public int getTextSize (int flag)
	{
		return 0;
	}

	public boolean isSelected (int key)
	{
		return false;
	}

	public PreparedMenuHierarchy getLayout ()
	{
		return null;
	}

	public boolean isExpanded (int index)
	{
		return false;
	}

	public Object getValue (int flag)
	{
		return null;
	}

	public boolean isEmpty ()
	{
		return false;
	}

	public boolean isClosed ()
	{
		return false;
	}

	public int getMaxLength ()
	{
		return 0;
	}

	public byte getMinLength ()
	{
		return 0;
	}

	public byte getRows ()
	{
		return 0;
	}

	public CategoryPath[] getSlots ()
	{
		return null;
	}

	public boolean isHidden (int flag)
	{
		return false;
	}

	public boolean matches (int key, int[] keys)
	{
		return false;
	}

	public byte getGravity ()
	{
		return 0;
	}

	public boolean isHidden ()
	{
		return false;
	}

	public byte getLineSpace ()
	{
		return 0;
	}

	public boolean isNumeric ()
	{
		return false;
	}

	public byte getSpec (int key)
	{
		return 0;
	}

	public int[] widths (int index)
	{
		return new int[0];
	}

	/**
	 * -1 has all 32 bits set, so every bit test against these flags succeeds.
	 */
	public int getFlags ()
	{
		return -1;
	}

	public byte getSlot (int depth)
	{
		return 0;
	}

	public boolean isChecked ()
	{
		return false;
	}

	public boolean isFlagged ()
	{
		return false;
	}

	public int getSelectedIndex ()
	{
		return -1;
	}

	public byte getAlignment (int index)
	{
		return 0;
	}

	public int getRow (int index)
	{
		return 0;
	}

	public int getColumn (int index)
	{
		return 0;
	}

	public boolean isSecure ()
	{
		return false;
	}

	public byte getStyle (int key)
	{
		return 0;
	}

	public LabelItem[] getOptions (int flg)
	{
		// The array always has length 1; only its single element can be null.
		LabelItem[] items = new LabelItem[1];
		// For example flg 15 gives tens 1 and a label with empty text, while 30 leaves the element
		// null.
		switch (flg / 10)
		{
			case 0:
				items[0] = new LabelItem("option 1", "harakiri", 0, false, false);
				break;
			case 1:
				items[0] = new LabelItem("", "harakiri", 0, false, false);
				break;
			case 2:
				items[0] = new LabelItem("###öäüßÖÄÜ", "harakiri", 0, false, false);
				break;
			default:
				items[0] = null;
				break;
		}
		return items;
	}

	public String getGroup (int flg, String q)
	{
		// Uses the same tens buckets as getOptions, so for tens 0 to 2 the group equals the second
		// constructor argument of that option; other values give the empty string.
		switch (flg / 10)
		{
			case 0:
			case 1:
			case 2:
				return "harakiri";
		}
		return "";
	}

	public boolean isMovable ()
	{
		return false;
	}

	public boolean accepts (byte auth)
	{
		return false;
	}

	public byte getImageIndex (int flag)
	{
		return -1;
	}

	public ColorScheme getColorScheme ()
	{
		return null;
	}

	public int getTimeoutSeconds ()
	{
		return 40;
	}

	public byte getDelay (byte flag)
	{
		return 2;
	}

	public boolean isSplit (int index) {return false;}

    public final int perform (int key, int flag, Data ctx)
    {
        // Both fields are set under one lock so they come from the same call; a reader must
        // synchronize on this instance to see a matching pair.
        synchronized (this)
        {
            // Stores flag, the second argument, not key; scheduleEvent below stores its second
            // argument too.
            lastValue = new Integer(flag);
            lastHandler = ctx;
        }
        // Returns 1 whatever the arguments are.
        return 1;
    }

    public void performTimeout (final int flag, int keyCode)
    {
        // Any call aborts with a RuntimeException, so a path that reaches this method fails loudly
        // instead of passing silently.
        throw new RuntimeException("performInternal() should not be called!");
    }

    public void dispatch (int flg, int srcKey, Data ctx)
    {
        throw new RuntimeException("performInternal() should not be called!");
    }

    /**
     * Does nothing and keeps no record, so adding or removing a source cannot be checked
     * afterwards.
     */
    public void addEventSource (long objid)
	{
	}

	public void removeEventSource (long objid)
	{
	}

	public void scheduleEvent(int depth, int keyCode, Data ctx, int flg)
	{
		// Uses the same lock and fields as perform, so a call here overwrites what perform
		// recorded and the reverse; only the most recent call survives.
		synchronized (this)
		{
			// Stores keyCode, not flg, so lastValue holds the second argument here as it does in
			// perform.
			lastValue = new Integer(keyCode);
			lastHandler = ctx;
		}
	}
	public String getDescription (int depth)
	{
		return null;
	}
	// Units digit 1..8 maps to itself, anything else to 0
	public byte getSize (int flag)
	{
		// Java's % keeps the sign, so -3 gives -3 and falls to 0; 27 gives 7, and 10 gives 0.
		switch (flag % 10)
		{
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			case 8:
				return 8;
		}
		return 0;
	}

	public boolean hasChanged ()
	{
		return false;
	}

	public byte getScaleMode ()
	{
		return 0;
	}

	public byte getAlign ()
	{
		return 0;
	}

	public boolean isAnimated ()
	{
		return false;
	}

	public final int getLevel ()
	{
		return 1;
	}

	public final boolean isRequired ()
	{
		return true;
	}

	public String getSampleText (int flag)
	{
		// Switches on the exact value, not on a digit; for example 12 returns "abc12" and -1
		// returns "abc-1".
		switch(flag)
		{
			case 0:
				return "abc";
			case 1:
				return "";
			case 2:
				return "###öäüßÖÄÜ";
			case 3:
				return null;
		}
		return "abc" + flag;
	}

	public byte getSeverity (int flag)
	{
		return 0;
	}

	public byte getOpacity ()
	{
		return 0;
	}

	public byte getAlpha ()
	{
		return 0;
	}

	public byte getMode ()
	{
		return 2;
	}

	public byte getRotation ()
	{
		return 0;
	}

	public Color2 getDirection ()
	{
		// Builds a new object on each call, unlike the getters that return the shared
		// Color2.BLACK, so identity comparisons between two calls fail.
		return new Color2((byte) 1, (byte) 2);
	}

	public ValueProvider getValueProvider ()
	{
		return null;
	}

	public boolean isEditable (int key)
	{
		return false;
	}

	public int getEndIndex (int depth)
	{
		return 0;
	}

	public boolean isLocked ()
	{
		return false;
	}

	public int getStartIndex (int index)
	{
		return 0;
	}

	public Color2 getBorder (int flag)
	{
		return Color2.BLACK;
	}

	public String getOkButtonText ()
	{
		return "Ok";
	}

	public int getSpan (int depth)
	{
		return 1;
	}

	public boolean isAutoClose ()
	{
		return false;
	}

	public LabelSpec[] getChoices (int flg)
	{
		return new LabelSpec[0];
	}

	public LabelSpec getChoice (int flg)
	{
		return null;
	}

	public Color2 getStart ()
	{
		return Color2.BLACK;
	}

	public Color2 getEnd ()
	{
		return Color2.BLACK;
	}

	public Color2 getPadding (int key)
	{
		return Color2.BLACK;
	}

	public String getHintText (int key)
	{
		// Appends the key to a fixed prefix, so key 3 gives "hint3"; getSubText and getValueInfo
		// below follow the same pattern.
		return "hint" + key;
	}

	public boolean isVisibleFor (int depth)
	{
		return true;
	}

	public String getSubText (int index)
	{
		return "subText" + index;
	}

	public byte getIndent (int key)
	{
		return 0;
	}

	public Color2 getTint (int key)
	{
		// A new zero-valued Color2 on each call, the same as getMargin.
		return new Color2((byte) 0, (byte) 0);
	}

	public String getValueInfo (int index)
	{
		return "valueInfo" + index;
	}

	public byte getWeightIndex (int key)
	{
		return 0;
	}

	public Color2 getMargin (int key)
	{
		return new Color2((byte) 0, (byte) 0);
	}

	public int[] getBounds (int key)
	{
		// A fresh three-element array with every entry zero.
		return new int[]{0, 0, 0};
	}

	public boolean isAllowed (byte type)
	{
		return false;
	}

	public HorizontalGroupItem[][] getTable (byte rotation, byte flg, byte align, short scrollindex, TextScorer scorer)
	{
		// An empty outer array, so the table has no rows to lay out.
		return new HorizontalGroupItem[0][];
	}

	public byte getPosition (int index)
	{
        return 0;
	}

	public byte getTextStyle (int index)
	{
		return 0;
	}

	public byte getBorderStyle (int index)
	{
		return 0;
	}

	public Color2 getStartColor ()
	{
        return Color2.BLACK;
	}

	public Color2 getEndColor ()
	{
		// Returns null, while getStartColor and the other color getters nearby return
		// Color2.BLACK.
		return null;
	}

	public Color2 getInitial ()
	{
		return Color2.BLACK;
	}

	public byte getSortOrder ()
	{
		return 0;
	}

	public boolean isActive ()
	{
		return true;
	}

	public String getName ()
	{
		return null;
	}

	public boolean isSupported (byte type)
	{
		return false;
	}

	public byte getNextStep (byte type)
	{
		// The next step reports -1 while the previous step reports 0 for every type.
		return -1;
	}

	public byte getPrevStep (byte type)
	{
		return 0;
	}

	public Color2 getInnerColor ()
	{
		return Color2.BLACK;
	}

	public Color2 getOuterColor ()
	{
		return Color2.BLACK;
	}

	public Color2 getHighlight ()
	{
		return Color2.BLACK;
	}

	public Color2 getBackgroundColor ()
	{
		return Color2.BLACK;
	}

	public double getScale ()
	{
		// A scale of 1.0 leaves sizes unchanged for any caller that multiplies by it.
		return 1.0;
	}

	public FormPart getHeaderPart ()
	{
		return null;
	}

	public FormPart getFooterPart ()
	{
		return null;
	}

	public Paint2 getShadow ()
	{
		return null;
	}

	public Paint2 getOverlay ()
	{
		return null;
	}
	public boolean isPerforming ()
	{
		return false;
	}
	// The other Element members: a plain screen without title style, separators or frame.
	public byte getTitleAlignment () {return 0;}
	public Object getScreenTypeIcon () {return null;}
	public Color2 getTitleStyle () {return Color2.BLACK;}
	public Color2 getFooterBackStyle () {return Color2.BLACK;}
	public Color2 getFooterOkStyle () {return Color2.BLACK;}
	public Color2 getShadowColor () {return Color2.BLACK;}
	public boolean isVibrate () {return false;}
	public byte getHeaderSeparatorStyle () {return 0;}
	public byte getHeaderSeparatorWeight () {return 0;}
	public boolean isHeaderSeparatorVisible () {return false;}
	/**
	 * The same text that getBackLabel returns.
	 */
	public String getBackButtonText () {return "Back";}
	public Color2 getBorderColor () {return Color2.BLACK;}
	public boolean isFooterSeparatorVisible () {return false;}
	public byte getFooterSeparatorStyle () {return 0;}
	public byte getFooterSeparatorWeight () {return 0;}
	public Color2 getLineColor () {return Color2.BLACK;}
	public Paint2 getFillPaint () {return null;}
	public Paint2 getStrokePaint () {return null;}
}
