package com.bridelin.zenlaro.client.ui.view.access;

/**
 * What a web page screen model (ConnectionBase, screen types 12, 32 and 34) tells its view: the
 * page link resolved to a local file URL, and its selection and session flags.
 */
public interface ViewAccessor {

	/**
	 * The first answer's link; webapp and file links are mapped to a "file:" URL, null when the
	 * link cannot be resolved.
	 */
	String resolveWebappLink();

	boolean hasPendingSelectionFlag();

	boolean usesSessionFlag();
}
