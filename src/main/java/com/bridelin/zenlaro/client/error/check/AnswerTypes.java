package com.bridelin.zenlaro.client.error.check;

import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.support.rules.SelectionRules;

import java.util.Hashtable;

/**
 * The answer code rules of the list, table and map screens; the selection rules stand in
 * SelectionRules. Code 34 is the map's draggable pin.
 */
public final class AnswerTypes extends SelectionRules {

	public static boolean isPinType(byte code) {
		return code == 34;
	}

	public static boolean isMultiSelectType(byte code) {
		return isCheckable(code);
	}

	public static boolean isSelectable(byte code) {
		return !isGroup(code);
	}

	public static void markAnswer(PreparedAnswer answer, boolean selected) {
		setSelected(answer, selected);
	}

	public static void prepareReply(PreparedReply reply, String answerText, byte questionType, byte answerCode, boolean leaving) {
		applyReply(reply, answerText, questionType, answerCode, leaving);
	}

	public static void recordAnswer(PreparedReply reply, String answerText, byte questionType, byte answerCode, boolean leaving) {
		applyReply(reply, answerText, questionType, answerCode, leaving);
	}

	/** The error of an answer that can't be listed, null when it is valid: a header must name its group. */
	public static String validateItem(byte questionType, PreparedAnswer answer, Hashtable textsByKey) {
		if (isGroup(answer.answerCode) && answer.slot == -1 && answer.bucket == -1) {
			return "A group header needs a group.";
		}
		return null;
	}
}
