/*
 * Arranges a set of ScreenData cells into a grid and presents them as one Paragraph, answering
 * most style and text queries from the first or last cell or from the engine configuration. The
 * constructor runs its steps in a fixed order. It registers itself on each cell and aggregates
 * their flags. buildRows then groups cells into ordered rows and gives each cell a ComplexInfo,
 * linkRows keeps one selection or focus across the grid, and buildSections splits rows into
 * phrases, which linkPhrases numbers by kind through the shared idByValue table. The setters later
 * push footer, navigation and button-text changes back onto the cells.
 */
package com.bridelin.zenlaro.client.layout.grid;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMenuHierarchy;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.g.d.phrase.Paragraph;
import com.bridelin.zenlaro.client.g.d.phrase.Phrase;
import com.bridelin.zenlaro.client.g.form.AnswerItem;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.ItemPartition;
import com.bridelin.zenlaro.client.h.factory.RouteFactory;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.view.Paint2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CellGrid implements QuestionChangeListener, Paragraph {

    /**
     * Sorted rows; each inner array holds one CellGroup's cells ordered by their secondary index,
     * so in a vertical grid a row holds one column's cells.
     */
    private ExtendedAnswerGroup[][] rows;
    /**
     * One phrase array per section: a single section in mode 1, one per row in mode 2, otherwise
     * left null.
     */
    private Phrase[][] sections;
    /**
     * Maps each phrase kind (Integer) to the Byte id assigned in linkPhrases; it lives across all
     * sections, so equal kinds share one id.
     */
    private final Hashtable idByValue;
    private final ManagerFactory context;
    private final EngineConfig settings;
    /**
     * Cells in caller order; the first answers back-side queries and the last answers OK-side
     * queries.
     */
    private final ScreenData[] items;
    /**
     * Title template; when blank, the title is joined from the cell titles instead.
     */
    private final String key;
    /**
     * Mode 1 builds a single section from the first row and forces vertical; mode 2 builds a
     * section per row.
     */
    private final byte mode;
    /**
     * True when requested or when mode is 1; when true, cells are grouped by column instead of by
     * row.
     */
    private final boolean vertical;
    /**
     * Starts as the AND of every cell's isFixedWidth and later changes only through setFlagValue.
     */
    private boolean active;
    /**
     * True when no cell's question is layout-flagged.
     */
    private final boolean singleRow;
    /**
     * True only when every cell's question is flagged, and also true for an empty cell array.
     */
    private final boolean allFlagged;
    /**
     * Screen type icon of the last cell, since the loop overwrites it each time; null when there
     * are no cells.
     */
    private final Object lastValue;

    public CellGrid(ManagerFactory factory, ScreenData[] screenItems, boolean verticalFlag, String keyName, byte modeValue) {
        idByValue = new Hashtable();
        Object value = null;
        boolean anySpace = false;
        boolean allFlag = true;
        context = factory;
        settings = factory.config;
        items = screenItems;
        key = keyName;
        mode = modeValue;
        vertical = verticalFlag || mode == 1;
        active = true;
        int length = items.length;
        for (int i1 = 0; i1 < length; i1++) {
            final ScreenData item = items[i1];
            item.applyValue(this);
            // The non-short-circuit & and | still call every cell's methods on each pass.
            allFlag = allFlag & item.question.isFlagged();
            anySpace |= item.question.isLayoutFlagged();
            value = item.getScreenTypeIcon();
            active = item.isFixedWidth() & active;
        }
        this.singleRow = (anySpace ? false : true);
        this.allFlagged = allFlag;
        this.lastValue = value;
        // Runs after the first loop because each cell needs active as reduced over all cells, not
        // the partial value seen mid-loop.
        for (int i1 = 0; i1 < length; i1++) {
            items[i1].setFooterbarVisible(false, active);
        }
        // Order matters: linkRows reads rows, and buildSections updates the per-cell settings that
        // buildRows assigns.
        buildRows();
        linkRows(rows);
        buildSections();
    }

    private void buildRows() {
        // Groups cells by primary index (column when vertical, else row) into CellGroups; a later
        // cell with the same primary and secondary index replaces the earlier one in the group's
        // table.
        final Hashtable hashtable = new Hashtable();
        int i1 = 0;
        int i6 = items.length;
        while (i1 < i6) {
            final ScreenData item = items[i1];
            int first, second;
            if (vertical) {
                first = item.getColumnIndex();
                second = item.getRowIndex();
            } else {
                first = item.getRowIndex();
                second = item.getColumnIndex();
            }
            CellGroup group = (CellGroup) hashtable.get(new Integer(first));
            if (group == null) {
                group = new CellGroup(new Hashtable(), first);
                hashtable.put(new Integer(first), group);
            }
            group.entries.put(new Integer(second), item);
            i1++;
        }
        final Vector vector = new Vector();
        final Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            vector.add( (CellGroup) enumeration.nextElement());
        }
        // Hashtable enumeration order is arbitrary, so the groups are sorted here; CellGroup
        // orders itself by its primary index through compareTo2.
        QuickSorter.sort(vector);
        int size = vector.size();
        rows = new ExtendedAnswerGroup[size][];
        for (int i11 = 0; i11 < size; i11++) {
            CellGroup group = (CellGroup) vector.get(i11);
            // Sorting by row index when vertical and by column index otherwise means sorting by
            // the same secondary index used as the table key.
            group.sortCells(vertical);
            rows[i11] = group.cells;
            int length = rows[i11].length;
            for (int i2 = 0; i2 < length; i2++) {
                // Positions given to ComplexInfo are dense array indexes, not the original
                // numbers: cells at rows 3 and 7 of one column get 0 and 1; the byte casts wrap
                // above 127.
                byte first, second;
                if (vertical) {
                    first = (byte)i11;
                    second =  (byte)i2;
                } else {
                    first = (byte)i2;
                    second =  (byte)i11;
                }
                ComplexInfo info = new ComplexInfo(singleRow, vertical, first, second);
                ((ScreenData) rows[i11][i2]).setAnswerSettings(info);
            }
        }
    }

    private void buildSections() {
        int i1 = 0;
        // Mode 1 always stores the scale-high value; mode 2 stores it only when vertical, and
        // otherwise stores scale-low.
        switch (mode) {
            case 1: {
                sections = new Phrase[1][];
                sections[0] = buildPhrases(0, rows[0], true);
                break;
            }
            case 2: {
                int length = rows.length;
                sections = new Phrase[length][];
                for (; i1 < length; i1++) {
                    sections[i1] = buildPhrases(i1, rows[i1], vertical);
                }
                break;
            }
        }
    }

    @Override
    public final boolean isSideNavEnabled() {
        return items[0].isSideNavEnabled();
    }

    @Override
    public final boolean isMenuChanged() {
        return items[0].isMenuChanged();
    }

    @Override
    public final PreparedMenuHierarchy getHierarchy() {
        return items[0].getHierarchy();
    }

    @Override
    public final boolean isCompact() {
        return items[0].isCompact();
    }

    @Override
    public final CategoryPath[] getPaths() {
        return items[0].getPaths();
    }

    @Override
    public final int getSize() {
        return items.length;
    }

    @Override
    public final boolean isVibrate() {
        // Vibrates only when the loudest level across the cells, as found by getSoundLevel, is
        // exactly 2.
        Level level = getSoundLevel();
        return level != null && level.level == 2;
    }

    @Override
    public final String getScreenTitle() {
        String s;
        int length = items.length;
        // Blank key: non-blank cell titles are joined in item order, and the separator is added
        // only once the buffer holds text, so a blank first title leaves no leading comma.
        if (StringUtils2.isBlank(key)) {
            StringBuffer buffer = new StringBuffer();
            for (int i1 = 0; i1 < length; i1++) {
                String text = items[i1].getTitle();
                if (!StringUtils2.isBlank(text)) {
                    if (i1 > 0 && !StringUtils2.isBlank(buffer.toString())) {
                        buffer.append(", ");
                    }
                    buffer.append(text);
                }
            }
            s = (settings.screenTitleTextCapitalized ? buffer.toString().toUpperCase() : buffer.toString());
        } else {
            // With a key, the text tables of all cells are merged, with later cells overwriting
            // equal keys, and used as replacements in the key template.
            final Hashtable hashtable = new Hashtable();
            for (int i2 = 0; i2 < length; i2++) {
                Hashtable texts = items[i2].textsByKey;
                if (texts != null && !texts.isEmpty()) {
                    Enumeration enumeration = texts.keys();
                    while (enumeration.hasMoreElements()) {
                        String textKey = (String) enumeration.nextElement();
                        hashtable.put(textKey, (String) texts.get(textKey));
                    }
                }
            }
            s = (settings.screenTitleTextCapitalized ? StringUtils2.applyReplacements(hashtable, key).toUpperCase() : StringUtils2.applyReplacements(hashtable, key));
        }
        return s;
    }

    @Override
    public final byte getTitleAlignment() {
        return items[0].getTitleAlignment();
    }

    @Override
    public final Color2 getTitleStyle() {
        // Overwrites argb on the Color2 returned by the first cell with customization option 2;
        // its other fields come from that cell.
        Color2 color2 = items[0].getTitleStyle();
        color2.argb = context.customization.options.getInt(2);
        return color2;
    }

    @Override
    public final Object getScreenTypeIcon() {
        return lastValue;
    }

    @Override
    public final Object getProperty(int index) {
        return items[0].getProperty(index);
    }

    @Override
    public final Color2 getFooterBackStyle() {
        return items[0].getFooterBackStyle();
    }

    @Override
    public final Color2 getFooterOkStyle() {
        return items[items.length - 1].getFooterOkStyle();
    }

    @Override
    public final ExtendedAnswerGroup[] getItems() {
        // Only the first row; getLines returns all of them.
        return rows[0];
    }

    // Share of each row or column in percent, weighted by its widest cell.
    @Override
    public final int[] getWeights() {
        int index = 0;
        final int length = rows.length;
        final int[] widths = new int[length];
        for (int i2 = 0; i2 < length; i2++) {
            final ExtendedAnswerGroup[] row = rows[i2];
            final int length1 = row.length;
            for (int i3 = 0; i3 < length1; i3++) {
                byte b1;
                if (vertical) b1 = row[i3].getColumnWeight();
                else b1 = row[i3].getRowWeight();
                if (b1 > 0) widths[i2] = Math.max(widths[i2], b1);
            }
        }
        // Rows with no positive weight count as 1. Example: maxima 1, 2 and 0 become 1, 2, 1,
        // total 4, giving 25, 50 and 25; integer division can leave the sum below 100, as 1, 1, 1
        // gives 33 each.
        int total = 0;
        for (int i3 = 0; i3 < length; i3++) {
            if (widths[i3] <= 0)
                widths[i3] = 1;
            total += widths[i3];
        }
        for (; index < length; index++)
            widths[index] = widths[index] * 100 / total;
        return widths;
    }

    // Only the last selected cell keeps its selection; without one, in single-row mode
    // only the last focusable cell keeps its focused answer.
    private void linkRows(ExtendedAnswerGroup[][] groups) {
        final int length = groups.length;
        ExtendedAnswerGroup focusItem = null;
        ExtendedAnswerGroup selectedItem = null;
        // Scanning backwards from the last row's last cell makes the first match found the last
        // one in grid order.
        for (int i3 = length - 1; i3 >= 0; i3--) {
            final ExtendedAnswerGroup[] row = groups[i3];
            int i4 = row.length - 1;
            for (; i4 >= 0; i4--) {
                final ExtendedAnswerGroup i5 = row[i4];
                final ScreenData item = (ScreenData) i5;
                if (selectedItem == null && item.hasSelection())
                    selectedItem = i5;
                if (focusItem == null && item.hasFocus())
                    focusItem = i5;
            }
        }
        if (selectedItem != null) {
            for (int i3 = length - 1; i3 >= 0; i3--) {
                final ExtendedAnswerGroup[] row = groups[i3];
                for (int i4 = row.length - 1; i4 >= 0; i4--) {
                    final ExtendedAnswerGroup i5 = row[i4];
                    if (!i5.equals(selectedItem)) {
                        final ScreenData item = (ScreenData) i5;
                        // Single-row grids reset the other cells, while other grids clear them.
                        if (singleRow)
                            item.resetSelection();
                        else
                            item.clearSelection();
                    }
                }
            }
        } else if (singleRow && focusItem != null) {
            for (int i3 = length - 1; i3 >= 0; i3--) {
                final ExtendedAnswerGroup[] row = groups[i3];
                for (int i4 = row.length - 1; i4 >= 0; i4--) {
                    final ExtendedAnswerGroup i5 = row[i4];
                    if (!i5.equals(focusItem)) {
                        final ScreenData item = (ScreenData) i5;
                        item.focusedAnswer = null;
                    }
                }
            }
        }
    }

    // Numbers the phrases by kind and applies the selection rules within each phrase.
    private void linkPhrases(Phrase[] phrases) {
        for (int length = phrases.length, i1 = 0; i1 < length; i1++) {
            ExtendedAnswerGroup focusItem = null;
            ExtendedAnswerGroup selectedItem = null;
            final Phrase phrase = phrases[i1];
            byte valueId;
            // Ids are handed out in order of first appearance, starting at 1: kinds 2, 4, 2 get
            // ids 1, 2, 1, and numbering continues across sections because the table outlives this
            // call.
            if (idByValue.containsKey(new Integer(phrase.kind))) {
                valueId = ((Byte)idByValue.get(new Integer(phrase.kind))).byteValue();
            } else {
                valueId = (byte) (idByValue.size() + 1);
                idByValue.put(new Integer(phrase.kind), new Byte(valueId));
            }
            final ExtendedAnswerGroup[] is = phrase.toArray();
            final int length1 = is.length;
            for (int i4 = length1 - 1; i4 >= 0; i4--) {
                final ExtendedAnswerGroup i5 = is[i4];
                final ScreenData item = (ScreenData) i5;
                ComplexInfo info = item.getAnswerSettings();
                info.screenDataGroupId = valueId;
                // Marks a phrase that holds exactly one cell.
                info.questionIsolated = (length1 == 1);
                // Single-row grids have already settled selection and focus grid-wide in linkRows,
                // so both stay null here and nothing below changes for them.
                if (!singleRow) {
                    if (selectedItem == null && item.hasSelection())
                        selectedItem = i5;
                    if (focusItem == null && item.hasFocus())
                        focusItem = i5;
                }
            }
            if (selectedItem != null) {
                for (int i5 = length1 - 1; i5 >= 0; i5--) {
                    final ExtendedAnswerGroup i6 = is[i5];
                    if (!i6.equals(selectedItem)) {
                        final ScreenData item = (ScreenData) i6;
                        item.resetSelection();
                    }
                }
            } else if (focusItem != null) {
                for (int i5 = length1 - 1; i5 >= 0; i5--) {
                    final ExtendedAnswerGroup i6 = is[i5];
                    if (!i6.equals(focusItem)) {
                        final ScreenData item = (ScreenData) i6;
                        item.focusedAnswer = null;
                    }
                }
            }
        }
    }

    @Override
    public final ExtendedAnswerGroup[][] getLines() {
        return rows;
    }

    @Override
    public final boolean isHorizontal() {
        // Returns the flag that makes each row hold one column's cells.
        return vertical;
    }

    @Override
    public final boolean isMultiline() {
        return allFlagged;
    }

    @Override
    public final boolean isOpen() {
        // Open means that no cell's question is layout-flagged.
        return singleRow;
    }

    @Override
    public final ColorScheme getColorScheme() {
        return items[0].getColorScheme();
    }

    @Override
    public final ValueProvider getValueProvider() {
        return items[0].getValueProvider();
    }

    @Override
    public final Color2 getShadowColor() {
        return settings.shadowColor;
    }

    @Override
    public final Color2 getBorderColor() {
        return settings.clearColor;
    }

    @Override
    public final Color2 getLineColor() {
        return settings.dialogPopupColor;
    }

    @Override
    public final Paint2 getFillPaint() {
        return settings.borderPaint;
    }

    @Override
    public final Paint2 getStrokePaint() {
        return settings.whitePaint;
    }

    @Override
    public final Phrase[] getPhrases(int position) {
        // In mode 1 only position 0 exists; in mode 2 there is one position per row.
        return sections[position];
    }

    @Override
    public final Phrase[] getPhraseList() {
        return sections[0];
    }

    @Override
    public final int getAnswerId() {
        // Returns -1 for an empty grid.
        return items.length > 0 ? items[0].getAnswerId() : -1;
    }

    @Override
    public final boolean isExpanded() {
        // True only when every cell is expanded, so an empty grid gives true.
        boolean z = false;
        for (int i1 = 0; i1 < items.length; i1++) {
            if (!items[i1].isExpanded()) return z;
        }
        z = true;
        return z;
    }

    @Override
    public final boolean isVertical() {
        // True as soon as any cell is vertical.
        boolean z = false;
        for (int i1 = 0; i1 < items.length; i1++) {
            if (items[i1].isVertical()) {
                z = true;
                break;
            }
        }
        return z;
    }

    @Override
    public final String getBackButtonText() {
        return settings.screenMainButtonsTextCapitalized ? items[0].getBackButtonText().toUpperCase() : items[0].getBackButtonText();
    }

    @Override
    public final String getOkButtonText() {
        return settings.screenMainButtonsTextCapitalized ? items[items.length - 1].getOkButtonText().toUpperCase() : items[items.length - 1].getOkButtonText();
    }

    @Override
    public final boolean isHeaderSeparatorVisible() {
        return context.config.headerSeparatorLineweight != 0;
    }

    @Override
    public final byte getHeaderSeparatorStyle() {
        return context.config.headerSeparatorLinestyle;
    }

    @Override
    public final byte getHeaderSeparatorWeight() {
        return context.config.headerSeparatorLineweight;
    }

    @Override
    public final boolean isFooterSeparatorVisible() {
        return context.config.footerSeparatorLineweight != 0;
    }

    @Override
    public final byte getFooterSeparatorStyle() {
        return context.config.footerSeparatorLinestyle;
    }

    @Override
    public final byte getFooterSeparatorWeight() {
        return context.config.footerSeparatorLineweight;
    }

    @Override
    public final Level getSoundLevel() {
        Level maxLevel = null;
        int length = items.length;
        for (int i1 = 0; i1 < length; i1++) {
            Level level = items[i1].getSoundLevel();
            // The strict comparison keeps the earliest cell among equal levels; the result is null
            // when no cell has a level.
            if (level != null && (maxLevel == null || maxLevel != null && level.level > maxLevel.level))
                maxLevel = level;
        }
        return maxLevel;
    }

    @Override
    public final double getScale() {
        // A multiplier of 125 gives 1.25.
        return context.config.fontSizeMultiplier / 100.0;
    }

    @Override
    public final ItemPartition getLeadingPartition() {
        // Gathers every cell's primary group items, capped by the header button limit; null when
        // there are none.
        AnswerItem[] sectionItems = collectSections((byte) 1);
        return sectionItems.length != 0 ?
                new ItemPartition(sectionItems, (byte) 1,
                        context.config.headerActionMaxDirectButtons,
                        context.clock.getType()) : null;
    }

    @Override
    public final ItemPartition getTrailingPartition() {
        // Uses the secondary group items and the footer button limit instead.
        AnswerItem[] sectionItems = collectSections((byte) 2);
        return sectionItems.length != 0 ?
                new ItemPartition(sectionItems, (byte) 2,
                        context.config.footerActionMaxDirectButtons,
                        context.clock.getType()) : null;
    }

    @Override
    public final Color2 getAccentColor() {
        return RouteFactory.newRouteType3(context);
    }

    private AnswerItem[] collectSections(byte kind) {
        int index = 0;
        // Items are added in cell order and the combined array is then sorted as a whole; kinds
        // other than 1 or 2 give an empty array.
        Vector vector = new Vector();
        for (int i2 = 0; i2 < items.length; i2++) {
            AnswerItem[] sectionItems;
            switch (kind) {
                case (byte) 1:
                    sectionItems = items[i2].getPrimaryGroupItems();
                    break;
                case (byte) 2:
                    sectionItems = items[i2].getSecondaryGroupItems();
                    break;
                default:
                    sectionItems = new AnswerItem[0];
                    break;
            }
            for (int i3 = 0; i3 < sectionItems.length; i3++) {
                vector.addElement(sectionItems[i3]);
            }
        }
        AnswerItem[] result = new AnswerItem[vector.size()];
        for (; index < vector.size(); index++)
            result[index] = (AnswerItem) vector.elementAt(index);
        QuickSorter.sort(result);
        return result;
    }

    @Override
    public final boolean isFixedWidth() {
        return active;
    }

    @Override
    public final void setFlagValue(boolean flag, boolean markChanged) {
        // Acts only on a real change, so repeated calls don't mark the first cell's change set
        // again.
        if (active != flag) {
            active = flag;
            for (int i1 = 0; i1 < items.length; i1++) {
                ScreenData item = items[i1];
                item.setFooterbarVisible(false, flag);
                if (i1 == 0 && markChanged) item.buildChangeSet().visited = true;
            }
        }
    }

    @Override
    public final void setFlagState(boolean flag, boolean markChanged) {
        // Unlike setFlagValue, this keeps no state and has no change check, so the flag reaches
        // every cell on each call.
        for (int i1 = 0; i1 < items.length; i1++) {
            ScreenData item = items[i1];
            item.setForwardNavigationEnabled(false, flag);
            if (i1 == 0 && markChanged) item.buildChangeSet().readOnly = true;
        }
    }

    @Override
    public final void setTextValue(String text, boolean markChanged) {
        // Back text lives on the first cell; the null-safe comparison skips unchanged text and the
        // change marking that goes with it.
        if (!StringUtils2.equalsNullSafe(items[0].getBackButtonText(), text)) {
            items[0].setBackButtonText(false, text);
            if (markChanged) items[0].buildChangeSet().required = true;
        }
    }

    @Override
    public final void setTextState(String text, boolean markChanged) {
        // OK text lives on the last cell, which is marked readOnly in its change set when
        // markChanged is set.
        if (!StringUtils2.equalsNullSafe(items[items.length - 1].getOkButtonText(), text)) {
            items[items.length - 1].setOkButtonText(false, text);
            if (markChanged) items[items.length - 1].buildChangeSet().readOnly = true;
        }
    }

    // A cell joins the previous phrase unless either of them starts its own space.
    private Phrase[] buildPhrases(int i1, ExtendedAnswerGroup[] groups, boolean useRowKind) {
        Vector vector = new Vector();
        int i2 = 0;
        for (int i3 = 0; i3 < groups.length; i3++) {
            // i2 counts the cells after the first, so the number is i1+1 for the first cell and
            // (i1+1)*2*i3 after that: row 1 gives 2, 4, 8, 12. The number is used only when a new
            // phrase starts and can repeat across rows (row 0 cell 2 and row 1 cell 1 both give
            // 4), which makes linkPhrases give both one id.
            int i4 = (i1 + 1) * (i3 + 1 + i2);
            final ExtendedAnswerGroup i5 = groups[i3];
            final ScreenData item = (ScreenData) i5;
            final boolean p = item.question.isLayoutFlagged();
            byte r1 = item.question.getScaleHigh();
            byte q = item.question.getScaleLow();
            boolean s = item.question.isQualifierFlagged();
            if (vector.size() == 0) {
                final Phrase firstPhrase = new Phrase(i4, p);
                // useRowKind stores the question's scale-high value with the cell; otherwise it
                // stores scale-low.
                if (useRowKind == true) {
                    firstPhrase.add(i5, r1, s);
                } else {
                    firstPhrase.add(i5, q, s);
                }
                vector.addElement(firstPhrase);
            } else {
                final Phrase phrase = (Phrase) vector.lastElement();
                if (phrase.hasSpace == false && p == false) {
                    if (useRowKind == true) {
                        phrase.add(i5, r1, s);
                    } else {
                        phrase.add(i5, q, s);
                    }
                } else {
                    final Phrase phrase2 = new Phrase(i4, p);
                    if (useRowKind == true) {
                        phrase2.add(i5, r1, s);
                    } else {
                        phrase2.add(i5, q, s);
                    }
                    vector.addElement(phrase2);
                }
                i2++;
            }
        }
        final Phrase[] phrases = new Phrase[vector.size()];
        vector.copyInto(phrases);
        // Ids and selection rules are applied as each section is built, so earlier sections claim
        // the lower ids.
        linkPhrases(phrases);
        return phrases;
    }
}
