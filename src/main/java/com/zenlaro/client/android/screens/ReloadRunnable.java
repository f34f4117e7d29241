package com.zenlaro.client.android.screens;

final class ReloadRunnable implements Runnable {
    final TableScreenView owner;

    ReloadRunnable(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Looks up the anchor row by anchorRowIdx in the table model before calling the owner
        // hook.
        this.owner.table.setAnchorRow(this.owner.screenData.getTableModel().getRow(this.owner.anchorRowIdx));
        TableScreenView.access$3000(this.owner);
    }
}
