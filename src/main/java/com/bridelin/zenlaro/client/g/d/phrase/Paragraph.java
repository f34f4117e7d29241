package com.bridelin.zenlaro.client.g.d.phrase;

import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/**
 * Interface for paragraphs containing phrases.
 */
public interface Paragraph extends AnswerGroup {

	/*
	 * Returns true if the lines are columns (horizontal layout).
	 */
	boolean isHorizontal();

	/**
	 * Returns true if the paragraph scrolls as a whole (single row).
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
	Phrase[] getPhrases(int pRow);

	/**
	 * Returns the items of this paragraph.
	 */
	ExtendedAnswerGroup[] getItems();

	/**
	 * Returns the weight in percent of each line.
	 */
	int[] getWeights();

	/**
	 * Returns the lines (rows or columns) of items of this paragraph.
	 */
	ExtendedAnswerGroup[][] getLines();
}
