package com.zenlaro.client.android.screens;

import android.view.View;

import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.table.TableOptionsDialog;
import com.zenlaro.client.android.ui.util.IntPair;

/**
 * The paged table/document screen (answer-group types 36 and 37): the table screen, run with its
 * own helper tasks.
 */
public final class DocumentPageController extends TableScreenView {

    /** The table data of this screen */
    final DataReader screen;

    /** The table options dialog, once opened */
    TableOptionsDialog dialog;

    /** Row to scroll to, set by setFlag; -1 for none */
    int pendingRow = -1;

    public DocumentPageController(View parent, ExtendedAnswerGroup answerGroup, boolean isLastPage,
            ScreenCallbacks callbacks, ControlCallback listener, ErrorHandler eventListener,
            IntPair retainedDisplayState) {
        super(parent, answerGroup, isLastPage, callbacks, listener, eventListener, retainedDisplayState);
        this.screen = screenData;
    }

    /**
     * The table screen's posted tasks run as this screen's helpers.
     */
    @Override
    public boolean post(Runnable task) {
        if (task instanceof LinesRunnable) {
            task = new ShowStringsRunnable(this, ((LinesRunnable) task).lines);
        } else if (task instanceof DismissRunnable) {
            task = new DismissDialogRunnable(this);
        } else if (task instanceof OpenRequestRunnable) {
            task = new PostScreenEventRunnable(this);
        } else if (task instanceof ResetRunnable || task instanceof RelayoutRunnable) {
            task = new PageRefreshRunnable(this);
        }
        return super.post(task);
    }

    /**
     * The focused cell's value is committed before the filter event goes out.
     */
    static void access$2400(DocumentPageController owner) {
        if (owner.table != null) {
            owner.table.commitFocusedValue();
        }
    }

    @Override
    public void onSearch(String[] items) {
        StringChoices choices = new StringChoices(screen.getScreenId(), items);
        if (asyncDepth == 0) {
            screenContext.showList(choices);
        } else {
            new PageWaitThread(this, choices).start();
        }
    }

    @Override
    public void onActionButtonClick() {
        super.onActionButtonClick();
        dialog = tableDialog;
    }

    @Override
    public void setFlag(int rowIdx) {
        pendingRow = rowIdx;
        post(new RefreshTableRunnable(this));
    }

    /** Scrolls the table to the data row. */
    void refreshTable(int rowIdx) {
        table.scrollToListPosition(screen.getNavigator().indexOf(rowIdx));
    }

    /** The pending row is used once. */
    void reloadItems() {
        pendingRow = -1;
    }

    void scrollToRow(int rowIdx) {
        selectRow(rowIdx);
    }

    void updateLayout() {
        reloadRows();
    }

    void showStrings(String[] items) {
        setItems(items);
    }

    /** Rebuilds the table's columns and rows. */
    void updateGridView() {
        close();
    }

    /** Binds the column headers, or the open row's cells, to the table data again. */
    void refreshModel() {
        reload();
    }

    /** Hides the table and releases its rows. */
    void resetActiveView() {
        if (table != null) {
            table.setVisibility(View.GONE);
            table.clearAdapter();
        }
    }
}
