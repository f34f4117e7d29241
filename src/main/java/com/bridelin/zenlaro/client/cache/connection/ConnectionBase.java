/*
 * Adapts the ScreenData answer store to the view and web-answer interfaces for a screen whose
 * content is a page link. Most interface methods either forward to a ScreenData helper or return a
 * fixed value, so the screen reports itself as navigable but never as multiple, single-answer,
 * defaulted or highlighted. The one piece of real logic, resolveWebappLink, reads the first
 * answer's text, rewrites webapp: and file: links into a local file URL, and reports any failure
 * through the client error handler. PrimaryConnection and SecondaryConnection extend it and change
 * only the session flag they read and, for PrimaryConnection, restorability.
 */
package com.bridelin.zenlaro.client.cache.connection;

import com.bridelin.zenlaro.client.data.ScreenRecord;
import com.bridelin.zenlaro.client.data.access.MoveletMELRunner;
import com.bridelin.zenlaro.client.sync.SyncManager;
import com.bridelin.zenlaro.client.model.form.data.WebAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.h.path.PathResolver;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.ui.view.access.ViewAccessor;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;

/**
 * Runtime base - combines screen interactions and screen lifecycle.
 */
public class ConnectionBase extends ScreenData
		implements ViewAccessor, WebAnswerGroup, ScreenRecord {

	public ConnectionBase(final int moveletId, boolean flag7b,
			final ManagerFactory engine, final Clock clock,
			final CycleState cycleState, final Question q,
			final DataaccessManager dataAccess, final Listener listener) {
		super(moveletId, flag7b, engine, clock, cycleState, q, dataAccess,
				listener);
	}

	@Override
	protected final void initialize() {
	}

	@Override
	protected final void applyAnswers(final Answer[] answers) {
		addAnswers(answers);
	}

	@Override
	public final void applyReplyDefinition(final PreparedReply reply) {
		updateAnswer(reply);
	}

	@Override
	public final boolean isMultiple() {
		return false;
	}

	@Override
	public final void removeAnswer(final short a, String content) throws Exception {
		removeAnswer2(a, content);
	}

	@Override
	public final void refreshScreen() {
		refreshAllAnswers(true);
	}

	@Override
	public final void prepareScreen() {
	}

	/**
	 * Replies built here carry only the answer id, client key and text; the fourth argument is
	 * always null.
	 */
	@Override
	protected final PreparedReply createAnswer(final Answer answer) {
		return new PreparedReply(answer.getAnswerId(), answer.getClientKey(),
				answer.getAnswerText(), null);
	}

	@Override
	public final void applyAnswer(PreparedAnswer prepAnswer,
			PreparedReply definition) {
		applyAnswerData(prepAnswer, definition);
	}

	@Override
	public final PreparedAnswer[][] groupAnswersByType(final Enumeration enu) {
		return ScreenData.groupAnswersByType(enu, (short[]) null);
	}

	@Override
	public final String resolveWebappLink() {
		// Only answer 0 is read, so further answers never affect the link. A blank link skips
		// every rewrite and is returned as it came. A link with any other scheme, such as http:,
		// also passes through unchanged.
		String link = this.getAnswerText(0);
		if (!StringUtils2.isBlank(link)) {
			try {
				// webapp and file links are mapped to a local file URL
				if (link.startsWith("webapp:") || link.startsWith("%WEBAPPS%")) {
					final String baseUrl = this.clientContext.storage.keyValueStore().getDeviceId();
					final String checksum = this.clientContext.dataStore.items()
							.getToken();
					String path = StringUtils2.replaceAllOccurrences(link,
							"webapp://", "");
					path = StringUtils2.replaceAllOccurrences(path, "webapp:/",
							"");
					path = StringUtils2.replaceAllOccurrences(path, "webapp:",
							"");
					path = PathResolver.normalizePath(path, baseUrl);
					// After normalizing, the path is forced to start with baseUrl, so resolvePath
					// always receives a path rooted there.
					if (!path.startsWith(baseUrl)) {
						path = baseUrl + path;
					}
					link = "file:" + baseUrl
							+ baseUrl
							+ PathResolver.resolvePath(path, checksum,
									this.clientContext.config.placeholders(),
									baseUrl);
				} else if (link.startsWith("file:")) {
					final String baseUrl = this.clientContext.storage.keyValueStore().getDeviceId();
					// This branch takes its second resolvePath argument from the transport config,
					// not from the data store token that the webapp branch uses.
					final String checksum = this.clientContext.storage.getTransportConfig()
							.getLastError();
					String path = StringUtils2.replaceAllOccurrences(link, "file://",
							"");
					path = StringUtils2.replaceAllOccurrences(path, "file:/",
							"");
					path = StringUtils2.replaceAllOccurrences(path, "file:",
							"");
					path = PathResolver.normalizePath(path, baseUrl);
					if (!path.startsWith(baseUrl)) {
						path = baseUrl + path;
					}
					link = "file:" + baseUrl
							+ baseUrl
							+ PathResolver.resolvePath(path, checksum,
									this.clientContext.config.placeholders(),
									baseUrl);
				}
			} catch (final Exception ex) {
				// A failure in either branch is reported with code 297 for question type 12 and
				// 298 otherwise. The method then returns null, so callers never get a
				// half-rewritten link.
				final int errorCode = this.questionType == 12 ? 297 : 298;
				ZenlaroException msg = new ZenlaroException(
						(short) errorCode,
						"Error on parsing the provided webapps link ("
								+ link + ") Question: " + this.question,
						(byte) 0x2);
				this.clientContext.errorHandler.onError(msg);
				link = null;
			}
		}
		return link;
	}

	/** The web page screens' settings: the page is the first answer's link. */
	public final boolean hasUrl() {
		// A page counts as present as soon as one answer is stored, even if that answer's text is
		// blank.
		return getAnswerCount() > 0;
	}

	public final String getUrl() {
		// The link is resolved again on every call, so each call on a broken link reports a new
		// error.
		return resolveWebappLink();
	}

	public final int getGroupId() {
		return getScreenId();
	}

	public final Color2 getTextStyle() {
		return getTitleStyle();
	}

	public final boolean hasLoadingIndicator() {
		return this.clientContext.config.webViewProgressDialogEnabled;
	}

	public final Color2 getDialogStyle() {
		return getLineColor();
	}

	public final Paint2 getButtonStyle() {
		return getFillPaint();
	}

	/** The page's bridge to the movelet: its script runner and the sync. */
	public final MoveletMELRunner getRunner() {
		return this.sessionEvents;
	}

	public final SyncManager getSyncManager() {
		return this.clientContext.syncManager;
	}

	public final boolean isReady() {
		return hasUrl();
	}

	public final boolean isHighlighted() {
		// hasPendingSelectionFlag is fixed to false below, so this screen is never highlighted.
		return hasPendingSelectionFlag();
	}

	public final String getSummary() {
		return getCaption();
	}

	@Override
	public final boolean hasPendingSelection() {
		// Unlike hasPendingSelectionFlag, this reflects real state: any stored answer counts as a
		// pending selection.
		return this.getAnswerCount() > 0;
	}

	@Override
	public final boolean acceptsAnswer(AnswerResult itemA,
			PreparedAnswer itemB) {
		return false;
	}

	@Override
	public final boolean hasPendingSelectionFlag() {
		return false;
	}

	@Override
	public final boolean isNavigable() {
		return true;
	}

	@Override
	public final PreparedAnswer getCurrentSelection() {
		return getFirstAnswer();
	}

	@Override
	public final PreparedReply[] getAnswerArray() {
		return getReplyArray();
	}

	@Override
	public final boolean isSingleAnswer() {
		return false;
	}

	@Override
	public final boolean hasAnswers() {
		return false;
	}

	@Override
	public final boolean hasDefaultAnswer() {
		return false;
	}

	@Override
	public final Object getCurrentValue() {
		return getSelectedAnswerText();
	}

	@Override
	public boolean usesSessionFlag() {
		// This method is left overridable, and both subclasses replace it to read
		// navigationSessionFlag instead.
		return this.screenSettings.sessionFlag;
	}

}
