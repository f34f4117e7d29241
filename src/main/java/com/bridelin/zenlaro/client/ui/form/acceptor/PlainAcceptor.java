package com.bridelin.zenlaro.client.ui.form.acceptor;

/**
 * A screen that takes a captured image as it is (question types 10 and 33).
 */
public interface PlainAcceptor {
}
