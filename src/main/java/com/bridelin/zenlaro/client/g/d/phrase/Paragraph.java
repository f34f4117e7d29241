package com.bridelin.zenlaro.client.g.d.phrase;

import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/**
 * Interface for paragraphs containing phrases.
 */
public interface Paragraph extends AnswerGroup {

	/*
	 * Returns true if paragraph is closed.
	 */
	boolean isClosed();

	/**
	 * Returns true if paragraph is open.
	 */
	boolean isOpen();

	/**
	 * Returns the size of this paragraph.
	 */
	int getSize();

	/**
	 * Returns the phrase list of this paragraph.
	 */
	Phrase[] getPhraseList();

	/**
	 * Returns the phrases at the given row.
	 */
	Phrase[] getPhrasesAt(int pRow);

	/**
	 * Returns the items of this paragraph.
	 */
	ExtendedAnswerGroup[] getItems();

	/**
	 * Returns the offsets of this paragraph.
	 */
	int[] getOffsets();

	/**
	 * Returns the item rows of this paragraph.
	 */
	ExtendedAnswerGroup[][] getItemRows();
}
