package com.bridelin.util.types;

/**
 * Question type rules: the single-choice types (2, 7, 14) keep one answer selected, and only the
 * list and table types (2, 4, 9, 14, 16, 36, 37) have a search field.
 */
public final class QuestionTypes {

	public static boolean autoSelectsFirst(byte questionType) {
		return questionType == 2 || questionType == 7 || questionType == 14;
	}

	public static boolean isWithoutSearch(byte questionType) {
		switch (questionType) {
			case 2:
			case 4:
			case 9:
			case 14:
			case 16:
			case 36:
			case 37:
				return false;
			default:
				return true;
		}
	}
}
