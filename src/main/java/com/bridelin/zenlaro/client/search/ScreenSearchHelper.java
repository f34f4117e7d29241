/*
 * Filters a list of prepared answers by a search string and returns the indices of the answers to
 * show. The search text is normalized once, and each answer's text and label go through
 * replacements, trimming and optional lowercasing before matchText compares them. matchGroup lets
 * a group head match through the members that follow it. The spacer mode decides how spacers (code
 * 9) and groups (code 33) are treated, and some screen types also search labels or keep answers
 * that have reply text.
 */
package com.bridelin.zenlaro.client.search;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.prepared.PreparedAnswer;

import java.util.Hashtable;
import java.util.Vector;

public final class ScreenSearchHelper {
	public static Integer[] searchAnswers(final PreparedAnswer[] answers,
	                                      final Hashtable replacements,
	                                      String searchString,
	                                      final boolean caseSensitivity,
	                                      final byte comparisonType,
	                                      final byte spacerMode,
	                                      final byte screenType) {
		final boolean matchAll;
		// A null search is treated like a blank one, so every answer matches.
		if (searchString == null) {
			searchString = "";
			matchAll = true;
		} else {
			matchAll = StringUtils2.isBlank(searchString);
		}
		
		// Screen types on which the label is searched as well.
		final boolean searchLabel;
		switch (screenType) {
			case 5:
			case 9:
			case 16:
			case 17:
			case 36:
			case 37:
			case 50:
			case 51:
			case 52:
				searchLabel = true;
				break;
			default:
				searchLabel = false;
				break;
		}
		
		final Vector results = new Vector();
		
		// Answer texts are trimmed and lowercased the same way before comparing, so with case
		// sensitivity off, " Foo" finds "foo bar".
		String toBeCompared = searchString.trim();
		if (!caseSensitivity) {
			toBeCompared = toBeCompared.toLowerCase();
		}
		
		// Decide what operations will be needed and try to execute only the ones really necessary.
		if (matchAll || (spacerMode == 3)) {
			if (!matchAll) {
				// Answers following a spacer take over the spacer's match.
				boolean spacerVisible = false;
				
				// In mode 3 a spacer matches on its own text, and each following answer handled by
				// the last else inherits that result until the next spacer. Results keep insertion
				// order, which need not be ascending because slot members can be added while a
				// later answer is visited; contains checks prevent duplicates.
				for (int i = 0, size = answers.length; i < size; i++) {
					String value = StringUtils2.applyReplacements(replacements, answers[i].answerText.trim());
					String label = StringUtils2.applyReplacements(replacements, StringUtils2.toStringOrEmpty(answers[i].label).trim());
					if (!caseSensitivity) {
						value = value.toLowerCase();
						label = label.toLowerCase();
					}
					
					byte ac = answers[i].answerCode;
					boolean matched;
					if (ac == 9) {
						matched = matchText(toBeCompared, value, label, comparisonType, searchLabel);
						spacerVisible = matched;
					} else if ((ac == 33) && (answers[i].slot != -1) && !answers[i].exclusive) {
						matched = matchText(toBeCompared, value, label, comparisonType, searchLabel);
						if (matched) {
							byte slot = answers[i].slot;
							for (int j = 0; j < answers.length; j++) {
								Integer i_j = new Integer(j);
								if ((answers[j].slot == slot) && answers[j].exclusive) {
									if (matchGroup(answers, j, replacements, toBeCompared, caseSensitivity, comparisonType, searchLabel)) {
										if (!results.contains(i_j)) {
											results.add(i_j);
										}
										byte bucket = answers[j].bucket;
										int next = j + 1;
										// Unlike matchGroup, this scan does not stop at an answer
										// from another bucket; it tests every later answer that
										// has the same bucket.
										for (; next < answers.length; next++) {
											if (bucket == answers[next].bucket) {
												String innerValue = StringUtils2.applyReplacements(replacements, answers[next].answerText.trim());
												String innerLabel = StringUtils2.applyReplacements(replacements, StringUtils2.toStringOrEmpty(answers[next].label).trim());
												if (!caseSensitivity) {
													innerValue = innerValue.toLowerCase();
													innerLabel = innerLabel.toLowerCase();
												}
												Integer i_next = new Integer(next);
												if (matchText(toBeCompared, innerValue, innerLabel, comparisonType, searchLabel) && !results.contains(i_next)) {
													results.add(i_next);
												}
											}
										}
									}
								} else if ((answers[j].slot == slot) && !results.contains(i_j)) {
									results.addElement(i_j);
								}
							}
						}
					} else {
						// Exclusive group heads and groups with slot -1 also end up here and take
						// the spacer's result.
						matched = spacerVisible;
					}
					
					Integer i_i = new Integer(i);
					if (matched && !results.contains(i_i)) {
						results.addElement(i_i);
					}
				}
			} else {
				// An empty search keeps every answer.
				for (int i = 0, size = answers.length; i < size; i++) {
					results.addElement(new Integer(i));
				}
			}
		} else {
			int lastSpacer = Integer.MIN_VALUE;
			
			for (int i = 0, size = answers.length; i < size; i++) {
				String value = StringUtils2.applyReplacements(replacements, answers[i].answerText.trim());
				String label = StringUtils2.applyReplacements(replacements, StringUtils2.toStringOrEmpty(answers[i].label).trim());
				if (!caseSensitivity) {
					value = value.toLowerCase();
					label = label.toLowerCase();
				}
				
				byte ac = answers[i].answerCode;
				boolean matched = matchText(toBeCompared, value, label, comparisonType, searchLabel);
				
				// Spacers and non-exclusive groups follow the spacer mode.
				if ((ac == 9) || ((ac == 33) && !answers[i].exclusive)) {
					// Modes -1 and 1 always show these answers. Mode 0 shows them only for a blank
					// search, which never reaches this branch. Mode 2 hides them but records their
					// position. Mode 3 keeps the text match. Any other value throws.
					switch (spacerMode) {
						case -1:
						case 1:
							matched = true;
							break;
						case 0:
							matched = matchAll;
							break;
						case 2:
							matched = false;
							lastSpacer = i;
							break;
						case 3:
							break;
						default:
							throw new RuntimeException("Movelet Screen Search Helper: unknown or invalid spacer mode: " + spacerMode);
					}
				}
				
				// An exclusive group head is shown only when a following answer in its bucket
				// matches, whatever its own text.
				if (answers[i].answerCode == 33) {
					if (answers[i].exclusive) {
						matched = matchGroup(answers, i, replacements, toBeCompared, caseSensitivity, comparisonType, searchLabel);
					}
				}
				
				// Answers with reply text stay visible on these screen types.
				if (!matched && answers[i].hasReplyText() && ((screenType == 2) || (screenType == 14))) {
					matched = true;
				}
				
				if (matched) {
					// In mode 2 the latest spacer is inserted before its visible followers, and
					// contains keeps it from being added twice. Example: a spacer at 0 and
					// matching answers 1 and 2 give 0, 1, 2.
					if ((spacerMode == 2) && (lastSpacer != Integer.MIN_VALUE)) {
						Integer i_lastSpacer = new Integer(lastSpacer);
						if (!results.contains(i_lastSpacer)) {
							results.addElement(i_lastSpacer);
						}
					}
					results.addElement(new Integer(i));
				}
			}
		}
		
		Integer[] resultArray = new Integer[results.size()];
		results.copyInto(resultArray);
		
		return resultArray;
	}
	
	/**
	 * Dispatches on comparisonType: -1 or 0 checks for a substring, 1 for a prefix, 2 for a suffix
	 * and 3 for equality; the label counts only when searchLabel is set. An empty search matches
	 * any text in modes -1 to 2. Example: "app" against "apple" is true for 1 and false for 2.
	 */
	private static boolean matchText(String toBeCompared, String text, String label, byte comparisonType, boolean searchLabel) {
		boolean found = false;
		// Compare with the search value.
		switch (comparisonType) {
			case -1:
			case 0:
				if ((text.indexOf(toBeCompared) != -1) || (searchLabel && (label.indexOf(toBeCompared) != -1))) {
					found = true;
				}
				break;
			case 1:
				if (text.startsWith(toBeCompared) || (searchLabel && label.startsWith(toBeCompared))) {
					found = true;
				}
				break;
			case 2:
				if (text.endsWith(toBeCompared) || (searchLabel && label.endsWith(toBeCompared))) {
					found = true;
				}
				break;
			case 3:
				if (StringUtils2.equalsNullSafe(text, toBeCompared) || (searchLabel && StringUtils2.equalsNullSafe(label, toBeCompared))) {
					found = true;
				}
				break;
			default:
				throw new RuntimeException("Movelet Screen Search Helper: unknown or invalid text condition type: " + comparisonType);
		}
		return found;
	}
	
	private static boolean matchGroup(final PreparedAnswer[] answers,
	                                  final int index,
	                                  final Hashtable replacements,
	                                  final String toBeCompared,
	                                  final boolean caseSensitivity,
	                                  final byte comparisonType,
	                                  final boolean searchLabel) {
		// Group members are the answers directly after index that share its bucket. The scan
		// returns true at the first member that matches and false at the first answer from another
		// bucket. Example: a head at 3 in bucket 4, answers 4 and 5 in bucket 4 and answer 6 in
		// bucket 7 means only 4 and 5 are tested.
		final byte bucket = answers[index].bucket;
		for (int i = index + 1; i < answers.length; i++) {
			if (bucket == answers[i].bucket) {
				String value = StringUtils2.applyReplacements(replacements, answers[i].answerText.trim());
				String label = StringUtils2.applyReplacements(replacements, StringUtils2.toStringOrEmpty(answers[i].label).trim());
				if (!caseSensitivity) {
					value = value.toLowerCase();
					label = label.toLowerCase();
				}
				
				if (ScreenSearchHelper.matchText(toBeCompared, value, label, comparisonType, searchLabel)) {
					return true;
				}
			} else if (bucket != answers[i].bucket) {
				return false;
			}
		}
		return false;
	}
}
