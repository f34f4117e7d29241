/*
 * Builds and maintains an Android scrolling screen that shows the items of a MultiTextModel as
 * rows of mixed input controls, addressed by the model's item index. The constructor creates one
 * set of views per index through onSelectionChanged. It then moves group children into collapsible
 * group tables or horizontal group layouts, and renumbers ids through onSelectionCleared. Five
 * parallel lists (_itemViews, _valueViews, _captionViews, _inputViews, _descriptionViews) share
 * the model index. Every insert or removal must touch all five and be followed by renumbering.
 * collectItemValue reads values back from the views into AnswerResult objects, which are sent
 * through screenContext on value changes, group toggles and getEventData.
 */
package com.zenlaro.client.android.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.media.ScrollingScreenView;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.HorizontalGroupLayout;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.textitem.ExpandStateListener;
import com.zenlaro.client.android.ui.textitem.ExpandableGroupItem;
import com.zenlaro.client.android.ui.textitem.MultiTextItem;
import com.zenlaro.client.android.ui.textitem.TextItemViewFactory;
import com.zenlaro.client.android.ui.textitem.widget.SegmentedInputLayout;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.dropdown.AnswerItemState;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText;
import com.zenlaro.client.android.ui.textitem.widget.SegmentEditText;
import com.zenlaro.client.android.ui.textitem.widget.SelectionEditText;
import com.zenlaro.client.android.ui.textitem.widget.SliderItemLayout;
import com.zenlaro.client.android.ui.textitem.widget.TextItemButton;
import com.zenlaro.client.android.ui.textitem.widget.TextItemLabel;
import com.zenlaro.client.android.ui.textitem.widget.TextItemLabelGroup;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;
import com.zenlaro.client.android.ui.textitem.widget.TextItemSelector;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.bitmap.BitmapCodec;
import com.zenlaro.client.android.util.text.DateLabelUtil;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.TokenClassifier;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.GroupLayout;
import com.bridelin.zenlaro.client.g.form.HorizontalGroupItem;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model.form.screen.MultiTextModel;
import com.bridelin.zenlaro.client.data.binding.PageHolder;
import com.bridelin.zenlaro.client.data.view.StringAccessor;
import com.bridelin.zenlaro.client.data.view.TextAccessor;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.util.focus.FocusRules;
import com.bridelin.zenlaro.client.util.text.TextScorer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps its child views in step with the model and acts as the listener its children report back
 * to: focus changes, editor actions, value changes, search queries, text measuring and group
 * expansion.
 */
public class MultiTextScreenView extends ScrollingScreenView implements View.OnFocusChangeListener,
		TextView.OnEditorActionListener, PageHolder, TextScorer, ViewCallbacks,
		ValueCallback3, SearchBarListener, ExpandStateListener {

	private final String TAG = MultiTextScreenView.class.getSimpleName();
	private final String _screenUpdateName = "ScreenUpdate";
	/**
	 * Key under which every input view stores a Boolean telling whether its item is editable; it
	 * is set in createItemView and on the placeholder views created for group headers.
	 */
	private final int _viewTagKey = 0x15000000;
	
	/**
	 * Invisible focusable view added after the table. When it gains focus, onFocusChange toggles
	 * the keyboard. It starts GONE and setupEditorActions makes it VISIBLE.
	 */
	private View _focusCatcher;

	/**
	 * Main container of the screen; it is inflated as a TableLayout. Top-level items, and
	 * zero-size placeholders for grouped items, are inserted at their model index, so that
	 * rebuildGroup can compare getChildAt(index) with the item's view.
	 */
	private LinearLayout _tableLayout;

	/**
	 * Outer view per model index: a MultiTextItem, a SpacerView, a collapsible group layout or a
	 * HorizontalGroupLayout. The tag string "GROUP", "GROUPITEM" or "NORMALITEM" on it selects the
	 * removal path in onSelectionSet.
	 */
	private final List<View> _itemViews = new ArrayList<View>();

	private final MultiTextModel _model;

	private IntPair _screenSize;
	
	//GROUP METADATA
	private final Hashtable<Byte, LinearLayout> _groupLayouts = new Hashtable<Byte, LinearLayout>();
	/**
	 * Header view of each collapsible group, keyed by group id; its keys drive the forced rebuild
	 * in rebuildPendingGroups.
	 */
	private final Hashtable<Byte, ExpandableGroupItem> _groupHeaders = new Hashtable<Byte, ExpandableGroupItem>();
	/**
	 * Table inside each collapsible group layout that holds the group's item rows; it is detached
	 * from its layout while the group is collapsed.
	 */
	private final Hashtable<Byte, TableLayout> _groupTables = new Hashtable<Byte, TableLayout>();
	
	/**
	 * One HorizontalGroupLayout per horizontal group id; updateHorGroup repopulates it from
	 * _itemViews whenever the available width or its items change.
	 */
	private final Hashtable<Byte, HorizontalGroupLayout> _horGroupViews = new Hashtable<Byte, HorizontalGroupLayout>();
	
	/**
	 * Parallel per-index lists. For spacer items the value, caption and description slots hold
	 * null and only the input slot holds a plain View, so readers of these lists must handle null
	 * at such indexes.
	 */
	private final ArrayList<ValueTextView> _valueViews = new ArrayList<ValueTextView>();
	private final ArrayList<ValueTextView> _captionViews = new ArrayList<ValueTextView>();
	/**
	 * The control the user edits for each index. Its size serves as the item count in the
	 * validation, focus and renumbering loops.
	 */
	private final ArrayList<View> _inputViews = new ArrayList<View>();
	private final ArrayList<ValueTextView> _descriptionViews = new ArrayList<ValueTextView>();
	
	/**
	 * Set in onValueBound to the view that reported a value, except value labels; onPosition and
	 * getAnswerView clear focus on it before focusing another view.
	 */
	private View _lastFocusedView = null;
	
	/**
	 * Read together with lastScrollIndex in onPosition to decide whether to toggle the keyboard,
	 * and reset to false there.
	 */
	boolean _shouldFocus = false;
	
	/**
	 * Horizontal group ids whose items were created since the last layout pass;
	 * updatePendingHorGroups consumes and clears them. An id may appear more than once, and each
	 * occurrence repopulates that group again.
	 */
	private List<Byte> _horGroupsToBeUpdated = new ArrayList<Byte>();
	
	/**
	 * Collapsible group ids whose children must be moved into their group table;
	 * rebuildPendingGroups consumes and clears them.
	 */
	private List<Byte> _groupsToBeUpdated = new ArrayList<Byte>();

	/**
	 * The pageModel passed here must be a MultiTextModel, or the cast below throws
	 * ClassCastException.
	 */
	public MultiTextScreenView(View headerView,
			ExtendedAnswerGroup pageModel, boolean lastPage,
			ScreenCallbacks screenContext, ControlCallback controlCallback,
			ErrorHandler errorHandler, boolean isTablet, IntPair screenSize) {

		super(headerView, pageModel, lastPage, screenContext, controlCallback,
				errorHandler, isTablet);

		this._model = (MultiTextModel) pageModel;

		_screenSize = screenSize;

		new StringBuilder("MultiTextScreenView: init() viewW=")
				.append(_screenSize.vertical);

		// buildScreen fills the parallel lists; onSelectionCleared then walks them to assign ids
		// and answer-id tags, so the order of these two calls matters.
		buildScreen();

		onSelectionCleared();

		setContentDescription("MultiTextScreenView");

	}

	private void buildScreen() {
		ViewGroup scrollContentGroup;

		// On the last screen, title and answer view go straight into this view and so does the
		// content. Otherwise the header bar and answer view stay above a scroll view that receives
		// the rest.
		if (isLastScreen) {
			addTitleBar((AnswerGroup) _model, this);
			addAnswerView(this, this, _model.isExpanded(), _model);

			scrollContentGroup = this;
		} else {
			// in this case, there will be the group title at the top, we don't
			// want to scroll
			this.createHeaderBar((AnswerGroup) _model);
			addAnswerView(this, this, _model.isExpanded(), _model);

			// add scrollview for more content
			View scrollView = ViewStyleFactory.createSimpleScrollView();
			this.addView(scrollView);

			ViewGroup content = (ViewGroup) scrollView
					.findViewById(R.id.MoveletScreenContent);

			scrollContentGroup = content;
		}

		// The model is prepared before its count, search text or any item is read below.
		_model.prepare();
		addQuestionText(scrollContentGroup);

		// The inflated root must be a TableLayout for this cast. Inflating with a null parent
		// leaves layout params to be applied when the table is added to scrollContentGroup.
		_tableLayout = (TableLayout) LayoutInflater.from(ClientProxy.getInstance().host)
				.inflate(R.layout.movelet_screens_standard_table_layout, null);

		_tableLayout.setContentDescription("MultiTextItem-TableLayout");
		// FOCUS_BEFORE_DESCENDANTS lets the table take focus ahead of its rows.
		_tableLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		String searchText = _model.getSearchText();
		int count = _model.getCount();
		// Items are created in ascending order, so each insert at index i appends. With a search
		// text present, addView is false and the views are built but not yet placed in the table.
		for (int i = 0; i < count; i++) {
			onSelectionChanged(i, searchText == null);
		}
		
		scrollTargetIndex = _model.getScrollIndex();
		
		// A scroll target that is a group item (marked, not a header) inside a collapsed group is
		// dropped to -1. Its row is not attached to the visible hierarchy, which
		// measureAnswerOffset walks.
		if (scrollTargetIndex >= 0 && !_model.isFlagged(scrollTargetIndex) && _model.isMarked(scrollTargetIndex)) {
			byte groupId = _model.getByteAt(scrollTargetIndex);
			if (!_model.isGroupExpanded(groupId)) {
				scrollTargetIndex = -1;
			}
		}

		scrollContentGroup.addView(_tableLayout);

		// just to make sure some focus catcher is available
		_focusCatcher = new View(getContext());
		// The catcher starts GONE; setupEditorActions, called a few lines below, makes it VISIBLE
		// once the rows exist.
		_focusCatcher.setFocusable(true);
		_focusCatcher.setFocusableInTouchMode(true);
		_focusCatcher.setOnFocusChangeListener(this);
		_focusCatcher.setVisibility(View.GONE);

		scrollContentGroup.addView(_focusCatcher);

		lastScrollIndex = _model.getLastScrollIndex();

		// Forced passes run only after every item view exists, because both look up children by
		// model index in _itemViews. Horizontal groups are laid out for the current width, and
		// every collapsible group's children are moved into its table.
		updatePendingHorGroups(_model, true);

		rebuildPendingGroups(true);

		// A null index list makes setupEditorActions consider every model item.
		setupEditorActions(null);

		setSearchText(searchText);
	}

	/**
	 * Builds the views for index i and inserts them into the value, caption, input and description
	 * lists at i, but not into _itemViews, which the caller fills. The lists must already hold at
	 * least i entries, or the add throws IndexOutOfBoundsException.
	 */
	private View createItemView(int i) {

		LinearLayout itemView;
		
		// Type 9 items become a SpacerView built by ComponentBinder; only a plain View carrying
		// the editable flag goes into the input slot, and the other slots get null.
		if (_model.getType(i) == 9) {
			
			View view = new View(getContext());
			view.setTag(_viewTagKey, Boolean.valueOf(_model.isEditable(i)));
			
			_valueViews.add(i, null);
			_captionViews.add(i, null);
			_inputViews.add(i, view);
			_descriptionViews.add(i, null);
			
			SpacerView spacerView = ComponentBinder.createImageView(getContext(), _model, i);
			itemView = spacerView;
			spacerView.setId(i);
			
		} else {

			final byte type = _model.getType(i);

			ValueTextView valueView = new ValueTextView(getContext());
			// Type 13 value labels are limited to one line and ellipsized at the end.
			if (type == 13) {
				valueView.setLines(1);
				valueView.setEllipsize(TextUtils.TruncateAt.END);
			}
			ComponentBinder.bindTextWithFlag(valueView, _model, type, i);

			ValueTextView captionView = new ValueTextView(getContext());
			ComponentBinder.bindLabel(captionView, (StringAccessor) _model, i);
			
			// The factory picks the input control by item type. updateItemView, collectItemValue
			// and the focus code cast this view by type, so the factory and those switches must
			// agree on the class per type.
			View view = TextItemViewFactory.createView(getContext(), _model, isTablet, i, this, screenInfo, screenState, listener, this);

			ValueTextView descriptionView = new ValueTextView(getContext());
			ComponentBinder.bindTitle(descriptionView, (TextAccessor) _model, i);

			view.setTag(_viewTagKey, Boolean.valueOf(_model.isEditable(i)));

			_valueViews.add(i, valueView);
			_captionViews.add(i, captionView);

			// Ids equal the index at creation time; onSelectionCleared reassigns them after later
			// inserts or removals shift indexes.
			view.setId(i);
			descriptionView.setId(i);

			// For comparison-operator types with a nonzero change event id, the input must be a
			// ValueTextView. It and its description register this screen as their value change
			// listener, so their changes reach onValueBound.
			if (TokenClassifier.isComparisonOperator(_model.getType(i))
					&& (_model.getChangeEventId(i) != 0)) {
				((ValueTextView) view).setValueChangeListener(this);
				descriptionView.setValueChangeListener(this);
			}

			_inputViews.add(i, view);
			_descriptionViews.add(i, descriptionView);
			
			// all elements of the multitext screen are wrapped in this item view
			byte layoutStyle = _model.getLayoutStyle();
			// The wrapper combines the screen's layout style with the item's own layout, type and
			// border settings around the four views created above.
			byte itemLayout = _model.getItemLayout(i);
			byte itemType = _model.getType(i);
			_model.getHighlightColor(i);
			boolean hasBorder = _model.hasBorder(i);
			int borderColor = _model.getBorderColor(i);
			byte borderStyle = _model.getBorderStyle(i);
			MultiTextItem multiTextItem = new MultiTextItem(getContext(), layoutStyle, itemLayout, itemType, hasBorder, borderColor, borderStyle, valueView, captionView, view, descriptionView);
			itemView = multiTextItem;
			multiTextItem.setId(i);
		}

		return itemView;
	}

	/**
	 * Rebinds the existing views of index i from the model without recreating them;
	 * onSelectionRemoved calls it for every item that is not a group header. Step 1 rebinds
	 * caption, description and value label, and step 2 re-initialises the type-specific input
	 * control.
	 */
	private void updateItemView(int i) {

		// 1) update singular views bound to content
		if (_model.getType(i) == 9) {
			
			((SpacerView) _itemViews.get(i)).bind(_model, i);
			
		} else {
			
			// Non-spacer items always have caption, description and value views, so these gets
			// need no null checks.
			ValueTextView captionView = _captionViews.get(i);
			ComponentBinder.bindLabel(captionView, (StringAccessor) _model, i);
			captionView.invalidate();
			
			ValueTextView descriptionView = _descriptionViews.get(i);
			ComponentBinder.bindTitle(descriptionView, (TextAccessor) _model, i);
			descriptionView.invalidate();
			
			ValueTextView valueView = _valueViews.get(i);
			ComponentBinder.bindTextWithFlag(valueView, _model, _model.getType(i), i);
			valueView.invalidate();

			// 2) update the input views
			final View view = _inputViews.get(i);
			final ErrorHandler screenInfo = this.screenInfo;
			final ScreenListener screenListener = screenState;
			final byte type = _model.getType(i);
			final boolean editable = _model.isEditable(i);
			final Color2 font = _model.getFont(i);
			final byte alignment = _model.getAlignment(i);
			String value = _model.getValue(i);
			final String hint = _model.getHint(i);
			final String label = _model.getLabel(i);
			final Color2 labelFont = _model.getLabelFont(i);
			final byte labelSize = _model.getLabelSize(i);
			final Bitmap bgImage = (Bitmap) _model.getIcon(i);
			final boolean highlight = _model.isHighlighted(i);
			final int highlightColor = _model.getHighlightColor(i);
			final boolean forceKeyboard = _model.isForceKeyboard(i);
			final ColorScheme colorScheme = _model.getColorScheme();
			final ValueProvider valueProvider = _model.getValueProvider();

			// Each case casts the input view to the class the factory created for that type; a
			// mismatch throws ClassCastException.
			switch (type) {
				// Dropdown search field. Its drop-down width is the device's smallest screen
				// dimension, and the view-index tag lets callbacks find the item.
				case 6: {
					final LabelItem[] searchList = _model.getAnswerItems(i);
					final int searchDropDownWidth = ClientProxy.getInstance().getSmallestDimension();
					final SelectionEditText searchLayout = (SelectionEditText) view;
					searchLayout.reload(label, labelFont, labelSize, value, searchList,
							editable, font, alignment, searchDropDownWidth);
					ViewUtils.setBackground(searchLayout, ViewStyleFactory.createTextFieldDrawable(
							colorScheme, highlight, highlightColor, editable));
					ViewStyler.applyEditTextStyleAndHeight(searchLayout, font, alignment);
					searchLayout.setTag(R.id.tag_view_index, Integer.valueOf(i));
					ViewStyler.setStyledHint(_model.getHint(i), colorScheme.getHintColor(),
							searchLayout);
					break;
				}
				// These types show a read-only ValueTextView whose text is formatted by
				// DateLabelUtil from the type, the raw value and the item's value format.
				case 8:
				case 13:
				case 15:
				case 16:
				case 25:
				case 26:
				case 27:
				case 36: {
					ValueTextView dateLabel = (ValueTextView) view;
					ViewStyler.applyTextViewStyle(dateLabel, font, alignment);
					dateLabel.setText(DateLabelUtil.getDateLabelValue(null,
							null, type, value, _model.getValueFormat(i)));
					if (highlight) {
						dateLabel.setBackgroundColor(highlightColor);
					}
					break;
				}
				case 9:
					((SpacerView) view).bind(_model, i);
					break;
				// The checkbox is selected whenever the value is not blank; collectItemValue turns
				// the state back into "X" or "". Alignment 0 maps to left, 1 to right and 2 to
				// centre, and any other value falls back to left.
				case 11: {
					boolean selected = !StringUtils2.isBlank(value);
					final TextItemSelector selectionListItem = (TextItemSelector) view;
					selectionListItem.updateSelection(selected, editable);
					if (highlight) {
						selectionListItem.getHighlightCheckBoxItemLayout()
						.setBackgroundColor(highlightColor);
					}
					switch (alignment) {
						case 0:
							selectionListItem.setGravity(Gravity.TOP | Gravity.LEFT);
							break;
						case 1:
							selectionListItem.setGravity(Gravity.TOP | Gravity.RIGHT);
							break;
						case 2:
							selectionListItem.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
							break;
						default:
							selectionListItem.setGravity(Gravity.TOP | Gravity.LEFT);
							break;
					}
					selectionListItem.setTag(R.id.tag_view_index, Integer.valueOf(i));
					break;
				}
				// The picture layout's first child must be the ImageView. The bitmap is replaced
				// only when the model has an icon, so a null icon keeps the previous image.
				case 12: {
					LinearLayout pictureLayout = (LinearLayout) view;
					ImageView pictureImageView = (ImageView) pictureLayout.getChildAt(0);
					if (bgImage != null) {
						pictureImageView.setImageBitmap(bgImage);
					}
					switch (alignment) {
						case 0:
							pictureLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							break;
						case 1:
							pictureLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
							break;
						case 2:
							pictureLayout.setGravity(Gravity.CENTER);
							break;
						default:
							pictureLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							break;
					}
					break;
				}
				case 14:
					((TextItemButton) view).updateContent(bgImage, _model.getImageData(i), _model.getButtonText(i),
							labelFont, labelSize, label, editable);
					break;
				// Setting both max lines and lines fixes the box at exactly getLineCount rows.
				case 17: {
					final int lines = _model.getLineCount(i);
					final TextItemTextBox editTextMultiLine = (TextItemTextBox) view;
					final String boxHint = _model.getHint(i);
					final int hintColor = colorScheme.getHintColor();
					editTextMultiLine.applyStyle(highlight, highlightColor, editable);
					editTextMultiLine.editable = editable;
					editTextMultiLine.setText(value);
					editTextMultiLine.setMaxLines(lines);
					editTextMultiLine.setLines(lines);
					ViewStyler.applyTextStyle((TextView) editTextMultiLine, font);
					ViewStyler.setEditable(editTextMultiLine,
							editTextMultiLine.editable);
					ViewStyler.setStyledHint(boxHint, hintColor,
							editTextMultiLine);
					break;
				}
				case 18: {
					int sliderMin = _model.getMinValue(i);
					int sliderMax = _model.getMaxValue(i);
					int sliderInc = _model.getStepSize(i);
					((SliderItemLayout) view).setRange(value, sliderMin, sliderMax, sliderInc, editable, font);
					break;
				}
				case 19: {
					LabelSpec labelSpec = _model.getLabelSpec(i);
					((TextItemLabel) view).setLabel(font, labelSpec);
					break;
				}
				// Both stepper types are refreshed from min, max and step; only type 21 gets the
				// hint on its inner edit text.
				case 20:
				case 21: {
					int min = _model.getMinValue(i);
					int max = _model.getMaxValue(i);
					int inc = _model.getStepSize(i);
					final byte stepperStyle = _model.getStepperStyle(i);
					final TextItemRow spinnerStepper = (TextItemRow) view;
					spinnerStepper.update(value, min, max, inc, stepperStyle, editable, font, alignment, highlightColor, highlight, _model.getInputSettings());
					if (type == 21) {
						ViewStyler.setStyledHint(
								hint, colorScheme.getHintColor(),
								spinnerStepper.getStepperEditText());
					}
					break;
				}
				// All labels are removed first and rebuilt from the current label specs, so none
				// of the previous labels remain.
				case 22: {
					final LabelSpec[] labelSpecs = _model.getLabelSpecs(i);
					final TextItemLabelGroup buttonBarLayout = (TextItemLabelGroup) view;
					buttonBarLayout.removeAllViews();
					buttonBarLayout.setupLabels(buttonBarLayout.getContext(), font, alignment,
							labelSpecs);
					break;
				}
				case 23:
				case 24: {
					final SegmentedInputLayout segmentedLayout = (SegmentedInputLayout) view;
					final int boxCount = _model.getBoxCount(i);
					final String[] pattern = _model.getPatterns(i);
					final int[] maskFieldIndicators = _model.getMaskFieldIndicators(i);
					final String predefinedValue = _model.getPredefinedValue(i);
					final boolean autoJumpOnDeleteFull = _model.isAutoJumpOnDelete(i);
					segmentedLayout.setupBoxes(editable, boxCount, pattern, maskFieldIndicators, predefinedValue, _model.getDelimiter(i),
							autoJumpOnDeleteFull, font, alignment, highlight, highlightColor);
					break;
				}
				// Suggestions are the answers' secondary keys. For type 29 the shown value becomes
				// the secondary key of the last selected answer. For example, if the answer with
				// primary key "1" and secondary key "One" is selected, the field shows "One", and
				// collectItemValue maps "One" back to "1".
				case 28:
				case 29: {
					final byte suggestMode = _model.getSuggestMode(i);
					final boolean suggestStrict = _model.isSuggestStrict(i);
					final LabelItem[] answerItems = _model.getAnswerItems(i);
					final String[] suggestions = new String[answerItems.length];
					for (int k = 0; k < answerItems.length; k++) {
						suggestions[k] = answerItems[k].secondaryKey;
					}
					if (type == 29) {
						for (int k = 0; k < answerItems.length; k++) {
							AnswerItemState answer = new AnswerItemState(answerItems[k]);
							if (answer.selected) {
								value = answer.item.secondaryKey;
							}
						}
					}
					final AutoSuggestEditText suggestEditText = (AutoSuggestEditText) view;
					suggestEditText.init(type, editable, highlight, highlightColor, value,
							font, alignment, colorScheme, valueProvider, forceKeyboard, screenListener,
							suggestions, suggestMode, suggestStrict, _model.getInputSettings());
					suggestEditText.setTag(R.id.tag_view_index, Integer.valueOf(i));
					if (editable) {
						suggestEditText.selectAll();
					}
					ViewStyler.setStyledHint(_model.getHint(i), colorScheme.getHintColor(),
							suggestEditText);
					break;
				}
				// The gallery layout's first child must be an IconButtonItem; the model's default
				// image is passed alongside the item icon.
				case 30: {
					LinearLayout imgGalleryLayout = (LinearLayout) view;
					((IconButtonItem) imgGalleryLayout.getChildAt(0)).applyDrawables(bgImage, _model.getDefaultImage(),
							_model.getButtonText(i), label, labelFont, editable);
					switch (alignment) {
						case 0:
							imgGalleryLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							break;
						case 1:
							imgGalleryLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
							break;
						case 2:
							imgGalleryLayout.setGravity(Gravity.CENTER);
							break;
						default:
							imgGalleryLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							break;
					}
					break;
				}
				// Date and time inputs are bound by ComponentBinder with the colour scheme, value
				// provider and error handler.
				case 65:
				case 66:
				case 67: {
					final DateTimeEditText dateEditText = (DateTimeEditText) view;
					ComponentBinder.bindTextItemWidget(dateEditText, _model, type, i,
							colorScheme, valueProvider, screenInfo);
					ViewStyler.setStyledHint(hint,
							colorScheme.getHintColor(), dateEditText);
					break;
				}
				// Every type not listed above must have a TextItemEditText input. Text is selected
				// only when the field is editable and not focused, so rebinding a field the user
				// is typing in leaves the cursor alone.
				default: {
					final TextItemEditText editText = (TextItemEditText) view;
					editText.init(type, editable, highlight, highlightColor, value,
							font, alignment, colorScheme, valueProvider, forceKeyboard, screenListener,
							_model.getInputSettings());
					editText.setTag(R.id.tag_view_index, Integer.valueOf(i));
					if (editable && !editText.isFocused()) {
						editText.selectAll();
					}
					ViewStyler.setStyledHint(_model.getHint(i), colorScheme.getHintColor(),
							editText);
					break;
				}
			}
			
			view.invalidate();
			
			// Only MultiTextItem wrappers get the border re-applied; updateLayout is told whether
			// the item sits inside a horizontal group.
			View itemView = _itemViews.get(i);
			if (itemView instanceof MultiTextItem) {
				ViewStyler.applyBorderDrawable(itemView, _model.hasBorder(i), _model.getBorderColor(i), _model.getBorderStyle(i), Dimens.strokeWidth);
				((MultiTextItem) itemView).updateLayout(_model.isMarked(i) && _model.isHorizontalGroup(_model.getByteAt(i)));
			}
		}
	}
	
	/**
	 * Clears focus on every input view instead of on this view group itself.
	 */
	@Override
	public void clearFocus() {
		int itemCount = _inputViews.size();
		for (int i = 0; i < itemCount; i++) {
			_inputViews.get(i).clearFocus();
		}
	}
	
	/**
	 * Reads the current value of item itemId from its input view and wraps it with the item's
	 * answer id and key. Unlisted types that are not comparison operators yield a null value.
	 */
	private AnswerResult collectItemValue(final int itemId) {
		AnswerResult result;
		String textValue;

		byte type = _model.getType(itemId);
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 35:
				textValue = ((EditText) _inputViews.get(itemId))
				.getText().toString();
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			// Example: "3,5" typed into a type 5 field is sent as "3.5".
			case 5:
				// the decimal separator is normalised to a dot
				textValue = ((EditText) _inputViews.get(itemId))
				.getText().toString().replace(",", ".");
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			// A dropdown with a selected entry sends the answer key the model maps to the shown
			// text; with no selection (index below 0) it sends "".
			case 6: {
				final SelectionEditText searchLayout = (SelectionEditText) _inputViews.get(itemId);
				if (searchLayout.getSelectedAnswerItemIndex() >= 0) {
					final String answerText = searchLayout.getDropDownValue();
					result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId),
							_model.getAnswerKeyForValue(itemId, answerText));
					break;
				}
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), "");
				break;
			}
			// The checkbox state is sent as "X" when selected and "" otherwise.
			case 11: {
				String state = ((TextItemSelector) _inputViews.get(itemId))
				.isSelected() ? "X" : "";
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), state);
				break;
			}
			// Button and gallery items send the model's label, not anything read from the view.
			case 14:
			case 30:
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), _model.getLabel(itemId));
				break;
			case 17:
				textValue = ((EditText) _inputViews.get(itemId)).getText().toString();
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			case 18:
				textValue = ((SliderItemLayout) _inputViews.get(itemId))
				.getValue();
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			case 20:
			case 21:
				textValue = ((TextItemRow) _inputViews.get(itemId))
				.getValue();
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			case 23:
			case 24:
				textValue = ((SegmentedInputLayout) _inputViews
				                    .get(itemId)).getValue();
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			case 28:
				textValue = ((EditText) _inputViews.get(itemId)).getText().toString();
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			// Looks up the typed text among the answers' secondary keys and returns the primary
			// key of the first match. Example: typing "One" returns "1" when an answer pairs "One"
			// with "1". Without a match the typed text itself is sent.
			case 29: {
				textValue = ((EditText) _inputViews.get(itemId)).getText().toString();
				for (int j = 0; j < _model.getAnswerItems(itemId).length; j++) {
					if (_model.getAnswerItems(itemId)[j].secondaryKey.equals(textValue)) {
						result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), _model.getAnswerItems(itemId)[j].primaryKey);
						return result;
					}
				}
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			}
			// Sends "X" when the item's group is expanded in the model and "" when it is
			// collapsed.
			case 33: {
				textValue = _model.isGroupExpanded(_model.getByteAt(itemId)) ? "X" : "";
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
				break;
			}
			case 65:
			case 66:
			case 67: {
				final DateTimeEditText dateInputLayout = (DateTimeEditText) _inputViews
				.get(itemId);
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), dateInputLayout.getDateAsString());
				break;
			}
			default: {
				if (TokenClassifier.isComparisonOperator(type)) {
					textValue = ((TextView) _inputViews.get(itemId)).getText().toString();
					result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), textValue);
					break;
				}
				result = new AnswerResult(_model.getAnswerId(itemId), _model.getAnswerKey(itemId), null);
				break;
			}
		}

		return result;
	}

	// input views
	@Override
	public Object getEventData() {
		// Returns the value of the first input that has focus, is editable and holds
		// valid content, or null if none. For plain edit texts, the answers' secondary keys are
		// passed to the validator as the allowed values.
		int itemCount = _inputViews.size();
		// Inputs are scanned in index order, so when several qualify only the lowest index is
		// returned.
		for (int idx = 0; idx < itemCount; idx++) {
			View origView = _inputViews.get(idx);

			if (origView instanceof TextItemEditText) {
				TextItemEditText editText = (TextItemEditText) origView;
				
				// The allowed values are the secondary keys of the item's answers, built for each
				// TextItemEditText before its focus is checked.
				LabelItem[] list = _model.getAnswerItems(idx);
				String[] filter = new String[list.length];
				for (int i = 0; i < list.length; i++) {
					filter[i] = list[i].secondaryKey;
				}
				
				if (editText.hasFocus() && editText.editable && InputValidator.validate(editText.getText().toString(),
						_model.getType(idx), true, filter)) {
					return collectItemValue(idx);
				}
			} else if (origView instanceof TextItemTextBox) {
				TextItemTextBox editText = (TextItemTextBox) origView;
				if (editText.hasFocus() && editText.editable) {
					return collectItemValue(idx);
				}
				
			} else if (origView instanceof TextItemRow) {
				TextItemRow spinnerStepper = (TextItemRow) origView;
				TextItemEditText stepperEditText = spinnerStepper.getStepperEditText();
				if (stepperEditText != null && stepperEditText.hasFocus() && stepperEditText.editable && spinnerStepper.isValid()) {
					return collectItemValue(idx);
				}
				
			} else if (origView instanceof SegmentedInputLayout) {
				// onActivated is called on the layout before its valid flag is read. Any focused
				// editable box of a valid layout returns that item's value.
				SegmentedInputLayout segmentedLayout = (SegmentedInputLayout) origView;
				Iterator<SegmentEditText> iterator = segmentedLayout.getInputBoxes().iterator();
				while (iterator.hasNext()) {
					SegmentEditText inputBox = iterator.next();
					segmentedLayout.onActivated();
					if (inputBox.hasFocus() && inputBox.editable && segmentedLayout.valid) {
						return collectItemValue(idx);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Releases the listeners and dialogs held by the input views.
	 */
	@Override
	public final void release() {
		super.release();

		// super.release runs first. SelectionEditText inputs are skipped. Date inputs dismiss
		// their picker, sliders remove their global layout listeners from both the seek bar and
		// value label observers, and edit texts dismiss dialogs and cancel pending messages.
		for (View origView : _inputViews) {

			if (!(origView instanceof SelectionEditText)) {
				if (origView instanceof DateTimeEditText) {
					((DateTimeEditText) origView).dismissPicker();
				} else if (origView instanceof SliderItemLayout) {
					SliderItemLayout slider = (SliderItemLayout) origView;
					ViewUtils.removeOnGlobalLayoutListener(slider.seekBar.getViewTreeObserver(), slider);
					ViewUtils.removeOnGlobalLayoutListener(slider.valueLabel.getViewTreeObserver(), slider);
				} else if (origView instanceof TextItemEditText) {
					((TextItemEditText) origView).dismissDialog();
					((TextItemEditText) origView).cancelPendingMessages();
				}
			}

		}
	}

	/**
	 * Validates inputs in index order and stops at the first invalid one. A focused field shows
	 * its error toast; otherwise the field is given focus. The keyboard for its type is shown, and
	 * the footer's OK button is reset to not pressed.
	 */
	@Override
	public final boolean isValid() {

		boolean validated = true;

		if (_inputViews.size() > 0) {
			int itemCount = _inputViews.size();
			for (int i = 0; i < itemCount; i++) {

				View origView = _inputViews.get(i);

				if (origView instanceof TextItemEditText) {
					TextItemEditText editText = (TextItemEditText) origView;
					// validate2 updates the field's valid flag, which is read on the next line.
					editText.validate2(true);
					if (!editText.valid) {
						if (editText.hasFocus()) {
							editText.showErrorToast();
						} else {
							editText.requestFocus();
						}

						KeyboardUtils.showKeyboardForType(editText, _model.getType(i));

						validated = false;
						break;
					}
				} else if (origView instanceof TextItemRow) {
					TextItemRow spinnerStepper = (TextItemRow) origView;
					// refresh runs before validity is checked; a stepper without an inner edit
					// text is not validated.
					spinnerStepper.refresh();
					TextItemEditText stepperEditText = spinnerStepper.getStepperEditText();
					if (stepperEditText == null) {
						continue;
					}

					if (!spinnerStepper.isValid()) {
						if (stepperEditText.hasFocus()) {
							stepperEditText.showErrorToast();
						} else {
							stepperEditText.requestFocus();
						}

						KeyboardUtils.showKeyboardForType(stepperEditText, _model.getType(i));

						validated = false;
						break;
					}
				} else if (origView instanceof SegmentedInputLayout) {
					SegmentedInputLayout segmentedLayout = (SegmentedInputLayout) origView;
					// onActivated runs before the layout's valid flag is read.
					segmentedLayout.onActivated();
					if (!segmentedLayout.valid) {
						// On an invalid layout every segment stops notifying changes, then the
						// first invalid box is marked and focused. The soft keyboard is shown only
						// when no hardware keyboard is present.
						for (SegmentEditText segment : segmentedLayout.boxes) {
							// reset all pending segments
							segment.notifyOnChange = false;
						}
					}

					if (!segmentedLayout.valid) {
						for (SegmentEditText inputBox : segmentedLayout.boxes) {
							if (!inputBox.valid) {
								inputBox.applyInvalidBackground();
								inputBox.requestFocus();
								if (!KeyboardUtils
										.hasHardwareKeyboard(segmentedLayout.getContext())) {
									KeyboardUtils.showKeyboard(inputBox);
								}
								break;
							}
						}

						// The keyboard for the item's type is then requested on the first box,
						// whichever box was invalid.
						KeyboardUtils.showKeyboardForType((View) segmentedLayout.getInputBoxes()
								.get(0), _model.getType(i));

						validated = false;
						break;
					}
				}
			}
		}

		FooterBar footerBar;
		// The assignment inside the condition only runs when validation failed.
		if (!validated && (footerBar = getFooterBar()) != null) {
			footerBar.setOkButtonPressed(false);
		}
		return validated;
	}

	// --- LIFECYCLE ---
	@Override
	public final void onShow() {
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every draw posts a new DelayedSelectionRunnable that runs after 500 ms.
		this.postDelayed(new DelayedSelectionRunnable(this), 500L);
	}

	/**
	 * Sends the query key with this screen's id as a StringChoices event, and screenContext shows
	 * the matching list.
	 */
	@Override
	public final void onQueryChanged(String key) {

		StringChoices event = new StringChoices(_model.getScreenId(), key);
		screenContext.showList(event);
	}

	/**
	 * A new size changes the width available to horizontal groups, so every one of them is laid
	 * out again.
	 */
	@Override
	public final void onSizeChanged(final IntPair size) {
		_screenSize = size;
		updatePendingHorGroups(_model, true);
	}

	/**
	 * Called when a view reports a changed value. The view's id is used as the item index, and the
	 * event is sent through screenContext.
	 */
	@Override
	public final void onValueBound(View view, Object value) {
		// Views tagged removed by removeItemViews are ignored, since their index may already
		// belong to another item.
		if (view.getTag(R.id.tag_view_removed) == null) {
			int id = view.getId();
			// ignore views whose index no longer belongs to their answer
			try {
				if (_model.getAnswerId(id) != ((Short) _inputViews.get(id).getTag(R.id.tag_answer_id))
						.shortValue()) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			// Value labels are not recorded as the last focused view, so onPosition and
			// getAnswerView never clear focus on them.
			if (!(view instanceof ValueTextView)) {
				_lastFocusedView = view;
			}
			// The change data combines the item's change event id with its current value read by
			// collectItemValue.
			ScreenValueChangeData changeData = createValueChangeData(_model.getChangeEventId(id), collectItemValue(id));
			screenContext.showDialog(changeData);
		}
	}

	/**
	 * Detaches the views of the item at position from the main table. Input and description are
	 * tagged removed first, so callbacks still in flight are ignored by onValueBound. The
	 * parallel lists are not touched here.
	 */
	private void removeItemViews(int position) {
		// The input and description may be null, as for spacer items, hence the checks before
		// tagging.
		View itemView = _itemViews.get(position);
		View inputView = _inputViews.get(position);
		if (inputView != null) {
			inputView.setTag(R.id.tag_view_removed, Boolean.valueOf(true));
		}
		View descriptionView = _descriptionViews.get(position);
		if (descriptionView != null) {
			descriptionView.setTag(R.id.tag_view_removed, Boolean.valueOf(true));
		}
		// Open pickers and dialogs of the input are dismissed before the view leaves the
		// hierarchy.
		if (inputView instanceof DateTimeEditText) {
			((DateTimeEditText) inputView).dismissPicker();
		} else if (inputView instanceof TextItemEditText) {
			((TextItemEditText) inputView).dismissDialog();
		}
		// The item view's children are removed before the item view itself leaves the main table.
		if (itemView instanceof LinearLayout) {
			((LinearLayout) itemView).removeAllViews();
		} else if (itemView instanceof TableRow) {
			((TableRow) itemView).removeAllViews();
		}
		
		_tableLayout.removeView(itemView);
	}

	@Override
	public final void onDestroy2() {
	}

	@Override
	public final void onActionButtonClick() {
	}

	// update according to server deltas: +content, -content
	@Override
	public final void onSelectionSet(int position, boolean unavailable) {
	
		View itemView = _itemViews.get(position);
		// The tag string is "GROUP" on collapsible group layouts and "GROUPITEM" on grouped rows
		// and nested horizontal layouts; other views take the last branch.
		String group = (String) itemView.getTag();
	
		if (StringUtils2.equalsNullSafe(group, "GROUP")) {
			
			if (unavailable) {

				// Group id stored on the layout in onSelectionChanged; dropping all three map
				// entries also takes the group out of forced rebuilds.
				Byte id = (Byte) itemView.getTag(R.id.tag_group_id);
				_groupHeaders.remove(id);
				_groupLayouts.remove(id);
				_groupTables.remove(id);

				this.removeItemViews(position);
			}
			
		} else if (StringUtils2.equalsNullSafe(group, "GROUPITEM")) {
				
			Byte id = (Byte) itemView.getTag(R.id.tag_group_id);
			
			final View view = _itemViews.get(position);
			if (view instanceof TableRow) {
				((TableRow) view).removeAllViews();
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).removeAllViews();
			}
			TableLayout table = _groupTables.get(id);
			if (table != null && unavailable) {
				table.removeView(view);
			}
			// The main table is shorter than the lists when it was rebuilt from a filtered index
			// list, hence the bounds check.
			if (position < _tableLayout.getChildCount()) {
				_tableLayout.removeViewAt(position);
			}
		} else if (unavailable) {
			this.removeItemViews(position);
		}
		
		// All five lists always shrink by one here, so every later item moves down one index. Ids
		// on those views stay stale until onSelectionCleared renumbers them.
		_itemViews.remove(position);
		_valueViews.remove(position);
		_captionViews.remove(position);
		_inputViews.remove(position);
		_descriptionViews.remove(position);
	}

	/**
	 * Creates the views for model item itemId and inserts them at that index in all five lists;
	 * addView decides whether the main table also gets a child at itemId. Headers, group items and
	 * plain items take separate paths below.
	 */
	@Override
	public final void onSelectionChanged(int itemId, boolean addView) {
		
		byte groupNode = _model.getByteAt(itemId);
		Byte groupId = new Byte(groupNode);
		
		boolean isGroupHeader = _model.isFlagged(itemId);
		boolean isGroupItem = _model.isMarked(itemId);
		
		if (isGroupHeader) {
			
			if (_model.isHorizontalGroup(groupNode)) {
				// The model arranges the group's items into rows for the available width, using
				// this screen's score method to measure text.
				HorizontalGroupItem[][] groupItems = _model.buildLayout(groupNode, (byte) Dimens.rowPaddingStart,
						(byte) Dimens.gridGap, getAvailableScreenWidthForHorGrouping(), this);
				HorizontalGroupLayout horGroupView = new HorizontalGroupLayout(getContext(), groupItems, _model.getGroupFont(groupNode),
						_model.columnSpan(groupNode), _model.rowSpan(groupNode));
				horGroupView.setTag(R.id.tag_horgroupitems, groupItems);
			
				_horGroupViews.put(groupNode, horGroupView);
				
				// decorate view with border
				ViewStyler.applyBorderDrawable(horGroupView, _model.hasBorder(itemId), _model.getBorderColor(itemId),
						_model.getBorderStyle(itemId), Dimens.strokeWidth);
				
				// A horizontal group nested in a collapsible group is inserted into that group's
				// table at the position of itemId among its items. The parent's table must already
				// exist, or get returns null and the call throws. The main table then gets only a
				// zero-size placeholder.
				byte parentGroupId = _model.alignmentOf(groupNode);
				if (parentGroupId != -1) {
					horGroupView.setTag(R.id.tag_group_id, groupId);
					_itemViews.add(itemId, horGroupView);
					
					horGroupView.setTag("GROUPITEM");
					
					int[] itemIds = _model.buildGroupItems(parentGroupId);
					
					int itemCount = itemIds.length;
					for (int i = 0; i < itemCount; i++) {
						if (itemId == itemIds[i]) {
							_groupTables.get(parentGroupId).addView(horGroupView, i);
						}
					}
					
					if (addView) {
						// placeholder keeps the item position in the table
						View v = new View(getContext());
						v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
						_tableLayout.addView(v, itemId);
					}
					
				} else {
					_itemViews.add(itemId, horGroupView);
					
					if (addView) {
						_tableLayout.addView(horGroupView, itemId);
					}
					
				}
				
				// Headers have no input of their own, so placeholder views keep all lists aligned
				// at this index.
				View view = new View(getContext());
				view.setTag(_viewTagKey, Boolean.valueOf(false));
				
				_inputViews.add(itemId, view);
				_valueViews.add(itemId, new ValueTextView(getContext()));
				_captionViews.add(itemId, new ValueTextView(getContext()));
				_descriptionViews.add(itemId, new ValueTextView(getContext()));
				
			} else {
			
				// The collapsible group is queued for a rebuild once; rebuildPendingGroups later
				// moves its children into the items table.
				boolean groupExpanded = _model.isGroupExpanded(groupNode);
				
				if (!_groupsToBeUpdated.contains(groupNode)) {
					_groupsToBeUpdated.add(Byte.valueOf(groupNode));
				}
				
				LinearLayout layout = (LinearLayout) layoutInflater.inflate(
					R.layout.movelet_multitext_group_layout, null);
			
				LinearLayout groupTitleLayout = (LinearLayout) layout
						.findViewById(R.id.MultiTextScreenGroupTitleLayout);
		
				TableLayout transactionNodesTableLayout = (TableLayout) layout
						.findViewById(R.id.MultiTextScreenGroupItemsTable);
				transactionNodesTableLayout.setPadding(
						0,
						0,
						0,
						Dimens.spacingMedium);

				boolean expanded = _model.isGroupExpanded(groupNode);
				
				final String title = _model.getLabel(itemId);
				final Color2 font = _model.getLabelFont(itemId);
				final byte size = _model.getLabelSize(itemId);
				final Bitmap icon = (Bitmap) _model.getIcon(itemId);
				final boolean highlight = _model.hasBorder(itemId);
				final int highlightColor = _model.getBorderColor(itemId);
				
				// The header uses the item's label, font, size, icon, border flag and border
				// colour; this screen is passed as its listener. Its tag is the group id and its
				// id is the index.
				ExpandableGroupItem groupView = new ExpandableGroupItem(getContext(), title, font, size, icon, expanded, screenParams, this, screenState, highlight, highlightColor);
				
				groupView.setClickable(true);
				groupView.setTag(Byte.valueOf(groupNode));
				groupView.setId(itemId);
				
				groupTitleLayout.addView(groupView);

				View view = new View(getContext());
				view.setTag(_viewTagKey, Boolean.valueOf(_model.isEditable(itemId)));
				
				_valueViews.add(itemId, new ValueTextView(getContext()));
				_inputViews.add(itemId, view);
				_captionViews.add(itemId, new ValueTextView(getContext()));
				_descriptionViews.add(itemId, new ValueTextView(getContext()));
				
				_groupLayouts.put(Byte.valueOf(groupNode), layout);
				_groupHeaders.put(Byte.valueOf(groupNode), groupView);
				_groupTables.put(Byte.valueOf(groupNode), transactionNodesTableLayout);
		
				layout.setTag("GROUP");
				layout.setTag(R.id.tag_group_id, Byte.valueOf(groupNode));
				
				_itemViews.add(itemId, layout);
				
				if (addView) {
					_tableLayout.addView(layout, itemId);
				}
				
				// A collapsed group starts with its items table detached from the layout;
				// onSelectionRemoved re-adds it on expansion.
				if (!groupExpanded) {
					_groupLayouts.get(groupId).removeView(_groupTables.get(groupId));
				}
				
			}
			
		} else if (isGroupItem) {
			
			if (_model.isHorizontalGroup(groupNode)) {
				_horGroupViews.get(groupNode).getTag(R.id.tag_horgroupitems);
				
				// Items of a horizontal group are not attached here and get no tag string. The
				// queued id makes updatePendingHorGroups repopulate the group layout from
				// _itemViews.
				View view = createItemView(itemId);
				
				_itemViews.add(itemId, view);
				_horGroupsToBeUpdated.add(Byte.valueOf(groupNode));
			} else {
				// Items of a collapsible group are tagged with their group and queued;
				// rebuildGroup later swaps them out of the main table into the group table.
				View view = createItemView(itemId);
								
				view.setTag(R.id.tag_group_id, groupId);
				_itemViews.add(itemId, view);

				view.setTag("GROUPITEM");
				_groupsToBeUpdated.add(Byte.valueOf(groupNode));
			}
			
			// Whenever an item of either kind of group is added, the main table gets a zero-size
			// placeholder, keeping later rows at their model index.
			if (addView) {
				// placeholder keeps the item position in the table
				View v = new View(getContext());
				v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				_tableLayout.addView(v, itemId);
			}
			
		} else {
			
			View view = createItemView(itemId);
			view.setTag("NORMALITEM");
			
			_itemViews.add(itemId, view);
			
			if (addView) {
				_tableLayout.addView(view, itemId);
			}
			
		}

	}

	/**
	 * Refreshes item itemId from the model. A horizontal group header only gets its border
	 * re-applied, a collapsible header is restyled and expanded or collapsed, and any other item
	 * is rebound by updateItemView.
	 */
	@Override
	public final void onSelectionRemoved(int itemId) {
		new StringBuilder("updateItem(idx=").append(itemId).append(")");

		if (_model.isFlagged(itemId)) {
		
			final byte groupId = _model.getByteAt(itemId);

			if (_model.isHorizontalGroup(groupId)) {
				HorizontalGroupLayout groupView = _horGroupViews.get(groupId);
				if (groupView != null) {
					// decorate view with border
					ViewStyler.applyBorderDrawable(groupView, _model.hasBorder(itemId), _model.getBorderColor(itemId),
							_model.getBorderStyle(itemId), Dimens.strokeWidth);
				}
			} else {
				// The header must exist in _groupHeaders, or the text update below throws
				// NullPointerException.
				ExpandableGroupItem groupView = _groupHeaders.get(new Byte(groupId));
				
				final String title = _model.getLabel(itemId);
				final Color2 font = _model.getLabelFont(itemId);
				final byte size = _model.getLabelSize(itemId);
				final Bitmap icon = (Bitmap) _model.getIcon(itemId);
				final boolean expanded = _model.isGroupExpanded(groupId);
				final boolean highlight = _model.hasBorder(itemId);
				final int highlightColor = _model.getBorderColor(itemId);
				
				groupView.groupText.setText(title);
				ViewStyler.applyTextStyleFull(groupView.groupText, font, size, font.argb);
				if (icon != null) {
					// The icon is scaled by 0.75, and the image slot's minimum width follows the
					// scaled bitmap.
					Bitmap scaledIcon = BitmapCodec.scaleBitmap(icon, 0.75F);
					groupView.groupImage.setImageBitmap(scaledIcon);
					groupView.groupImage.setMinimumWidth(scaledIcon.getWidth());
				}
				if (!highlight) {
					ViewUtils.setBackground(groupView, null);
				} else {
					groupView.setBackgroundColor(highlightColor);
				}
				
				LinearLayout layout = _groupLayouts.get(groupId);
				TableLayout table = _groupTables.get(groupId);
				
				ExpandableGroupItem groupHeader = _groupHeaders.get(groupId);
				
				// The header's own expanded flag is compared with the model. On expansion the
				// table is shown, animated down and re-added to the layout. On collapse it is
				// animated up, hidden and detached. Equal states change nothing.
				if (!groupHeader.expanded && expanded) {
					table.setVisibility(View.VISIBLE);
					Animation slideDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
					if (slideDownAnim != null) {
						slideDownAnim.reset();
						if (table != null) {
							table.clearAnimation();
							table.startAnimation(slideDownAnim);
						}
					}
					layout.addView(table);
					groupView.setExpanded(true);
				} else if (groupHeader.expanded && !expanded) {
					Animation slideUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
					if (slideUpAnim != null) {
						slideUpAnim.reset();
						if (table != null) {
							table.clearAnimation();
							table.startAnimation(slideUpAnim);
						}
					}
					table.setVisibility(View.GONE);
					layout.removeView(table);
					groupView.setExpanded(false);
				}
				
				// Expanding or collapsing changes which inputs are reachable, so the Done and Next
				// actions are reassigned.
				setupEditorActions(null);
			}
		} else {
			updateItemView(itemId);
		}
		
	}

	@Override
	public final void onSelectionCleared() {
		
		// Renumbers views after items were added or removed. Each input view gets its index as id,
		// plus tags for index and answer id, which onValueBound checks. Collapsible group
		// headers take the index as id too.
		int size = _inputViews.size();
		
		for (int i = 0; i < size; i++) {
			
			View view = _inputViews.get(i);
			
			if (_model.isFlagged(i)) {

				// Horizontal group headers are skipped here, since their item views are not in
				// _groupHeaders.
				if (!_model.isHorizontalGroupHeader(i)) {
					View itemView = _itemViews.get(i);
					if (itemView != null) {
						Byte id = (Byte) itemView.getTag(R.id.tag_group_id);
						if (id != null) {
							ExpandableGroupItem groupHeader = _groupHeaders.get(id);
							if (groupHeader != null) {
								groupHeader.setId(i);
							}
						}
					}
				}
			} else if (view instanceof ViewGroup && !_model.isFlagged(i)) {
				// input views with multiple children have to update their ids by index
				ViewGroup viewGroup = (ViewGroup) view;
				for (int j = 0; j < viewGroup.getChildCount(); j++) {
					viewGroup.getChildAt(j).setId(i);
				}
			}
			
			view.setId(i);
			View descriptionView = _descriptionViews.get(i);
			if (descriptionView != null) {
				descriptionView.setId(i);
			}
			// The index tag and answer-id tag are read back by onValueBound to reject events from
			// views whose index has shifted.
			view.setTag(R.id.tag_view_index, Integer.valueOf(i));
			view.setTag(R.id.tag_answer_id, Short.valueOf(_model.getAnswerId(i)));
			
		}
		
		setupEditorActions(null);
	}

	// the last editable input gets the "done" action, the inputs before it "next"
	private void setupEditorActions(int[] indices) {
		// Walks items from last to first, either through the given indices or through every model
		// item. Example with editable text items 0, 1 and 2: item 2 gets Done and items 0 and 1
		// get Next.
		boolean hasSelection = (indices != null && indices.length > 0);
		int count = hasSelection ? indices.length : _model.getCount();
		boolean found = false;
		
		for (int i = count - 1; i >= 0; i--) {
			
			int index = hasSelection ? indices[i] : i;
			final byte type = _model.getType(index);
			boolean editable = _model.isEditable(index);
			
			// Only these editable types receive an IME action; for a stepper row the action goes
			// to its inner edit text.
			if ((type >= 0 && type <= 5
						|| type == 6
						|| type == 65
						|| type == 67
						|| type == 66
						|| type == 21
						|| type == 7
						|| type == 28
						|| type == 29)
					&& editable) {
				// Get the follow up input or the view itself
				View viewToChange = _inputViews.get(index);
				if (viewToChange != null && viewToChange instanceof TextItemRow) {
					viewToChange = ((TextItemRow) viewToChange).getStepperEditText();
				}
				if (viewToChange != null && viewToChange instanceof EditText && viewToChange.isFocusable()) {
					boolean isGroupItem = _model.isMarked(index);
					byte parentGroup = _model.getByteAt(index);
					boolean groupExpanded = _model.isGroupExpanded(parentGroup);
					
					// An item inside a collapsed group cannot take Done, because its field is not
					// reachable; the first earlier reachable field takes it instead.
					if (!found && (!isGroupItem || groupExpanded)) {
						((EditText) viewToChange).setOnEditorActionListener(this);
						ViewStyler.setImeAction((EditText) viewToChange,
								EditorInfo.IME_ACTION_DONE);
						found = true;
					} else {
						ViewStyler.setImeAction((EditText) viewToChange,
								EditorInfo.IME_ACTION_NEXT);
					}
				}
			} else if (type != 23 && type != 24) {
				// An editable multi-line box (type 17) that comes last claims the Done slot
				// without getting an action, so earlier fields all get Next.
				if (type == 17 && editable && _inputViews.get(index) != null && editable && !found) {
					found = true;
				}
			} else {
				// An editable segmented input that comes last gets Done on its last box.
				View view = _inputViews.get(index);
				if (view != null && editable && !found) {
					SegmentedInputLayout segmentedLayout = (SegmentedInputLayout) view;
					int boxCount = segmentedLayout.boxes.size();
					if (boxCount > 0) {
						ViewStyler.setImeAction(segmentedLayout.boxes.get(boxCount - 1), EditorInfo.IME_ACTION_DONE);
					}
					found = true;
				}
			}
		}
		_focusCatcher.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the main table to show only the given indices, for example a filtered result.
	 * Headers are re-added with emptied tables, items whose header is among the indices go back
	 * into their group table, and the rest go straight into the main table.
	 */
	@Override
	public final void onDataIndices(int[] indices) {
		// clear previous layout of items
		_tableLayout.removeAllViews();

		// Indices are added in the given order, so the main table no longer lines up with model
		// indexes after this.
		for (int itemId : indices) {
			boolean group = _model.isFlagged(itemId);
			// hasSelectedIn decides whether the item's group header is among the indices, which is
			// what sends it back into its group table.
			boolean isGroupItem = _model.hasSelectedIn(itemId, indices);
			
			final Byte id = _model.getByteAt(itemId);
			
			if (group) {
				boolean isExpanded = _model.isGroupExpanded(id.byteValue());
				
				LinearLayout view = (LinearLayout) _itemViews.get(itemId);
				
				final TableLayout table = _groupTables.get(id);
				if (table != null) {
					table.removeAllViews();
				}
				
				_tableLayout.addView(view);
				// The items table of a collapsed group is taken out of its layout again after
				// re-adding the header.
				if (!isExpanded) {
					view.removeView(table);
				}
			} else if (isGroupItem) {
				final View view = _itemViews.get(itemId);
				
				TableLayout table = _groupTables.get(id);
				if (table != null) {
					table.addView(view);
				}
				
				// A zero-size spacer stands in the main table for each item placed in a group
				// table.
				View spacer = new View(getContext());
				spacer.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				_tableLayout.addView(spacer);
			} else {
				View itemView = _itemViews.get(itemId);
				
				// An item whose group header is not among the indices is taken out of its group
				// and shown in the main table.
				if (_model.isMarked(itemId) && itemView.getParent() instanceof ViewGroup) {
					((ViewGroup) itemView.getParent()).removeView(itemView);
				}
				_tableLayout.addView(itemView);
			}
		}
		
		// Editor actions are assigned over the shown indices only, so Done lands on the last
		// visible field.
		setupEditorActions(indices);
	}

	@Override
	public final void onDataString(final String searchText) {
		setSearchText(searchText);
	}

	/**
	 * Rebinds the pending groups and the visibility of all items.
	 */
	@Override
	public void onHide() {

		// Pending horizontal and collapsible groups are processed without forcing, so only queued
		// ids are touched.
		updatePendingHorGroups(_model, false);

		rebuildPendingGroups(false);
		
		updateVisibility((StatusInfo) _model);

		// A redraw is requested only while a scroll target is set.
		if (scrollTargetIndex != -1) {
			invalidate();
		}
	}

	/**
	 * Done on an edit text toggles the keyboard, clears focus and consumes the action. Any other
	 * action moves focus to the next field, and the result of that move is returned.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		boolean result;

		if (v != null && v instanceof EditText && actionId == EditorInfo.IME_ACTION_DONE) {
			KeyboardUtils.toggleKeyboard();
			v.clearFocus();
			result = true;
		} else {
			result = KeyboardUtils.focusNextField(this, actionId);
		}

		return result;
	}

	// catcher of focus if no input field is focused or not focusable
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v != null && v == _focusCatcher && hasFocus) {
			KeyboardUtils.toggleKeyboard();
		}
	}

	/**
	 * Sends the group toggle as a value change: null when isGroupExpanded is true and "X"
	 * otherwise, with the item's answer id, key and change event id.
	 */
	@Override
	public final void onExpandedChanged(int position, boolean isGroupExpanded) {
		
		String value = isGroupExpanded ? null : "X";
		
		AnswerResult result = new AnswerResult(_model.getAnswerId(position), _model.getAnswerKey(position), value);
		screenContext.showDialog(createValueChangeData(_model.getChangeEventId(position), result));
	}

	/**
	 * Focuses the first suitable input at start-up. Nothing happens when the input preference is
	 * 0, when there are no items, or when a scroll index is set.
	 */
	public final void requestInitialFocus() {

		final int inputPreference = KeyboardUtils.getInputPreference(getContext());
		final int nodes = _model.getCount();

		if (inputPreference != 0 && nodes != 0 && _model.getScrollIndex() == -1) {
			for (int i = 0; i < nodes; i++) {
				final byte type = _model.getType(i);

				boolean focusable;
				// An item qualifies only if FocusRules allows focus for its editable flag and type
				// and its type is in this list.
				if (FocusRules.supportsFocus(_model.isEditable(i), type)) {
					switch (type) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 10:
						case 11:
						case 14:
						case 21:
						case 23:
						case 24:
						case 35:
						case 65:
						case 66:
						case 67:
							focusable = true;
							break;
						default:
							focusable = false;
							break;
					}
				} else {
					focusable = false;
				}

				// The search stops at the first qualifying item even when it gets no focus.
				// Example: if the first qualifying item is a checkbox (type 11), the method
				// returns without focusing a later text field.
				if (focusable) {

					// find always first input view which has or could have focus
					final View input = _inputViews.get(i);

					switch (type) {
						case 0:
						case 1:
						case 3:
						case 4:
						case 7:
							// Types 0, 1, 3, 4 and 7 are focused only under preference 1; types 2,
							// 5 and 35 under preference 1 or 2.
							if (inputPreference == 1) {
								input.requestFocus();
							}
							return;
						case 2:
						case 5:
						case 35:
							if (inputPreference == 2 || inputPreference == 1) {
								input.requestFocus();
							}
							return;
						default:
							return;
					}
				}
			}
		}
	}

	/**
	 * Moves focus to the input of position, clearing the previously reported view first; when the
	 * input already has focus nothing else happens.
	 */
	@Override
	public final void onPosition(int position) {

		// clear focus from the previous view which had focus
		if (_lastFocusedView != null) {
			_lastFocusedView.clearFocus();
		}

		final View view = _inputViews.get(position);

		if (!view.isFocused()) {

			// Segmented inputs focus their first box; dropdown fields are focused through
			// FocusClickRunnable after 200 ms. lastScrollIndex is refreshed from the model except
			// in the dropdown case.
			if (view instanceof SegmentedInputLayout) {
				// highlight mask within segmentedLayout
				((SegmentedInputLayout) view).getInputBoxes().get(0).requestFocus();
				lastScrollIndex = _model.getLastScrollIndex();
			} else if (view instanceof SelectionEditText) {
				this.postDelayed(new FocusClickRunnable(this, view), 200L);
			} else {
				// request focus within singular views
				view.requestFocus();
				lastScrollIndex = _model.getLastScrollIndex();
			}

			// The keyboard is toggled only when a focus request is pending or a scroll index is
			// set. Types 0, 1, 3, 4, 7 and 23 toggle it under preference 0 or 2, and types 2, 5,
			// 21, 24 and 35 only under preference 0.
			if (_shouldFocus || lastScrollIndex >= 0) {
				final byte valueType = _model.getType(position);
				final int inputPreference = KeyboardUtils.getInputPreference(getContext());
				switch (valueType) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 7:
					case 23:
						if (inputPreference == 0 || inputPreference == 2) {
							KeyboardUtils.toggleKeyboard();
						}
						break;
					case 2:
					case 5:
					case 21:
					case 24:
					case 35:
						if (inputPreference == 0) {
							KeyboardUtils.toggleKeyboard();
						}
						break;
					default:
						break;
				}
				_shouldFocus = false;
			}
		}
	}

	/**
	 * Clears focus on the last reported view before handing out the input at index, so the scroll
	 * target can take focus.
	 */
	@Override
	protected final View getAnswerView(int index) {
		if (_lastFocusedView != null) {
			_lastFocusedView.clearFocus();
		}
		return _inputViews.get(index);
	}

	/**
	 * Computes the vertical offset of the scroll target by adding the top positions of its
	 * ancestors. It assumes the nesting built by this screen; a shorter chain throws through the
	 * declared Exception.
	 */
	@Override
	protected final int measureAnswerOffset(View view) throws Exception {
		
		int scrollPosition;
		
		switch (_model.getType(scrollTargetIndex)) {
			case 9: {
				// A spacer inside a group adds the tops of its item view, that view's parent and
				// grandparent, and the spacer itself. Example: 120 + 40 + 300 + 0 gives 460.
				if (_model.getByteAt(scrollTargetIndex) != -1) {
					View normalItemView = (View) view.getParent();
					View groupView = (View) normalItemView.getParent();
					int tableTop = ((View) groupView.getParent()).getTop();

					scrollPosition = normalItemView.getTop() + groupView.getTop() + tableTop + view.getTop();
					break;
				}
				scrollPosition = ((View) view.getParent()).getTop() + view.getTop();
				break;
			}
			default: {
				// We have a group
				if (_model.getByteAt(scrollTargetIndex) != -1) {
					// For other inputs the item row is two levels above the input view. Inside a
					// group, the tops of the row and its next three ancestors are added; otherwise
					// only the row's top and its parent's top.
					View normalItemView = (View) ((View) view.getParent()).getParent();
					View groupView = (View) normalItemView.getParent();
					View tableLayoutView = (View) groupView.getParent();
					int scrollTop = ((View) tableLayoutView.getParent()).getTop();

					scrollPosition = normalItemView.getTop()
							+ groupView.getTop()
							+ tableLayoutView.getTop()
							+ scrollTop;
					break;
				}
				// We have no groups
				View normalItemView = (View) ((View) view.getParent()).getParent();
				int tableTop = ((View) normalItemView.getParent()).getTop();
				scrollPosition = normalItemView.getTop() + tableTop;
				break;
			}
		}
		
		return scrollPosition;
	}

	@Override
	public final void onRefresh2() {
	}

	@Override
	public final void onClear() {
	}

	/**
	 * Called when the input source finishes. It focuses the next input in index order and keeps
	 * the keyboard when that input takes typed text; with no next input it clears focus and hides
	 * the keyboard.
	 */
	@Override
	public final void onViewBound(View source) {
		int nextFocus = -1;

		int itemCount = _inputViews.size();
		for (int idx = 0; idx < itemCount; idx++) {
			if (_inputViews.get(idx).equals(source)) {
				// identify the next item to focus
				if (idx + 1 < itemCount) {
					for (int nextIdx = idx + 1; nextIdx < itemCount; nextIdx++) {

						View target = _inputViews.get(nextIdx);

						// By operator precedence this reads as (focusable and not type 20) or
						// (editable segmented input). A segmented target focuses its first box.
						if (target.isFocusable() && _model.getType(nextIdx) != 20
								|| _model.isEditable(nextIdx) && target instanceof SegmentedInputLayout) {
							if (target instanceof SegmentedInputLayout) {
								((SegmentedInputLayout) target)
										.getInputBoxes().get(0)
										.requestFocus();
							} else {
								target.requestFocus();
							}
							nextFocus = nextIdx;
							break;
						}
					}
				} else {
					source.clearFocus();
				}
				break;
			}
		}

		if (nextFocus != -1) {

			// For these types the keyboard stays open; any other next target hides it.
			switch (_model.getType(nextFocus)) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 17:
				case 21:
				case 23:
				case 24:
				case 35:
					break;
				default:
					KeyboardUtils.hideKeyboardFor(source);
					break;
			}
		} else {
			source.clearFocus();
			KeyboardUtils.hideKeyboardFor(source);
		}
	}

	/**
	 * Pixel width of text in the given font; the model's buildLayout uses it through this
	 * TextScorer when arranging horizontal groups.
	 */
	@Override
	public final int score(String text, Color2 font) {
		return TextWidthMeasurer.measureTextWidth(text, font, getContext());
	}

	/**
	 * Screen width minus the row paddings and twice the spacing for the sort mode. Example: 1080 -
	 * 16 - 16 - 2 * 8 = 1032.
	 */
	private short getAvailableScreenWidthForHorGrouping() {
		// subtract item spacing left and right
		return (short) (_screenSize.horizontal - Dimens.rowPaddingStart
				- Dimens.rowPaddingEnd
				- ViewStyler.getSpacingForSize(screenModel.getSortMode()) * 2);
	}

	// moves the group's children from the main table into the group table
	private void rebuildGroup(byte groupId) {

		// Group children are added to the group table in the order buildGroupItems returns. The
		// table must exist in _groupTables for this group id. It is emptied without a layout
		// request before the children are re-added.
		final int[] children = _model.buildGroupItems(groupId);
		_groupTables.get(groupId).removeAllViewsInLayout();

		int childCount = children.length;
		for (int i = 0; i < childCount; i++) {
			int child = children[i];
			final View view = _itemViews.get(child);
			// A child still sitting at its own index in the main table is swapped for a zero-size
			// placeholder and tagged as a group item; children already moved are only re-added.
			if (view.equals(_tableLayout.getChildAt(child))) {
				_tableLayout.removeViewAt(child);
				// placeholder keeps the item position in the table
				View v = new View(getContext());
				v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				_tableLayout.addView(v, child);
				view.setTag("GROUPITEM");
				view.setTag(R.id.tag_group_id, Byte.valueOf(groupId));
			}
			_groupTables.get(groupId).addView(_itemViews.get(child), i);
		}
	}
	
	/**
	 * With forceAll every collapsible group known to _groupHeaders is rebuilt; otherwise only the
	 * queued ids are. A group queued twice is rebuilt twice, which ends the same since its table
	 * is emptied first. The queue is cleared either way.
	 */
	private void rebuildPendingGroups(final boolean forceAll) {
		if (forceAll || _groupsToBeUpdated.size() != 0) {
			
			if (forceAll) {
				Enumeration<Byte> ids = _groupHeaders.keys();
				while (ids.hasMoreElements()) {
					rebuildGroup(ids.nextElement().byteValue());
				}
			} else {
				for (int i = 0; i < _groupsToBeUpdated.size(); i++) {
					rebuildGroup(_groupsToBeUpdated.get(i).byteValue());
				}
			}
			
			_groupsToBeUpdated.clear();
		}
	}
	
	/**
	 * Repopulates the layout for groupId from a freshly built row layout and _itemViews; ids
	 * without a layout are ignored.
	 */
	private void updateHorGroup(final GroupLayout grouping, final byte groupId) {
		HorizontalGroupLayout horGroup = _horGroupViews.get(groupId);
		
		if (horGroup != null) {
			horGroup.repopulate(grouping.buildLayout(groupId, (byte) Dimens.rowPaddingStart, (byte) Dimens.gridGap,
					getAvailableScreenWidthForHorGrouping(), this), _itemViews);
		}
	}
	
	/**
	 * Forced passes cover every horizontal group layout; otherwise only queued ids are updated,
	 * and the queue is cleared afterwards.
	 */
	private void updatePendingHorGroups(final GroupLayout grouping, final boolean forceAll) {
		if (forceAll || _horGroupsToBeUpdated.size() != 0) {
		
			if (forceAll) {
				Enumeration<Byte> ids = _horGroupViews.keys();
				while (ids.hasMoreElements()) {
					updateHorGroup(grouping, ids.nextElement().byteValue());
				}
			} else {
				for (int i = 0; i < _horGroupsToBeUpdated.size(); i++) {
					updateHorGroup(grouping, _horGroupsToBeUpdated.get(i).byteValue());
				}
			}
			
			_horGroupsToBeUpdated.clear();
			
		}
	}

}
