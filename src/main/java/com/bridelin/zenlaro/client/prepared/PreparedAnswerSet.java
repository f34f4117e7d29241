/*
 * Holds a group of PreparedAnswer entries keyed by their getKey value (id plus client key), plus
 * arrays of LabelItem sub-items stored under the same keys. partitionAnswers gives all stored
 * answers to ScreenData, which splits them into three arrays. It must run before getAnswerAt and
 * the index-based getters, which read multiAnswers. Text getters run an answer's text through the
 * replacement table, skip a number of delimited fields, and cut at the separator character.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PreparedAnswerSet {
    public final Hashtable answersByKey = new Hashtable();
    public final Hashtable subItemsByKey = new Hashtable();

    private final Hashtable textTable;

    private final ScreenData converter;

    public PreparedAnswer[] singleAnswers;
    public PreparedAnswer[] multiAnswers;
    public PreparedAnswer[] freeAnswers;

    public PreparedAnswerSet(ScreenData converter, Hashtable textTable) {
        this.converter = converter;
        this.textTable = textTable;
    }

    public final void partitionAnswers() {
    	// The three arrays are rebuilt from the table at the moment of the call. Later putAnswer
    	// or removeAnswer calls do not show up in them until this runs again.
    	Enumeration answers = answersByKey.elements();
        PreparedAnswer[][] result = converter.groupAnswersByType(answers);

        singleAnswers = result[0];
        multiAnswers = result[1];
        freeAnswers = result[2];
    }

    public final void putAnswer(PreparedAnswer answer) {
        // A second answer with the same id and client key replaces the first one.
        answersByKey.put(answer.getKey(), answer);
    }

    public final void removeAnswer(String key) {
        answersByKey.remove(key);
    }

    /**
     * Scans answers in compareTo2 order, so when several entries share an id with different client
     * keys, the one that sorts first is returned. Each call sorts the whole set again.
     */
    public final PreparedAnswer findById(short answerId) {
        PreparedAnswer res = null;
        PreparedAnswer[] answers = getSorted();
        for (int i = 0, len = answers.length; i < len; i++) {
            final PreparedAnswer answer = answers[i];
            if (answer.answerId == answerId) {
                res = answer;
                break;
            }
        }
        return res;
    }

    public final PreparedAnswer findByIdAndText(short id, String clientKey) {
        String key = PreparedAnswer.buildKey(id, clientKey);
        return answersByKey.containsKey(key) ? (PreparedAnswer) answersByKey.get(key) : null;
    }

    public final PreparedAnswer findByKey(String key) {
        // The null check matters because Hashtable.containsKey throws NullPointerException on a
        // null key.
        return key != null ? answersByKey.containsKey(key) ? (PreparedAnswer) answersByKey.get(key)
                : null
                        : null;
    }

    public final PreparedAnswer findByCode(byte answerCode) {
        // Hashtable enumeration order is unspecified. If several answers share a code, which one
        // comes back is not fixed.
        Enumeration i = answersByKey.elements();
        while (i.hasMoreElements()) {
            PreparedAnswer answer = (PreparedAnswer) i.nextElement();
            if (answer.answerCode == answerCode) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Returns an empty array when nothing matches. The order follows Hashtable enumeration, not
     * compareTo2.
     */
    public final PreparedAnswer[] findByClientKey(String key) {
        Vector answers = new Vector();
        Enumeration v = answersByKey.elements();
        
        while (v.hasMoreElements()) {
            PreparedAnswer answer = (PreparedAnswer) v.nextElement();
            if (StringUtils2.equalsNullSafe(key, answer.clientKey)) {
                answers.add(answer);
            }
        }
        PreparedAnswer[] result1 = new PreparedAnswer[answers.size()];
        for (int i = 0; i < result1.length; i++) {
            result1[i] = (PreparedAnswer) answers.elementAt(i);
        }

        return result1;
    }

    public final PreparedAnswer[] getAll() {
        Vector v = new Vector();
        Enumeration i = answersByKey.elements();

        while (i.hasMoreElements()) {
            v.addElement((PreparedAnswer) i.nextElement());
        }

        return PreparedAnswer.fromVector(v);
    }

    public final PreparedAnswer[] getSorted() {
        PreparedAnswer[] result = getAll();
        QuickSorter.sort(result);
        return result;
    }

    /**
     * Any parse failure, a missing answer or an empty field gives defaultValue. A field "12"
     * before the separator gives 12; "abc" gives the default.
     */
    private int readIntOrDefault(int index,PreparedAnswer answer, int defaultValue) {
        try {
            String integerString = getTextBeforeSeparator(index,answer);
            if (!StringUtils2.isEmpty(integerString))
                return Integer.parseInt(integerString);
        } catch (Exception ex) {
            ;
        }

        return defaultValue;
    }

    /**
     * The field is cut at the first separator. Text with no separator is returned whole, and a
     * missing answer or field gives null.
     */
    public final String getTextBeforeSeparator(int index,PreparedAnswer answer) {
        String untiTSeparatorString = null;
        String raw= getRawText(index,answer);

        if (raw != null) {
            // 164 is the currency sign (U+00A4), used as separator
            int i = raw.indexOf(164);
            if (i >= 0) {
            	untiTSeparatorString = raw.substring(0, i);
            }
            else{
            	
            	untiTSeparatorString = raw;
            }
            
        }
        return untiTSeparatorString;
    }

    public final String getRawText(int index, PreparedAnswer answer) {
        String fullString = null;

        // Replacements are applied before fields are skipped. A replacement value that contains
        // delimiters therefore shifts the field positions that index refers to.
        fullString = answer!=null ? StringUtils2.skipDelimitedFields(StringUtils2.applyReplacements(textTable, answer.answerText), index) : null;

        return fullString;
    }


    /**
     * answerIndex picks an entry from multiAnswers, and index picks a field within that entry's
     * text.
     */
    public final int getIntValue(int index, int answerIndex, int defaultValue) {
    	PreparedAnswer answer = getAnswerAt(answerIndex);
        return readIntOrDefault(index,answer, defaultValue);
    }

    public final String getTextValue(int index, int answerIndex) {
    	PreparedAnswer answer = getAnswerAt(answerIndex);
        return getTextBeforeSeparator(index,answer);
    }

    public final String getFirstSegment(int index,PreparedAnswer answer) {
        String result = null;

        // Works like getTextBeforeSeparator but reads getDisplayText, so a non-empty reply text is
        // split instead of the answer text.
        String raw = answer==null? null: StringUtils2.skipDelimitedFields(StringUtils2.applyReplacements(textTable, answer.getDisplayText()),index);

        if (raw != null) {
            int i = raw.indexOf(164);
            if (i >= 0) {
                result = raw.substring(0, i);
            } else {
                result = raw;
            }
        }

        return result;
    }

    public final PreparedAnswer getAnswerAt(int lineNo) {
        // An index past the end gives null. A negative index throws, and multiAnswers must already
        // be set by partitionAnswers.
        return lineNo >= multiAnswers.length ? null : multiAnswers[lineNo];
    }


    public final LabelItem[] getAnswerSubitems(int lineNo) {

    	// lineNo must fall within multiAnswers, because the answer's key is read without a null
    	// check. Missing sub-items come back as an empty array, never null.
    	PreparedAnswer answer = getAnswerAt(lineNo);
		LabelItem[] s_item = (LabelItem[]) subItemsByKey.get(answer.getKey());

        LabelItem[] subItems	=	s_item==null?new LabelItem[0]:s_item;
    	return subItems;
	}

    @Override
	public final String toString() {
        return answersByKey.toString();
    }

}
