package com.zenlaro.client.android.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.ViewStyleFactory;

/**
 * Bound to one screen. It reacts to package added and install broadcasts registered by that
 * screen.
 */
final class MetaioPackageReceiver extends BroadcastReceiver {

    final MetaioScreenView screen;

    MetaioPackageReceiver(MetaioScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // This is a substring test on the data string. For example,
        // "package:com.zenlaro.client.android.app.ar" matches, and so does any longer package
        // name containing it.
        if (intent.getDataString().contains("com.zenlaro.client.android.app.ar")) {
            // the installed package is the AR extension

            // first, we try and start the AR activity
            ClientProxy.getInstance().startArActivity(this.screen, this.screen.metaioObjects, this.screen.screenModel3.getArFlag(), this.screen.screenModel3.isArEnabled(), this.screen.buildFooterData());

            // The flag keeps the run button to one per screen, even when several matching
            // broadcasts arrive. The start attempt above still runs on every match.
            if (!this.screen.extensionInstalled) {
                this.screen.extensionInstalled = true;

                Button downloadButton = ViewStyleFactory.createStandardButton();
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.setMargins(0, this.screen.margin, 0, this.screen.margin);
                downloadButton.setLayoutParams(buttonParams);
                downloadButton.setText("Run Examplesoft Metaio AR extension");
                downloadButton.setOnClickListener(new ApkDownloadClickListener(this));
                this.screen.contentLayout.addView(downloadButton);
            }
        }
    }
}
