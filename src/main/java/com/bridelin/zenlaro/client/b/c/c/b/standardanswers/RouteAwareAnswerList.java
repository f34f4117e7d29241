/*
 * Answer list screen whose behaviour is fixed in initialize: question type 13 gives multiple
 * selection, and any other type gives single selection. Most overrides branch on that flag.
 * Replies go through applyAnswer or setAnswer, removal and leaving edit mode reselect via
 * selectFirstAvailable in single mode, and grouping adds filter 72 in multi mode. The remaining
 * getters feed the BoolReader and ImageModel views from answer values, config and customization
 * settings, the question's image and per-answer layout, alignment and flags.
 */
package com.bridelin.zenlaro.client.b.c.c.b.standardanswers;

import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.data.view.BoolReader;
import com.bridelin.zenlaro.client.movelet.form.data.ImageModel;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.validation.ConstraintValidator;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;

import java.util.Enumeration;

/**
 * displays answers in a list
 */
public final class RouteAwareAnswerList extends AnswerSelection implements BoolReader, ImageModel {

    // true for question type 13
    private boolean multiSelection;

    public RouteAwareAnswerList(int rsidx, boolean cyclic, ManagerFactory f, Clock clock, CycleState cycleState,
            Question q, DataaccessManager dataAccess, Listener errorHandler) {
        super(rsidx, cyclic, f, clock, cycleState, q, dataAccess, errorHandler);
    }
    
    @Override
	protected final void applyAnswers(Answer[] arr) {

        addAnswers(arr);

    }
	
	@Override
	public final boolean setAnswerFlag(short answerId2, String clientKey, boolean _selected) {

	    // Returns false without changing anything when no answer matches. Otherwise the flag goes
	    // into multiValued, and the answer is applied and then updated, in that order.
	    PreparedAnswer answer2d = answers.findByIdAndText(answerId2, clientKey);
	    if (answer2d == null) {
	         return false;
	    }
	    answer2d.multiValued = _selected;
	
	    applyReplyDefinition(answer2d);
	    updateAnswer(answer2d);
	
	    return true;
	}

    @Override
    public final void applyReplyDefinition(PreparedReply replyDef) {
        // multiSelection is set only in initialize, so any call before it sees false and takes the
        // single-select path.
        if (multiSelection) {
            applyAnswer(replyDef);
        } else {
            setAnswer(replyDef);
        }
    }

	@Override
	public final void removeAnswer(short answerId2, String answerCode2) throws Exception {

        removeAnswer2(answerId2, answerCode2);
        // In single mode, a removal is followed at once by selectFirstAvailable.
        if (!multiSelection) {
            selectFirstAvailable();
        }
	}

	@Override
	public final void refreshScreen() {

	    if (!multiSelection) {
	        initAnswers();
        }
	}

	@Override
	public final void prepareScreen() {

        if (multiSelection) {
            refreshSelection();
        }
	}

	@Override
	public final boolean isMultiple() {

        return true;
	}
	
	@Override
	protected final void initialize() {

	    // Evaluated once, so a later change to questionType does not switch the mode.
	    multiSelection = questionType == 13;
	}

	@Override
	protected final PreparedReply createAnswer(Answer answer2) {

	    return wrapAnswer(answer2);
	}
    
    @Override
    public final void applyAnswer(PreparedAnswer answer2, PreparedReply replyDef) {

        if (multiSelection) {
            refreshAnswer(answer2);
        } else {
            applyAnswerData(answer2, replyDef);
        }
    }

    /**
     * returns all answers of interest
     */
    @Override
    public final PreparedAnswer[][] groupAnswersByType(Enumeration answerIds) {

    	short[] answerFilter;
    	// Multi mode adds 72 to the filter, while single mode uses only 68.
    	if (multiSelection) {
    		answerFilter = new short[] {
    				68,
    				72,
    		};
    	} else {
    		answerFilter = new short[] {
    				68,
    		};
    	}
    	
    	return groupAnswersByType(answerIds, answerFilter);
    }
	
	@Override
	public final int getFirstValue(int group) {

	    // Both value getters read the same group with 9999 as the third argument. They differ only
	    // in the first index, 0 or 1.
	    return answers.getIntValue(0, group, 9999);

	}
	
	@Override
	public final int getSecondValue(int group) {

		return answers.getIntValue(1, group, 9999);

	}
	
	@Override
	public final void setAnswersEditable(boolean editable) {

        // Leaving edit mode in multi mode wraps the selection's answer in a new NavigationAnswer
        // as pendingSelection, or clears it when nothing is selected.
        if (multiSelection && !editable) {
            if (selection == null) {
                pendingSelection = null;
            } else {
                pendingSelection = new NavigationAnswer(selection.answer, false);
            }
        }

        if (!multiSelection) {
            selectFirstAvailable();
        }
	}

	@Override
	public final boolean hasPendingSelection() {

		return false;
	}
	
	@Override
	public final boolean isNavigable() {

		return hasSelectedAnswer();
	}
	
	@Override
	public final PreparedAnswer getCurrentSelection() {

		return getSelectedAnswer();
	}
	
	@Override
	public final PreparedReply[] getAnswerArray() {

		return getSelectedAnswers();
	}
	
	@Override
	public final boolean hasAnswers() {

		if (multiSelection) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final boolean isSingleAnswer() {

		return true;
	}
	
	@Override
	public final boolean hasDefaultAnswer() {

		return false;
	}
	
	@Override
	public final boolean isOptionEnabled() {

        // Only question type 7 can enable the option, and then only when imageSelectSelectionInfo
        // is set.
        return questionType == 7 ? clientContext.config.imageSelectSelectionInfo : false;
    }

	@Override
	public final byte getOptionStyle() {

        return clientContext.config.imageSelectIndicatorStyle;
    }

	@Override
	public final byte getOptionAlignment() {

        return clientContext.config.imageSelectIndicatorLineweight;
    }

	@Override
	public final int getConfiguredValue() {

        return clientContext.customization.options.getInt(26);
    }

    /** An option whose text is an enabled item can be chosen. */
    @Override
    public final boolean isEnabled(int i) {

        return ConstraintValidator.isEnabledItem(StringUtils2.applyReplacements(textsByKey, getAnswerText(i)));
    }

    /** The question type: type 7 (relational) selects the tapped option, type 13 moves on. */
    @Override
    public final byte getSelectionType() {

        return questionType;
    }

    /** The menu's picture, the question's image: a bitmap of its own, as the menu view recycles it (not the shared icon). */
    @Override
    public final Object getImage() {
        try {
            // Any exception while fetching or decoding the icon yields null instead of
            // propagating.
            return clientContext.customization.decodeImage(clientContext.customization.getCustomIconData((short) question.getImageId()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final Color2 getAnswerTextStyle(int i) {

        return getAnswerLayout(i);
    }

    /** The alignment of the option's caption (its label alignment). */
    @Override
    public final byte getAnswerTextColor(int i) {

        Answer answer = question.findAnswerByNumber(getAnswerId(i));
        // Gives 0 when the question has no answer with this number.
        return answer != null ? answer.getLabelAlignment() : 0;
    }

    /** The kind of event a tap on the option sends (the answer's flags). */
    @Override
    public final byte getAnswerType(int i) {

        PreparedAnswer answer = answers.getAnswerAt(i);
        // Gives 0 when no answer is at index i.
        return answer != null ? answer.flags : 0;
    }
}
