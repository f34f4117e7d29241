/*
 * Shows a message screen built from the model's records. It adds a title or header bar and the
 * question text, then one view per record in a vertical layout. The constructor builds every
 * record view in index order, so a child's position equals its record index. The selection
 * callbacks then insert, remove or rebind the child at that index, and isValid always returns
 * true.
 */
package com.zenlaro.client.android.screens;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.MessageModel;
import com.bridelin.zenlaro.client.data.binding.PageStore;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.ScrollingScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class MessageScreenView extends ScrollingScreenView implements PageStore {

    private final MessageModel screenModel2;
	private LinearLayout messageLayout;

	public MessageScreenView(View view, ExtendedAnswerGroup info, boolean isLastScreen, ScreenCallbacks callbacks, ControlCallback action, ErrorHandler errorHandler)  {
		super(view, info, isLastScreen, callbacks, action, errorHandler, false);

		screenModel2 = ((MessageModel)info);
		ViewGroup scrollLayout;
		// On the last screen the content goes straight into this view. Otherwise a header bar is
		// added and the content goes into the scroll view's content group.
		if (this.isLastScreen) {
			addTitleBar(screenModel2, this);
			scrollLayout = this;
		} else {
			createHeaderBar(screenModel2);
			View simpleScrollView = ViewStyleFactory.createSimpleScrollView();
			addView(simpleScrollView);
			scrollLayout = (ViewGroup) simpleScrollView.findViewById(R.id.MoveletScreenContent);
		}

		screenModel2.prepare();
		addQuestionText(scrollLayout);

        messageLayout = new LinearLayout(getContext());
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.addView(messageLayout);

        // Ascending indices, each inserted at its own index into an empty layout, leave record i
        // as child i. With zero records the layout stays empty.
        int recordCount = screenModel2.getCount();
        for (int i = 0; i < recordCount; ++i) {
            onSelectionChanged(i, true);
        }

        this.scrollTargetIndex = screenModel2.getScrollIndex();
		setContentDescription("MessageScreenView");
	}

    @Override
    protected final View getAnswerView(int index) {
        return messageLayout.getChildAt(index);
    }

    /**
     * The answer's offset inside its grandparent is the parent's top plus the view's top within
     * the parent, e.g. 40 + 120 = 160 pixels.
     */
    @Override
    protected final int measureAnswerOffset(View answerView) throws Exception {
        View parent = (View)answerView.getParent();
        return parent.getTop() + answerView.getTop();
    }

	@Override
	public Object getEventData() {
		return null;
	}

    @Override
    public final void release()  {
        super.release();
    }
    @Override
    public final void onShow()  {
    }

    @Override
    public final void onDestroy2()  {
    }

    @Override
    public void onHide()  {
    }

    @Override
    public final void onActionButtonClick()  {
    }

    @Override
    public final boolean isValid()  {
        return true;
    }

    @Override
    public final void onSizeChanged(IntPair size)  {
    }

    /**
     * Creates the view for record index and inserts it at that position, shifting later children
     * down. Type 9 records get the binder's image view and every other type gets a plain text
     * view.
     */
    @Override
    public final void onSelectionChanged(int index, boolean fromList) {
        final Context context = this.getContext();

        View view;
        switch (screenModel2.getType(index)) {
            case 9:
                view = ComponentBinder.createImageView(context, screenModel2, index);
                break;
            default:
                view = createSimpleView(context, screenModel2, index);
                break;
        }

        this.messageLayout.addView(view, index);
    }

    /**
     * Removes the child at index. When no child exists there, for example past the end, it returns
     * without a change.
     */
    @Override
    public final void onSelectionSet(int index, boolean fromList) {
        View view = this.messageLayout.getChildAt(index);
        if (view == null) {
            return;
        }

        this.messageLayout.removeViewAt(index);
    }

    /**
     * Rebinds the existing child at index to the current record data instead of rebuilding it. The
     * cast follows getType(index), so the child's kind must still match that type.
     */
    @Override
    public final void onSelectionRemoved(int index) {
        final View child = this.messageLayout.getChildAt(index);
        switch (screenModel2.getType(index)) {
            case 9:
                SpacerView spacerView = (SpacerView)child;
                spacerView.bind(screenModel2, index);
                break;
            default:
                TextView textView = (TextView)child;
                ComponentBinder.bindTextView(textView, screenModel2, index);
                break;
        }
    }

    @Override
    public final void onSelectionCleared()  {
    }

    /**
     * Builds a full-width, wrap-height text view whose id is the record index, with margins
     * applied as padding before the text is bound.
     */
    private static TextView createSimpleView(Context context, MessageModel screenModel2, int index) {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setId(index);

        ViewStyler.applyMarginsAsPadding(view);

        ComponentBinder.bindTextView(view, screenModel2, index);

        return view;
    }
}
