package com.bridelin.zenlaro.client.ui.form.acceptor;

/**
 * A screen that takes a list of scanned entries (question type 4).
 */
public interface ListAcceptor {
    /** The screen's caption. */
    String getText();
}
