/*
 * Declares a callback that receives one AnswerItem and returns nothing.
 */
package com.zenlaro.client.android.ui.commons;

import com.bridelin.zenlaro.client.g.form.AnswerItem;

public interface ValueCallback2 {

    void accept(AnswerItem answerItem);
}
