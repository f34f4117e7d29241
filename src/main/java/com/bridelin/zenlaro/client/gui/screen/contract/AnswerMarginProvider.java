package com.bridelin.zenlaro.client.gui.screen.contract;

/** A screen model that gives each answer its own margins. */
public interface AnswerMarginProvider {

    /** The margins of the answer at the list position. */
    int[] getAnswerMargins(int index);
}
