/*
 * Single-method callback that receives an ExtendedAnswerGroup.
 */
package com.zenlaro.client.android;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

public interface ItemCallback {

    void accept(ExtendedAnswerGroup extendedAnswerGroup);

}
