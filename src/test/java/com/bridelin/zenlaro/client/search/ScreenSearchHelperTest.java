package com.bridelin.zenlaro.client.search;

import static org.junit.Assert.assertArrayEquals;

import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;

import java.util.Hashtable;

import org.junit.Test;

public class ScreenSearchHelperTest {

    private static PreparedAnswer answer(int id, String text, int code) {
        Answer a = new Answer((short) id, null, false, (short) id, null, (short) 0, (byte) 0, 0, 0, text,
                (byte) code, null, null, (byte) 0, false, (byte) 0, (byte) 127, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, false, (byte) 0, false, (byte) 0, false);
        return new PreparedAnswer((byte) 2, a, false);
    }

    private static final PreparedAnswer[] LIST = {
            answer(1, "Fruit", 9), answer(2, "Apple", 0), answer(3, "Pear", 0), answer(4, "Grape", 0),
            answer(5, "Tools", 9), answer(6, "Hammer", 0)};

    private static Integer[] search(String text, byte comparison, byte spacerMode) {
        return ScreenSearchHelper.searchAnswers(LIST, new Hashtable(), text, false, comparison, spacerMode, (byte) 2);
    }

    /** Typing into an answer list keeps the answers whose text matches, ignoring case. */
    @Test
    public void searchKeepsMatchingAnswers() {
        assertArrayEquals(new Integer[] {1, 3}, search("AP", (byte) 0, (byte) 0));
        assertArrayEquals(new Integer[] {1}, search("ap", (byte) 1, (byte) 0));
        assertArrayEquals(new Integer[] {0, 1, 2, 3, 4, 5}, search("  ", (byte) 0, (byte) 0));
    }

    /** Spacer modes: always shown (1), shown once above the first match below it (2), or as a group (3). */
    @Test
    public void spacersFollowTheSpacerMode() {
        assertArrayEquals(new Integer[] {0, 1, 3, 4}, search("ap", (byte) 0, (byte) 1));
        assertArrayEquals(new Integer[] {0, 1, 3}, search("ap", (byte) 0, (byte) 2));
        assertArrayEquals(new Integer[] {4, 5}, search("tool", (byte) 0, (byte) 3));
    }
}
