package com.zenlaro.client.android.screens;

import android.view.View;

import com.zenlaro.client.android.app.ClientProxy;

/**
 * Click handler for the run button, reaching the screen through its receiver.
 */
final class ApkDownloadClickListener implements View.OnClickListener {

    final MetaioPackageReceiver receiver;

    ApkDownloadClickListener(MetaioPackageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View ignored) {
        // try again to start the AR activity
        ClientProxy proxy = ClientProxy.getInstance();
        // Each failed click calls showDownloadLink again, which appends another explanation view.
        if (!proxy.startArActivity(this.receiver.screen, this.receiver.screen.metaioObjects, this.receiver.screen.screenModel3.getArFlag(), this.receiver.screen.screenModel3.isArEnabled(), this.receiver.screen.buildFooterData())) {
            // insert a TextView onto the contentLayout that explains how to download the MetaioAR extension

            this.receiver.screen.showDownloadLink();
        }
    }
}
