/*
 * Moves a client's stored data from an older session version to version 15, or discards data that
 * belongs to a newer version. migrate reads the current version from the session manager and picks
 * a path. When the version is exactly 14, it copies everything: settings, colour blobs, error
 * records, meta blobs, variables, tables, movelets with their questions, reply sets and the
 * default entry. For older versions it copies only settings, colour blobs and the default entry.
 * The three stored passwords are read into a field before createCipher is used, and createCipher
 * tests them to find the key for each movelet.
 */
package com.bridelin.zenlaro.client.migration;

import com.bridelin.crypto.engine.Aes256Engine;
import com.bridelin.crypto.engine.CipherEngine;
import com.bridelin.crypto.engine.DesEngine;
import com.bridelin.crypto.engine.Rc2Engine;
import com.bridelin.crypto.engine.Rc4Engine;
import com.bridelin.crypto.engine.TripleDesEngine;
import com.bridelin.crypto.keystream.SeedKeystream;
import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.crypto.mode.NullMode;
import com.bridelin.crypto.mode.OfbMode;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.session.SessionManager;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.EntryStore;
import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.zenlaro.client.model.PidSet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.cache.Form;
import com.bridelin.zenlaro.client.cache.RecordCache;
import com.bridelin.zenlaro.client.cache.Section;
import com.bridelin.zenlaro.client.cache.SectionSource;
import com.bridelin.zenlaro.client.cache.Table;
import com.bridelin.zenlaro.client.question.reply.Codec;
import com.bridelin.zenlaro.client.question.reply.ErrorRecord;
import com.bridelin.zenlaro.client.question.reply.Movelet;
import com.bridelin.zenlaro.client.question.reply.Question;
import com.bridelin.zenlaro.client.question.reply.Reply;
import com.bridelin.zenlaro.client.question.reply.ReplySet;
import com.bridelin.zenlaro.client.question.reply.VariableRecord;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

/**
 * Only migrate creates an instance, and that instance holds the state for one run: the version
 * read at the start, the passwords and the four collaborators.
 */
public final class MigrationManager {

	/**
	 * Holds the session count read at the start of migrate. It chooses between the older, newer
	 * and equal-to-15 paths and sets the suffix of the session being migrated.
	 */
	private int version;
	/**
	 * Holds the old settings 16, 17 and 18 as candidate passwords. It is set only on the full path
	 * and must be assigned before createCipher runs, which happens for each movelet and each reply
	 * set.
	 */
	private byte[][] passwords;
	/** Setting ids migrated as long values. */
	private final int[] longIds = { 
			  2,
			  1,
			  3,
			  4,
			  5,
			  6,
			  7,
			  15,
			  19,
			  24,
			  30,
			  32,
			  34,
			  37,
			  38
			  };
	/** Setting ids migrated as boolean values. */
	private final int[] booleanIds = {
			  8,
			  12,
			  27,
			  28,
			  31,
			  33,
			  35,
			  36,
			  42,
			  43,
			  44,
			  45,
			  46,
			  47,
			  48,
			  49,
			  50,
			  51,
			  52,
			  53,
			  54,
			  55,
			  56,
			  57,
			  58,
			  59,
			  60,
			  61,
			  62,
			  64,
			  65,
			  66,
			  67,
			  68,
			  69,
			  70,
			  72,
			  74,
			  76,
			  78,
			  181,
			  182,
			  210,
			  211,
			  213,
			  214,
			  217,
			  218,
			  219,
			  220,
			  221,
			  222,
			  223,
			  224,
			  235,
			  236,
			  237,
			  269,
			  271,
			  272,
			  273,
			  274,
			  275,
			  277};
	/** Setting ids migrated as String values. */
	private final int[] stringIds = { 
			  13,
			  20,
			  21,
			  22,
			  23,
			  25,
			  26,
			  40,
			  63,
			  79,
			  225,
			  226,
			  227,
			  228,
			  229,
			  230,
			  231,
			  232,
			  233,
			  234,
			  247,
			  248,
			  249,
			  250,
			  251,
			  252,
			  254,
			  255,
			  257,
			  268};
	/** Setting ids migrated as byte[] values. */
	private final int[] byteArrayIds = { 
			  16,
			  17,
			  18,
			  29,
			  39,
			  41};

	/** Setting ids migrated as Integer values. */
	private final int[] integerIds = { 
			  71,
			  73,
			  75,
			  77,
			  180,
			  200,
			  201,
			  202,
			  203,
			  204,
			  205,
			  206,
			  207,
			  208,
			  209,
			  183,
			  184,
			  185,
			  186,
			  200,
			  201,
			  202,
			  203,
			  204,
			  205,
			  206,
			  207,
			  208,
			  209,
			  212,
			  215,
			  216,
			  238,
			  239,
			  240,
			  241,
			  242,
			  243,
			  244,
			  245,
			  246,
			  253,
			  256,
			  258,
			  259,
			  260,
			  261,
			  262,
			  263,
			  9,
			  264,
			  265,
			  266,
			  267,
			  276};
	// Setting ids migrated as int[] values
	private final int[] intArrayIds = { 
			  11};
	private final int[] singleIntId = { 
			  14};

	/**
	 * Provides the old and new sessions by suffix and creates and removes them.
	 */
	private final SessionManager store;
	/**
	 * Passed to every parse, load, toRecord and createQuestion call so that old encrypted records
	 * can be read and new records written.
	 */
	private final Cipher keyContext;
	/**
	 * Receives the progress text shown when a migration below version 15 starts.
	 */
	private final Controller notifier;
	/**
	 * Supplies the displayed text through decrypt with the "migration-text" key.
	 */
	private final ValueCodec resources;

	private MigrationManager(final SessionManager sessionSource, final Cipher resolver, final Controller error,
			final ValueCodec textSource) {
		store = sessionSource;
		keyContext = resolver;
		notifier = error;
		resources = textSource;
	}

	/**
	 * Runs under the class lock, so concurrent calls run one after another. Only dataSource and
	 * signaturePassword are checked; if either is null nothing happens. When the version is
	 * exactly 15, neither branch runs and nothing changes.
	 */
	public synchronized static void migrate(final SessionManager dataSource, final Cipher signaturePassword,
			final Controller errorHandler, final ValueCodec pageSource) {
		if (dataSource != null && signaturePassword != null) {
			final MigrationManager thiz = new MigrationManager(dataSource, signaturePassword, errorHandler, pageSource);

			// This count is compared against 15 to choose the branch.
			thiz.version = thiz.store.getSessionCount();

			if (thiz.version < 15) {
				// For example, version 14 gives "_V14", version 11 gives "", and the target suffix
				// is always "_V15".
				final String suffix = versionSuffix(thiz.version);
				final String newSuffix = versionSuffix(15); 

				// full data migration only from the directly preceding version
				boolean mergeFlag = (15 - thiz.version) == 1;

				// If no session exists under the old suffix, there is nothing to migrate and no
				// session is created or removed.
				if (thiz.store.hasSession(suffix)) {
					// Any exception inside this try is caught at the end and only printed, so the
					// old session is then not removed and its data stays in place.
					try {
						RecordCache oldCache;
						AbstractStore newlyInitializedStore;
						if (mergeFlag) {
							// The text is shown before any store is touched.
							thiz.notifier.addParam(thiz.resources.decrypt("migration-text"), Color2.BLACK);
							// Called with the old and new suffixes before either store is opened.
							thiz.store.storeAttribute(suffix, newSuffix);

							oldCache = thiz.store.getCredentials(suffix);
							newlyInitializedStore = thiz.store.getSession(newSuffix);

							try {
								// open data store
								newlyInitializedStore.index().closeStore();
								// The index store is closed before the new store is opened.
								newlyInitializedStore.open();

								// keep the stored passwords for decrypting movelets
								final byte[][] passwords = new byte[3][];
								// Reads ids 16, 17 and 18 (i + 16). These ids are also in
								// byteArrayIds, so migrateSettings copies them into the new store
								// as well.
								for (int i = 0; i < 3; ++i) {
									passwords[i] = oldCache.getBytes(i + 16);
								}

								// Must be set before the movelet loop and migrateReplySets,
								// because both call createCipher.
								thiz.passwords = passwords;

								// migrate basic settings & blobs
								thiz.migrateSettings(oldCache,newlyInitializedStore,true);
								// migrateSettingsBlobs turns any failure into a RuntimeException,
								// which ends the whole full migration.
								migrateSettingsBlobs(oldCache,newlyInitializedStore);

								// migrate error records
								final ErrorRecord[] errors = oldCache.getTableProvider().getTables();
								// Each old error record is converted and added in the order the
								// source returns it.
								for (int i = 0; i < errors.length; ++i) {
									newlyInitializedStore.transaction().add(errors[i].toRecord());
								}

								// migrate meta data blobs
								try {
									// Meta blobs have their own try, so one failing read or write
									// skips the remaining blobs but the migration goes on.
									final short[] blobIds = oldCache.getBlobSource().getBlobIds();
									for (int i = 0; i < blobIds.length; ++i) {
										final byte[] data = oldCache.getBlobSource().readBlob(blobIds[i]);
										newlyInitializedStore.meta().writeIcon(data, blobIds[i]);
									}
								} catch (final Exception e) {
									// ignore
								}

								// migrate variables
								final String[] owners = oldCache.listKeys();
								// For each owner key, every named section of the old store becomes
								// one StoredVariable with the same name, type, timestamp and
								// value.
								for (int o = 0; o < owners.length; ++o) {
									final String owner = owners[o];
									final SectionSource src = oldCache.openSection(owner);
									final ObjectStore dst = newlyInitializedStore.openObjectStore(owner);
									final String[] names = src.listSectionNames();
									for (int n = 0; n < names.length; ++n) {
										final VariableRecord record = src.openSection(names[n]);
										dst.store(new StoredVariable(record.name, record.type,
												record.timestamp, record.value));
									}
								}

								// migrate tables
								final String[] tableNames = oldCache.listNames();
								// Tables stored by name go into namespace stores, and each column
								// becomes one inserted record.
								for (int t = 0; t < tableNames.length; ++t) {
									final Table src = oldCache.getTableByName(tableNames[t]);
									final EntryStore dst = newlyInitializedStore.openNamespace(tableNames[t]);
									final String[] cols = src.getColumnNames();
									for (int c = 0; c < cols.length; ++c) {
										dst.insertEntry(src.getColumn(cols[c]).toRecord());
									}
								}
								// Tables stored by integer id go into local entry stores, again
								// with one record per column.
								final int[] tableIds = oldCache.listIds();
								for (int t = 0; t < tableIds.length; ++t) {
									final Table src = oldCache.getTable(tableIds[t]);
									final EntryStore dst = newlyInitializedStore.openLocalEntryStore(tableIds[t]);
									final String[] cols = src.getColumnNames();
									for (int c = 0; c < cols.length; ++c) {
										dst.insertEntry(src.getColumn(cols[c]).toRecord());
									}
								}

								// migrate movelets and their questions
								final int[] formIds = oldCache.decodeIntArray(new byte[0]);
								for (int f = 0; f < formIds.length; ++f) {
									final Form form = oldCache.openForm(formIds[f]);

									final Movelet msg = form.getSection();
									// The movelet is parsed before createCipher reads its flags,
									// IV and check value.
									msg.parse(thiz.keyContext);

									final CipherMode decryptor;
									// A null cipher means no stored password produced a key that
									// passed the check. The movelet and its questions are then
									// left out and a 702 error is logged instead.
									if ((decryptor = thiz.createCipher(msg)) != null) {

										final RecordStore messageStore = newlyInitializedStore.addMovelet(msg.toRecord(thiz.keyContext));

										final short[] itemIds = form.getItemIds();
										for (int i = 0; i < itemIds.length; ++i) {
											final Question item = form.getItem(itemIds[i]);
											// Each question is loaded and converted with the same
											// decryptor and the movelet's IV.
											item.load(thiz.keyContext, decryptor, msg.getIv());
											messageStore.addQuestion(
													item.createQuestion(thiz.keyContext, decryptor, msg.getIv()));
										}
									} else {
										final com.bridelin.zenlaro.client.model.ErrorRecord errorRecord = new com.bridelin.zenlaro.client.model.ErrorRecord();
										errorRecord.time = System.currentTimeMillis();
										errorRecord.code = 702;
										errorRecord.message = "Could not migrate Movelet (moveletUID=" + msg.muid
												+ ") due to missing encryption password.";
										errorRecord.errorClass = "MigrationManager";
										errorRecord.moduleId = msg.muid;
										errorRecord.severity = 2;
										newlyInitializedStore.transaction().add(errorRecord);
										// Writes 1 under id 15, the same value written after a
										// successful run.
										newlyInitializedStore.writeLong(15, 1L);
									}
								}

								// migrate reply sets
								thiz.migrateReplySets(oldCache, newlyInitializedStore);

								// migrate the default entry section
								migrateDefaultEntry(oldCache, newlyInitializedStore);

								// write log
								newlyInitializedStore.transaction().add(migrationSuccessLog(suffix, newSuffix));

								// Id 15 is also in longIds, so the value copied by migrateSettings
								// is overwritten with 1 here.
								newlyInitializedStore.writeLong(15, 1L);

								// The store is closed only on success. The finally block below
								// runs in both cases.
								newlyInitializedStore.close();

							} catch (final Exception cause) {
								// Passes the failure on to the outer catch, which prints it and
								// skips removing the old session.
								throw cause;
							} finally {
								// Runs on success and on failure, refreshing the old cache and
								// clearing the new store.
								oldCache.refresh();
								newlyInitializedStore.clearAll();
							}
						} else {
							// This path serves versions more than one step behind. It copies only
							// settings, colour blobs and the default entry; movelets, variables,
							// tables and reply sets are not carried over.
							thiz.notifier.addParam(thiz.resources.decrypt("migration-text"), Color2.BLACK);
							// For version -1 any existing target session is removed first, and a
							// failure to remove it is ignored.
							if (thiz.version == -1) {
								try {
									thiz.store.removeSession(newSuffix);
								} catch (final Exception e) {
									// ignore
								}
							}
							oldCache = thiz.store.getCredentials(suffix);
							newlyInitializedStore = thiz.store.getSession(newSuffix);
							try {
								newlyInitializedStore.open();

								// Passing false leaves long setting 3 uncopied.
								thiz.migrateSettings(oldCache, newlyInitializedStore, false);
								migrateSettingsBlobs(oldCache, newlyInitializedStore);

								// migrate the default entry section
								migrateDefaultEntry(oldCache, newlyInitializedStore);

								// write log
								newlyInitializedStore.transaction().add(migrationSuccessLog(suffix, newSuffix));
								newlyInitializedStore.writeLong(15, 1L);

								newlyInitializedStore.close();
							} finally {
								oldCache.refresh();
								newlyInitializedStore.clearAll();
							}
						}

						// Reached only when no exception occurred, so the old session is removed
						// only after a completed copy.
						thiz.store.clearSessions();

						// remove old session
						thiz.store.removeSession(suffix);

					} catch (final Exception e) {
						// Printing is the only handling; migrate returns normally.
						e.printStackTrace();
					}
				}
			} else if (thiz.version > 15) {
				// For example, version 16 gives the suffix "_V16", which is cleared and then
				// removed.
				final String suffix = versionSuffix(thiz.version);
				final String newSuffix = versionSuffix(15); 

				final RecordCache oldCache = thiz.store.getCredentials(suffix);
				try {
					// Header, meta and settings are cleared with failures ignored, and the old
					// cache is refreshed either way.
					oldCache.getHeader().clear();
					oldCache.getMeta().clear();
					oldCache.getSettings().clear();
				} catch (final Exception e) {
					// ignore
				} finally {
					oldCache.refresh();
				}

				// This call is outside any try, so a failure here reaches the caller.
				thiz.store.removeSession(suffix);

				// Any existing version-15 session is removed as well, ignoring failures.
				if (thiz.store.hasSession(newSuffix)) {
					try {
						thiz.store.removeSession(newSuffix);
					} catch (final Exception e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * All versions below 12 share the empty suffix; for example, 12 gives "_V12".
	 */
	private static String versionSuffix(final int version) {
		return version < 12 ? "" : "_V" + version;
	}

	/**
	 * Builds the info record, code 705 with severity 1. Underscores are removed from both
	 * suffixes, so "_V14" and "_V15" give "Successful Client data migration from V14 to V15", and
	 * an empty old suffix leaves nothing after "from".
	 */
	private static com.bridelin.zenlaro.client.model.ErrorRecord migrationSuccessLog(final String oldSuffix, final String newSuffix) {
		final com.bridelin.zenlaro.client.model.ErrorRecord errorRecord = new com.bridelin.zenlaro.client.model.ErrorRecord();
		errorRecord.time = System.currentTimeMillis();
		errorRecord.code = 705;
		errorRecord.message = "Successful Client data migration from "
				+ (StringUtils2.isBlank(oldSuffix) ? "" : oldSuffix.replace("_", "")) + " to "
				+ (StringUtils2.isBlank(newSuffix) ? "" : newSuffix.replace("_", ""));
		errorRecord.severity = 1;
		return errorRecord;
	}

	/**
	 * Ranges (id 39) are handled before the image (id 41) because default slots 35 and 48 use
	 * range 1. Each range is two ints and a byte (9 bytes), so five ranges need 45 bytes.
	 */
	private static void migrateSettingsBlobs(RecordCache sourceDataStore,
			AbstractStore destinationDataStore) {
		try {
			// get system colours
			byte[] image = sourceDataStore.getBytes(41);
			// Every slot starts at 0, so a missing slot with no case below stays 0.
			int[] resultImage = new int[52];

			// get colour ranges
			byte[] ranges = sourceDataStore.getBytes(39);
			ColorRange[] newColorStorage = new ColorRange[5];

			// Convert colour ranges
			ByteArrayInputStream rangesIn;
			DataInput rangesInFormat;
			ByteArrayOutputStream rangesOut;
			DataOutput rangesOutFormat;
			// When id 39 is absent or empty, nothing is written for it and newColorStorage stays
			// all null.
			if (!DataUtils.isEmpty(ranges)) {
				rangesIn = new ByteArrayInputStream(ranges);
				rangesInFormat = new DataInputStream(rangesIn);
				rangesOut = new ByteArrayOutputStream();
				rangesOutFormat = new DataOutputStream(rangesOut);
				// Ranges are written back in the same int, int, byte layout. Fewer than 45 bytes
				// makes readInt fail, which ends up as the RuntimeException below.
				for (int i = 0; i < 5; i++) {
					int from = rangesInFormat.readInt();
					int to = rangesInFormat.readInt();
					byte weight = rangesInFormat.readByte();
					newColorStorage[i] = new ColorRange(from, to, weight, false);
					rangesOutFormat.writeInt(from);
					rangesOutFormat.writeInt(to);
					rangesOutFormat.writeByte(weight);
				}
				
				destinationDataStore.writeBytes(39, rangesOut.toByteArray());
			}

			// Convert image array from byte to int array, filling missing entries with defaults
			if(!DataUtils.isEmpty(image)){
				ByteArrayInputStream byteIn = new ByteArrayInputStream(image);
				DataInput intIn = new DataInputStream(byteIn);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				DataOutput intOut = new DataOutputStream(byteOut);
				// Slots are filled in order. Once the data runs out every later read fails, so the
				// rest take defaults. For example, an 88-byte image (22 ints) fills slots 0 to 21
				// from data and 22 to 51 from the switch.
				for (int i = 0; i < 52; i++) {
					try {
						resultImage[i] = intIn.readInt();
					} catch (Exception e) {
						// A default is either a fixed number or a copy of slot 3, 4, 5, 6 or 15.
						// Those slots are always filled earlier, because lower indices are read
						// first.
						switch (i) {
						case 22:
							resultImage[i] = 0;
							break;
						case 23:
							resultImage[i] = 16755200;
							break;
						case 24:
							resultImage[i] = 13948116;
							break;
						case 25:
							resultImage[i] = 16755200;
							break;
						case 26:
							resultImage[i] = resultImage[6];
							break;
						case 27:
							resultImage[i] = resultImage[4];
							break;
						case 28:
							resultImage[i] = 13948116;
							break;
						case 29:
							resultImage[i] = resultImage[4];
							break;
						case 30:
							resultImage[i] = resultImage[5];
							break;
						case 31:
							resultImage[i] = resultImage[5];
							break;
						case 32:
							resultImage[i] = 13092807;
							break;
						case 33:
							resultImage[i] = resultImage[6];
							break;
						case 34:
							resultImage[i] = resultImage[4];
							break;
						case 35:
							// Uses the average of range 1 when ranges were converted, and
							// otherwise the fixed value.
							if(newColorStorage[1] != null){
								resultImage[i] = newColorStorage[1].average();
							} else {
								resultImage[i] = 16777215;
							}
							break;
						case 36:
							resultImage[i] = resultImage[6];
							break;
						case 37:
							resultImage[i] = 11382189;
							break;
						case 38:
							resultImage[i] = 11382189;
							break;
						case 39:
							resultImage[i] = resultImage[3];
							break;
						case 40:
							resultImage[i] = 8750469;
							break;
						case 41:
							resultImage[i] = 12566463;
							break;
						case 42:
							resultImage[i] = 15132390;
							break;
						case 43:
							resultImage[i] = 13421772;
							break;
						case 44:
							resultImage[i] = 13421772;
							break;
						case 45:
							resultImage[i] = 13421772;
							break;
						case 46:
							resultImage[i] = resultImage[5];
							break;
						case 47:
							resultImage[i] = resultImage[15];
							break;
						case 48:
							if(newColorStorage[1] != null){
								resultImage[i] = newColorStorage[1].average();
							} else {
								resultImage[i] = 16777215;
							}
							break;
						case 49:
							resultImage[i] = resultImage[3];
							break;
						case 50:
							resultImage[i] = resultImage[4];
							break;
						case 51:
							resultImage[i] = resultImage[4];
							break;
						}
					}
				}
				// All 52 ints are always written, giving 208 bytes whatever the input length.
				for (int i = 0; i < 52; i++) {
					intOut.writeInt(resultImage[i]);
				}
				destinationDataStore.writeBytes(41, byteOut.toByteArray());
			}
		} catch (Exception e) {
			// Every failure surfaces as an unchecked exception, so the caller's outer catch sees
			// it.
			throw new RuntimeException();
		}
	}

	/**
	 * For each old section, loads its reply set and finds the owning movelet by message id to test
	 * the stored passwords. The cipher is only checked for null; the replies themselves are loaded
	 * with the key context alone.
	 */
	private void migrateReplySets(RecordCache sourceDataStore, AbstractStore destinationDataStore) throws Exception {
		// Get old Replysets
		Section[] oldSections = sourceDataStore.getSections();
		for (int a = 0; a < oldSections.length; a++) {
			// for each reply set, decrypt and copy its replies
			Section old = oldSections[a];
			ReplySet oldSet = old.getInfo();
			oldSet.load(this.keyContext);

			// find the cipher of the owning movelet
			final Form targetForm = sourceDataStore.openForm(oldSet.getMessageId());
			final Movelet targetMessage = targetForm.getSection();
			targetMessage.parse(this.keyContext);
			final CipherMode decryptor = createCipher(targetMessage);
			if (decryptor != null) {

				// The new reply set is created once, before its replies are added.
				TransferStore newReplySet = destinationDataStore.saveReply(oldSet.createModel());

				// copy each reply
				final Reply[] items = old.getItems();
				for (int i = 0; i < items.length; ++i) {
					items[i].load(keyContext);
					Reply items_i = items[i];
					// Copies the reply's fields into a PidSet in this order.
					PidSet pid = new PidSet(items_i.questionNumber,
							items_i.questionCount,
							items_i.pages,
							items_i.count,
							items_i.itemData,
							items_i.invalidation,
							items_i.rawData);
					newReplySet.addReply(pid);
				}
			} else {
				// Unlike the movelet case, this branch logs the 702 record without writing id 15.
				final com.bridelin.zenlaro.client.model.ErrorRecord errorRecord = new com.bridelin.zenlaro.client.model.ErrorRecord();
				errorRecord.time = System.currentTimeMillis();
				errorRecord.code = 702;
				errorRecord.message = "Could not migrate ReplySet (moveletUID=" + targetMessage.muid
						+ ") due to missing encryption password.";
				errorRecord.errorClass = "MigrationManager";
				errorRecord.moduleId = targetMessage.muid;
				errorRecord.severity = 2;
				destinationDataStore.transaction().add(errorRecord);
			}
		}
	}

	/**
	 * The old header entry is copied with its weights reset. A null header means nothing is
	 * written.
	 */
	private static void migrateDefaultEntry(RecordCache sourceDataStore,
			AbstractStore destinationDataStore) throws Exception {
		CacheIndex sourceEntry = sourceDataStore.getHeader().getHeader();
		if (sourceEntry != null) {
			sourceEntry.resetWeights();
			destinationDataStore.groups().updateHeader(sourceEntry);
		}
	}

	/**
	 * Flags 1 to 5 choose a block engine. For each of the three passwords, a key of the engine's
	 * size is derived with SeedKeystream from the password and IV (10 as the third argument). The
	 * first key whose encoding equals the stored check value wins. No match returns null, and any
	 * other flag returns a NullMode.
	 */
	private CipherMode createCipher(final Codec crypt) {
		CipherMode dec = null;
		final byte[][] passwords = this.passwords;
		final byte kde = crypt.getFlags();
		switch (kde) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				CipherEngine block = null;
				switch (kde) {
					case 1:
						block = new Aes256Engine();
						break;
					case 2:
						block = new Rc2Engine();
						break;
					case 3:
						block = new DesEngine();
						break;
					case 4:
						block = new TripleDesEngine();
						break;
					case 5:
						block = new Rc4Engine();
						break;
				}
				byte[] key = null;
				// try each stored password until the derived key passes the check value
				for (byte[] pw : passwords) {
					final byte[] iv = crypt.getIv();
					final int keySize = block.getKeySize();
					// An empty password yields no key and is skipped.
					if (DataUtils.isEmpty(pw)) {
						key = null;
					} else {
						final SeedKeystream keystream = new SeedKeystream();
						keystream.init(pw, iv, 10);
						key = keystream.deriveBytes(keySize);
					}
					if (key != null && DataUtils.contentEquals(crypt.getMac(), crypt.encode(key))) {
						break;
					}
					// Cleared so that a key failing the check is not kept after the last password.
					key = null;
				}
				if (key != null) {
					// The key that passed the check is used with OFB mode over the chosen engine.
					dec = new OfbMode(block, key);
				}
				break;
			default:
				dec = new NullMode();
		}
		return dec;
	}

	/**
	 * Copies each typed setting list from the old cache to the new store, and then the fixed
	 * ranges 80 to 129 as byte arrays and 130 to 179 as booleans. A null read means the id is
	 * missing, and it is skipped rather than written.
	 */
	private void migrateSettings(final RecordCache oldCache, final AbstractStore newCache, final boolean useLong) {
		// migrate Strings
		for (int i = 0; i < stringIds.length; i++) {
			final String value = oldCache.getString(stringIds[i]);
			if (value != null) {
				newCache.writeString(stringIds[i], value);
			}
		}
		// migrate booleans
		for (int i = 0; i < booleanIds.length; i++) {
			final Boolean value = oldCache.getBoolean(booleanIds[i]);
			if (value != null) {
				newCache.writeBoolean(booleanIds[i], value.booleanValue());
			}
		}
		// migrate integers
		for (int i = 0; i < integerIds.length; i++) {
			final Integer value = oldCache.getInteger(integerIds[i]);
			if (value != null) {
				newCache.writeInt(integerIds[i], value.intValue());
			}
		}

		// migrate intArrays
		for (int i = 0; i < intArrayIds.length; i++) {
			final int[] valueArration = oldCache.getIntArray(intArrayIds[i]);
			if (valueArration != null) {
				newCache.writeIntArray(intArrayIds[i], valueArration);
			}
		}
		// migrate longs
		for (int i = 0; i < longIds.length; i++) {
			// id 3 is only migrated when useLong is set
			if (useLong || longIds[i] != 3) {
				final Long value = oldCache.getLong(longIds[i]);
				if (value != null) {
					newCache.writeLong(longIds[i], value.longValue());
				}
			}
		}
		// migrate byte-arrays
		for (int i = 0; i < byteArrayIds.length; i++) {
			final byte[] value = oldCache.getBytes(byteArrayIds[i]);
			if (value != null) {
				newCache.writeBytes(byteArrayIds[i], value);
			}
		}
		// migrate byte-arrays of ids 80 to 129
		for (int i = 80; i <= 129; ++i) {
			final byte[] value = oldCache.getBytes(i);
			if (value != null) {
				newCache.writeBytes(i, value);
			}
		}
		// migrate booleans of ids 130 to 179
		for (int i = 130; i <= 179; ++i) {
			final Boolean value = oldCache.getBoolean(i);
			if (value != null) {
				newCache.writeBoolean(i, value.booleanValue());
			}
		}
	}
}
