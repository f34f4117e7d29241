/*
 * Click listener that opens the text of a given TextView as a URL, using an
 * android.intent.action.VIEW intent started from the client's host activity. InfoScreen hands it
 * the item text view, so a label click opens the item text.
 */
package com.zenlaro.client.android.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zenlaro.client.android.app.ClientProxy;

final class LinkLabelClickListener implements View.OnClickListener {
    final InfoScreen owner;
    final TextView label;

    LinkLabelClickListener(InfoScreen screen, TextView label) {
        this.owner = screen;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        String url = this.label.getText().toString();
        Activity activity = ClientProxy.getInstance().host;
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        browserIntent.setData(Uri.parse(url));
        activity.startActivity(browserIntent);
    }
}
