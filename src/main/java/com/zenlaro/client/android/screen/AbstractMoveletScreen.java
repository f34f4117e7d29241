/*
 * Base for movelet screens that turns screen callbacks into events posted with postEvent.
 * Value-change, focus-change, string-choice and int-pair requests pass through a FIFO queue so
 * only one is dispatched at a time, and dequeue drops the finished head and dispatches the next.
 * sendAction sets busy, after which new requests are discarded, while sendSubmit and sendCancel
 * post the same codes 240 and 241 directly.
 */
package com.zenlaro.client.android.screen;

import android.view.KeyEvent;
import android.view.View;

import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.form.events.IntPair;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.d.phrase.Paragraph;
import com.bridelin.query.token.OperatorTokens;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.media.ScreenFactory;
import com.zenlaro.client.android.media.UnsupportedScreenView;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterView;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBarActions;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import java.util.LinkedList;

public abstract class AbstractMoveletScreen extends BaseScreen implements ScreenCallbacks, ActionButtonListener, NavigationListener {

    protected HeaderBarActions header;
    protected FooterView footer;
    /**
     * When false, the back key is still consumed but does nothing.
     */
    protected boolean backEnabled = false;

    /**
     * The head is the item already dispatched; the rest wait for dequeue. Only the four accepted
     * request types ever enter.
     */
    protected LinkedList<Object> queue = new LinkedList<>();
    /**
     * Set by sendAction; while true, enqueue discards every item.
     */
    protected boolean busy = false;

    protected final ScreenFactory presenter;

    public AbstractMoveletScreen(Clock clock, ErrorHandler errorHandler, ScreenFactory screenFactory, SideBarListener sideBarListener) {
        super(R.layout.movelet_screen, clock, errorHandler, sideBarListener);
        presenter = screenFactory;
    }

    @Override
    public void onReady() {
    }

    /**
     * Does nothing for null or other element types. An open paragraph navigates back at its first
     * item whose weight is a like operator but not a word operator. A closed one navigates back
     * when property 6 is false, so that property must be a non-null Boolean or the cast or
     * unboxing throws.
     */
    protected static void accept(Element element) {
        if (element == null) {
            return;
        }
        if (element instanceof Paragraph) {
            Paragraph paragraph = (Paragraph) element;
            if (paragraph.isOpen()) {
                ExtendedAnswerGroup[] items = paragraph.getItems();
                for (ExtendedAnswerGroup item : items) {
                    byte weight = item.getWeight();
                    if (OperatorTokens.isLikeOperator(weight) && !OperatorTokens.isWordOperator(weight)) {
                        navigateBack();
                        return;
                    }
                }
            } else if (!((Boolean) element.getProperty(6)).booleanValue()) {
                navigateBack();
                return;
            }
        } else if (element instanceof ExtendedAnswerGroup) {
            // A lone answer group gets the same weight test as items of an open paragraph.
            byte weight = (((ExtendedAnswerGroup) element).getWeight());
            if (OperatorTokens.isLikeOperator(weight) && !OperatorTokens.isWordOperator(weight)) {
                navigateBack();
                return;
            }
        }
    }

    /**
     * Posts 243 with the hotkey wrapped in a Value, bypassing the queue.
     */
    protected final void showMessage(final HotkeyEventData hotKey) {
        postEvent(243, new Value(hotKey));
    }

    /**
     * Hides the keyboard, then posts 240 when sendAll is true and 241 otherwise. busy is set
     * before posting and stays set if postEvent throws; the exception goes to reportError instead
     * of the caller.
     */
    protected final void sendAction(Data data, boolean sendAll) {
        KeyboardUtils.hideKeyboard();
        try {
            busy = true;
            if (sendAll) {
                postEvent(240, data);
            } else {
                postEvent(241, data);
            }
        } catch (final Exception e) {
            reportError(e);
        }
    }

    @Override
    public void onActionButtonClick() {
    }

    /**
     * The back key is always consumed, and onBackButtonClick runs only when backEnabled is true;
     * every other key returns false.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backEnabled) {
                    onBackButtonClick();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A null view counts as supported, so only an UnsupportedScreenView triggers the report, which
     * carries the answer's weight and id.
     */
    protected final void warnUnsupportedQuestion(final View view, final ExtendedAnswerGroup answer) {
        // report questions whose type this client does not support
        final boolean supported = view == null || !(view instanceof UnsupportedScreenView);
        if (!supported) {
            reportError(new ZenlaroException((short) 293, "Encountered question type: " + (int) answer.getWeight() + " in MoveletID: " + answer.getAnswerId() + ", which is not supported by this client", (byte) 3));
        }
    }

    /**
     * Value changes and focus changes both map to 244, string choices to 235 and int pairs to 236;
     * null or any other type posts nothing.
     */
    private void dispatchQueued(Object nextItem) {
        Integer eventCode = null;
        if (nextItem != null) {
            if (nextItem instanceof ScreenValueChangeData) {
                eventCode = 244;
            } else if (nextItem instanceof FocusChangeData) {
                eventCode = 244;
            } else if (nextItem instanceof StringChoices) {
                eventCode = 235;
            } else if (nextItem instanceof IntPair) {
                eventCode = 236;
            }
        }
        if (eventCode != null) {
            postEvent(eventCode, new Value(nextItem));
        }
    }

    /**
     * Null items, other types and every item while busy are discarded. Example: with an empty
     * queue and an idle controller, a value change is added and posted at once as 244; a string
     * choice arriving before dequeue is only appended.
     */
    private void enqueue(Object itemToEnqueue) {
        if (!busy) {
            boolean enqueue = itemToEnqueue != null;
            if (enqueue) {
                if (itemToEnqueue instanceof ScreenValueChangeData) {
                } else if (itemToEnqueue instanceof StringChoices) {
                } else if (itemToEnqueue instanceof IntPair) {
                } else if (itemToEnqueue instanceof FocusChangeData) {
                } else {
                    enqueue = false;
                }
            }

            if (enqueue) {
                queue.addLast(itemToEnqueue);
                // dispatch immediately if it is the only queued item
                boolean showing = queue.size() == 1 && !controller.isPerforming();
                // If the controller is performing, the item stays at the head without being
                // posted.
                if (showing) {
                    dispatchQueued(itemToEnqueue);
                }
            }
        }
    }

    /**
     * Called once the head's work is done: [A, B, C] becomes [B, C] with B dispatched; an empty
     * queue is left alone.
     */
    protected final void dequeue() {
        if (queue.size() > 0) {
            // remove completed item
            queue.remove(0);
            // if there's a pending one, dispatch it
            if (queue.size() > 0) {
                Object nextItem = queue.get(0);
                dispatchQueued(nextItem);
            }
        }
    }

    @Override
    protected abstract Data getOptions();

    /**
     * Unlike sendAction, it neither hides the keyboard, sets busy nor catches exceptions.
     */
    public final void sendSubmit() {
        final Data options = getOptions();
        postEvent(240, options);
    }

    /**
     * The cast picks the Data overload of postEvent for a null payload.
     */
    public final void sendCancel() {
        postEvent(241, (Data) null);
    }

    /**
     * Goes through sendAction, so it posts 241 with a Value holding null and sets busy.
     */
    @Override
    public final void finishScreen() {
        sendAction(new Value(null), false);
    }

    /**
     * requestCode is not used here; the result is wrapped in a Value and posted as 240 through
     * sendAction.
     */
    @Override
    public void notifyResult(Object result, int requestCode) {
        sendAction(new Value(result), true);
    }

    @Override
    public final void showDialog(ScreenValueChangeData dialogData) {
        enqueue(dialogData);
    }

    @Override
    public final void showMessage(FocusChangeData focusedEntry) {
        enqueue(focusedEntry);
    }

    @Override
    public final void showList(StringChoices ttl) {
        enqueue(ttl);
    }

    @Override
    public final void accept(IntPair params) {
        enqueue(params);
    }

    /**
     * Unlike the queued show calls, this posts 244 at once, skipping the queue and the busy check.
     */
    @Override
    public final void showChoice(IndexFlag item) {
        postEvent(244, new Value(item));
    }

    /**
     * Priority 240 reports an AnswerResult built from the item, with itemId as request code; 244
     * queues it as a value change carrying itemId and flags; any other priority is ignored.
     */
    public final void accept(AnswerItem item) {
        switch (item.priority) {
            case 240:
                notifyResult(new AnswerResult(item.weight, item.clientKey, item.answerText), item.itemId);
                break;
            case 244:
                enqueue(new ScreenValueChangeData(item.itemId, item.flags, new AnswerResult(item.weight, item.clientKey, item.answerText)));
                break;
        }
    }

    @Override
    protected void onStop() {
        if (header != null) {
            header.dismissThreeDotMenu();
        }
        if (footer != null) {
            footer.dismissMenuDialog();
        }
    }

    @Override
    public final void triggerOk() {
        sendSubmit();
    }

    @Override
    public final void triggerCancel() {
        sendCancel();
    }

}
