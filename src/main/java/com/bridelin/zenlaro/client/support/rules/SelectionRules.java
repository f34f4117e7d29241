package com.bridelin.zenlaro.client.support.rules;

import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;

/**
 * Selection rules of the answer codes. Code 33 is a group header; 14 and 30 are the checkable
 * answers (box and check) that count when checked, the others count when they carry reply text.
 */
public class SelectionRules {

	public static boolean isGroup(byte code) {
		return code == 33;
	}

	/** An answer that is no header and names a group (slot or bucket other than -1). */
	public static boolean isGroupMember(byte code, byte index) {
		return !isGroup(code) && index != -1;
	}

	/** Headers are never selected. */
	public static boolean isExcluded(byte code) {
		return isGroup(code);
	}

	public static boolean isSelectionAllowed(byte code) {
		return !isExcluded(code);
	}

	public static boolean isCheckable(byte code) {
		return code == 14 || code == 30;
	}

	/**
	 * Selects or deselects an answer: a checkable answer by its checked flag, the others by their
	 * reply text (the "X" marker when selected without text, none when deselected).
	 */
	public static void setSelected(PreparedAnswer answer, boolean selected) {
		answer.selected = selected;
		answer.checked = selected;
		if (!selected) {
			answer.setReplyMarker(false);
		} else if (!answer.hasReplyText()) {
			answer.setReplyMarker(true);
		}
	}

	/**
	 * Prepares a reply with text before it is copied onto its answer: a reply that only carries
	 * the selection marker takes the answer's text, unless the screen is being left.
	 */
	public static void applyReply(PreparedReply reply, String answerText, byte questionType, byte answerCode, boolean leaving) {
		if (!leaving && !isCheckable(answerCode) && "X".equals(reply.replyText) && answerText != null) {
			reply.replyText = answerText;
		}
	}
}
