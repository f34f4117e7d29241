/*
 * Connects a MEL interpreter to one question screen, so that MEL scripts can read answer data,
 * change answers and screen styling, and trigger events on the screen. Reads go to either the live
 * answers or the earlier reply bundle. Writes usually change a PreparedAnswer in place and then
 * call refreshAnswer so the screen shows the change. The question's stored MEL blocks (enter
 * assignment, parameter expression, leave-back, leave-OK prepare and persist, validations,
 * restrictions and the two event handlers) run through the superclass's execute and evaluate
 * methods. Those runs share the screen, the question, dataaccess and the expression table.
 * Maintenance requests and backup or restore paths are only recorded, in pendingActions and the
 * superclass context, for other code to act on.
 */
package com.bridelin.zenlaro.client.data.access;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.movelet.Converter;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.core.movelet.screen.types.table.TableColumns;
import com.bridelin.zenlaro.client.core.movelet.screen.types.table.TableScreen;
import com.bridelin.zenlaro.client.core.movelet.screen.types.table.view.TableView;
import com.bridelin.zenlaro.client.core.style.StyleValues;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.AnswerItem;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.QuestionRestriction;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.model.Validation;
import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.util.ColorUtils;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.util.types.AttributeTypes;
import com.bridelin.util.types.QuestionTypes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MEL bridge for one question screen. Getters ending in New read screen.answers, and those ending
 * in Old read screen.replies. Missing answers and invalid values are usually passed to
 * errorReporter and the call returns normally. Exceptions from the screen are mostly rethrown as
 * ZenlaroException.
 */
public final class MoveletMELRunner extends MelEnvironment {
	/**
	 * Holds the paramValues array that formatByte indexes. It is assigned only in the constructor.
	 */
	private CycleState expressionTable;
	/** The maintenance requests of the question's MEL. */
	public final PendingActions pendingActions = new PendingActions();
	/**
	 * Supplies the MEL byte blocks, validations, restrictions and answer definitions that the run
	 * methods and the dummy-answer builders use; its toString is also appended to many error
	 * messages.
	 */
	private final Question question;
	/**
	 * The live screen state. Getters read answers, replies and selections from it, and setters
	 * change its PreparedAnswer objects before asking it to refresh.
	 */
	private final ScreenData screen;
	/**
	 * The same object that is handed to the superclass. Every error message takes the movelet muid
	 * from it, and it also provides the reply cipher, online sync, named values, stored tables and
	 * the per-pool document lists.
	 */
	public final DataaccessManager dataaccess;
	
	/**
	 * dataaccess is the same object handed to the superclass. errorReporter is taken
	 * from factory.
	 */
	public MoveletMELRunner(ManagerFactory factory,
			DataaccessManager dataaccess, ScreenData screenData,
			Question question, CycleState expressionTable) {
		super(factory, dataaccess);
		this.screen = screenData;
		// Replaces the inherited errorReporter with the factory's error handler. Every failure
		// that is reported rather than thrown in this class goes through this field.
		this.errorReporter = factory.errorHandler;
		this.dataaccess = dataaccess;
		this.expressionTable = expressionTable;
		this.question = question;
	}

	@Override
	public final void clearStack() {
		// Any failure of refreshScreen is swallowed, so clearing never interrupts the running MEL.
		try {
			this.screen.refreshScreen();
		} catch (Exception e) {}
	}

	@Override
	public final byte[] getRawBytes(short answerId) {
		byte[] result = null;
		try {
			// Returns null when no current answer has this id. Only a failure inside the lookup is
			// turned into an exception, code 393, which carries the screen description and the
			// movelet muid.
			PreparedAnswer answer = this.screen.answers.findById(answerId);
			if (answer != null) result = answer.getData();
		} catch (Exception e) {
			throw new ZenlaroException((short) 393, "getAnswerDataNew(answerId=" + answerId + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerDataNew(answerId=").append(answerId).append("): ").append(result);
		return result;
	}

	@Override
	public final byte[] getBytesByKey(short answerId) {
		byte[] result = null;
		try {
			// Same contract as getRawBytes, but it reads the earlier reply bundle from
			// getReplyBundle instead of the live answers, so MEL can compare the previous data
			// with the current data.
			PreparedReply reply = this.screen.getReplyBundle().findById(answerId);
			if (reply != null) result = reply.getData();
		} catch (Exception e) {
			throw new ZenlaroException((short) 393, "getAnswerDataOld(answerId=" + answerId + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerDataOld(answerId=").append(answerId).append("): ").append(result);
		return result;	
	}

	@Override
	public final byte[] getBytesByName(short answerId, String clientKey) {
		byte[] result = null;
		try {
			// buildKey joins answer id and client key into the one lookup key used by every by-key
			// getter and setter in this class, so reads and writes aimed at the same pair reach
			// the same answer.
			String key = PreparedAnswer.buildKey(answerId, clientKey);
			PreparedAnswer answer = this.screen.answers.findByKey(key);
			if (answer != null) result = answer.getData();
		} catch (Exception e) {
			throw new ZenlaroException((short) 393, "getAnswerDataNewByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerDataNewByClientKey(answerId=").append(answerId).append(", clientKey=").append(clientKey).append("): ").append(result);
		return result;
	}

	@Override
	public final byte[] getBytesAtKey(short  answerId, String clientKey) {
		byte[] result = null;
		try {
			String key = PreparedAnswer.buildKey(answerId, clientKey);
			// Reply-bundle form of the by-key lookup. A missing pair yields null, and a lookup
			// failure is wrapped with code 393.
			PreparedReply reply = this.screen.getReplyBundle().findByKey(key);
			if (reply != null) result = reply.getData();
		} catch (Exception e) {
			throw new ZenlaroException((short) 393, "getAnswerDataOldByClientKey(answerId=" + answerId + "," + clientKey + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerDataOldByClientKey(answerId=").append(answerId).append(",").append(clientKey).append("): ").append(result);
		return result;
	}

	@Override
	public final String getStringByKey(short answerId) {
		String result = null;
		try {
			PreparedReply answer = this.screen.answers.findById(answerId);
			// A null replyText becomes an empty string before the screen's textsByKey replacements
			// are applied. A missing answer yields null, so MEL can tell an absent answer (null)
			// from an answer with no text (text built from "").
			if (answer != null)	result = StringUtils2.applyReplacements(this.screen.textsByKey, StringUtils2.toStringOrEmpty(answer.replyText));
		} catch (Exception e) {
			throw new ZenlaroException((short) 392, "getAnswerValueNew(answerId=" + answerId + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerValueNew(answerId=").append(answerId).append("): ").append(result);
		return result;
	}

	@Override
	public final String getStringSlot(short answerId) {
		String result = null;
		try {
			// Same text rules as the live-answer version, applied to the earlier reply with this
			// id. Failures are wrapped with code 392.
			PreparedReply reply = this.screen.getReplyBundle().findById(answerId);
			if (reply != null) result = StringUtils2.applyReplacements(this.screen.textsByKey, StringUtils2.toStringOrEmpty(reply.replyText));
		} catch (Exception e) {
			throw new ZenlaroException((short) 392, "getAnswerValueOld(answerId=" + answerId + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerValueOld(answerId=").append(answerId).append("): ").append(result);
		return result;
	}

	@Override
	public final String getStringWithKey(short answerId, String clientKey) {
		String result = null;
		try {
			String key = PreparedAnswer.buildKey(answerId, clientKey);
			// By-key text read from the live answers. It returns null for an unknown id and client
			// key pair, otherwise the replaced text.
			PreparedReply answer = this.screen.answers.findByKey(key);
			if (answer != null) result = StringUtils2.applyReplacements(this.screen.textsByKey, StringUtils2.toStringOrEmpty(answer.replyText));
		} catch (Exception e) {
			throw new ZenlaroException((short) 392, "getAnswerValueNewByClientKey(answerId=" + answerId + "," + clientKey + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerValueNewByClientKey(answerId=").append(answerId).append(",").append(clientKey).append("): ").append(result);
		return result;
	}

	@Override
	public final String getStringFromSlot(short answerId, String clientKey) {
		String result = null;
		try {
			String key = PreparedAnswer.buildKey(answerId, clientKey);
			// By-key text read from the reply bundle, with the same null-versus-empty rule as the
			// other text getters.
			PreparedReply reply = this.screen.getReplyBundle().findByKey(key);
			if (reply != null) result = StringUtils2.applyReplacements(this.screen.textsByKey, StringUtils2.toStringOrEmpty(reply.replyText));
		} catch (Exception e) {
			throw new ZenlaroException((short) 392, "getAnswerValueOldByClientKey(answerId=" + answerId + "," + clientKey + "): " + this.screen.toString(), e, (byte)3, new Integer(this.dataaccess.getMovelet().muid));
		}
		if (this.debugEnabled) new StringBuilder("getAnswerValueOldByClientKey(answerId=").append(answerId).append(",").append(clientKey).append("): ").append(result);
		return result;
	}

	@Override
	public final String formatByte(byte parameterIndex) {
		// the low six bits index the expression table, bit 0x40 marks a value that is not encrypted
		byte[] value = this.expressionTable.paramValues[parameterIndex & 0x3f];
		String result;
		if ((parameterIndex & 0x40) == 0) {
			DataaccessManager context = this.dataaccess;
			// Encrypted entries are decrypted with the context's upload data plus one extra trailing
			// byte, the key the transition state encrypts page parameters with.
			byte[] ownerMUID = DataUtils.appendByte(context.uploadData, (byte) 112);
			// replySetContext decrypts the stored bytes with the extended key and returns the text
			// directly, so the encrypted branch never decodes UTF-8 here.
			result = context.replySetContext.applyToText(value, ownerMUID);
		} else {
			result = StringUtils2.bytesToUtf8(value);
		}
		if (this.debugEnabled) new StringBuilder("getParameterValue(paraId=").append(parameterIndex).append("): ").append(result);
		return result;
	}

	@Override
	public final CipherMode getCipher() {
		// Hands out the reply cipher held by dataaccess itself, not a new one.
		return this.dataaccess.replySetKey;
	}

	@Override
	public final Object getDefault() {
		// The question-level getters in this group return what the screen reports for its selected
		// or first value, without lookups or exception wrapping; any exception from the screen
		// reaches the MEL caller unchanged.
		Object result = this.screen.getSelectedText();
		if (this.debugEnabled) new StringBuilder("getQuestionClientKeyNew: ").append(result);
		return result;
	}

	@Override
	public final Object getNext() {
		Object result = this.screen.getFirstValueObject();
		if (this.debugEnabled) new StringBuilder("getQuestionClientKeyOld: ").append(result);
		return result;
	}

	@Override
	public final Object getLocals() {
		Object result = this.screen.getSelectedValue();
		if (this.debugEnabled) new StringBuilder("getQuestionKeyNew: ").append(result);
		return result;
	}

	@Override
	public final Object getStack() {
		Object result = this.screen.getFirstValue();
		if (this.debugEnabled) new StringBuilder("getQuestionKeyOld: ").append(result);
		return result;
	}

	/**
	 * This is the movelet id from dataaccess, not question.number.
	 */
	@Override
	public final int getStackDepth() {
		return this.dataaccess.getMovelet().muid;
	}

	@Override
	public final Object getPending() {
		// Current-value getter paired with getCurrent below, which returns the screen's reply
		// payload, the earlier state.
		Object result = this.screen.getCurrentValue();
		if (this.debugEnabled) new StringBuilder("getQuestionValueNew: ").append(result);
		return result;
	}

	@Override
	public final Object getCurrent() {
		Object result = this.screen.getReplyPayload();
		if (this.debugEnabled) new StringBuilder("getQuestionValueOld: ").append(result);
		return result;
	}

	@Override
	public final void setBytesSlot(short answerId, byte[] data) {
		if (this.debugEnabled) new StringBuilder("setAnswerData(answerId=").append(answerId).append(", data=").append(data).append(")");
		try {
			// The client key is taken from the current answer with this id, then setAnswerBytes
			// writes through the screen. A missing answer and a false result from setAnswerBytes
			// are both reported, not thrown, so MEL keeps running; only an exception is rethrown
			// as code 401.
			PreparedAnswer answer = this.screen.answers.findById(answerId);
			if (answer == null) {
				this.errorReporter.onError(new ZenlaroException((short) 401, "setAnswerData(answerId=" + answerId + ", data=" + StringUtils2.byteArrayLengthString(data) + ") failed. Question does not contain an answer with given answerId. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			} else if (!this.screen.setAnswerBytes(answerId, answer.clientKey, data)) {
				this.errorReporter.onError(new ZenlaroException((short) 401, "setAnswerData(answerId=" + answerId + ", data=" + StringUtils2.byteArrayLengthString(data) + ") failed. Question does not contain an answer with given answerId. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 401, "setAnswerData(answerId=" + answerId + ", data=" + StringUtils2.byteArrayLengthString(data) + ") failed. Question does not contain an answer with given answerId. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setBytesAt(short  answerId, String clientKey, byte[] data) {
		if (this.debugEnabled) new StringBuilder("setAnswerDataByClientKey(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", data=").append(data).append(")");
		try {
			// The by-key form skips the lookup, so a false return from setAnswerBytes is its only
			// sign that the id and client key pair does not exist.
			if (!this.screen.setAnswerBytes(answerId, clientKey, data)) {
				this.errorReporter.onError(new ZenlaroException((short) 401, "setAnswerDataByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", data=" + StringUtils2.byteArrayLengthString(data) + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 401, "setAnswerDataByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", data=" + StringUtils2.byteArrayLengthString(data) + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setTables(short answerId, Hashtable suppText, Hashtable replyTexts, Hashtable dataByKey, Hashtable labels, Hashtable descriptions, Hashtable hints) {
		try {
			Answer answer = this.question.findAnswerByNumber(answerId);
			// Only a dummy answer from the question definition can be expanded into rows, and an
			// empty or null suppText leaves the screen's answers untouched.
			if (answer != null && answer.isDummyAnswer() && suppText != null && suppText.size() > 0) {
				Vector answers = new Vector();
				// Hashtable key order is not insertion order, so the new answers come out in hash
				// order unless the screen sorts them later.
				Enumeration iter = suppText.keys();
				while (iter.hasMoreElements()) {
					Object keyObj = iter.nextElement();
					
					String key = keyObj.toString();
					String text = Converter.toText(suppText.get(keyObj));
					// Blank keys are skipped, so an entry such as "" -> "x" yields no row, while
					// "a" -> "x" yields one PreparedAnswer with client key "a" and text "x".
					if (!StringUtils2.isBlank(key)) {
						PreparedAnswer answerLabel = new PreparedAnswer(this.question.getQuestionType(), answer, key, text, this.question.isFlagBit2());
						// replyTexts and dataByKey are read whenever suppText has entries, so they
						// must not be null. labels, descriptions and hints may be null, in which
						// case those fields stay unset.
						if (replyTexts.containsKey(keyObj)) answerLabel.replyText=(String) replyTexts.get(keyObj);
						if (dataByKey.containsKey(keyObj)) answerLabel.setData((byte[]) dataByKey.get(keyObj));
						if (labels != null && labels.containsKey(keyObj)) answerLabel.label=(String) labels.get(keyObj);
						if (descriptions != null && descriptions.containsKey(keyObj)) answerLabel.description=(String) descriptions.get(keyObj);
						if (hints != null && hints.containsKey(keyObj)) answerLabel.hint=(String) hints.get(keyObj);
						
						answers.add(answerLabel);
					}
				}
				// refreshAnswers receives the whole rebuilt array in one call, so each run of
				// setTables supplies a complete set of rows rather than adding to earlier ones.
				PreparedAnswer[] replArray = PreparedAnswer.fromVector(answers);
				this.screen.refreshAnswers(replArray);
			}
		} catch (Exception e) {
			// Any failure, including a bad cast of a replyText or data value, becomes code 389
			// with the answer id and the two first tables in the message.
			throw new ZenlaroException((short) 389, (int)answerId + "/" + suppText + "/" + replyTexts, e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setLocalString(short answerId, String value) {
		if (this.debugEnabled) new StringBuilder("setAnswerValue(answerId=").append(answerId).append(", value=").append(value);
		try {
			// Text counterpart of setBytesSlot. The client key comes from the current answer, and
			// a missing answer or a false result from setAnswerText is reported under code 391
			// while MEL continues.
			PreparedAnswer answer = this.screen.answers.findById(answerId);
			if (answer == null) {
				this.errorReporter.onError(new ZenlaroException((short) 391, "setAnswerValue(answerId=" + answerId + ", value=" + value + ") failed. Question does not contain an answer with given answerId. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			} else if (!this.screen.setAnswerText(answerId, answer.clientKey, value)) {
				this.errorReporter.onError(new ZenlaroException((short) 391, "setAnswerValue(answerId=" + answerId + ", value=" + value + ") failed. Question does not contain an answer with given answerId." + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 391, "setAnswerValue(answerId=" + answerId + ", value=" + value + ") failed. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringAt(short  answerId, String clientKey, String value) {
		if (this.debugEnabled) new StringBuilder("setAnswerValueByClientKey(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", value=").append(value).append(")");
		try {
			// Writes text straight to the id and client key pair. Only a thrown exception stops
			// the MEL, as code 391.
			if (!this.screen.setAnswerText(answerId, clientKey, value)) {
				this.errorReporter.onError(new ZenlaroException((short) 391, "setAnswerValueByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", value=" + value + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 391, "setAnswerValueByClientKey(answerId=" + answerId + ", clientKey=" + clientKey + ", value=" + value + ") failed. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}	
	}

	@Override
	public final void putString(String placeholder, String text) {
		if (this.debugEnabled) new StringBuilder("setPlaceholder(placeholder=").append(placeholder).append(", text=").append(text).append(")");
		// A blank placeholder name is ignored without any report.
		if (!StringUtils2.isBlank(placeholder)) this.screen.setPlaceholder(placeholder, text);
	}

	public final void currentScope() {
		// Runs the question's enabled-items block as a plain assignment. An empty or null block
		// skips it, and a failure is reported under 358 with the muid from executionState, so
		// screen setup still goes on.
		byte[] payload = this.question.getEnabledItems();
		if ( isValidData(payload) ) {
			try {
				if (this.debugEnabled) new StringBuilder("runAssignmentBlock: mel=").append(payload.length);
				execute(payload);
			} catch (Exception e) {
				this.errorReporter.onError(new ZenlaroException((short) 358, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
			}
		}
	}

	public final String runParamExpression() {
		// Evaluates the parameter expression to a string. When the block is empty or evaluation
		// fails, the result stays "", so callers always get a non-null string.
		byte[] payload = this.question.getPexpItems();
		String result = "";
		try {
			if ( isValidData(payload) ) {
				result = evaluateString(payload);
				if (this.debugEnabled) new StringBuilder("runParamExpr: paramExpression=").append(payload.length).append(" expResult=").append(result);
			}
		} catch (Exception e) {
			this.errorReporter.onError(new ZenlaroException((short) 362, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
		}
		return result;
	}

	public final void runMelOnLeaveBack() {
		// Runs the leave-back assignment block. Failures are reported under 359 and never thrown.
		byte[] payload = this.question.getLvbItems();
		if ( isValidData(payload) ) {
			try {
				if (this.debugEnabled) new StringBuilder("runMelOnLeaveBack: leaveBackAssignment=").append(payload.length);
				execute(payload);
			} catch (Exception e) {
				this.errorReporter.onError(new ZenlaroException((short) 359, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
			}
		}
	}
	
	public final void runValidation(Vector result, Hashtable attributes) {
		// Runs only the forward validations, the ones whose isBack() is false.
		runValidationExpressions(result, attributes, false);
	}

	public final void runValidationExpressions(Vector result, Hashtable attributes, boolean backward) {
		// Sorts the validations, evaluates each condition in the chosen direction and, for each
		// true one, runs its expression, attaches the given attributes and appends it to result.
		// The caller reads the outcome from result, since nothing is returned.
		Validation[] validations = this.question.getValidations();
	
		if (validations != null) {
			// The sorted order is kept in the question's own array, because the call's result is
			// not used; validations run in that order.
			QuickSorter.sort(validations);
			for (int i = 0, imax = validations.length; i < imax; i++) {
				Validation validation = validations[i];
				// Validations for the other direction are skipped entirely, neither evaluated nor
				// added, so one list serves both forward and backward navigation.
				if (backward == validation.isBack()) {
					byte[] condition = validation.getCond();
					// A validation with an empty condition is never run, even if it has an
					// expression.
					if (isValidData(condition)) {
						try {
							boolean performExpression = evaluateCondition(condition);
							if (this.debugEnabled) new StringBuilder("runValidationExpression: i=").append(i).append(" condition=").append(condition.length).append(" result=").append(performExpression);
							if (performExpression) {
								execute(validation.getExpr());
								// attributes is stored on the Validation object itself, so the
								// same Hashtable instance is shared by every validation matched in
								// this run.
								validation.attributes = attributes;
								result.addElement(validation);
								// A matching validation of type 1 ends the loop. Example: with
								// three sorted validations where the second matches and has type
								// 1, the third is never evaluated; if the second had another type,
								// the third would still be checked.
								if (validation.getType() == 1) break;
							}
						} catch (Exception e) {
							// A failure in one validation is reported with its index and the loop
							// moves on to the next one, so one broken condition does not hide the
							// others.
							this.errorReporter.onError(new ZenlaroException((short) 363, dataaccess.getMovelet() + "/" + question  + "/" + i, e, (byte)2 , new Integer(executionState.muid)));
						}
					}
				}
			}
		}
	}

	public final void runMelOnLeaveOkPrepare() {
		// Runs the leave-OK prepare block. Failures are reported under 360.
		byte[] payload = this.question.getLoeItems();
		if ( isValidData(payload) ) {
			try {
				if (this.debugEnabled) new StringBuilder("runMelOnLeaveOkPrepare: leaveOkAssignment=").append(payload.length);
				execute(payload);
			} catch (Exception e) {
				this.errorReporter.onError(new ZenlaroException((short) 360, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
			}
		}
	}

	public final void runOnScreenValueChangeEvent(Object[] values) {
		// The aux data does not hold the handler itself: evaluateBytes evaluates it to get the
		// function to call, and callFunction then passes the screen values as arguments. Failures
		// are reported under 397.
		byte[] data2 = this.question.getAuxData();
		if (isValidData(data2)) {
			try {
				if (this.debugEnabled) new StringBuilder("runOnScreenValueChangeEvent: onScreenValueChangeEvent=").append(data2.length);
				callFunction(evaluateBytes(data2), values);
			} catch (Exception e) {
				this.errorReporter.onError(new ZenlaroException((short) 397, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
			}
		}
	}
	
	public final void runOnExternalEvent(Object[] values) {
		// Same two-step call as the value-change handler, using the question's extra data.
		// Failures are reported under 398.
		byte[] data2 = this.question.getExtraData();
		if (isValidData(data2)) {
			try {
				if (this.debugEnabled) new StringBuilder("runOnExternalEvent: onExternalEvent=").append(data2.length);
				callFunction(evaluateBytes(data2), values);
			} catch (Exception e) {
				this.errorReporter.onError(new ZenlaroException((short) 398, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
			}
		}
	}

	public final void runMelOnLeaveOkPersist() {
		// Runs the leave-OK persist block. Failures are reported under 361.
		byte[] payload = this.question.getLotItems();
		if ( isValidData(payload) ) {
			try {
				if (this.debugEnabled) new StringBuilder("runMelOnLeaveOkPersist: leaveOkAssignment=").append(payload.length);
				execute(payload);
			} catch (Exception e) {
				this.errorReporter.onError(new ZenlaroException((short) 361, dataaccess.getMovelet() + "/" + question, e, (byte)2 , new Integer(executionState.muid)));
			}
		}
	}

	public final short checkWritable(short newQNum) {
		// Restrictions are sorted and tried in order. The first whose condition is true runs its
		// exit expression and decides the returned question number; when none matches, newQNum
		// comes back unchanged.
		QuestionRestriction[] restrictions = this.question.getRestrictions();
		if (restrictions != null) {
			QuickSorter.sort(restrictions);
			for (int i = 0, imax = restrictions.length; i < imax; i++) {
				QuestionRestriction restriction = restrictions[i];
				// Unlike validations, a restriction's condition is passed to evaluateCondition
				// without an emptiness check.
				byte[] condition = restriction.getCond();
				try {
					boolean performExpression;
					try {
						performExpression = evaluateCondition(condition);
					} catch (Exception e) {
						// This code 365 exception is caught by the outer handler below and
						// reported, wrapped, under 364, so evaluation goes on with the next
						// restriction.
						throw new ZenlaroException((short) 365, StringUtils2.bytesToString(condition), e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
					}
					if (this.debugEnabled) new StringBuilder("runMelRestrictions: i=").append(i).append(" condition=").append(condition.length).append(" result=").append(performExpression);
					if (performExpression) {
						byte[] exitExpression = restriction.getExpr();
						try {
							execute( exitExpression );
							// a kind of -2 keeps the given question number
							if (restriction.getKind() != -2) {
								// Example: kind 7 returns 7 whatever newQNum was, while kind -2
								// returns the caller's newQNum.
								newQNum = restriction.getKind();
							}
							// Returning here means at most one restriction's expression runs per
							// call.
							return newQNum;
						} catch (Exception e) {
							// A failing exit expression is wrapped as 366, caught by the outer
							// handler and reported, so the loop continues and a later restriction
							// may still match.
							throw new ZenlaroException((short) 366, StringUtils2.bytesToString(exitExpression), e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
						}
					}
				} catch (Exception e) {
					// Reports the failure with the movelet, the question, the index and the
					// current newQNum, then goes on with the next restriction.
					this.errorReporter.onError(new ZenlaroException((short) 364, "m=" + this.dataaccess.getMovelet() + "q=" + this.question + "; i=" + i + "; newQNum=" + (int) newQNum, e, (byte)2 , new Integer(executionState.muid)));
				}
			}
		}
		return newQNum;
	}

	@Override
	public final void setStringFive(short answerId, String clientKey, String text, String label, String description, String hint) {
		try {
			Answer answer = this.question.findAnswerByNumber(answerId);
			// Adds a single row under a dummy answer. Both clientKey and text must be non-null;
			// otherwise nothing happens and nothing is reported.
			if (answer != null && answer.isDummyAnswer() && clientKey != null && text != null) {
				PreparedAnswer answerLabel = new PreparedAnswer(this.question.getQuestionType(), answer, clientKey, text, this.question.isFlagBit2());
				answerLabel.label = label;
				answerLabel.description = description;
				answerLabel.hint = hint;
				// Unlike setTables, this adds to the existing answers instead of replacing the
				// whole set.
				this.screen.addAnswer(answerLabel, false);
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 389, (int)answerId + "/" + clientKey + "/" + text, e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringTriple(short answerId, String clientKey, String name, String value) {
		// Hashtable rejects null keys and values, so a null name or value throws
		// NullPointerException here, before setTableAt's wrapping applies.
		Hashtable attributes = new Hashtable();
		attributes.put(name, value);
		setTableAt(answerId, clientKey, attributes);
	}

	@Override
	public final void setTableAt(short answerId, String clientKey, Hashtable attributes) {
		try {
			// Failures are wrapped as code 390 with the id, client key and attributes in the
			// message.
			this.screen.setAnswerAttributes(PreparedAnswer.buildKey(answerId, clientKey), attributes);
		} catch (Exception e) {
			throw new ZenlaroException((short) 390, (int)answerId + "/" + clientKey + "/" + attributes, e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void removeSlot(short answerId) {
		// Uses the client key from the question's answer definition, not from the screen, then
		// clears items for that pair. An unknown id is ignored without a report.
		Answer answer = this.question.findAnswerByNumber(answerId);
		if (answer != null) {
			setSlotRef(answerId, answer.getClientKey());
		}
	}

	@Override
	public final void setSlotRef(short answerId, String clientKey) {
		try {
			String key = PreparedAnswer.buildKey(answerId, clientKey);
			PreparedAnswer answer = this.screen.answers.findByKey(key);
			if (answer != null) {
				// Only answer types that support items can be cleared. Any other type raises
				// IllegalArgumentException, which the catch below turns into code 395.
				if (!AttributeTypes.supportsItems(answer.answerCode)) {
					throw new IllegalArgumentException("clearAnswerItems is not support for answers with attributeType: " + (int) answer.answerCode);
				}
				// Items become an empty array rather than null, and replyText is cleared too,
				// before the screen is asked to redraw the answer.
				answer.items = new AnswerItem[0];
				answer.replyText = null;
				this.screen.refreshAnswer(answer);
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 395, (int)answerId + "/" + clientKey, e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void releaseSlot(short answerId) {
		// Like removeSlot, this resolves the client key from the question definition and then
		// removes that answer from the screen.
		Answer answer = this.question.findAnswerByNumber(answerId);
		if (answer != null) {
			setSlotString(answerId, answer.getClientKey());
		}
	}

	@Override
	public final void setSlotString(short answerId, String clientKey) {
		try {
			// A failure to remove is reported under 396 instead of thrown, so MEL keeps running.
			this.screen.removeAnswer(answerId, clientKey);
		} catch (Exception e) {
			this.errorReporter.onError(new ZenlaroException((short) 396, (int)answerId + "/" + clientKey, e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setObject(String eventSource, Object data) {
		// Triggering is allowed only while the screen is in its external-event state; otherwise
		// code 399 is thrown. A blank source also fails, with the same code.
		if (!this.screen.state.isExternalEvent()) {
			throw new ZenlaroException((short) 399, "QuestionNum: " + (int) this.question.questionNumber + ", QuestionTitle: " + this.question.getTitle() + ": triggerExternalEvent can only be called within onScreenValueChange or onExternalEvent expressions", (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
		if (StringUtils2.isBlank(eventSource)) {
			throw new ZenlaroException((short) 399, "QuestionNum: " + (int) this.question.questionNumber + ", QuestionTitle: " + this.question.getTitle() + ": triggerExternalEvent must be called with an evtSrc identier String not empty and != null", (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
		this.screen.triggerExternalEvent(eventSource, data);
	}

	@Override
	public final void setTemp(String eventSource) {
		// Consuming has the same two checks as triggering, with code 400.
		if (!this.screen.state.isExternalEvent()) {
			throw new ZenlaroException((short) 400, "QuestionNum: " + (int) this.question.questionNumber + ", QuestionTitle: " + this.question.getTitle() + ": consumeExternalEvent can only be called within onExternalEvent expressions", (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
		if (StringUtils2.isBlank(eventSource)) {
			throw new ZenlaroException((short) 400, "QuestionNum: " + (int) this.question.questionNumber + ", QuestionTitle: " + this.question.getTitle() + ": consumeExternalEvent must be called with an evtSrc identier String not empty and != null", (byte)2 , new Integer(this.dataaccess.getMovelet().muid));
		}
		this.screen.consumeExternalEvent(eventSource);
	}

	/**
	 * Names must be non-blank and at most 192 characters. Each write derives a new
	 * time-based IV and stores it with the movelet's encryption type and time.
	 */
	@Override
	public final void setObjectEntry(String varNameId, Object value) {
		if (this.debugEnabled) new StringBuilder("writeOnlineDataContainer(varNameId=").append(varNameId).append(", value=").append(StringUtils2.toStringOrNull(value)).append(")");
		DataaccessManager context = this.dataaccess;
		try {
			// Example: a 192-character name is accepted, while a 193-character, empty or blank
			// name throws.
			if (StringUtils2.isBlank(varNameId) || varNameId.length() > 192) {
				// This exception is caught by the handler at the end of the method and rethrown as
				// another code 300 that carries the value instead of the name.
				throw new ZenlaroException((short) 300, varNameId, null, (byte)3 , new Integer(context.muid));
			}
			// Each call fetches a fresh time value for the IV and derives the cipher from the
			// movelet and that IV. The StoredVariable is built with session, cipher, encryption
			// type, IV and the next clock date, and is stored under its name in context.tables.
			byte[] iv = context.context.currentTimeBytes();
			CipherMode cipher = context.context.cipherFor(context.getMovelet(), iv);
			StoredVariable variable = new StoredVariable(context.muid, varNameId, value, context.session, cipher, (short) 0, context.getMovelet().getEncryptionType(), iv, context.clock.nextDate());
			context.tables.put(varNameId, variable);
		} catch (Exception e) {
			throw new ZenlaroException((short) 300, value, e, (byte)3 , new Integer(context.muid));
		}
	}

	@Override
	public final Object getValueFor(String varNameId) {
		if (this.debugEnabled) new StringBuilder("readOnlineDataContainer(varNameId=").append(varNameId).append(")");
		// Reading is delegated to dataaccess without validation of the name and without exception
		// wrapping.
		return this.dataaccess.getNamedValue(varNameId);
	}

	@Override
	public final void resetCounters() {
		// -1 fills each argument that is not given; the three sync methods differ only in how many
		// of the two numbers the MEL supplies.
		this.dataaccess.triggerOnlineSync(-1, -1);
	}

	@Override
	public final void setCounter(int first) {
		if (this.debugEnabled) new StringBuilder("triggerOnlineSync(").append(first).append(")");
		this.dataaccess.triggerOnlineSync(first, -1);
	}

	@Override
	public final void setIntPair(int first, int second) {
		if (this.debugEnabled) new StringBuilder("triggerOnlineSync(").append(first).append(", ").append(second).append(")");
		this.dataaccess.triggerOnlineSync(first, second);
	}

	/**
	 * Collects document keys per pool in context.extras. The pool entry is created on
	 * first use. A key already listed, compared by equals, is not added again, so repeated
	 * requests for one document have no further effect.
	 */
	@Override
	public final void setLongString(long poolId, String documentKey) {
		if (this.debugEnabled) new StringBuilder("requestDocument(").append(poolId).append(", ").append(documentKey).append(")");
		DataaccessManager context = this.dataaccess;
		Long poolKey = new Long(poolId);
		// Pools are keyed by the boxed poolId, so equal numeric ids share one list.
		Vector keys = (Vector) context.extras.get(poolKey);
		if (keys == null) {
			keys = new Vector();
			context.extras.put(poolKey, keys);
		}
		// contains is a linear equals scan, so the cost grows with the number of keys already
		// requested for the pool.
		if (!keys.contains(documentKey)) {
			keys.add(documentKey);
		}
	}

	private static boolean isValidData(byte[] data) {
		// Null and empty blocks both count as invalid, through DataUtils.isEmpty; every MEL run
		// method checks this before executing.
		return !DataUtils.isEmpty(data);
	}

	@Override
	public final void setByteValueAt(short answerId, String clientKey, byte status) {
		PreparedAnswer answer = this.screen.answers.findByKey(PreparedAnswer.buildKey(answerId, clientKey));
		if (answer != null) {
			// An answer of code 33 whose slot is set (not -1) is also marked checked when its
			// status is set. Any other answer only gets its status.
			if (answer.slot != -1 && answer.answerCode == 33) {
				answer.checked = true;
			}
			answer.status = status;
			// statusSet records that the status was set explicitly, as distinct from a default
			// value.
			answer.statusSet = true;
			this.screen.refreshAnswer(answer);
		}
	}

	@Override
	public final void setOutputAt(short answerId, String clientKey) {
		// Clears one answer's value by its combined key. An unknown pair is left to the screen to
		// handle.
		this.screen.clearAnswerValue(PreparedAnswer.buildKey(answerId, clientKey));
	}

	@Override
	public final void clearState() {
		// Clears every answer the screen holds, going through all keys of answersByKey one at a
		// time.
		Enumeration keys = this.screen.answers.answersByKey.keys();
		while (keys.hasMoreElements()) {
			this.screen.clearAnswerValue((String) keys.nextElement());
		}
	}

	@Override
	public final void setFourBytesAt(short answerId, String clientKey, byte labelFontStyle, byte labelFontSize, byte valueFontStyle, byte valueFontSize) {
		// Each of the four font values is checked on its own, so valid ones are applied and
		// invalid ones are silently skipped. The screen refreshes only when at least one value
		// changed, and an unknown pair does nothing.
		PreparedAnswer answer = this.screen.answers.findByKey(PreparedAnswer.buildKey(answerId, clientKey));
		if (answer != null) {
			boolean changed = false;
			if (CustomizationApplier.isValidFontStyle(labelFontStyle)) {
				answer.labelFontStyle = labelFontStyle;
				changed = true;
			}
			if (CustomizationApplier.isValidFontSize(labelFontSize)) {
				answer.labelFontSize = labelFontSize;
				changed = true;
			}
			if (CustomizationApplier.isValidFontStyle(valueFontStyle)) {
				answer.valueFontStyle = valueFontStyle;
				changed = true;
			}
			if (CustomizationApplier.isValidFontSize(valueFontSize)) {
				answer.valueFontSize = valueFontSize;
				changed = true;
			}
			if (changed) this.screen.refreshAnswer(answer);
		}
	}

	@Override
	public final void setObjectAt(short answerId, String clientKey, Object value) {
		// Custom properties may be set only outside external-event handling. Inside it the call is
		// reported under 414 and nothing is applied.
		if (!this.screen.state.isExternalEvent()) {
			super.setObjectAt(answerId, clientKey, value);
		} else {
			Exception e = new Exception("It is not allowed to set customization properties in OnScreenValueChange or ExternalEvent expressions.");
			this.errorReporter.onError(new ZenlaroException((short) 414, "Exception occured upon setting custom property: " + (int) answerId, e, (byte)2 , new Integer(executionState.muid)));
		}
	}

	@Override
	public final void setImageString(short answerId, String clientKey) {
		// Focus is requested only when the screen is focusable; otherwise the call does nothing.
		if (this.screen.isFocusable()) {
			this.screen.focusAnswer(PreparedAnswer.buildKey(answerId, clientKey));
		}
	}

	@Override
	public final void setSlotText(short answerId, String clientKey) {
		// Scrolls the screen to the answer with the combined key. Nothing is checked here.
		this.screen.scrollToAnswer(PreparedAnswer.buildKey(answerId, clientKey));
	}

	@Override
	public final void refresh() {
		this.screen.clearFocus();
	}

	@Override
	public final void setNamedSlot(short answerId, String clientKey) {
		// Selects the answer with the combined key on the screen, without lookup or error handling
		// in this class.
		this.screen.selectAnswer(PreparedAnswer.buildKey(answerId, clientKey));
	}

	@Override
	public final void setText(String text) {
		try {
			// A failure to set the question text is reported under 403 and not thrown.
			this.screen.setQuestionText(text);
		} catch (Exception e) {
			this.errorReporter.onError(new ZenlaroException((short) 403, text, e, (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setLong(long limit) {
		// Passes the limit to the screen unchanged; setCount below does the same for the upper
		// limit.
		this.screen.setLowerLimit(limit);
	}

	@Override
	public final void setCount(long limit) {
		this.screen.setUpperLimit(limit);
	}

	@Override
	public final void setByteSlot(short answerId, byte displayMode) {
		// Finds the client key of the current answer with this id and delegates, so both
		// display-mode setters end up changing the same answer.
		PreparedAnswer answer = this.screen.answers.findById(answerId);
		if (answer != null) {
			setByteAt(answerId, answer.clientKey, displayMode);
		}
	}

	@Override
	public final void setByteAt(short answerId, String clientKey, byte displayMode) {
		PreparedAnswer answer = this.screen.answers.findByKey(PreparedAnswer.buildKey(answerId, clientKey));
		if (answer != null) {
			// displayMode is stored without validation before the refresh. An unknown pair is
			// ignored.
			answer.displayMode = displayMode;
			this.screen.refreshAnswer(answer);
		}
	}

	@Override
	public final void setByteTemp(byte layout) {
		// These question-level layout and font setters pass their values straight to the screen,
		// without validation or error handling here.
		this.screen.setQuestionLayout(layout);
	}

	@Override
	public final void assignBytes(byte fontStyle, byte fontSize) {
		this.screen.setQuestionTextFont(fontStyle, fontSize);
	}

	@Override
	public final void setByteFlag(byte layout) {
		this.screen.setAnswerLayout(layout);
	}

	@Override
	public final void setByteRange(byte fontStyle, byte fontSize) {
		this.screen.setBackTextFont(fontStyle, fontSize);
	}

	@Override
	public final void setByteCopy(byte fontStyle, byte fontSize) {
		this.screen.setOkTextFont(fontStyle, fontSize);
	}

	@Override
	public final void setByteMirror(byte fontStyle, byte fontSize) {
		this.screen.setAnswerTextFont(fontStyle, fontSize);
	}

	@Override
	public final void processString(String text) {
		// The true first argument is passed with the button text, as in the footer and navigation
		// setters further down.
		this.screen.setOkButtonText(true, text);
	}

	@Override
	public final void processLabel(String text) {
		this.screen.setBackButtonText(true, text);
	}

	@Override
	public final void setImageByte(byte type) {
		// Sound types are checked with Level.isValid. An unsupported type is reported under 437
		// and no sound plays.
		if (Level.isValid(type)) {
			this.screen.playNotificationSound(type);
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 437, "triggerNotificationSound(type=" + (int) type + "): The given type is not supported.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setCounterByte(int colIndex, byte priority) {
		// Only table screens have column priorities; any other screen type is reported under 460.
		if (this.screen instanceof TableScreen) {
			TableScreen table = (TableScreen) this.screen;
			TableColumns columns = table.columns;
			boolean updated;
			// Example: with three priorities, colIndex 2 gives 3 > 3, which is false, so it is
			// stored; colIndex 3 gives 4 > 3 and is reported as a missing column.
			if (colIndex + 1 > columns.priorities.length) {
				updated = false;
			} else {
				columns.priorities[colIndex] = priority;
				updated = true;
			}
			// While the table is still initializing, only the priority array is changed.
			// Afterwards the view's layoutDirty flag is also set.
			if (updated && !table.initializing) {
				((TableView) table.view).layoutDirty = true;
			}
			if (!updated) {
				this.errorReporter.onError(new ZenlaroException((short) 460, "setTableColumnPriority(colIndex=" + colIndex + ", priority=" + (int) priority + ") failed: The provided colIndex does not exist in the current table.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 460, "setTableColumnPriority(colIndex=" + colIndex + ", priority=" + (int) priority + "): Not a table screen.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void performanceCollect() {
		// These six maintenance setters only raise a flag on pendingActions. Nothing is performed
		// here, and a repeated call leaves the flag set.
		this.pendingActions.backupRequested = true;
	}

	@Override
	public final void restoreState() {
		this.pendingActions.restoreRequested = true;
	}

	@Override
	public final void onResume() {
		this.pendingActions.clearCacheRequested = true;
	}

	@Override
	public final void onStart() {
		this.pendingActions.clearDataRequested = true;
	}

	@Override
	public final void onStop() {
		this.pendingActions.shutdownRequested = true;
	}

	@Override
	public final void onDestroy() {
		this.pendingActions.restartRequested = true;
	}

	@Override
	public final void setAlert(String destination) {
		try {
			// Only a non-blank path is checked. The internal Exception is turned into code 433,
			// with its message in the text.
			if (StringUtils2.isBlank(destination)) {
				throw new Exception("The provided destination is not a valid file path.");
			}
			// Only the destination is stored in the superclass context for a later transactional
			// backup; nothing is written here.
			this.context.transactionalBackup = destination;
		} catch (Exception e) {
			throw new ZenlaroException((short) 433, "Error on setting backup flag for destination " + destination + "(" + e.getMessage() + ")", (byte)2 , new Integer(executionState.muid));
		}
	}

	@Override
	public final void setImageText(String source) {
		try {
			if (StringUtils2.isBlank(source)) {
				throw new Exception("The provided source is not a valid file path.");
			}
			// Records the source path for a pending transactional restore. A blank path fails with
			// code 434.
			this.context.pendingTransactionalRestore = source;
		} catch (Exception e) {
			throw new ZenlaroException((short) 434, "Error on setting restore flag for source " + source + "(" + e.getMessage() + ")", (byte)2 , new Integer(executionState.muid));
		}
	}

	@Override
	public final void setName(String destination) {
		try {
			if (StringUtils2.isBlank(destination)) {
				throw new Exception("The provided destination is not a valid file path.");
			}
			// Records the master-data backup path. Like the transactional backup it uses code 433,
			// but here the cause is attached to the exception.
			this.context.masterdataBackup = destination;
		} catch (Exception e) {
			throw new ZenlaroException((short) 433, "Error on setting backup flag for destination (" + destination + ")", e, (byte)2 , new Integer(executionState.muid));
		}
	}

	@Override
	public final void setMarker(String source) {
		try {
			if (StringUtils2.isBlank(source)) {
				throw new Exception("The provided source is not a valid file path.");
			}
			// Records the master-data restore source. A blank path fails with code 436.
			this.context.pendingMasterdataRestore = source;
		} catch (Exception e) {
			throw new ZenlaroException((short) 436, "Error on setting restore flag for source " + source + "(" + e.getMessage() + ")", (byte)2 , new Integer(executionState.muid));
		}
	}

	@Override
	public final void setGlobalString(short answerId, String clientKey, String valueHintText) {
		if (this.debugEnabled) new StringBuilder("setValueHintText(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", valueHintText=").append(valueHintText).append(")");
		try {
			// These text setters look answers up with findByIdAndText. A missing answer is
			// reported, and only exceptions are rethrown with level 3.
			PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
			if (answer == null) {
				this.errorReporter.onError(new ZenlaroException((short) 404, "setValueHintText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueHintText=" + valueHintText + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			} else {
				// The hint replaces any earlier one, null included, and the answer is redrawn.
				answer.hint = valueHintText;
				this.screen.refreshAnswer(answer);
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 404, "setValueHintText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueHintText=" + valueHintText + ") failed. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setLocalStrings(short answerId, String clientKey, String subText) {
		if (this.debugEnabled) new StringBuilder("setSubText(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", subText=").append(subText).append(")");
		try {
			PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
			if (answer == null) {
				this.errorReporter.onError(new ZenlaroException((short) 405, "setSubText(answerId=" + answerId + ", clientKey=" + clientKey + ", subText=" + subText + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			} else {
				// The sub text goes into the answer's label field.
				answer.label = subText;
				this.screen.refreshAnswer(answer);
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 405, "setSubText(answerId=" + answerId + ", clientKey=" + clientKey + ", subText=" + subText + ") failed. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setImageStrings(short answerId, String clientKey, String valueInfoText) {
		if (this.debugEnabled) new StringBuilder("setValueHintText(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", valueInfoText=").append(valueInfoText).append(")");
		try {
			PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
			if (answer == null) {
				this.errorReporter.onError(new ZenlaroException((short) 406, "setValueInfoText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueInfoText=" + valueInfoText + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			} else {
				// The info text goes into the answer's description field.
				answer.description = valueInfoText;
				this.screen.refreshAnswer(answer);
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 406, "setValueInfoText(answerId=" + answerId + ", clientKey=" + clientKey + ", valueInfoText=" + valueInfoText + ") failed. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setByteTempAt(short answerId, String clientKey, byte dateFormatStyle) {
		if (this.debugEnabled) new StringBuilder("setDateFormat(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", dateFormatStyle=").append(dateFormatStyle).append(")");
		try {
			// An invalid style is thrown inside the try and so comes out as a code 407 exception,
			// not as a report, unlike a missing answer.
			if (!StyleValues.isValidDateFormatStyle(dateFormatStyle)) {
				throw new Exception("DateFormatStyle must be a value between 0 and 2.");
			}
			PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
			if (answer == null) {
				this.errorReporter.onError(new ZenlaroException((short) 407, "setDateFormat(answerId=" + answerId + ", clientKey=" + clientKey + ", dateFormatStyle=" + (int) dateFormatStyle + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			} else {
				// The date format style is stored in the answer's zone field.
				answer.zone = dateFormatStyle;
				this.screen.refreshAnswer(answer);
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 407, "setDateFormat(answerId=" + answerId + ", clientKey=" + clientKey + ", dateFormatStyle=" + (int) dateFormatStyle + ") failed. " + this.question.toString(), e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final Short getBatteryLevel() {
		// Returns the focused answer's id as the screen reports it; getNetworkType below returns
		// the focused client key.
		return this.screen.getFocusedAnswerId();
	}

	@Override
	public final String getNetworkType() {
		return this.screen.getFocusedClientKey();
	}

	@Override
	public final void pushString(String fontColor) {
		if (this.debugEnabled) new StringBuilder("setQuestionTextFontColor(fontColor=").append(fontColor).append(")");
		// Colors must pass isValidHexColor before parseColor is called. An invalid value is
		// reported under 442 and the screen stays unchanged.
		if (ColorUtils.isValidHexColor(fontColor)) {
			this.screen.setQuestionTextFontColor(parseColor(fontColor));
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 442, "setQuestionTextFontColor(fontColor=" + fontColor + ") failed. Invalid fontColor value. " + this.question.toString(), (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setSource(String bgColor) {
		// Same check for the question text background, reported under 457 when invalid.
		if (ColorUtils.isValidHexColor(bgColor)) {
			this.screen.setQuestionTextBgColor(parseColor(bgColor));
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 457, "setQuestionTextBgColor(bgColor=" + bgColor + ") failed. Invalid bgColor value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setLabel(String fontColor) {
		if (this.debugEnabled) new StringBuilder("setBackTextFontColor(fontColor=").append(fontColor).append(")");
		if (ColorUtils.isValidHexColor(fontColor)) {
			this.screen.setBackTextFontColor(parseColor(fontColor));
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 443, "setBackTextFontColor(fontColor=" + fontColor + ") failed. Invalid fontColor value. " + this.question.toString(), (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void storeText(String fontColor) {
		if (this.debugEnabled) new StringBuilder("setOkTextFontColor(fontColor=").append(fontColor).append(")");
		if (ColorUtils.isValidHexColor(fontColor)) {
			this.screen.setOkTextFontColor(parseColor(fontColor));
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 444, "setOkTextFontColor(fontColor=" + fontColor + ") failed. Invalid fontColor value. " + this.question.toString(), (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setStringCopy(short answerId, String clientKey, String fontColor) {
		if (this.debugEnabled) new StringBuilder("setLabelFontColor(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", fontColor=").append(fontColor).append(")");
		try {
			if (ColorUtils.isValidHexColor(fontColor)) {
				// The color is parsed before the answer lookup, so an invalid color is reported
				// without the screen being searched.
				Integer color = parseColor(fontColor);
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 445, "setLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					answer.labelFontColor = color;
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 445, "setLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Invalid fontColor value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 445, "setLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringCell(short answerId, String clientKey, String fontColor) {
		if (this.debugEnabled) new StringBuilder("setSubLabelFontColor(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", fontColor=").append(fontColor).append(")");
		try {
			if (ColorUtils.isValidHexColor(fontColor)) {
				Integer color = parseColor(fontColor);
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 446, "setSubLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					// Sub-label color setter; invalid color and missing answer are both reported
					// under 446.
					answer.subLabelFontColor = color;
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 446, "setSubLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Invalid fontColor value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 446, "setSubLabelFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringTempAt(short answerId, String clientKey, String fontColor) {
		if (this.debugEnabled) new StringBuilder("setValueFontColor(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", fontColor=").append(fontColor).append(")");
		try {
			if (ColorUtils.isValidHexColor(fontColor)) {
				Integer color = parseColor(fontColor);
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 447, "setValueFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					// Value font color; same order of checks, reported under 447.
					answer.valueFontColor = color;
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 447, "setValueFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Invalid fontColor value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 447, "setValueFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringRef(short answerId, String clientKey, String fontColor) {
		if (this.debugEnabled) new StringBuilder("setValueInfoFontColor(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", fontColor=").append(fontColor).append(")");
		try {
			if (ColorUtils.isValidHexColor(fontColor)) {
				Integer color = parseColor(fontColor);
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					// Value info font color; same order of checks, reported under 448.
					answer.valueInfoFontColor = color;
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed. Invalid fontColor value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 448, "setValueInfoFontColor(answerId=" + answerId + ", clientKey=" + clientKey + ", fontColor=" + fontColor + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void pushSession() {
		// pushSession turns auto-refresh off and popSession turns it back on, but only during
		// external-event handling, as applyAutoRefresh decides.
		applyAutoRefresh(false);
	}

	@Override
	public final void popSession() {
		applyAutoRefresh(true);
	}

	@Override
	public final void setTextByte(String bgColor, byte bgStyle) {
		if (this.debugEnabled) new StringBuilder("setQuestionBackground(bgColor=").append(bgColor).append(", bgStyle=").append(bgStyle).append(")");
		// Color and style must both be valid, otherwise the call is reported under 449 and nothing
		// is applied.
		if (ColorUtils.isValidHexColor(bgColor) && StyleValues.isValidBgStyle(bgStyle)) {
			this.screen.setQuestionBackground(parseColor(bgColor), bgStyle);
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 449, "setQuestionBackgroundColor(backgroundColor=" + bgColor + ", bgStyle=" + (int) bgStyle + ") failed. Invalid backgroundColor/bgStyle value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setByteGlobal(byte margin) {
		if (this.debugEnabled) new StringBuilder("setQuestionMargin(margin=").append(margin).append(")");
		// The margin is checked with isValidMargin and passed boxed; an invalid one is reported
		// under 452.
		if (CustomizationApplier.isValidMargin(margin)) {
			this.screen.setQuestionMargin(new Byte(margin));
		} else {
			this.errorReporter.onError(new ZenlaroException((short) 452, "setQuestionMargin(margin=" + (int) margin + ") failed. Invalid margin value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setByteValueCopy(short answerId, String clientKey, byte spacerStyle) {
		if (this.debugEnabled) new StringBuilder("setSpacerStyle(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", spacerStyle=").append(spacerStyle).append(")");
		try {
			// The spacer style is checked before the lookup and stored boxed; both failures are
			// reported under 453.
			if (CustomizationApplier.isValidSpacerStyle(spacerStyle)) {
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 453, "setSpacerStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", spacerStyle=" + (int) spacerStyle + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					answer.spacerStyle = new Byte(spacerStyle);
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 453, "setSpacerStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", spacerStyle=" + (int) spacerStyle + ") failed. Invalid spacerStyle value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 453, "setSpacerStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", spacerStyle=" + (int) spacerStyle + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setByteCell(short answerId, String clientKey, byte buttonStyle) {
		if (this.debugEnabled) new StringBuilder("setButtonStyle(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", buttonStyle=").append(buttonStyle).append(")");
		try {
			// The button style is checked the same way and reported under 454.
			if (CustomizationApplier.isValidButtonStyle(buttonStyle)) {
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 454, "setButtonStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", buttonStyle=" + (int) buttonStyle + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					answer.buttonStyle = new Byte(buttonStyle);
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 454, "setButtonStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", buttonStyle=" + (int) buttonStyle + ") failed. Invalid buttonStyle value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 454, "setButtonStyle(answerId=" + answerId + ", clientKey=" + clientKey + ", buttonStyle=" + (int) buttonStyle + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setLocalByte(byte iconButtonStyle) {
		if (this.debugEnabled) new StringBuilder("setIconButtonStyle(iconButtonStyle=").append(iconButtonStyle).append(")");
		try {
			// The icon button style is question-wide, so no answer is looked up; an invalid value
			// is reported under 458.
			if (CustomizationApplier.isValidIconButtonStyle(iconButtonStyle)) {
				this.screen.setIconButtonStyle(iconButtonStyle);
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 458, "setIconButtonStyle(questionNum" + (int) this.question.questionNumber + ") failed. Invalid iconButtonStyle value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 458, "setIconButtonStyle(questionNum" + (int) this.question.questionNumber + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringQuad(short answerId, String clientKey, String hexButtonColor, String hexButtonFocusedColor, String hexButtonPressedColor) {
		if (this.debugEnabled) new StringBuilder("setButtonColors(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", hexButtonColor=").append(hexButtonColor).append(", hexButtonFocusedColor=").append(hexButtonFocusedColor).append(", hexButtonPressedColor=").append(hexButtonPressedColor).append(")");
		try {
			// All three colors must be valid before any is applied, so one bad color blocks all
			// three.
			if (ColorUtils.isValidHexColor(hexButtonColor) && ColorUtils.isValidHexColor(hexButtonFocusedColor) && ColorUtils.isValidHexColor(hexButtonPressedColor)) {
				Integer buttonColor = parseColor(hexButtonColor);
				Integer focusedColor = parseColor(hexButtonFocusedColor);
				Integer pressedColor = parseColor(hexButtonPressedColor);
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 455, "setButtonColors(answerId=" + answerId + ", clientKey=" + clientKey + ", hexButtonColor=" + hexButtonColor + ", hexButtonPressedColor=" + hexButtonPressedColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else if (buttonColor != null || pressedColor != null) {
					if (buttonColor != null) answer.buttonColor = buttonColor;
					if (focusedColor != null) answer.buttonFocusedColor = focusedColor;
					if (pressedColor != null) answer.buttonPressedColor = pressedColor;
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 455, "setButtonColors(answerId=" + answerId + ", clientKey=" + clientKey + ", hexButtonColor=" + hexButtonColor + ", hexButtonPressedColor=" + hexButtonPressedColor + ") failed. Invalid buttonColor/buttonPressedColor value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 455, "setButtonColors(answerId=" + answerId + ", clientKey=" + clientKey + ", hexButtonColor=" + hexButtonColor + ", hexButtonPressedColor=" + hexButtonPressedColor + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setStringByte(short answerId, String clientKey, String bgColor, byte bgStyle) {
		if (this.debugEnabled) new StringBuilder("setAnswerBackground(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", bgColor=").append(bgColor).append(", bgStyle=").append(bgStyle).append(")");
		try {
			// Color and style are applied together, so a valid color with an invalid style changes
			// nothing.
			if (ColorUtils.isValidHexColor(bgColor) && StyleValues.isValidBgStyle(bgStyle)) {
				Integer color = parseColor(bgColor);
				PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
				if (answer == null) {
					this.errorReporter.onError(new ZenlaroException((short) 456, "setAnswerBgColor(answerId=" + answerId + ", clientKey=" + clientKey + ", bgColor=" + bgColor + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
				} else {
					answer.bgColor = color;
					answer.bgStyle = bgStyle;
					this.screen.refreshAnswer(answer);
				}
			} else {
				this.errorReporter.onError(new ZenlaroException((short) 456, "setAnswerBackground(answerId=" + answerId + ", clientKey=" + clientKey + ", bgColor=, bgStyle=" + (int) bgStyle + ") failed. Invalid bgColor/bgStyle value.", (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 456, "setAnswerBackground(answerId=" + answerId + ", clientKey=" + clientKey + ", bgColor=" + bgColor + ", bgStyle=" + (int) bgStyle + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setFlagAt(short answerId, String clientKey, boolean enabled) {
		if (this.debugEnabled) new StringBuilder("setAnswerEnabled(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", enabled=").append(enabled).append(")");
		try {
			// A false result from setAnswerEnabled means the pair was not found and is reported
			// under 459.
			if (!this.screen.setAnswerEnabled(answerId, clientKey, enabled)) {
				this.errorReporter.onError(new ZenlaroException((short) 459, "setAnswerEnabled(answerId=" + answerId + ", clientKey=" + clientKey + ", enabled=" + enabled + ") failed. Question does not contain an answer with given answerId and clientKey. " + this.question.toString(), null , (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
			}
		} catch (Exception e) {
			throw new ZenlaroException((short) 459, "setAnswerEnabled(answerId=" + answerId + ", clientKey=" + clientKey + ", enabled=" + enabled + ") failed.", e, (byte)3 , new Integer(this.dataaccess.getMovelet().muid));
		}
	}

	@Override
	public final void setTrace(boolean visible) {
		if (this.debugEnabled) new StringBuilder("setFooterbarVisible(visible=").append(visible).append(")");
		// Footer visibility is passed on with the same true first argument as the button text
		// setters.
		this.screen.setFooterbarVisible(true, visible);
	}

	@Override
	public final void setBooleanFlag(boolean enabled) {
		if (this.debugEnabled) new StringBuilder("setForwardNavigationEnabled(enabled=").append(enabled).append(")");
		this.screen.setForwardNavigationEnabled(true, enabled);
	}

	@Override
	public final void setDocument(String searchValue) {
		if (this.debugEnabled) new StringBuilder("setSearchValue(searchValue=").append(searchValue).append(")");
		// Question types without search ignore the value. During external-event handling it is
		// written straight to the view's searchText; otherwise it is kept as pendingSearchValue,
		// with blank turned into null.
		if (!QuestionTypes.isWithoutSearch(this.screen.questionType)) {
			if (this.screen.state.isExternalEvent()) {
				this.screen.view.searchText = searchValue;
			} else {
				// The new String copy keeps the screen's pending value a separate object from the
				// string passed in.
				this.screen.pendingSearchValue = StringUtils2.isBlank(searchValue) ? null : new String(searchValue);
			}
		}
	}

	@Override
	public final String getDeviceId() {
		// Returns the screen's current search text; getSystemInfo below returns its search values
		// table.
		return this.screen.getSearchText();
	}

	@Override
	public final void setTable(Hashtable searchValues) {
		if (this.debugEnabled) new StringBuilder("setSearchValues(searchValues=").append(searchValues.toString()).append(")");
		// The table is handed to the screen as given.
		this.screen.setSearchValues(searchValues);
	}

	@Override
	public final Hashtable getSystemInfo() {
		return this.screen.getSearchValues();
	}

	@Override
	public final void setStringGlobal(String clientKey, String hexColor) {
		if (this.debugEnabled) new StringBuilder("setTableRowBackgroundColor(clientKey=").append(clientKey).append(", hexColor=").append(hexColor).append(")");
		Integer color;
		// A null color goes on to setRowBackgroundColor as null. An invalid string is reported
		// under 408 and the method returns without touching the row.
		if (hexColor != null) {
			if (!ColorUtils.isValidHexColor(hexColor)) {
				this.errorReporter.onError(new ZenlaroException((short) 408, "The color value provided for MEL procedure setTableRowBackgroundColor() must conform to hex color string format #xxxxxx instead of (" + hexColor + ").", (byte)2));
				return;
			}
			color = parseColor(hexColor);
		} else {
			color = null;
		}
		this.screen.setRowBackgroundColor(clientKey, color);
	}

	@Override
	public final void setTwoBytesAt(short answerId, String clientKey, byte subLabelFontStyle, byte subLabelFontSize) {
		if (this.debugEnabled) new StringBuilder("setSubLabelFont(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", subLabelFontStyle=").append(subLabelFontStyle).append(", subLabelFontSize=").append(subLabelFontSize).append(")");
		// Sub-label font style and size are each applied only when valid, and the screen refreshes
		// only if something changed.
		PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
		if (answer != null) {
			boolean changed = false;
			if (CustomizationApplier.isValidFontStyle(subLabelFontStyle)) {
				answer.subLabelFontStyle = subLabelFontStyle;
				changed = true;
			}
			if (CustomizationApplier.isValidFontSize(subLabelFontSize)) {
				answer.subLabelFontSize = subLabelFontSize;
				changed = true;
			}
			if (changed) this.screen.refreshAnswer(answer);
		}
	}

	@Override
	public final void setByteRangeAt(short answerId, String clientKey, byte valueInfoFontStyle, byte valueInfoFontSize) {
		if (this.debugEnabled) new StringBuilder("setValueInfoFont(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", valueInfoFontStyle=").append(valueInfoFontStyle).append(", valueInfoFontSize=").append(valueInfoFontSize).append(")");
		// Value info font follows the same pattern; an unknown pair is ignored without a report.
		PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
		if (answer != null) {
			boolean changed = false;
			if (CustomizationApplier.isValidFontStyle(valueInfoFontStyle)) {
				answer.valueInfoFontStyle = valueInfoFontStyle;
				changed = true;
			}
			if (CustomizationApplier.isValidFontSize(valueInfoFontSize)) {
				answer.valueInfoFontSize = valueInfoFontSize;
				changed = true;
			}
			if (changed) this.screen.refreshAnswer(answer);
		}
	}

	@Override
	public final void setBoxedBytesAt(short answerId, String clientKey, Byte horGroupItemPos, Byte horGroupItemWidth, Byte horGroupItemAlignment, Byte horGroupItemFillViewport) {
		if (this.debugEnabled) new StringBuilder("setHorGroupItemAttributes(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", horGroupItemPos=").append(horGroupItemPos).append(", horGroupItemWidth=").append(horGroupItemWidth).append(", horGroupItemAlignment=").append(horGroupItemAlignment).append(", horGroupItemFillViewport=").append(horGroupItemFillViewport).append(")");
		// Each non-null Byte is checked on its own, and null means leave the attribute alone.
		// Valid values are stored in height, depth, margin and padding, and every rejection adds a
		// message, so one call can change some attributes and report others.
		PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
		String[] failures;
		if (answer != null) {
			Vector messages = new Vector();
			boolean changed = false;
			if (horGroupItemPos != null) {
				// Positions strictly between 0 and 16 are stored in the answer's height field.
				if (horGroupItemPos.byteValue() < 16 && horGroupItemPos.byteValue() > 0) {
					answer.height = horGroupItemPos;
					changed = true;
				} else {
					messages.addElement(new String("Failure on attribute horGroupItemPos= " + (int) horGroupItemPos.byteValue() + ". Only HorGroupItemPos values between 1 and 16 are allowed"));
				}
			}
			if (horGroupItemWidth != null) {
				byte width = horGroupItemWidth.byteValue();
				// Widths below -2 are rejected. Negative widths are refused for codes 18 and 22,
				// positive widths for codes 23 and 24, and any other width (zero included) is
				// stored in depth. Example: -1 on code 23 is stored, and 5 on code 23 is rejected.
				if (width < -2) {
					messages.addElement(new String("Failure on attribute horGroupItemWidth= " + (int) width + ". Only horGroupItemWidth values >= -1 are allowed"));
				} else if (width < 0 && (answer.answerCode == 18 || answer.answerCode == 22)) {
					messages.addElement(new String("Failure on attribute horGroupItemWidth= " + (int) width + " .A horizontal group answer with contraint=" + (int) answer.answerCode + " only supports positive values for the attribute horGroupItemWidth."));
				} else if (width > 0 && (answer.answerCode == 23 || answer.answerCode == 24)) {
					messages.addElement(new String("Failure on attribute horGroupItemWidth= " + (int) width + " .A horizontal group answer with contraint=" + (int) answer.answerCode + " only supports one of the allowed negative values (-1 or -2) for the attribute horGroupItemWidth."));
				} else {
					answer.depth = horGroupItemWidth;
					changed = true;
				}
			}
			if (horGroupItemAlignment != null) {
				if (!StyleValues.isValidHorGroupAlignment(horGroupItemAlignment.byteValue())) {
					messages.addElement(new String("Failure on attribute horGroupItemAlignment= " + (int) horGroupItemAlignment.byteValue() + ". Only values between 0 and 2 are allowed."));
				} else {
					answer.margin = horGroupItemAlignment;
					changed = true;
				}
			}
			if (horGroupItemFillViewport != null) {
				byte attributeType = answer.answerCode;
				// The value range is checked first; only a valid value goes on to the two
				// allow-lists.
				if (!StyleValues.isValidFillViewport(horGroupItemFillViewport.byteValue())) {
					messages.addElement(new String("Failure on attribute horGroupItemFillViewport= " + (int) horGroupItemFillViewport.byteValue() + ". Only values between 0 and 2 are allowed."));
				} else {
					// only some attribute types may stretch, and not in every question type
					boolean allowed;
					// The first switch allows only the listed attribute codes, whatever the
					// question type.
					switch (attributeType) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 21:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 35:
						case 36:
							allowed = true;
							break;
						default:
							allowed = false;
							break;
					}
					if (allowed) {
						// The second switch can only narrow the first result: answerType 5
						// excludes code 30 and answerType 18 keeps only codes 9 and 72; other
						// answer types keep the first result.
						switch (answer.answerType) {
							case 5:
								allowed = attributeType != 30;
								break;
							case 18:
								allowed = attributeType == 9 || attributeType == 72;
								break;
							default:
								break;
						}
					}
					if (allowed) {
						answer.padding = horGroupItemFillViewport;
						changed = true;
					} else {
						messages.addElement(new String("Failure on attribute horGroupItemFillViewport= " + (int) horGroupItemFillViewport.byteValue() + ". A horizontal group answer with contraint=" + (int) answer.answerCode + " does not support the attribute value horGroupItemFillViewport with value STRETCHITEM."));
					}
				}
			}
			// One refresh covers all accepted attributes, even when others were rejected.
			if (changed) this.screen.refreshAnswer(answer);
			failures = DataUtils.toStringArray(messages);
		} else {
			// An unknown id and client key pair yields no failures, so nothing is changed or
			// reported.
			failures = new String[0];
		}
		// All messages are joined with " | " into one code 465 report. Example: two rejections
		// give "first | second" with no trailing separator.
		if (failures.length > 0) {
			Integer questionNumber = new Integer(this.dataaccess.getMovelet().muid);
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < failures.length; i++) {
				buffer.append(failures[i]);
				if (i + 1 != failures.length) {
					buffer.append(" | ");
				}
			}
			this.errorReporter.onError(new ZenlaroException((short) 465, "Failure on setHorGroupItemAttributes(answerId=" + answerId + ", clientKey=" + clientKey + ", horGroupItemPos=" + horGroupItemPos + ", horGroupItemWidth=" + horGroupItemWidth + ", horGroupItemAlignment=" + horGroupItemAlignment + ", horGroupItemFillViewport=" + horGroupItemFillViewport + "): " + buffer.toString(), (byte)2 , questionNumber));
		}
	}

	@Override
	public final void setByteRef(short answerId, String clientKey, byte horGroupId) {
		if (this.debugEnabled) new StringBuilder("setHorGroupId(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", horGroupId=").append(horGroupId).append(")");
		String failure;
		// The horizontal group id can be set only during the on-enter state, and only to a valid
		// id. failure stays null on success and holds the reason otherwise.
		if (!this.screen.state.isOnEnter()) {
			failure = new String("Can only be executed in MEL onEnterAssignment.");
		} else if (!StyleValues.isValidHorGroupId(horGroupId)) {
			failure = new String("Invalid horGroupId.");
		} else {
			PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
			if (answer != null) {
				// The group id is stored in bucket without refreshAnswer, since it can only change
				// during on-enter.
				answer.bucket = horGroupId;
				failure = null;
			} else {
				failure = new String("Could not find answer with given answerId & clientKey.");
			}
		}
		if (!StringUtils2.isBlank(failure)) {
			this.errorReporter.onError(new ZenlaroException((short) 466, "Failure on setHorGroupId(answerId=" + answerId + ", clientKey=" + clientKey + ", horGroupId=" + (int) horGroupId + "): " + failure, (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	@Override
	public final void setGlobalByte(short answerId, String clientKey, byte groupId) {
		if (this.debugEnabled) new StringBuilder("setGroupId(answerId=").append(answerId).append(", clientKey=").append(clientKey).append(", groupId=").append(groupId).append(")");
		String failure;
		// Group id follows the same on-enter rule and validation, reported under 467.
		if (!this.screen.state.isOnEnter()) {
			failure = new String("Can only be executed in MEL onEnterAssignment.");
		} else if (!StyleValues.isValidGroupId(groupId)) {
			failure = new String("Invalid groupId.");
		} else {
			PreparedAnswer answer = this.screen.answers.findByIdAndText(answerId, clientKey);
			if (answer != null) {
				// The group id lands in slot, which setByteValueAt checks against -1 when deciding
				// whether a code 33 answer gets checked.
				answer.slot = groupId;
				failure = null;
			} else {
				failure = new String("Could not find answer with given answerId & clientKey.");
			}
		}
		if (!StringUtils2.isBlank(failure)) {
			this.errorReporter.onError(new ZenlaroException((short) 467, "Failure on setGroupId(answerId=" + answerId + ", clientKey=" + clientKey + ", groupId=" + (int) groupId + "): " + failure, (byte)2 , new Integer(this.dataaccess.getMovelet().muid)));
		}
	}

	private void applyAutoRefresh(boolean enabled) {
		// Outside external-event handling the auto-refresh change is dropped silently.
		if (this.screen.state.isExternalEvent()) {
			this.screen.setAutoRefresh(enabled);
		}
	}

	@Override
	public final void setByteTemps(byte first, byte second) {
		// Column layout can only change during on-enter; at other times the call is ignored
		// without a report.
		if (this.screen.state.isOnEnter()) {
			this.screen.setColumnLayout(first, second);
		}
	}

	private static Integer parseColor(String hexColor) {
		// Returns null for a null string; the callers validate with isValidHexColor before calling
		// it.
		return hexColor != null ? new Integer(ColorUtils.parseColor(hexColor)) : null;
	}

	@Override
	public final String toString() {
		// Returns a fixed string, so screen, question and state do not appear when this object is
		// printed.
		return "MoveletMELRunner=[]";
	}
}
