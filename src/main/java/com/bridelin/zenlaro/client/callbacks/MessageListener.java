/*
 * Callbacks for message forms: a code with payload, plain text, a TypeCode, a flag, a warning and
 * an error.
 */
package com.bridelin.zenlaro.client.callbacks;

import com.bridelin.zenlaro.client.g.c.answer.TypeCode;

public abstract interface MessageListener
{
    void onCode(Byte code, String messagePayload);

    void onText(String messagePayload);

    void onMessage(TypeCode typeCode);

    void onFlag(boolean flag);

    void onWarning(String string);

    void onError(String errorMsg);
}
