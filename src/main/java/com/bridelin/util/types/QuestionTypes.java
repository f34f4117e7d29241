package com.bridelin.util.types;

/**
 * Checks on a question's type, the code the screen factory turns into a screen view.
 */
public final class QuestionTypes {

    private QuestionTypes() {
    }

    /**
     * True for the question types whose screen has no search: all but the selection lists (2, 4,
     * 14), the menus (6, 17, 18), the tables (9, 16, 36, 37) and the document list (30).
     */
    public static boolean isWithoutSearch(byte questionType) {
        switch (questionType) {
            case 2:
            case 4:
            case 6:
            case 9:
            case 14:
            case 16:
            case 17:
            case 18:
            case 30:
            case 36:
            case 37:
                return false;
            default:
                return true;
        }
    }

    /**
     * True for the single-choice types (2, 7, 14), which keep one answer selected: a changed
     * answer re-selects the first available one.
     */
    public static boolean autoSelectsFirst(byte questionType) {
        return questionType == 2 || questionType == 7 || questionType == 14;
    }
}
