package com.bridelin.zenlaro.client.core.movelet.screen.types.table;

import com.bridelin.util.StringUtils2;
import com.bridelin.util.types.AttributeTypes;
import com.bridelin.zenlaro.client.answer.selection.AnswerSelection;
import com.bridelin.zenlaro.client.cache.state.SessionState;
import com.bridelin.zenlaro.client.core.movelet.screen.types.table.view.TableView;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.exceptions.IntPair;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.AnswerItem;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.screen.index.ScreenState;
import com.bridelin.zenlaro.client.search2.SearchFilter;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.view.Paint2;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A screen shown as a table (screen types 9 and 16): the question's answers are its columns, in
 * column index order, and the answers with a client key of their own (added by MEL, or the items
 * of a column answer: key and value) are its cells, one row per client key in key order. A cell is
 * addressed as the answer of its column's id and its row's client key. While the screen is still
 * being built a changed column needs no new layout of the view.
 */
public class TableScreen extends AnswerSelection implements DataReader {
	public final TableColumns columns;
	public boolean initializing = true;
	/** The column answers, by column index. */
	private final Answer[] cols;
	/** The client keys of the rows, in row order. */
	private String[] rowKeys = new String[0];
	/**
	 * The selected row's first cell. It is kept apart from ScreenData's selection, which the
	 * controller drops at every event.
	 */
	private PreparedAnswer selectedCell;
	/** True while a single row is shown for editing instead of the table. */
	private boolean detailMode;
	private SearchFilter navigator;

	public TableScreen(int screenId, boolean showCaption, ManagerFactory clientContext, Clock clock, CycleState cycleState,
			Question question, DataaccessManager dataAccess, Listener listener) {
		super(screenId, showCaption, clientContext, clock, cycleState, question, dataAccess, listener);
		Answer[] all = question.getAnswers();
		this.cols = new Answer[all.length];
		System.arraycopy(all, 0, this.cols, 0, all.length);
		for (int i = 1; i < this.cols.length; i++) {
			for (int j = i; j > 0 && this.cols[j - 1].getColIndex() > this.cols[j].getColIndex(); j--) {
				Answer a = this.cols[j];
				this.cols[j] = this.cols[j - 1];
				this.cols[j - 1] = a;
			}
		}
		byte[] priorities = new byte[this.cols.length];
		for (int i = 0; i < priorities.length; i++) priorities[i] = this.cols[i].getColPriority();
		this.columns = new TableColumns(priorities);
		this.view = new TableView();
	}

	/** The table's change set carries the row shown for editing to the view (EventDispatcher's page calls). */
	@Override
	protected ScreenState createChangeSet() {
		return new SessionState(this.screenId, this.questionType);
	}

	private SessionState session() {
		return (SessionState) this.changeFlags;
	}

	// *** ROWS AND CELLS ***

	private PreparedAnswer cell(int row, int column) {
		if (row < 0 || row >= this.rowKeys.length || column < 0 || column >= this.cols.length) return null;
		return this.answers.findByKey(PreparedReply.buildKey(this.cols[column].getAnswerId(), this.rowKeys[row]));
	}

	private PreparedAnswer cellAt(int row, int column) throws PositionException {
		PreparedAnswer cell = cell(row, column);
		if (cell == null) throw new PositionException(row, column);
		return cell;
	}

	private boolean isCell(PreparedAnswer answer) {
		Answer column = this.question.findAnswerByNumber(answer.answerId);
		return column != null && !StringUtils2.equalsNullSafe(column.getClientKey(), answer.clientKey);
	}

	/**
	 * The items of a column answer are its cells: the item key is the row's client key, its value the cell text.
	 * A drop-down column's items (AttributeTypes.supportsItems) are the options of each of its cells instead.
	 */
	@Override
	protected final void applyAnswers(Answer[] list) {
		super.addAnswers(list);
		for (int i = 0; i < list.length; i++) {
			AnswerItem[] items = AttributeTypes.supportsItems(list[i].getAttributeType()) ? null : list[i].getItems();
			for (int j = 0; items != null && j < items.length; j++) {
				PreparedAnswer cell = new PreparedAnswer(this.questionType, list[i], items[j].getLabel(), items[j].getValue(), this.question.isFlagBit2());
				cell.items = null;
				this.answers.putAnswer(cell);
			}
		}
	}

	/** The rows are rebuilt whenever the answers are grouped (after they were built or MEL added or removed one). */
	@Override
	public final PreparedAnswer[][] groupAnswersByType(Enumeration list) {
		PreparedAnswer[][] groups = ScreenData.groupAnswersByType(list, (short[]) null);
		Vector keys = new Vector();
		for (int i = 0; i < groups[1].length; i++) {
			if (isCell(groups[1][i]) && !keys.contains(groups[1][i].clientKey)) keys.addElement(groups[1][i].clientKey);
		}
		String[] sorted = new String[keys.size()];
		keys.copyInto(sorted);
		java.util.Arrays.sort(sorted);
		this.rowKeys = sorted;
		return groups;
	}

	@Override
	public byte getRowCount() {
		return (byte) this.rowKeys.length;
	}

	@Override
	public int getColumnCount() {
		return this.cols.length;
	}

	@Override
	public final void initTable() {
		// A row without a cell in a column gets an empty one, so an entry in it has an answer to go to.
		for (int r = 0; r < this.rowKeys.length; r++) {
			for (int c = 0; c < this.cols.length; c++) {
				if (cell(r, c) == null) {
					PreparedAnswer empty = new PreparedAnswer(this.questionType, this.cols[c], this.rowKeys[r], "", this.question.isFlagBit2());
					if (AttributeTypes.supportsItems(empty.answerCode)) applyAnswerForms(new PreparedAnswer[] {empty});
					else empty.items = null;
					this.answers.putAnswer(empty);
				}
			}
		}
		this.navigator = new SearchFilter(this);
		this.initializing = false;
	}

	@Override
	public final SearchFilter getNavigator() {
		if (this.navigator == null) this.navigator = new SearchFilter(this);
		return this.navigator;
	}

	/**
	 * The search terms of the view's search row, one a column: the rows whose cells match them stay
	 * (a cell matches by its shown text or its original text), and the view reloads the table.
	 */
	@Override
	public final void onStrings(String[] values) {
		String[][] labels = new String[this.rowKeys.length][this.cols.length];
		String[][] alternatives = new String[this.rowKeys.length][this.cols.length];
		for (int r = 0; r < this.rowKeys.length; r++) {
			for (int c = 0; c < this.cols.length; c++) {
				PreparedAnswer cell = cell(r, c);
				labels[r][c] = cell != null ? cell.getDisplayText() : null;
				alternatives[r][c] = cell != null ? cell.answerText : null;
			}
		}
		getNavigator().applyFilter(values, labels, alternatives);
		session().enabled = true;
	}

	// *** SELECTION AND DETAIL MODE ***

	/** The row of the selected cell; -1 for none. */
	@Override
	public final int getSelectedRowIdx() {
		for (int r = 0; this.selectedCell != null && r < this.rowKeys.length; r++) {
			if (this.rowKeys[r].equals(this.selectedCell.clientKey)) return r;
		}
		return -1;
	}

	/** The selected row is the answer of its first column's cell. */
	@Override
	public final void selectRow(int row) {
		PreparedAnswer cell = cell(row, 0);
		if (cell == null) return;
		clearSelection();
		cell.selected = true;
		this.selectedCell = cell;
		this.selection = new NavigationAnswer(cell, false);
	}

	@Override
	public final void clearSelection() {
		super.clearSelection();
		if (this.selectedCell != null) this.selectedCell.selected = false;
		this.selectedCell = null;
	}

	@Override
	public final boolean isDetailMode() {
		return this.detailMode;
	}

	/**
	 * The view's switch button (flag false) shows the selected row for editing or goes back to the
	 * table; the view leaving the row by itself (flag true) only ends the detail mode.
	 */
	@Override
	public final void onRefresh(boolean leave) {
		if (leave) {
			this.detailMode = false;
		} else if (this.detailMode) {
			this.detailMode = false;
			session().markRefresh();
		} else if (getSelectedRowIdx() >= 0) {
			this.detailMode = true;
			session().hasPage = true;
			session().setCurrentIndex(getSelectedRowIdx());
		}
	}

	@Override
	public final short getRowSelectionAnswerKey(int row) {
		return row >= 0 && row < this.rowKeys.length && this.cols.length > 0 ? this.cols[0].getAnswerId() : -1;
	}

	@Override
	public final String getRowSelectionClientKey(int row) {
		return row >= 0 && row < this.rowKeys.length ? this.rowKeys[row] : null;
	}

	@Override
	public final boolean hasRowSelectionAnswer(int row) {
		return false;
	}

	@Override
	public final byte getRowSelectionEventType(int row) {
		return 0;
	}

	@Override
	public final int getArrayRowIndex(int row) {
		return row >= 0 && row < this.rowKeys.length ? row : -1;
	}

	@Override
	public final boolean isRowRetained(int row) {
		return row == getSelectedRowIdx();
	}

	@Override
	public final boolean isRetainEnabled() {
		return false;
	}

	// *** REPLIES ***

	@Override
	protected final void initialize() {
	}

	@Override
	protected final PreparedReply createAnswer(Answer answer) {
		return super.wrapAnswer(answer);
	}

	@Override
	public final void applyAnswer(PreparedAnswer answer, PreparedReply reply) {
		super.applyAnswerData(answer, reply);
	}

	@Override
	public final void applyReplyDefinition(PreparedReply reply) {
		if (reply != null) super.applyAnswerData(this.answers.findByKey(reply.getKey()), reply);
	}

	@Override
	public final void removeAnswer(short answerId, String clientKey) throws Exception {
		super.removeAnswer2(answerId, clientKey);
	}

	@Override
	public final void prepareScreen() {
	}

	@Override
	public final void refreshScreen() {
		super.refreshAllAnswers(false);
	}

	/** The entered cells and the selected row. */
	@Override
	public final PreparedReply[] getAnswerArray() {
		Vector replies = new Vector();
		Enumeration all = this.answers.answersByKey.elements();
		while (all.hasMoreElements()) {
			PreparedAnswer answer = (PreparedAnswer) all.nextElement();
			if (answer.hasReplyText() || answer.selected) replies.addElement(answer);
		}
		return PreparedReply.toArray(replies);
	}

	@Override
	public final PreparedAnswer getCurrentSelection() {
		return this.selectedCell;
	}

	@Override
	public final boolean hasAnswers() {
		return this.rowKeys.length > 0;
	}

	@Override
	public final boolean hasDefaultAnswer() {
		return true;
	}

	@Override
	public final boolean hasPendingSelection() {
		return false;
	}

	@Override
	public final boolean isMultiple() {
		return true;
	}

	@Override
	public final boolean isNavigable() {
		return true;
	}

	@Override
	public final boolean isSingleAnswer() {
		return false;
	}

	// *** CELL VALUES ***

	@Override
	public final String getValue(int row, int column) throws PositionException {
		return cellAt(row, column).getDisplayText();
	}

	@Override
	public final String getText(int row, int column) throws PositionException {
		return cellAt(row, column).getDisplayText();
	}

	@Override
	public final String getTextOrDefault(int row, int column, String defaultText) throws PositionException {
		String text = cellAt(row, column).getDisplayText();
		return text != null ? text : defaultText;
	}

	@Override
	public final short getAnswerKey(int row, int column) throws PositionException {
		return cellAt(row, column).answerId;
	}

	@Override
	public final String getClientKey(int row, int column) {
		return row >= 0 && row < this.rowKeys.length ? this.rowKeys[row] : null;
	}

	@Override
	public final String getName(int row, int column) throws PositionException {
		return cellAt(row, column).clientKey;
	}

	@Override
	public final byte getCellType(int row, int column) {
		PreparedAnswer cell = cell(row, column);
		return cell != null ? cell.answerCode : 0;
	}

	@Override
	public final byte getFieldType(int row, int column) {
		return getCellType(row, column);
	}

	@Override
	public final byte getValueType(int row, int column) throws PositionException {
		return cellAt(row, column).answerCode;
	}

	@Override
	public final byte getKeyboardType(int row, int column) throws PositionException {
		return cellAt(row, column).answerCode;
	}

	@Override
	public final byte getValueFormat(int row, int column) throws PositionException {
		return cellAt(row, column).answerCode;
	}

	@Override
	public final boolean isEditable(int row, int column) throws PositionException {
		return !cellAt(row, column).locked && !isReadOnly();
	}

	@Override
	public final boolean isInputCell(int row, int column) throws PositionException {
		return isEditable(row, column);
	}

	@Override
	public final boolean isEnabled(int row, int column) throws PositionException {
		return isEditable(row, column);
	}

	@Override
	public final boolean isCellDirty(int row, int column) throws PositionException {
		cellAt(row, column);
		return false;
	}

	@Override
	public final boolean isSelected(int row, int column) throws PositionException {
		return cellAt(row, column).selected;
	}

	@Override
	public final boolean isSet(int row, int column) throws PositionException {
		return cellAt(row, column).hasReplyText();
	}

	@Override
	public final boolean getFlag(int row, int column) throws PositionException {
		return cellAt(row, column).checked;
	}

	@Override
	public final int getMinValue(int row, int column) throws PositionException {
		cellAt(row, column);
		return this.cols[column].getMinValue();
	}

	@Override
	public final int getMaxValue(int row, int column) throws PositionException {
		cellAt(row, column);
		return this.cols[column].getMaxValue();
	}

	@Override
	public final int getMinLength(int row, int column) throws PositionException {
		return 0;
	}

	@Override
	public final int getMaxLength(int row, int column) throws PositionException {
		return this.cols[column].getValueLimit() > 0 ? this.cols[column].getValueLimit() : Integer.MAX_VALUE;
	}

	@Override
	public final int getPickerStep(int row, int column) throws PositionException {
		return 1;
	}

	@Override
	public final byte getOnChangeType(int row, int column) throws PositionException {
		return 0;
	}

	@Override
	public final LabelItem[] getOptions(int row, int column) throws PositionException {
		LabelItem[] options = this.answers.subItemsByKey != null ? (LabelItem[]) this.answers.subItemsByKey.get(cellAt(row, column).getKey()) : null;
		return options != null ? options : new LabelItem[0];
	}

	@Override
	public final String resolveDropDownValue(int row, int column, String shownValue) {
		try {
			LabelItem[] options = getOptions(row, column);
			for (int i = 0; i < options.length; i++) {
				if (StringUtils2.equalsNullSafe(options[i].secondaryKey, shownValue)) return options[i].primaryKey;
			}
		} catch (PositionException e) {
		}
		return shownValue;
	}

	@Override
	public final LabelItem[] getLabelItems(int row) {
		return new LabelItem[0];
	}

	@Override
	public final String getHint(int row, int column) throws PositionException {
		return cellAt(row, column).hint;
	}

	@Override
	public final String getValueInfo(int row, int column) throws PositionException {
		return cellAt(row, column).description;
	}

	@Override
	public final Color2 getValueInfoColor(int row, int column) throws PositionException {
		PreparedAnswer cell = cellAt(row, column);
		return style(cell.valueInfoFontStyle, cell.valueInfoFontSize, cell.valueInfoFontColor);
	}

	@Override
	public final byte getValueInfoStyle(int row, int column) throws PositionException {
		return cellAt(row, column).valueInfoFontStyle;
	}

	@Override
	public final Color2 getFontColor(int row, int column) throws PositionException {
		PreparedAnswer cell = cellAt(row, column);
		return style(cell.valueFontStyle, cell.valueFontSize, cell.valueFontColor);
	}

	@Override
	public final byte getFontStyle(int row, int column) throws PositionException {
		return cellAt(row, column).valueFontStyle;
	}

	@Override
	public final Color2 getCaptionColor(int row, int column) throws PositionException {
		PreparedAnswer cell = cellAt(row, column);
		return style(cell.labelFontStyle, cell.labelFontSize, cell.labelFontColor);
	}

	@Override
	public final byte getCaptionStyle(int row, int column) throws PositionException {
		return cellAt(row, column).labelFontStyle;
	}

	@Override
	public final boolean hasBackgroundColor(int row, int column) throws PositionException {
		return cellAt(row, column).bgColor != null;
	}

	@Override
	public final int getBackgroundColor(int row, int column) throws PositionException {
		Integer color = cellAt(row, column).bgColor;
		return color != null ? color.intValue() : getColorScheme().getBackgroundColor();
	}

	@Override
	public final byte getAlignment(int row, int column) throws PositionException {
		cellAt(row, column);
		return this.cols[column].getValueAlignment();
	}

	@Override
	public final byte getVerticalAlignment(int row, int column) throws PositionException {
		cellAt(row, column);
		return this.clientContext.config.tableCellAlignment;
	}

	@Override
	public final Object getImage(int row, int column) throws PositionException {
		return null;
	}

	@Override
	public final int[] getButtonSizes(int row, int column) throws PositionException {
		return new int[0];
	}

	@Override
	public final String isRightAligned(int row, int column) throws PositionException {
		return cellAt(row, column).label;
	}

	@Override
	public final LabelSpec getDynamicLabel(int row, int column) throws PositionException {
		return null;
	}

	@Override
	public final byte getSuggestMode(int row, int column) throws PositionException {
		return 0;
	}

	@Override
	public final byte getPickerType(int row, int column) throws PositionException {
		return 0;
	}

	@Override
	public final byte getButtonLabel(int row, int column) throws PositionException {
		return 0;
	}

	@Override
	public final byte getIndent(int row, int column) throws PositionException {
		return 0;
	}

	@Override
	public final boolean isSkipAnimation(int row, int column) throws PositionException {
		return false;
	}

	@Override
	public final boolean isImmediateCallback(int row, int column) throws PositionException {
		return false;
	}

	@Override
	public final byte getByte(int row, int column) throws PositionException {
		return cellAt(row, column).answerCode;
	}

	@Override
	public final int getInt(int row, int column) throws PositionException {
		return cellAt(row, column).answerId;
	}

	@Override
	public final int getIntPair(int row, int column) throws PositionException {
		return getInt(row, column);
	}

	@Override
	public final byte getByteAtPair(int row, int column) throws PositionException {
		return getByte(row, column);
	}

	@Override
	public final int getOffset(int row, int column) throws PositionException {
		cellAt(row, column);
		return row * this.cols.length + column;
	}

	@Override
	public final int getWidth(int row, int column) throws PositionException {
		cellAt(row, column);
		return this.cols[column].getColWidth();
	}

	@Override
	public final int getHeight(int row, int column) throws PositionException {
		return cellAt(row, column).height;
	}

	@Override
	public final byte getDepth(int row, int column) throws PositionException {
		return cellAt(row, column).depth;
	}

	@Override
	public final byte getRank(int row, int column) throws PositionException {
		return cellAt(row, column).sequence;
	}

	/**
	 * The weights of the columns in a table of the given width: each shown column's widest text
	 * (title or cell) as the scorer measures it, plus the margin on both sides; 0 for a hidden one.
	 */
	@Override
	public final int[] scoreText(int width, int margin, TextScorer scorer) {
		int[] weights = new int[this.cols.length];
		for (int c = 0; c < weights.length; c++) {
			if (!isColumnVisible(c)) continue;
			int widest = scorer.score(StringUtils2.toStringOrEmpty(getColumnTitle(c)), getColumnTitleColor(c));
			for (int r = 0; r < this.rowKeys.length; r++) {
				PreparedAnswer cell = cell(r, c);
				if (cell != null) widest = Math.max(widest, scorer.score(StringUtils2.toStringOrEmpty(cell.getDisplayText()),
						style(cell.valueFontStyle, cell.valueFontSize, cell.valueFontColor)));
			}
			weights[c] = Math.min(widest + 2 * margin, width);
		}
		return weights;
	}

	private Color2 style(byte fontStyle, byte fontSize, Integer color) {
		return new Color2(fontStyle, fontSize, color != null ? color.intValue() : getTitleStyle().argb);
	}

	// *** COLUMNS ***

	@Override
	public final String getColumnTitle(int column) {
		return this.cols[column].getAnswerText();
	}

	@Override
	public final String[] getHeaders() {
		String[] titles = new String[this.cols.length];
		for (int i = 0; i < titles.length; i++) titles[i] = getColumnTitle(i);
		return titles;
	}

	@Override
	public final int getColumnId(int column) {
		return this.cols[column].getAnswerId();
	}

	@Override
	public final boolean isColumnSortable(int column) {
		return this.cols[column].isColSortable();
	}

	@Override
	public final boolean isColumnEnabled(int column) {
		return this.cols[column].isColSearchable();
	}

	@Override
	public final boolean isColumnFocused(int column) {
		return false;
	}

	@Override
	public final boolean isColumnVisible(int column) {
		return this.columns.priorities[column] >= 0;
	}

	@Override
	public final byte getColumnType(int column) {
		return this.cols[column].getAttributeType();
	}

	@Override
	public final byte getColumnFormat(int column) throws PositionException {
		return this.cols[column].getDateFormat();
	}

	@Override
	public final byte getColumnAlignment(int column) {
		return this.cols[column].getLabelAlignment();
	}

	@Override
	public final LabelItem[] getHeaderLabelItems(int column) {
		return new LabelItem[0];
	}

	/** The first column with a sort direction of its own sorts the rows at first; -1 for none. */
	@Override
	public final int getSortColumnId() {
		for (int i = 0; i < this.cols.length; i++) {
			if (this.cols[i].getSortDirection() != null) return this.cols[i].getAnswerId();
		}
		return -1;
	}

	@Override
	public final boolean isSortDescending(int column) {
		return this.cols[column].isColSortDesc();
	}

	@Override
	public final Color2 getColumnTitleColor(int column) {
		return new Color2(this.cols[column].getLabelFontStyle(), this.cols[column].getLabelFontSize(), getTitleStyle().argb);
	}

	@Override
	public final byte getColumnTitleStyle(int column) {
		return this.cols[column].getLabelFontStyle();
	}

	@Override
	public final String getColumnSubTitle(int column) {
		return this.cols[column].getSubText();
	}

	@Override
	public final Color2 getColumnSubTitleColor(int column) {
		Integer color = this.cols[column].getSubLabelColor();
		return new Color2(this.cols[column].getSubLabelFontStyle(), this.cols[column].getSubLabelFontSize(),
				color != null ? color.intValue() : getTitleStyle().argb);
	}

	@Override
	public final byte getColumnSubTitleStyle(int column) {
		return this.cols[column].getSubLabelFontStyle();
	}

	// *** TABLE SCREEN ***

	@Override
	public final byte getScreenType() {
		return this.questionType;
	}

	@Override
	public final IntPair getAnchorCell() {
		return getSelectedRowIdx() >= 0 ? new IntPair(getSelectedRowIdx(), 0) : null;
	}

	@Override
	public final IntPair getPendingFocusCell() {
		return null;
	}

	@Override
	public final String[] getInitialFilterTexts() {
		return null;
	}

	@Override
	public final boolean canSwitchView() {
		return this.questionType != 16;
	}

	/** The action button opens the table options (column headers, search fields). */
	@Override
	public final boolean hasActionButton() {
		return true;
	}

	@Override
	public final boolean isTitleBarVisible() {
		return true;
	}

	@Override
	public final boolean isSearchEnabled() {
		for (int i = 0; i < this.cols.length; i++) {
			if (this.cols[i].isColSearchable()) return true;
		}
		return false;
	}

	@Override
	public final boolean isColumnHeaderEnabled() {
		return true;
	}

	@Override
	public final boolean hasGroupHeaders() {
		return false;
	}

	@Override
	public final String getGroupHeader(int row) {
		return null;
	}

	@Override
	public final Color2 getGroupHeaderImage(int row) {
		return getTitleStyle();
	}

	@Override
	public final byte getGroupHeaderStyle(int row) {
		return 0;
	}

	@Override
	public final int getGroupHeaderId(int row) {
		return getColorScheme().getBackgroundColor();
	}

	@Override
	public final boolean isGroupSortDescending() {
		return false;
	}

	@Override
	public final boolean hasAlternatingColors() {
		return this.clientContext.config.moveletTableZebraStriping;
	}

	@Override
	public final boolean hasRowColor(int row) {
		return row >= 0 && row < this.rowKeys.length && this.rowBackgroundColors.get(this.rowKeys[row]) != null;
	}

	@Override
	public final int getRowColor(int row) {
		return ((Integer) this.rowBackgroundColors.get(this.rowKeys[row])).intValue();
	}

	@Override
	public final byte getRowMode() {
		return 0;
	}

	@Override
	public final boolean isShowLabels() {
		return false;
	}

	@Override
	public final Color2 getDialogStyle() {
		return getTitleStyle();
	}

	@Override
	public final Color2 getMessageStyle() {
		return getTitleStyle();
	}

	@Override
	public final Paint2 getDialogTheme() {
		return getFillPaint();
	}

	@Override
	public final Color2 getNavigationColor() {
		return getTitleStyle();
	}

	@Override
	public final Color2 getToastStyle() {
		return getTitleStyle();
	}

	@Override
	public final Color2 getEditSettings() {
		return getTitleStyle();
	}

	@Override
	public final Color2 getTodayColor() {
		return getAccentColor();
	}

	@Override
	public final Color2 getDayColor() {
		return getTitleStyle();
	}

	@Override
	public final Paint2 getCalendarPaint() {
		return getFillPaint();
	}

	@Override
	public final Paint2 getPreviousCalendarPaint() {
		return getStrokePaint();
	}

	@Override
	public final byte getIconTemplate() {
		return 0;
	}

	@Override
	public final int getLastRowIndex() {
		return this.rowKeys.length - 1;
	}

	// *** ROW STATE ***

	@Override
	public final boolean isReady() {
		return !this.initializing;
	}

	@Override
	public final IntPair getPosition() {
		return getAnchorCell();
	}

	@Override
	public final IntPair getCurrentPeer() {
		return getAnchorCell();
	}

	@Override
	public final byte getKindAt(int row) {
		return getCellType(row, 0);
	}

	@Override
	public final boolean isCheckedAt(int row) {
		PreparedAnswer cell = cell(row, 0);
		return cell != null && cell.checked;
	}

	@Override
	public final boolean isExpandedAt(int row) {
		return row == getSelectedRowIdx() && this.detailMode;
	}

	@Override
	public final void reset(int row) {
		for (int c = 0; c < this.cols.length; c++) {
			PreparedAnswer cell = cell(row, c);
			if (cell != null) cell.copyReplyFrom(null);
		}
	}

	@Override
	public final byte getLevelAt(int row) {
		return 0;
	}

	@Override
	public final boolean isEnabledAt(int row) {
		return !isReadOnly();
	}

	@Override
	public final byte getAlignmentAt(int row) {
		return this.clientContext.config.tableCellAlignment;
	}

	@Override
	public final boolean isEditableAt(int row) {
		return !isReadOnly();
	}

	@Override
	public final boolean isSelectedAt(int row) {
		return row == getSelectedRowIdx();
	}

	@Override
	public final boolean isLockedAt(int row) {
		PreparedAnswer cell = cell(row, 0);
		return cell != null && cell.locked;
	}

	@Override
	public final boolean isEmpty() {
		return this.rowKeys.length == 0;
	}

	@Override
	public final boolean isLoading() {
		return this.initializing;
	}

	@Override
	public final boolean isDirty() {
		return this.changeFlags.modified;
	}

	@Override
	public final boolean isOpen() {
		return this.navigator != null;
	}

	@Override
	public final int getRowTotal() {
		return this.rowKeys.length;
	}

	@Override
	public final int getCapacity() {
		return this.clientContext.config.screenTablePreloadedMaxRows;
	}

	@Override
	public final void refresh() {
		this.navigator = new SearchFilter(this);
	}

	@Override
	public final int getStart() {
		return 0;
	}

	@Override
	public final boolean isSelected() {
		return getSelectedRowIdx() >= 0;
	}

	@Override
	public final boolean isStale() {
		return false;
	}

	@Override
	public final byte getSelectionFlags() {
		return 0;
	}

	@Override
	public final boolean isAnyChanged() {
		return this.changeFlags.modified;
	}

	@Override
	public final boolean isSorted() {
		return getSortColumnId() != -1;
	}

	@Override
	public final boolean isFiltered() {
		return false;
	}

	// The list-item readers by offset, one offset a row
	@Override
	public final int getIndexAt(int offset) {
		return offset;
	}

	@Override
	public final byte getOrderAt(int offset) {
		return (byte) offset;
	}

	@Override
	public final byte getPriorityAt(int offset) {
		return 0;
	}

	@Override
	public final Color2 getForegroundAt(int offset) {
		return getTitleStyle();
	}

	@Override
	public final String getTitleAt(int offset) {
		return offset >= 0 && offset < this.rowKeys.length ? this.rowKeys[offset] : null;
	}

	@Override
	public final String getSubtitleAt(int offset) {
		return null;
	}

	@Override
	public final Color2 getBackgroundAt(int offset) {
		return getTitleStyle();
	}

	@Override
	public final byte getModeAt(int offset) {
		return 0;
	}

	@Override
	public final String getHintAt(int offset) {
		return null;
	}

	@Override
	public final Color2 getAccentAt(int offset) {
		return getAccentColor();
	}

	@Override
	public final byte getStatusAt(int offset) {
		return 0;
	}

	@Override
	public final byte getWeightAt(int offset) {
		return 0;
	}

	@Override
	public final int getCountAt(int offset) {
		return this.cols.length;
	}
}
