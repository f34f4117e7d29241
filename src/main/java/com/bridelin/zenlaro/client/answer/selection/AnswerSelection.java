/*
 * Keeps the single current selection of a choice screen and the group structure of its answers.
 * The selection lives in the inherited selection field, with pendingSelection as a fallback;
 * setAnswer, applyAnswer, selectFirstAvailable, refreshSelection and removeAnswer2 move it, and
 * they record change keys in changeFlags only while the state is notifying. indexAnswers must run
 * before the group lookups (findAnswer, getGroupIndex, buildGroupItems, expandAnswers,
 * buildLayout), because it fills the slot and bucket index arrays and child tables they read.
 * buildLayout measures a bucket's members, packs them into rows no wider than a maximum, and
 * shares leftover width among fill items. The row accessors near the end read fonts, colours and
 * alignments from the question's Answer for a listed position.
 */
package com.bridelin.zenlaro.client.answer.selection;

import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.types.QuestionTypes;
import com.bridelin.query.token.TokenClassifier;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.NavigationAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.HorizontalGroupItem;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.AnswerItem;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.context.config.ValueAccessor;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.support.rules.SelectionRules;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.util.text.TextLayout;
import com.bridelin.zenlaro.client.util.text.TextScorer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Uses the selection, answers, state, changeFlags, questionType, question and clientContext it
 * inherits from ScreenData.
 */
public abstract class AnswerSelection extends ScreenData {
	/**
	 * Slot number to the array position of the code-33 answer that has that slot and no bucket, or
	 * -1. Filled by indexAnswers.
	 */
	public int primaryIndex[];
	/**
	 * Byte slot to a Vector of Integer positions: code-33 answers that have both a slot and a
	 * bucket, plus every other answer that has a slot.
	 */
	public Hashtable primaryChildren;
	/**
	 * Bucket number to the position of the code-33 answer with that bucket, or -1. When two such
	 * answers share a bucket, the later one wins.
	 */
	protected int secondaryIndex[];
	/**
	 * Byte bucket to the positions of non-33 answers that have a bucket but no slot.
	 */
	protected Hashtable secondaryChildren;
	/**
	 * Set by applyAnswer while leaving. refreshSelection falls back to it, and applyAnswer drops
	 * it when the same key is deselected.
	 */
	public NavigationAnswer pendingSelection;
	
	/**
	 * Byte key to Byte value, written by setMode and read by rowSpan.
	 */
	protected Hashtable overrideValues;
	public boolean requiresConfirm;
	
	public AnswerSelection(int id, boolean showCaption, ManagerFactory b, Clock c, CycleState s, Question q, DataaccessManager d, Listener l) {
		super(id, showCaption, b, c, s, q, d, l);
		overrideValues = new Hashtable();
		boolean req_conf=false;		

		// Question types 5, 6 and 18 fall through to set the flag. Every other type leaves
		// requiresConfirm false for the life of the object.
		switch (this.questionType){
			case 5:
			case 6:
			case 18:
				req_conf=true;
			break;		
		}
		
		this.requiresConfirm = req_conf;
		
	}

	/**
	 * The old selection is cleared without feedback, so no change key is recorded. selection is
	 * then null, so selectFirstAvailable always scans for the first allowed answer.
	 */
	public final void initAnswers() {
		// Reset the current selection and select the first available answer
		if (this.selection != null) {
			updateAnswerRemoval(this.selection.answer, false);
			this.selection = null;
		}
		selectFirstAvailable();
	}

	/**
	 * A reply with non-blank text becomes the selection, and the previous selection is deselected
	 * with feedback. A blank reply clears a matching selection unless the state is on-enter. The
	 * reply's key is expected to match an answer in this.answers, because ovr is used without a
	 * null check.
	 */
	public final void setAnswer(PreparedReply a) {
		boolean keepSelected = this.state.isOnEnter();
		boolean isFeedback = this.state.isNotifying();
			
		if (a != null){
			String answerKey = a.getKey();
			PreparedAnswer ovr = this.answers.findByKey(answerKey);
			//check if reply text is filled out

			boolean hasText = !StringUtils2.isBlank(StringUtils2.toStringOrEmpty(a.replyText));
			
			if (hasText){
		    	// Set change
	    		if (!ovr.hasReplyText() && isFeedback) {
	    			// Recorded only when the answer had no stored text before this reply, that is
	    			// when it gains text, and only while notifying.
	    			this.changeFlags.addSelectedKey(answerKey);
	    		}
    		
	    		// Update selections
	    		if (this.selection != null) {
	                // Feedback is true here, so updateAnswerRemoval records the old key if that
	                // answer had stored text and the state is notifying.
	                updateAnswerRemoval(this.selection.answer, true);
	    		}
	    		// ovr.answerText and ovr.answerCode are read before copyReplyFrom runs, so
	    		// applyReply receives the values as they stood before the copy.
	    		SelectionRules.applyReply(a, ovr.answerText, this.questionType, ovr.answerCode, this.state.isLeaving());
	    		// Copy values
	    		ovr.copyReplyFrom(a);	    		      
	    		
	    		// Passes false as the second argument, whereas applyAnswer passes the on-enter
	    		// flag.
	    		this.selection = new NavigationAnswer(ovr, false);
			}
			else {
				// Update selection (by key)
				if (this.selection != null && StringUtils2.equalsNullSafe(this.selection.key, ovr.getKey()) && !keepSelected) {
					// The selection is cleared only when its key equals this answer's key and the
					// state is not on-enter.
					this.selection = null;
				}	
				
				if (ovr.hasReplyText() && isFeedback) {
		    		// Stored text being cleared by a blank reply is reported while notifying.
		    		this.changeFlags.addSelectedKey(ovr.getKey());
				}
				// Runs after the hasReplyText checks, so those checks see the answer's text from
				// before this reply.
				ovr.copyReplyFrom(a);
			}					
		
		}
	}

	/**
	 * Differs from setAnswer: only a multi-valued answer with text becomes the selection, and
	 * every other answer is deselected without feedback. Any other reply only copies its values,
	 * after clearing a matching selection when not leaving.
	 */
	public final void applyAnswer(PreparedReply a){
		if(a != null){
    		boolean leaving = this.state.isLeaving();
    		boolean keepSelected = this.state.isOnEnter();
    		
    		String answerKey = a.getKey();
    		PreparedAnswer ovr = this.answers.findByKey(answerKey);
    		
    		boolean hasText = !StringUtils2.isBlank(StringUtils2.toStringOrEmpty(a.replyText));
    		
    		boolean multivalued = ovr.multiValued;
    		
    		//multivalued question with text inside reply
    		if (hasText && multivalued){

    			SelectionRules.applyReply(a, ovr.answerText, this.questionType, ovr.answerCode, this.state.isLeaving());
    			
    			ovr.copyReplyFrom(a);
    			// isFeedback is false, so clearing the other answers records no change keys.
    			deselectOthers(ovr, false);
    			this.selection = new NavigationAnswer(ovr, keepSelected);
    			
    			// While leaving, a separate copy is also stored so that refreshSelection can
    			// reselect it later.
    			if (leaving)
    				this.pendingSelection = new NavigationAnswer(ovr, false);
    		}
    		
    		else if (!hasText || !multivalued){
    			
        		// Update selection (by key)
    			if (this.selection != null && StringUtils2.equalsNullSafe(this.selection.key, answerKey)) {
    				// While leaving, the matching selection is kept even for a blank reply.
    				// Otherwise a pendingSelection with the same key is dropped first, so
    				// refreshSelection cannot bring it back.
    				if (!leaving) {
    					// Clear from locked by selection
                		if(this.pendingSelection!=null && StringUtils2.equalsNullSafe(this.pendingSelection.key, this.selection.key)) this.pendingSelection=null;
        				this.selection = null;
        			}
    			}
    			
    			// Values are copied whether or not the selection changed.
    			ovr.copyReplyFrom(a);
    		}
    		
    	}
		
	}
	
	/**
	 * When not leaving, a selection whose code is excluded is removed with feedback. Then, if
	 * nothing is selected, the first non-excluded answer in getAll order is marked and selected,
	 * and the scan stops. For codes [excluded, allowed, allowed] the second answer is chosen. If
	 * every code is excluded, selection stays null.
	 */
	public final void selectFirstAvailable() {
		boolean isLeaving = this.state.isLeaving();
		
		// Clear first selection (if any) if not assigned
		if (this.selection != null) {
			byte inc = this.selection.answer.answerCode;
			if (!isLeaving && SelectionRules.isExcluded(inc)) {
				updateAnswerRemoval(this.selection.answer, true);
				this.selection = null;
			}
		}
		if (this.selection == null) {
			for (PreparedAnswer target : this.answers.getAll()) {
				if (!SelectionRules.isExcluded(target.answerCode)) {
					SelectionRules.setSelected(target, true);
					// Actual feedback to the user..
					if (this.state.isNotifying()) {
						// The chosen key is recorded only while notifying, so the change is shown
						// to the user.
						this.changeFlags.addSelectedKey(target.getKey());
					}
					this.selection = new NavigationAnswer(target, false);
					return;
				}
			}
		}
		
	}

	/**
	 * A null answer is ignored. Otherwise the answer is always marked unselected, and its key is
	 * recorded only when it has stored text, the caller asks for feedback and the state is
	 * notifying.
	 */
	public final void updateAnswerRemoval(PreparedAnswer t, boolean isFeedback) {
		if (t != null) {
			boolean hasStoredText = t.hasReplyText();

			if (hasStoredText && isFeedback && this.state.isNotifying()) {
				this.changeFlags.addSelectedKey(t.getKey());
			}
			SelectionRules.setSelected(t, false);
		}
	}

	/**
	 * Walks answersByKey, a Hashtable, so the order of visits is not defined. The kept answer is
	 * matched with equals.
	 */
	public final void deselectOthers(PreparedAnswer radioSelection, boolean isFeedback) {
		
		for(Enumeration s = this.answers.answersByKey.elements();s.hasMoreElements();) {
			PreparedAnswer target = (PreparedAnswer)s.nextElement();
			if (!target.equals(radioSelection)){
				updateAnswerRemoval(target, isFeedback);
				
			}						
		}
		
	}

	/**
	 * Removal happens only when the code is not allowed and the selection's validated flag is set.
	 * pendingSelection is reselected but left in place, so it remains available as a fallback.
	 */
	public final void refreshSelection() {
		// Undo a selection that is not allowed to stay selected
		
		if (this.selection != null) {
			PreparedAnswer current = this.selection.answer;
			byte inc = current.answerCode;
			if (!SelectionRules.isSelectionAllowed(inc) && this.selection.validated) {
				//not allowed as selection and selected in the last form call
				updateAnswerRemoval(current, false);
				this.selection = null;

				// Try select locked pending if there is one
				if (this.pendingSelection != null) {
					 SelectionRules.setSelected(this.pendingSelection.answer, true);
					this.selection = new NavigationAnswer(
							this.pendingSelection.answer, false);
				}
			}
		}
	}

	/**
	 * Positions are appended in call order under the key, and the Vector is created on first use.
	 * Repeated positions are not filtered out.
	 */
	private static void addIndex(Hashtable indx, Byte key, int i) {
		if (indx.containsKey(key)) {
			((Vector) indx.get(key)).addElement(new Integer(i));
		} else {
			Vector l = new Vector();
			l.addElement(new Integer(i));
			indx.put(key, l);
		}
	}

	/**
	 * Registers each answer's option items as the label items its row reads (primary key the item's
	 * label, secondary key its value); the item matching the reply text is selected.
	 */
	public final void applyAnswerForms(PreparedAnswer objs[]) {
		for (int i = 0; i < objs.length; i++) {
			AnswerItem[] items = objs[i].items;
			// An answer without items gets no entry in subItemsByKey.
			if (items == null) continue;
			LabelItem[] labels = new LabelItem[items.length];
			// Each LabelItem carries its index j, and it is marked selected when its label equals
			// the reply text, so repeated labels can mark several items.
			for (int j = 0; j < items.length; j++) {
				labels[j] = new LabelItem(items[j].getLabel(), items[j].getValue(), j,
						StringUtils2.equalsNullSafe(items[j].getLabel(), objs[i].replyText));
			}
			// Replaces any earlier label array stored for the same key.
			this.answers.subItemsByKey.put(objs[i].getKey(), labels);
		}
	}

	/**
	 * The arrays have 127 entries, covering slots and buckets 0 to 126, with -1 meaning none.
	 * Code-33 headings are indexed in a first pass, so the second pass can find a slot's heading
	 * however the array is ordered. Example: a heading at position 0 with slot 3 sets
	 * primaryIndex[3]=0, and a member at position 4 with slot 3 is then added under key 3.
	 */
	public final void indexAnswers(PreparedAnswer objs[]) {
		int len = objs.length;
		this.primaryChildren = new Hashtable(); // slot where group write
		this.secondaryChildren = new Hashtable(); // group header
		this.primaryIndex = new int[127];
		this.secondaryIndex = new int[127];
		
		//	  Initialize indexes
		for (int i = 0;i<127;i++) {
			// -1 marks an empty slot or bucket, and findAnswer returns null for it.
			primaryIndex[i] = -1;
			secondaryIndex[i] = -1;
		}
		
		// Index groups first
		
		for (int i = 0;i<len;i++){
			PreparedAnswer q = objs[i];
			byte gp = q.slot;
			byte gc = q.bucket;
			
			// A heading with only a slot heads that slot. A heading with a bucket heads that
			// bucket and, if it also has a slot, is listed among that slot's children.
			if (q.answerCode == 33) {
				if (gp != -1 && gc == -1) {
					this.primaryIndex[gp] = i;
				}
				if (gc != -1) {
					this.secondaryIndex[gc] = i;
					if (gp != -1)
						addIndex(this.primaryChildren, new Byte(gp), i);
				}
			}
		}
		//	  Index first all fields...
		for (int i=0;i<len;i++){
			PreparedAnswer q = objs[i];
			byte gp = q.slot;
			byte gc = q.bucket;
			// A non-heading with a slot is a slot child even when it also has a bucket. Only
			// bucket-only answers become bucket children.
			if (!(q.answerCode == 33)) {
				if (gp != -1) {
					// When the slot has a heading, that heading gets the reply marker if this
					// member is the focused answer or is locked.
					addIndex(this.primaryChildren, new Byte(gp), i);
					// Set marker
					if (this.primaryIndex[gp] != -1
							&& (q.equals(this.focusedAnswer)||q.locked))
						objs[primaryIndex[gp]].setReplyMarker(true);
				}
				else 
					if (gc != -1&&gp==-1) {
						addIndex(this.secondaryChildren, new Byte(gc), i);
						//Set marker 
						if (gp != -1 && this.primaryIndex[gp] != -1 && (q.equals(this.focusedAnswer)||q.locked))
							objs[this.primaryIndex[gp]].setReplyMarker(true);		  
					}				
			}
			else if ((q.answerCode == 33)){
				// A slot heading with no bucket marks itself when it is the focused answer.
				if (gp != -1 && gc == -1 && q.equals(this.focusedAnswer)) {
					q.setReplyMarker(true);
				}				
			}
		}		
	}
	
	/**
	 * An axis of -1 or an index entry of -1 yields null. Otherwise the stored position is looked
	 * up in this.answers.
	 */
	public final PreparedAnswer findAnswer(int indx[], byte axis) {
		if (axis != -1) {
			int i = indx[axis];
			return i == -1 ? null : this.answers.getAnswerAt(i);
		}
		return null;
	}
	

	/**
	 * Holds at most one element, the current selection's answer. The array is empty when nothing
	 * is selected.
	 */
	public final PreparedReply[] getSelectedAnswers() {
		return this.selection != null ? new PreparedReply[] { this.selection.answer }
				: new PreparedReply[0];
	}
	


	/**
	 * Returns true only when the clock is persistent, the question's search is active, and the
	 * configured limit is 0 or the answer count has reached it. With limit 50, 30 answers give
	 * false and 50 give true. With limit 0 the result is true.
	 */
	public final boolean isBelowLimit() {
		boolean l = true;
		if (this.clientContext.clock.persistent&&this.question.isSeaActive()) {
			if (this.clientContext.config.getSearchItemsLimit() != 0L
					&& this.getAnswerCount() < this.clientContext.config.getSearchItemsLimit())
				l = false;
			
		} else
			l = false;
		return l;
	}

  @Override
public boolean acceptsAnswer(AnswerResult r, PreparedAnswer a) {
    byte mask= 0;
    short id= r.answerId;
    String key= r.getClientKey();
    String change= StringUtils2.toStringOrEmpty(r.replyText);
    mask= a.answerCode;
    
    boolean result = true;
    
    // Types 2, 7 and 14 reject a result whose answer id and client key equal the current
    // selection's. Type 5 accepts masks 14 and 30, and rejects an unchanged reply text on a
    // plain-token mask. Every other type accepts.
    switch (questionType){
    	case 2:
    	case 7:
    	case 14:
    		// The screen's own selection: the single choice models read getSelectedValue/Text as tables of all replies.
    		Short preId= this.selection != null ? this.selection.answer.getBoxedAnswerId() : null;
    		String preKey= this.selection != null ? this.selection.answer.getClientKey() : null;
    		//stop if already selected		
    		if(preId != null && preId.shortValue() == id && StringUtils2.equalsNullSafe(preKey, key)) 
    			result = false;    		    				
    		break;
    		
    	case 5:
    		switch (mask){
    			case 14:
    			case 30:	
    				result= true;
    				break;	
    				
    			default:
    				//stop if already selected		
    				if ((StringUtils2.equalsNullSafe( (StringUtils2.toStringOrEmpty(a.replyText)), (change))) && TokenClassifier.isPlainToken(mask))
    					result = false;    		    				
    				break;    				
    		}
    		
    		break;
    	
    	default:
    		break;
    		
    }
  
    return result;
}	
	
	@Override
	public void setAnswersEditable(boolean id) {}

	@Override
	public void applyAnswerChange(PreparedAnswer a, boolean apply) {		
		// Acts only on single-answer screens. The cast requires the passed answer to be a
		// PreparedReply. The first allowed answer is reselected only when apply is set and the
		// question type auto-selects.
		if (this.isSingleAnswer()) {
			applyReplyDefinition((PreparedReply)a);
			if(apply && QuestionTypes.autoSelectsFirst(this.questionType))			
				this.selectFirstAvailable();
			}
		}
	
	public final int lowerBound(int i) {
		// Reads value 1 with a default of -1073741824. If that value is not below value 2, or is
		// below -1073741824, the result falls back to -1073741824. Example: value 1 of 10 with
		// value 2 of 5 gives -1073741824.
		int l = this.answers.getIntValue(1, i, -1073741824);
		if (l >= this.answers.getIntValue(2, i, 1073741823) || l < -1073741824) {
			l = -1073741824;
		}
		return l;
	}
	
	public final int upperBound(int i) {
		// Reads value 2 with a default of 1073741823, and falls back to that default when value 1
		// is not below it or it exceeds 1073741823. Example: 0 and 100 give 100.
		int h = this.answers.getIntValue(1, i, -1073741824);
		int l = this.answers.getIntValue(2, i, 1073741823);
		if (h >= l || l > 1073741823) {
			l = 1073741823;
		}
		return l;
	}

	/**
	 * Both bounds are clamped, so h-l is at most 1073741823 - (-1073741824) = 2147483647, which
	 * fits in an int. A step that is not positive or does not divide the span becomes 1. With
	 * bounds 0 and 100, a step of 30 gives 1 because 100%30=10, while a step of 25 stays 25.
	 */
	public final int stepSize(int i) {
		int l = lowerBound(i);
		int h = upperBound(i);
		int s = this.answers.getIntValue(3, i, 1);
		if (s<=0||(h-l)%(s)!=0) {
			s = 1;
		}	
		return s;
	}
	
	public final byte getKind(int i) {
		PreparedAnswer q = this.answers.getAnswerAt(i);
		// Falls back to tier 1 when there is no answer at the position.
		return q != null ? q.tier : (byte) 1;
	}
	
	/**
	 * True only for a code-29 answer that has at least one sub-item, where every item's
	 * secondaryKey parses as a long. Keys {"1","2"} give true and {"1","x"} gives false. A null
	 * key also gives false, because Long.parseLong(null) throws NumberFormatException.
	 */
	public final boolean isNumericChoices(int i) {
		boolean l = false;
		PreparedAnswer q = this.answers.getAnswerAt(i);
		if (q != null && q.answerCode == 29) {
			LabelItem ls[] = this.answers.getAnswerSubitems(i);
			if (ls != null && ls.length != 0) {
				int int0;
				for(int0 = 0;int0<ls.length;int0++) {
					String cvl = ls[int0].secondaryKey;
					try {
						Long.parseLong(cvl);
					} catch (NumberFormatException e) {
						return l;
					}
				}
				l = true;
			}
		}
		return l;
	}

	public final byte getGroup(int i) {
		PreparedAnswer q = this.answers.getAnswerAt(i);
		// Falls back to zone 0 when there is no answer at the position.
		return q != null ? q.zone : (byte) 0;
	}

	/**
	 * A slot-only answer whose slot has a heading returns the slot. Otherwise the bucket is
	 * returned when a bucket heading exists, and -1 otherwise. findAnswer handles a bucket of -1
	 * by returning null.
	 */
	public final byte getGroupIndex(int i) {
		PreparedAnswer q = this.answers.getAnswerAt(i);
		if (q != null) {
			byte gp = q.slot;
			byte gc = q.bucket;
			// Get field parent
			if (gp != -1 && gc == -1 && findAnswer(this.primaryIndex, gp) != null) {
				return gp;
			}
			// Get group child location
			if (findAnswer(this.secondaryIndex, gc) != null) {
				return gc;
			}
		}
		return -1;
	}

	
	public final boolean isVisibleAt(int i) {
		// The group index found here is looked up among bucket headings by hasGroupChanges.
		byte code = this.getAnswerConstraint(i);
		byte at = this.getGroupIndex(i);
		return SelectionRules.isGroup(code) 
		&& hasGroupChanges(at);
	}

	/**
	 * The exclusive flag of the bucket's heading, or false when the bucket has no heading or is
	 * -1.
	 */
	public final boolean hasGroupChanges(byte index) {
		PreparedAnswer q = findAnswer(this.secondaryIndex, index);
		return q != null ? q.exclusive : false;
	}

	public final boolean isChoiceType(int i) {
		return SelectionRules.isGroup(this.getAnswerConstraint(i));
	}

	/**
	 * Does not look at the selection. It returns true as soon as any choice-type answer, including
	 * i itself, shares i's group index, provided i passes the isGroupMember check.
	 */
	public final boolean hasSelectedSibling(int i) {
		boolean l= false;
		byte key= this.getAnswerConstraint(i);
		byte index= this.getGroupIndex(i);
	
		if (SelectionRules.isGroupMember(key, index)) {
			for (int i2= 0,max= this.getAnswerCount(); i2 < max; i2++) {
				if (isChoiceType(i2)) {
					if (this.getGroupIndex(i2) == index)
						return true;
				}
			}
		}
		return l;
	}
	

	/**
	 * Like hasSelectedSibling, but the matching position must also appear in ind. A null ind
	 * always gives false.
	 */
	public final boolean hasSelectedIn(int i, int ind[]) {
		boolean l= false;
		byte key= this.getAnswerConstraint(i);
		byte index= this.getGroupIndex(i);
		if (SelectionRules.isGroupMember(key,index)) {
			for (int i2= 0, max= this.getAnswerCount(); i2 < max; i2++) {
				if (isChoiceType(i2)) {
					if (this.getGroupIndex(i2) == index && ind != null) {
		                for (int index2: ind) {
		                	if (i2==index2)
		                		return true;
		                }
					}
				}
			}
		}
		return l;
	}
	

	private int[] getSecondaryChildren(byte index) {
		return buildGroupIndex(this.secondaryChildren, index);
	}
	
	public int[] buildGroupItems(byte index) {
		return buildGroupIndex(this.primaryChildren, index);
	}

	/**
	 * A group of -1 or a group with no entry gives an empty array. Otherwise the positions come
	 * back in the order addIndex stored them.
	 */
	private static int[] buildGroupIndex(Hashtable indx, byte index) {
		if (index == -1) {
			return new int[0];
		}
		Vector l = (Vector) indx.get(new Byte(index));
		return l == null ? new int[0] : DataUtils.toIntArray(l);
	}

	/**
	 * Returns an empty result unless the bucket's heading is exclusive. Each bucket-only child is
	 * measured, the items are packed into rows no wider than maxw with gap between neighbours, and
	 * each row's leftover width goes to its fill items.
	 */
	public final HorizontalGroupItem[][] buildLayout(byte indx, byte gap,
			byte pad, short maxw, TextScorer fm) {
		int llen;
		int[] buf = getSecondaryChildren(indx);
		// Position to the weight used when sharing leftover width. It starts as the answer's depth
		// and is replaced by a measured width when depth is negative.
		Hashtable vLenCache = new Hashtable();

		if (hasGroupChanges(indx)) {
			HorizontalGroupItem[] ss = new HorizontalGroupItem[buf.length];
			for (int i = 0; i < buf.length; i++) {
                
				int j = buf[i];
				String text = getAnswerText(j);

				PreparedAnswer answer = this.answers.getAnswerAt(j);
				byte depth = answer.depth;
				vLenCache.put(new Integer(j), new Integer(depth));
				ValueAccessor va = this.clientContext.customization.store;

				byte constraint = getAnswerConstraint(j);
                Object img = getAnswerImage(j);
                byte borderStyle = getBorderStyle();
                Color2 layoutColor = getAnswerLayout(j);
                String hint = getAnswerHint(j);
                Color2 colors = getAnswerColors(j);
                String valueText = getAnswerValueText(j);
                Color2 font = getAnswerFont(j);
                String label = getAnswerLabel(j);
                Color2 border = getAnswerBorder(j);
                byte group = getAnswerGroup(j);
				
				// Width of the leading image or box
				int lc;
				// Leading width: constraints 12 and 14 use the list icon width only when the
				// answer has an image. Constraint 30 uses the badge icon width for border style 0
				// and the list icon width otherwise. All other constraints use 0.
				switch(constraint) {
					case 12:
					case 14: {
						lc = img == null ? 0 : va.getListIconLimits().width;
						break;
					}
					case 30: {
						switch(borderStyle) {
							case 0:
								lc = va.getBadgeIconLimits().width;
								break;
							default:
								lc = va.getListIconLimits().width;
						}
						break;
					}
					default:
						lc = 0;
				}
				
				boolean isCheck = constraint == 30;
				String captionText;
                
				// Constraints 14 and 30 show only a value: the text when depth is negative,
				// otherwise a filler for depth. Other constraints show the text as caption, and
				// with a depth of zero or more they replace the value with a filler and an empty
				// label.
				switch(constraint) {
	                case 14:
	                case 30: {
	                	valueText = depth < 0 ? text : TextLayout.filler(depth);
	                	label = null;
	                	hint = null;
	                	captionText = null;
	                	break;
	                }
	                default: {
	                	if (depth < 0) {
	                		captionText = text;
	                		break;
	                	}
	                	valueText = TextLayout.filler(depth);
	                	label = "";
	                	captionText = text;
	                }
                }
				
                int captionWidth = HorizontalGroupItem.maxTextWidth(captionText, layoutColor, hint, colors, fm);
                int valueWidth = HorizontalGroupItem.maxTextWidth(valueText, font, label, border, fm);
                
                // Constraints 11 and 12 make the value column at least as wide as a list icon.
                switch(constraint) {
                	case 11:
                	case 12: {
                		int v = va.getListIconLimits().width;
                		if (valueWidth < v) {
        					valueWidth = v;
                		}
                		break;
                	}
                }
                
				// parts counts padding units: 1 for a leading image, and 2 for each non-empty
				// column. Example, not bottom: leading 16, pad 4, caption 40 and value 30 give
				// parts 5 and a width of 16+20+40+30=106.
				int parts = 0;
				if (lc != 0) {
					parts = 1;
				}
                // Group 2 stacks the value under the caption, so the value and caption share one
                // padded column. Only valueWidth enters the width, and the weight becomes the
                // larger of the two widths.
                boolean bottom = group == 2;

				
				if (bottom) {
	                if(depth<0) {
	                	switch(constraint) {
	                		case 30: {
	        					vLenCache.put(new Integer(j), new Integer(valueWidth > lc ? valueWidth : lc));
	                			break;
	                		}
	                		default: {
	        					vLenCache.put(new Integer(j), new Integer(captionWidth > valueWidth ? captionWidth : valueWidth));
	                		}
	                	}
	                }

					if(captionWidth>0||valueWidth>0) {
                       parts+=2;
					}

				} else {
	                if(depth<0) {
	                	switch(constraint) {
	                		case 30: {
	        					vLenCache.put(new Integer(j), new Integer(captionWidth > lc ? captionWidth : lc));
	                			break;
	                		}
	                		default: {
	        					vLenCache.put(new Integer(j), new Integer(valueWidth));
	                		}
	                	}
	                }

					if(captionWidth>0) {
                        parts+=2;
					}
                    if(valueWidth>0) {
                        parts+=2;
                    }
				}
				
				// Constraints 11 and 12 add no leading width to the item width, and lc is zeroed
				// before the value item width is computed.
				boolean isButton = constraint == 11 || constraint == 12;
				int leading = isButton ? 0 : lc;
				
				int width;
				if (isCheck) {
					width = HorizontalGroupItem.computeItemWidth(valueWidth, leading, borderStyle, pad);
				} else if (bottom) {
					width = leading + parts * pad + valueWidth;
				} else {
					width = leading + parts * pad + captionWidth + valueWidth;
				}

				// Constraint 14 uses the whole item width. Other constraints with a leading width
				// add value+pad (when there is a value) to lc+2*pad, so lc 16, value 30 and pad 4
				// give 34+24=58. Without a leading width the result is value+2*pad, or 0 when
				// there is no value.
				int valueItemWidth;
				switch(constraint) {
		            case 14: {
		            	valueItemWidth = width;
		            	break;
		            }
		            default: {
		            	if (isButton)
		            		lc = 0;
		                if (isCheck)
		                	valueItemWidth = HorizontalGroupItem.computeItemWidth(valueWidth, lc, borderStyle, pad);
		                else if (lc != 0)
		                	valueItemWidth = (valueWidth > 0 ? valueWidth + pad : 0) + (lc + pad * 2);
		                else if (valueWidth > 0)
		                	valueItemWidth = pad * 2 + valueWidth;
		                else
		                	valueItemWidth = 0;
		            }
				}
				
				// Negative widths are clamped to 0.
				int[] llh = new int[2];
				llh[0] = width>=0?width:0;
				llh[1] = valueItemWidth>=0?valueItemWidth:0;
				// itemIdx is buf[i], the same position j used as the vLenCache key, so the lookups
				// when sharing leftover width find the stored weight.
				ss[i] = new HorizontalGroupItem(buf[i], answer.depth,
						llh[0], llh[1], answer.height, 
						answer.margin, answer.padding, text,
						getAnswerKey(j), 			
						this.question.isFlagBit2());
			}
			
			// Calculate how much is available per group
			Vector vg = new Vector();
			// csr is the width left in the current row. With maxw 100, gap 4 and widths 40, 50,
			// 30: 40 opens a row and leaves 56, 50 joins it and leaves 2, and 30 does not fit, so
			// it starts its own row.
			int csr = maxw;
			for (int i = 0; i < ss.length; i++) {
				HorizontalGroupItem n = ss[i];
				int l = n.layoutWidth;
				if (l > csr) {
					Vector su = new Vector();
					// An item wider than maxw is cut to maxw and its value item width is set to
					// -1, and it gets a row of its own.
					if (l > maxw) {
						// Use max width and display entry full
						n.layoutWidth = maxw;
						n.valueItemWidth = -1;
						csr -= n.layoutWidth;
					} else {
						// used all by entry
						csr = maxw - n.layoutWidth;
					}
					su.addElement(n);
					vg.add(su);
				} else {
					Vector su;
					// A fitting item joins the last row unless that row is full (csr equals maxw),
					// in which case it opens a new row. No gap is subtracted after the final item.
					if (vg.size() != 0 && csr != maxw) {
						su = (Vector) vg.get(vg.size() - 1);
					} else {
						su = new Vector();
						vg.add(su);
					}
					su.addElement(n);
					csr -= n.layoutWidth + (i + 1 < ss.length ? gap : 0);
				}
				// A used-up row, or an item whose lastState is -2, makes the next item start a
				// fresh row.
				if (csr <= 0 || n.lastState == -2)
					csr = maxw;
			}

			HorizontalGroupItem gg[][] = new HorizontalGroupItem[vg.size()][];
			for (int i = 0; i < vg.size(); i++) {
				Vector su = (Vector) vg.get(i);
				gg[i] = new HorizontalGroupItem[su.size()];
				Vector jh = new Vector();
				int t = 0;

				// br starts as the leftover width after gaps and item widths. Items with
				// fillViewport 1 or 2 share it in proportion to their weights. Example: br 20 with
				// weights 30 and 10 (t 40) gives the first item 30*20/40=15 and the last the
				// remaining 5, so integer rounding loses nothing.
				int br = maxw - (gg[i].length - 1) * gap;
				for (int j = 0; j < gg[i].length; j++) {
					HorizontalGroupItem h = (HorizontalGroupItem) su.get(j);
					switch (h.fillViewport) {
					case 1:
					case 2:
						jh.add(h);
						t += ((Integer) vLenCache.get(new Integer(h.itemIdx))).intValue();		
					}
					br -= h.layoutWidth;
					gg[i][j] = h;
				}
				llen = jh.size();
				if (br > 0 && llen > 0 && t > 0) {
					int ln = 0;
					for (int j = 0; j < llen; j++) {
						HorizontalGroupItem e = (HorizontalGroupItem) jh.get(j);
						int k = ((Integer) vLenCache.get(new Integer(e.itemIdx)))
								.intValue();
						int r;
						if (j + 1 == llen && br - ln > 0) {
							r = br - ln;
						} else {
							r = k * br / t;
						}
						ln += r;
						e.layoutWidth += r;
						// fillViewport 2 also widens the value item by the same share.
						if (e.fillViewport == 2) {
							e.valueItemWidth = r + e.valueItemWidth;
						}
					}
				}
			}
			return gg;
		}
		return new HorizontalGroupItem[0][];
	}
	
	/** The image data of an image answer, null for none. */
	// The listed rows as the choice and menu lists bind them (ByteAccessor, NumericReader, StatusInfo)

	public byte getByteValue(int index) {
		return getAnswerConstraint(index);
	}

	public String getRecordText(int index) {
		return getText(index);
	}

	/** The answer's icon. */
	public Object getObject(int index) {
		Answer answer = questionAnswerAt(index);
		return answer != null && answer.getIconResource() != null
		    ? this.clientContext.customization.getCustomIcon(answer.getIconResource().shortValue()) : null;
	}

	/** The row's text style and alignment (the answer's label font). */
	public Color2 getRecordColor(int index) {
		Answer answer = questionAnswerAt(index);
		// Takes the label font style and size with the title style's colour. When the position has
		// no answer, the title style itself is returned.
		return answer != null ? new Color2(answer.getLabelFontStyle(), answer.getLabelFontSize(), getTitleStyle().argb) : getTitleStyle();
	}

	public byte getNamedByte(int index) {
		Answer answer = questionAnswerAt(index);
		return answer != null ? answer.getLabelAlignment() : 0;
	}

	/** The row's second label: the answer's sub text, its alignment and style. */
	public String getString(int index) {
		Answer answer = questionAnswerAt(index);
		return answer != null ? answer.getSubText() : null;
	}

	public byte getStringByte(int index) {
		Answer answer = questionAnswerAt(index);
		return answer != null ? answer.getSubLabelAlignment() : 0;
	}

	public Color2 getStringColor(int index) {
		Answer answer = questionAnswerAt(index);
		if (answer == null) return getTitleStyle();
		return new Color2(answer.getSubLabelFontStyle(), answer.getSubLabelFontSize(),
			answer.getSubLabelColor() != null ? answer.getSubLabelColor().intValue() : getTitleStyle().argb);
	}

	/** A button can be pressed unless its answer is locked. */
	public boolean isEnabled(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		return answer != null && !answer.locked;
	}

	/** The button colours normal, focused and pressed; an unset one takes the accent colour. */
	public int[] getRecordValues(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		int accent = getAccentColor().argb;
		return answer == null ? new int[] { accent, accent, accent } : new int[] {
				answer.buttonColor != null ? answer.buttonColor.intValue() : accent,
				answer.buttonFocusedColor != null ? answer.buttonFocusedColor.intValue() : accent,
				answer.buttonPressedColor != null ? answer.buttonPressedColor.intValue() : accent };
	}

	/** The row's background colour, when the answer has one. */
	public boolean isNumberSet(int index) {
		Answer answer = questionAnswerAt(index);
		return answer != null && answer.getBackgroundColor() != null;
	}

	public int getNumber(int index) {
		// isNumberSet is checked first, so the background colour is non-null when it is unboxed.
		return isNumberSet(index) ? questionAnswerAt(index).getBackgroundColor().intValue() : 0;
	}

	public byte getNumberByte(int index) {
		Answer answer = questionAnswerAt(index);
		return answer != null ? answer.getValueAlignment() : 0;
	}

	/** A spacer row with a background colour is a solid band of it; otherwise its lines take the border colour. */
	public byte readByteAt(int index) {
		return (byte) (isNumberSet(index) ? 1 : 0);
	}

	public int readIntAt(int index) {
		// Falls back to the border colour when the answer has no background colour.
		return isNumberSet(index) ? getNumber(index) : getBorderColor().argb;
	}

	/** The search bar shows while a selection is pending. */
	public boolean isActive() {
		return hasPendingSelection();
	}

	public boolean isAvailable() {
		return this.clientContext.clock.persistent;
	}

	public String getStatusLabel() {
		return this.caption;
	}

	/** The question's answer of a listed row. */
	protected final Answer questionAnswerAt(int index) {
		PreparedAnswer answer = this.answers.getAnswerAt(index);
		// Maps the prepared answer to the question's Answer through its answerId. The result is
		// null when no prepared answer sits at the position.
		return answer != null ? this.question.findAnswerByNumber(answer.answerId) : null;
	}

	// The groups as the menu lists read them (ArrayValueAccessor): group id, horizontal group header, group member

	public byte getByteAt(int i) {
		return getGroupIndex(i);
	}

	public boolean isFlagged(int i) {
		return isVisibleAt(i);
	}

	public boolean isMarked(int i) {
		return hasSelectedSibling(i);
	}

	public boolean matches(int i, int[] indices) {
		return hasSelectedIn(i, indices);
	}

	/**
	 * Java picks this overload for a byte argument. An int argument selects the locked-answer
	 * check above instead.
	 */
	public boolean isEnabled(byte group) {
		return hasGroupChanges(group);
	}

	public int[] getIntValues(byte group) {
		return buildGroupItems(group);
	}

	public final Object getAnswerImage(int i) {
		PreparedAnswer q = this.answers.getAnswerAt(i);
		return q != null ? q.getData() : null;
	}

	/** The frame of check boxes (0 a plain box). */
	public final byte getBorderStyle() {
		return this.question.getLayoutSub();
	}

	/** The styles of an answer's caption (its label font), hint (sub label), value and value info. */
	public final Color2 getAnswerLayout(int i) {
		Answer a = answerAt(i);
		return a != null ? answerStyle(a.getLabelFontStyle(), a.getLabelFontSize()) : getTitleStyle();
	}

	public final Color2 getAnswerColors(int i) {
		Answer a = answerAt(i);
		return a != null ? answerStyle(a.getSubLabelFontStyle(), a.getSubLabelFontSize()) : getTitleStyle();
	}

	public final Color2 getAnswerFont(int i) {
		Answer a = answerAt(i);
		return a != null ? answerStyle(a.getValueFontStyle(), a.getValueFontSize()) : getTitleStyle();
	}

	public final Color2 getAnswerBorder(int i) {
		Answer a = answerAt(i);
		return a != null ? answerStyle(a.getValueInfoFontStyle(), a.getValueInfoFontSize()) : getTitleStyle();
	}

	/**
	 * Same lookup as questionAnswerAt, kept private for the style getters.
	 */
	private Answer answerAt(int i) {
		PreparedAnswer q = this.answers.getAnswerAt(i);
		return q != null ? this.question.findAnswerByNumber(q.answerId) : null;
	}

	private Color2 answerStyle(byte fontStyle, byte fontSize) {
		// Only the font style and size vary; the colour is always the title style's.
		return new Color2(fontStyle, fontSize, getTitleStyle().argb);
	}

	public final byte columnSpan(byte i) {
		PreparedAnswer q = findAnswer(this.secondaryIndex, i);
		// The bucket heading's width, or 2 when the bucket has no heading.
		return q != null ? q.width : (byte) 2;
	}

	public final byte rowSpan(byte i) {
		// A value set by setMode for this key wins. Otherwise the question's page default is used.
		return overrideValues.containsKey(new Byte(i)) ? ((Byte) overrideValues
				.get(new Byte(i))).byteValue()
				: this.question.getPageDefault();
	}


	/**
	 * Builds the display order. Each slot heading is followed by its members. A bucket nested in
	 * the slot is inserted once, followed by its children in QuickSorter order. A bucket-only
	 * heading gets its sorted children the same way. Positions come from indexAnswers, so it must
	 * have indexed this same array. dc and gc keep any group from being emitted twice.
	 */
	public final PreparedAnswer[] expandAnswers(PreparedAnswer qs[]) {
		Vector ah = new Vector();
		int pp = qs.length;
		Hashtable dc = new Hashtable();
		Hashtable gc = new Hashtable();
		// Expand groups with their members, secondary groups in sorted order
		for (int i = 0; i < pp; i++) {
			PreparedAnswer q = qs[i];
			byte inx = q.answerCode;
			byte gp = q.slot;
			byte gc_ = q.bucket;

			if (SelectionRules.isGroup(inx)) {
				if (gp != -1 && gc_ == -1) {
					if (!dc.containsKey(new Byte(gp))) {
						dc.put(new Byte(gp), new Byte(gp));
						ah.addElement(q);

						int[] buf = buildGroupItems(gp);
						for (int i2 = 0; i2 < buf.length; i2++) {
							PreparedAnswer q2 = qs[buf[i2]];
							byte gc2 = q2.bucket;
							// A member not nested in this slot's bucket, or one with no bucket, is
							// added directly in its stored order.
							if (q2.slot != gp || gc2 == -1) {
								ah.addElement(qs[buf[i2]]);
							} else if (!gc.containsKey(new Byte(gc2))) {
								gc.put(new Byte(gc2), new Byte(gc2));
								ah.add(q2);
								// Overwrite child order with supplied order
								int ipp[] = getSecondaryChildren(gc2);
								HorizontalGroupItem[] su = new HorizontalGroupItem[ipp.length];
								// The bucket heading is found through secondaryIndex, so the
								// bucket must have a code-33 heading.
								PreparedAnswer willbelocked = qs[this.secondaryIndex[gc2]];
								for (int i3 = 0; i3 < ipp.length; i3++) {
									int ii = ipp[i3];
									PreparedAnswer qq = qs[ii];
									su[i3] = new HorizontalGroupItem(ii,
											qq.height, qq.answerText, qq.clientKey, willbelocked.mandatory);
									
								}
								
								QuickSorter.sort(su);
								for (int ii = 0; ii < su.length; ii++) {
									ah.addElement(qs[su[ii].itemIdx]);
								}
							}
						}
					}
				} else if (gp == -1 && gc_ != -1
						&& !gc.containsKey(new Byte(gc_))) {
					gc.put(new Byte(gc_), new Byte(gc_));
					ah.addElement(q);

					int ipp[] = getSecondaryChildren(gc_);
					PreparedAnswer willbelocked = qs[this.secondaryIndex[gc_]];
					HorizontalGroupItem[] su = new HorizontalGroupItem[ipp.length];
					// Overwrite child order with supplied order
					for (int i2 = 0; i2 < ipp.length; i2++) {
						int ii = ipp[i2];
						PreparedAnswer qq = qs[ii];
						su[i2] = new HorizontalGroupItem(ii, qq.height,
								qq.answerText,qq.clientKey, willbelocked.mandatory);
					}

					QuickSorter.sort(su);
					for (int ii = 0; ii < su.length; ii++) {
						ah.addElement(qs[su[ii].itemIdx]);
					}
				}
			} else if (SelectionRules.isGroupMember(inx, gp)
					? primaryIndex[gp] == -1 : !(SelectionRules.isGroupMember(inx, gc_)
									&& gp == -1 && this.secondaryIndex[gc_] != -1)) { 
				// A slot member is kept here only when its slot has no heading. Any other answer
				// is kept unless it is a bucket-only member whose bucket has a heading. Members
				// that are dropped here are emitted with their group instead.
				ah.addElement(qs[i]);
			}
		}
		
		return (PreparedAnswer.fromVector(ah));
	}

	public final String getTitle2() {
		return this.caption;
	}


	public final boolean isPinned(byte i) {
		PreparedAnswer q = findAnswer(this.secondaryIndex, i);
		return q != null && q.slot != -1;
	}
	
	public final byte alignmentOf(byte i) {
		PreparedAnswer q = findAnswer(this.secondaryIndex, i);
		return q != null ? q.slot : (byte) -1;
	}
	
	@Override
	public Object getCurrentValue()
	{
		return getSelectedAnswerText();
	}

	@Override
	public final void setMode(byte key, byte state) {
		// A later call with the same key replaces the earlier value.
		this.overrideValues.put(new Byte(key), new Byte(state));
	}
	
	@Override
	public final void removeAnswer2(short id, String key) throws Exception{
	String k= PreparedAnswer.buildKey(id, key);
	PreparedAnswer pre= this.answers.findByKey(k);
	if (pre == null) {
		throw new Exception("Cannot remove answer with answerId=" + id
		+ " clientKey=" + key + " since the answer does not exist.");
	}
	byte code= pre.answerCode;
	    
	boolean notify= this.state.isNotifying();
	if(SelectionRules.isGroup(code)){
		// Remove properly from selection
		if (this.selection != null
		&& StringUtils2.equalsNullSafe(this.selection.key, k)) {
			// If leaving, removing the selected answer is not permitted
			if (this.state.isLeaving()) {
				throw new Exception(
				"A selected answer cannot be removed in onLeaveAssignments.");
			} 
			else {
				this.selection= null;
			}
		}
		byte plurality;
		// Needs a bucket whose heading is exclusive. A bucket of -1 has no heading here, so
		// removal falls to the slot branch.
		if (this.hasGroupChanges(pre.bucket)) {
			// Remove all elements with the same secondary group
			plurality= pre.bucket;
			
			this.answers.removeAnswer(k);
			// Notify
			if (notify) this.changeFlags.toggleKey(k);
			
			// getAll is read after the first removal, so the removed answer is not visited again.
			PreparedAnswer[] remaining = this.answers.getAll();
			for (int i = 0; i < remaining.length; i++) {
	      		PreparedAnswer po= remaining[i];
				if (plurality != po.bucket) continue;
				String vcert= po.getKey();
				this.answers.removeAnswer(vcert);
				// Any member that was selected is deselected as it is removed.
				if (this.selection != null && StringUtils2.equalsNullSafe(this.selection.key, vcert)) this.selection = null;
				// Notify
				if (notify) this.changeFlags.toggleKey(vcert);
			}
		} 	else {
			// Remove the element and all elements with the same primary group
			plurality= pre.slot;	
			this.answers.removeAnswer(k);	
			// Notify
		if (notify) this.changeFlags.toggleKey(k);

			PreparedAnswer[] remaining = this.answers.getAll();
			for (int i = 0; i < remaining.length; i++) {
				PreparedAnswer po = remaining[i];
				// A slot of -1 removes nothing further, so an answer without a slot removes only
				// itself.
				if (plurality == -1 || plurality != po.slot) continue;
				String vs = po.getKey();
				this.answers.removeAnswer(vs);
				if (this.selection != null && StringUtils2.equalsNullSafe(this.selection.key, vs)) this.selection = null;
				// Notify
				if (notify) this.changeFlags.toggleKey(vs);
	      }
	    }
	    }
		else {
		super.removeAnswer2(id, key);
		}
	}	
	
}
