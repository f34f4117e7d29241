package com.bridelin.zenlaro.client.g.d.phrase;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.query.token.OperatorTokens;

import java.util.Vector;

/**
 * Class for phrases of form items.
 */
public final class Phrase {
	// Kind
	public final int kind;

	// Has white space
	public final boolean hasSpace;

	// Phrase items
	private final Vector items = new Vector();

	// Phrase width
	public int width = 0;

	// True if phrase ends a line
	public boolean endsLine = false;

	/**
	 * Constructor.
	 */
	public Phrase(int pKind, boolean pHasSpace) {
		// The kind and the space flag are fixed here; only the item list, the width and the
		// line-end flag change afterwards.
		kind = pKind;
		hasSpace = pHasSpace;
	}

	/**
	 * Adds an item with its width to this phrase.
	 */
	public final void add(
		ExtendedAnswerGroup pItem,
		int pWidth,
		boolean pEndsLine) {
		items.addElement(pItem);
		// The width is a running sum of every width passed in, for example 10, 4 and 6 give 20.
		width += pWidth;
		// Each call overwrites the line-end flag, so only the last item added decides it.
		endsLine = pEndsLine;
	}

	/**
	 * Returns true if phrase display is standalone, i.e. it contains exactly
	 * one item whose weight is one of the standalone token kinds or a word
	 * operator.
	 */
	public final boolean isStandalone() {
		// An empty phrase, or one with two or more items, is never standalone.
		if (items.size() != 1) {
			return false;
		}
		byte lWeight = ((ExtendedAnswerGroup) items.elementAt(0)).getWeight();
		switch (lWeight) {
		case 9:
		case 11:
		case 12:
		case 15:
		case 16:
		case 30:
		case 31:
		case 32:
			return true;
		default:
			if (OperatorTokens.isWordOperator(lWeight)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an extended answer array for this phrase.
	 */
	public final ExtendedAnswerGroup[] toArray() {
		ExtendedAnswerGroup[] lArray = new ExtendedAnswerGroup[items.size()];
		// The returned array is new, so later add calls leave it unchanged, but it shares the same
		// item objects.
		items.copyInto(lArray);
		return lArray;
	}
}
