package com.bridelin.zenlaro.client.search2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class IndexedValueSortTest {

    private static int[] sort(String[] values, boolean ascending, int type) {
        IndexedValue[] rows = new IndexedValue[values.length];
        for (int i = 0; i < values.length; i++) {
            rows[i] = new IndexedValue(i, values[i], ascending, (byte) type, false, null, false);
        }
        QuickSorter.sort(rows);
        int[] order = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            order[i] = rows[i].index;
        }
        return order;
    }

    /** Date columns sort by date in either direction; text that is no date stays last. */
    @Test
    public void datesSortByDateWithTextLast() {
        String[] dates = {"2024-03-01", "soon", "2023-12-31", "2024-01-15"};
        assertArrayEquals(new int[] {2, 3, 0, 1}, sort(dates, true, 25));
        assertArrayEquals(new int[] {0, 3, 2, 1}, sort(dates, false, 25));
    }

    /** Number columns read a comma as the decimal point; time and duration columns sort by length. */
    @Test
    public void numbersTimesAndDurationsSortByValue() {
        assertArrayEquals(new int[] {1, 2, 0}, sort(new String[] {"10", "1,5", "2.25"}, true, 5));
        assertArrayEquals(new int[] {1, 0}, sort(new String[] {"14:30", "09:05"}, true, 26));
        assertArrayEquals(new int[] {1, 0}, sort(new String[] {"PT2H", "PT30M"}, true, 27));
    }
}
