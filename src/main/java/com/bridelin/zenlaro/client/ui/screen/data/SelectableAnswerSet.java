package com.bridelin.zenlaro.client.ui.screen.data;

/**
 * The values of a single-choice screen as MEL reads them.
 */
public interface SelectableAnswerSet {
    Object getFirstValueObject();

    Object getFirstValue();

    Object getReplyPayload();
}
