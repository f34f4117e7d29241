/*
 * Exercises the store's round trip for movelets and reply sets. run first clears existing movelets
 * and reply sets. It then adds a movelet for each id from -2 to 1, with four reply sets each, and
 * fillReplies puts fifteen reply records in every set. It reads each set back by its session
 * number, decodes it and checks its fields and records against values recomputed by the same small
 * helper formulas. Finally it removes everything and requires that no movelet ids or pending
 * entries remain. Any mismatch throws.
 */
package com.bridelin.zenlaro.client.test.suite;

import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.crypto.DefaultEncoder;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.ReplyItem;
import com.bridelin.zenlaro.client.model.ReplySet;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Date;

public final class ReplySetTest {

	/**
	 * One shared encoder is passed to every ReplySet on creation and to decodePayload on reading.
	 */
	private static final Cipher keyGen = new DefaultEncoder();

	/**
	 * Both fields are assigned at the start of run. fillReplies reads session for the cipher, so
	 * it must not run before run has set it.
	 */
	private StorageContext session;
	private AbstractStore store;

	public final void run(final StorageContext session) throws Exception {
		this.session = session;
		this.store = session.store();

		int[] m = store.listMoveletIds(null);

		for (int i = 0; i < m.length; i++) {
			store.removeMovelet(m[i]);
		}

		// The ids are listed again after removal, and reply sets are removed for whatever ids that
		// second list returns.
		m = store.listMoveletIds(null);

		for (int i = 0; i < m.length; i++) {
			store.removeReplySets(m[i]);
		}

		// Movelet ids run -2, -1, 0 and 1, so negative ids are covered as well.
		for (int i = -2; i < 2; i++) {

			final byte[] typeBytes = new byte[] { 6 };
			final byte[] name = StringUtils2.utf8Bytes(appendIndex("name", i));
			final byte[] category = StringUtils2.utf8Bytes(appendIndex("category", i));
			final byte[] quickLaunch = StringUtils2.utf8Bytes(appendIndex("QuickLaunch", i));
			final byte[][] categories = new byte[][] { category };
			final byte[] zeroBytes1 = new byte[] { 0 };
			final byte[] zeroBytes2 = new byte[] { 0 };
			final byte[][] quickLaunchCategories = new byte[][] { quickLaunch };
			byte[] nameQuickLaunch1 = StringUtils2.utf8Bytes(appendIndex("nameQuickLaunch", i));
			// Java's % keeps the sign of the left operand, so ids -2, -1, 0 and 1 give modes -2,
			// -1, 0 and 1.
			byte mode = (byte) (i % 4);
			byte[] filterValue = StringUtils2.utf8Bytes(appendIndex("filterValue", i));
			String namespace = appendIndex("namespace", i);
			byte[] sync = singleByte(6);
			byte[] syncFilterValue = singleByte(7);
			byte[] syncFilterValue2 = singleByte(8);
			byte[] syncQuickLaunch = singleByte(9);
			byte[] syncNamespace = singleByte(10);
			byte[] syncQuickLaunch1 = singleByte(11);
			byte[] syncQuickLaunch2 = singleByte(12);
			byte[] syncNamespace2 = singleByte(13);
			byte[] syncNamespace3 = singleByte(14);


			// The argument i % 2 == 0 is true for -2 and 0 and false for -1 and 1, because -1 % 2
			// is -1.
			final Movelet m2 = new Movelet(i, (short) 3, 2, 4L, (short) 4, true, name, name, sync, syncFilterValue, (byte) 5, null, syncFilterValue2,
					categories, categories, typeBytes, null, zeroBytes1, zeroBytes2, quickLaunchCategories, (byte) 0, (byte) 0,
				nameQuickLaunch1, filterValue, mode, null, null, i % 2 == 0,
				namespace, syncQuickLaunch, syncNamespace, syncQuickLaunch1, syncQuickLaunch2, syncNamespace2, syncNamespace3,
				false, null, null, null, false, null, null, null);

			store.addMovelet(m2);

			for (int k = 0; k < 4; k++) {

				// countNo gives 987 + 4i + k. For i = -2 and k = 0 that is 979, and the sixteen
				// sets get the distinct values 979 to 994, which the read loop uses as lookup
				// keys.
				final short c0 = countNo(i, k);
				final short qCountNorm = qCountNorm(i, k);
				final short qCountAbs = qCountAbs(i, k);

				final ReplySet s = new ReplySet(keyGen, i, (short) 0, c0, (short) (i * 4 + k + 77), new Date(0), 0,
						0, new byte[64][], null, (byte) 0, null);
				s.setStatusA((short) (k));
				s.markFlagged();
				// For k = 0 the previous status is -1, which the read loop expects as well.
				s.setStatusB((short) (k - 1));
				s.setStatusC(qCountNorm);
				s.setQcta(qCountAbs);

				// The records go into the TransferStore that saveReply returns, so the set must be
				// saved before fillReplies runs.
				final TransferStore replyStore = store.saveReply(s);

				fillReplies(replyStore, i, qCountNorm, qCountAbs);
			}
		}

		for (int i = -2; i < 2; i++) {

			for (int k = 0; k < 4; k++) {
				// Each set is looked up by movelet id and the same countNo used when it was saved.
				final TransferStore replyStore = store.readInt(i, countNo(i, k));
				final ReplySet s = replyStore.getReplySet();

				if (s == null) {
					throw new IllegalArgumentException("ReplySet in store M" + i + "S" + k + " is null");
				}

				// The payload is decoded with the same encoder that built the set, and this must
				// happen before any field is compared.
				s.decodePayload(keyGen);

				if (s.getSessionId() != countNo(i, k)) {
					throw new RuntimeException(
							"Count No does not match. Expected: " + countNo(i, k) + ", Found: " + s.getSessionId());
				}

				if (s.getStatusC() != qCountNorm(i, k)) {
					throw new RuntimeException("QCount Norm does not match. Expected: " + qCountNorm(i, k)
							+ ", Found: " + s.getStatusC());
				}

				if (s.getQcta() != qCountAbs(i, k)) {
					throw new RuntimeException(
							"QCount Abs does not match. Expected: " + qCountAbs(i, k) + ", Found: " + s.getQcta());
				}

				if (s.getStatusA() != k) {
					throw new RuntimeException(
							"Current QNum doesn not match. Expected: " + (k) + ", Found: " + s.getStatusA());
				}

				if (s.getStatusB() != (k - 1)) {
					throw new RuntimeException(
							"Previous QNum does not match. Expected: " + (k - 1) + ", Found: " + s.getStatusB());
				}

				if (s.getFlag() != 1) {
					throw new RuntimeException("Flag does not match. Expected: 1, Found: " + s.getFlag());
				}

				// For question number x, fillReplies stored x + 1 records, so the expected arrays
				// have x + 1 entries and the loop reads replies[0] to replies[x].
				for (short x = 0; x < 5; x++) {
					final PidSet[] replies = replyStore.getReplies(x);
					final short[] questionIdList = new short[x + 1];
					final short[] prevQuestionIds = new short[x + 1];
					final String[] changeDates = new String[x + 1];
					final String[] names = new String[x + 1];
					final byte[][][] params = new byte[x + 1][64][];

					for (short q = 0; q <= x; q++) {

						// Every record of question x has version x. The arrays exist so that the
						// contains checks accept the records in any order.
						questionIdList[q] = x;
						prevQuestionIds[q] = previousQuestion(x);
						// changeDate gives 10000i + 100x + q milliseconds; for i = -1, x = 2, q =
						// 1 that is -9799.
						changeDates[q] = "" + changeDate(i, x, q).getTime();
						names[q] = "Reply_M" + i + "_S" + k + "_R" + x + "_C" + q;
						// Only slot 0 of each expected row is set, which matches what fillReplies
						// writes for record j.
						params[q][0] = ("param_" + q).getBytes();
					}

					for (int n = 0; n <= x; n++) {
						// Records are decoded with the session's cipher, the same one fillReplies
						// passed when it created them.
						replies[n].decodeState(session.getCipher());

						if (!containsShort(questionIdList, replies[n].version)) {
							throw new RuntimeException("Question ID does not match. Expected: " + x + ", Found: "
									+ (replies[n].version));
						}

						if (!containsShort(prevQuestionIds, replies[n].getFromId())) {
							throw new RuntimeException("Previous Question Counter does not match. Expected: "
									+ previousQuestion(x) + ", Found: " + replies[n].getFromId());
						}

						if (!containsString(changeDates, "" + replies[n].getDate().getTime())) {
							// The message names changeDate(i, x, n), but the check accepts any of
							// the x + 1 dates for this question.
							throw new RuntimeException("Change Date does not match. Expected: "
									+ changeDate(i, x, n) + ", Found: " + replies[n].getDate());
						}

						if (!matchParams(params, replies[n].pids)) {
							throw new RuntimeException("Param Values do not match");
						}

					}
				}
			}

			// This check runs once per movelet id. All sixteen sets were saved in the first loop,
			// so both the tree and the list must hold 16 entries each time.
			if (store.tree().length != 16 || store.listReplySets(0).length != 16) {
				throw new IllegalArgumentException(
						"ReplySet count does not match: " + store.listReplySets(0).length + " 16");
			}
		}

		// The final cleanup removes each movelet's reply sets before the movelet, the reverse of
		// the setup pass.
		m = store.listMoveletIds(null);

		for (int i = 0; i < m.length; i++) {
			store.removeReplySets(m[i]);
			store.removeMovelet(m[i]);
		}

		final int[] ruids = store.listMoveletIds(null);
		// Both the id list and the pending entries must be empty after cleanup.
		final Object[] muids = store.pending();

		if (ruids.length > 0 || muids.length > 0) {
			throw new RuntimeException("Muids or Ruids not empty: " + ruids.length + "," + muids.length);
		}
	}

	/**
	 * The parameter store shadows the field and is the TransferStore of one reply set, and i only
	 * feeds the change date. For q = 0 to 4 it adds q + 1 records, fifteen in all, each carrying
	 * the set's normal and absolute counts.
	 */
	private void fillReplies(final TransferStore store, final int i, final short qCountNorm, final short qCountAbs)
			throws Exception {

		for (int q = 0; q < 5; q++) {
			for (int j = 0; j <= q; j++) {
				final short previousQid = previousQuestion(q);
				final short previousQuestionId = previousQuestion(q);
				final Date date = changeDate(i, q, j);
				final byte[][] params = new byte[64][];
				params[0] = ("param_" + j).getBytes();

				store.addReply(new PidSet(qCountNorm, qCountAbs, (short) q, previousQid, previousQuestionId, date,
						params, new ReplyItem[0], session.getCipher()));
			}
		}
	}

	private static short previousQuestion(final int qNum) {
		// Question 0 has no predecessor and gets -2; any other number maps to itself minus one, so
		// 0 to 4 give -2, 0, 1, 2 and 3.
		return (short) (qNum == 0 ? -2 : qNum - 1);
	}

	private static Date changeDate(final int i, final int k, final int q) {
		return new Date((i) * 10000L + k * 100L + q);
	}

	private static short countNo(final int i, final int k) {
		// The three counters differ only in the offset (987, 1777 or 777) added to 4i + k. Since
		// 4i + k ranges from -8 to 7, each formula yields sixteen distinct values, all well inside
		// the short range.
		return (short) (i * 4 + k + 987);
	}

	private static short qCountNorm(final int i, final int k) {
		return (short) (i * 4 + k + 1777);
	}

	private static short qCountAbs(final int i, final int k) {
		return (short) (i * 4 + k + 777);
	}

	private static byte[] singleByte(final int value) {
		return new byte[] { (byte) value };
	}

	private static String appendIndex(final String base, final int index) {
		return base + Long.toString(index);
	}

	/**
	 * This is a linear scan; the arrays here hold at most five entries.
	 */
	private static boolean containsShort(final short[] values, final short value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * values must contain no null entries, since equals is called on each one.
	 */
	private static boolean containsString(final String[] values, final String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	// True if some expected row agrees with actual in every slot where both are set.
	private static boolean matchParams(final byte[][][] expected, final byte[][] actual) {
		// The inner loop always reads 64 slots, so each expected row and actual need at least 64
		// entries. An empty expected array returns false.
		for (int i = 0; i < expected.length; i++) {
			boolean matches = true;
			for (int j = 0; j < 64; j++) {
				if (expected[i][j] != null && actual[j] != null && !DataUtils.contentEquals(expected[i][j], actual[j])) {
					matches = false;
					break;
				}
			}
			if (matches) {
				return true;
			}
		}
		return false;
	}

}
