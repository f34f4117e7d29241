/*
 * Receives the URI for the option picked in SmsCallDialog, one method per option.
 */
package com.zenlaro.client.android.ui.textitem;

import android.net.Uri;

public interface SmsCallListener {
    void onSmsSelected(Uri smsUri);
    void onCallSelected(Uri callUri);
}
