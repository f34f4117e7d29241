package com.bridelin.zenlaro.client.sync;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;

/**
 * What the request builder and the reply readers report to the running sync: messages, errors,
 * transferred bytes and one count for each kind of item sent or received.
 */
public interface MoveletManager {

    void addMessage(ZenlaroException ex);

    void addMessage(OptionKind message);

    void addBytes(int n);

    void onMoveletReceived();

    void onMoveletUpdated();

    void onMoveletDeleted();

    /** A master data record was received. */
    void onError();

    void onUploadSent();

    void onErrorSent();

    void onVariableSent();

    void onAttachmentSent();

    void onDeletionSent();
}
