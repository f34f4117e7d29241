package com.bridelin.zenlaro.client.gui.screen.contract;

/** A screen model whose answers carry a flag (multiValued) that can be toggled. */
public interface AnswerFlagHandler {

    /** True if the answer at the list position may be toggled. */
    boolean canToggleAnswer(int index);

    /** Sets the flag of the answer with the id and client key; false if there is no such answer. */
    boolean setAnswerFlag(short answerId, String clientKey, boolean flag);
}
