package com.bridelin.zenlaro.client.ui.form.acceptor;

/**
 * A screen that takes a GPS position (question type 20).
 */
public interface LocationAcceptor {
    short getMaxLength();

    /** The label of the position field. */
    String getTitle5();
}
