/*
 * Reads a server download body from a DataInput as a stream of one-byte command codes and applies
 * each command to the local stores. processDownloadBody loops until code 255. Most commands end
 * with a trailer byte equal to their code + 1, which checkMoveletCount verifies. Movelet installs
 * (8) and updates (36) pass their nested sections to processMoveletBody, which reads question and
 * metadata blocks until the closing code. Results build up in package-visible fields (deleted,
 * received, needsResync, needsFullSync, the wait fields, serverTime), which callers read after the
 * body ends. Failures are wrapped in ZenlaroException, or in an IOException that names the
 * command, and movelet failures roll back the stored movelet.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.manager.OptionsReset;
import com.bridelin.zenlaro.client.data.access.MainMenuRunner;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.core.marker.Marker2;
import com.bridelin.zenlaro.client.stream.DataChannel;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.context.store.TransferStore;
import com.bridelin.zenlaro.client.model.CacheIndex;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.g.c.answer.OptionKind;

import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance keeps the results of every body it reads in mutable fields that nothing here
 * resets, so values from earlier commands stay and are combined with later ones.
 */
public final class DownloadBodyReader {
    /**
     * Taken from session.config. Whether it is non-null is the only thing that sets debugEnabled.
     */
    final AbstractHandler tracer;
    private final Clock session;
	final ManagerFactory syncContext;
    private final StorageContext deviceState;
	final AbstractStore dataAccess;
	private final DataChannel participantStore;
	final ListManager moveletStore;
	private final EngineConfig participant;
	final MoveletManager moveletManager;
	private final DataaccessManager containerRegistry;
	final CacheIndex replyTracker;
	private final Marker2 syncCache;
	final boolean debugEnabled;
	private final MasterdataDownloader containerReader;
	private final EntryReader documentReader;
	/**
	 * Integer ids of movelets removed by command 10, or updated by command 36 when no local record
	 * existed.
	 */
	final Vector deleted = new Vector();
	/**
	 * Maps the Integer id of each movelet installed (8) or updated (36) in this body to its Long
	 * stamp; a later command for the same id replaces the earlier stamp.
	 */
	final Hashtable received = new Hashtable();
	/**
	 * Tri-state: null until command 76 arrives. Command 76 sets TRUE only while the field is still
	 * null, so a value already present is kept. getNeedsResync treats null as false.
	 */
	Boolean needsResync = null;
	boolean needsFullSync = false;
	/**
	 * Keeps the largest interval from command 16, and waitMessage follows whichever interval won.
	 * Because the test is <=, an equal interval replaces the message: intervals 30 then 10 keep 30
	 * and the first message, while 30 then 30 keep the second message.
	 */
	int waitInterval = 0;
	String waitMessage = null;
	/**
	 * Sticky: once any command 16 has its forced flag set, this stays true for the rest of the
	 * body.
	 */
	boolean waitForced = false;
	long serverTime = 0;
	/**
	 * When true, command 38 records the transfer even if the push id did not change.
	 */
	private final boolean forceUpdate;

	/**
	 * All store references come from syncContext and its storage, which must be fully set up
	 * before this runs. The two helper readers are created last and receive this instance, so
	 * every field they might read is already assigned.
	 */
	public DownloadBodyReader(Clock session, ManagerFactory syncContext,
			MoveletManager moveletManager,
			DataaccessManager containerRegistry,
			CacheIndex replyTracker, boolean forceUpdate) {
		this.session = session;
		this.tracer = session.config;
		this.debugEnabled = tracer != null;
		this.forceUpdate = forceUpdate;

		this.syncContext = syncContext;
		this.deviceState = syncContext.storage;
		dataAccess = deviceState.store();
		participantStore = deviceState.getTransport();
		moveletStore = syncContext.listManager;
		participant = syncContext.config;

		this.moveletManager = moveletManager;
		this.containerRegistry = containerRegistry;
		this.replyTracker = replyTracker;
		this.syncCache = null;
		containerReader = new MasterdataDownloader(this);
		documentReader = new EntryReader(this);
	}

	/**
	 * A null flag counts as false, so only an explicit command 76 makes this true.
	 */
	public final boolean getNeedsResync() {
		return needsResync != null && needsResync.booleanValue();
	}

	/**
	 * Each pass reads one command code and its payload, then handles it in the switch. An
	 * IOException gets the command code appended here and again at the outer catch, for example
	 * "msg (processDownloadBody / scmd=8) (processDownloadBody)". Other exceptions are wrapped
	 * with code 101 and the command.
	 */
	public final void processDownloadBody(DataInput dataInput) throws IOException {
		try {
			while (true) {
				int scmd = Serializer.readByteValue(dataInput);
				// 255 marks the end of the download body
				if (scmd == 255) {
					return;
				}
				try {
					switch (scmd) {
					// Reply acknowledgement: removes the given movelet's replies for the second
					// number, then checks for trailer 3.
					case 2: {
						int moveletId = Serializer.readVarInt(dataInput);
						int moveletCount = Serializer.readVarInt(dataInput);
						try {
							if (debugEnabled) {
								new StringBuilder()
										.append("cmd=2(ACK_REPLY); moveletID=")
										.append(moveletId)
										.append("; moveletCount=")
										.append(moveletCount)
										.append(";");
							}
							dataAccess.removeReplies(moveletId, moveletCount);
						} catch (Exception e) {
							throw new ZenlaroException((short) 107, moveletId + "/" + moveletCount,
									e, (byte) 3, new Integer(moveletId));
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 2);
					}
					break;

					case 8: {
						// Installs a movelet. Its header fields are read in wire order (id, stamp,
						// message count, lightweight block), and flags is cleared before the
						// stored copy is written.
						Movelet movelet = new Movelet();
						movelet.muid = Serializer.readVarInt(dataInput);
						movelet.stamp = Serializer.readVarLong(dataInput);
						movelet.messageCount = Serializer.readVarInt(dataInput);
						movelet.readLightweight(dataInput);
						movelet.flags = 0;

						if (debugEnabled) {
							new StringBuilder()
							.append("_processMovelet() start: ")
							.append(movelet);
						}

						int uid = movelet.muid;

						try {
							// A movelet that is currently on the stack is not overwritten.
							// recordStore stays null and considerMovelet true, so its body is
							// still read but not stored, and it is not registered or added to
							// received.
							boolean considerMovelet = moveletStore.isOnStack(uid);
							RecordStore recordStore;
							if (considerMovelet) {
								if (debugEnabled) {
									new StringBuilder()
									.append("_processDelete() Could not write Movelet ")
									.append(uid)
									.append(" because Movelet is currently running!");
								}
								recordStore = null;
							} else {
								moveletManager.onMoveletReceived();
								// Before the new copy is written, any stored copy and its old
								// reply set are removed, so a reinstall starts clean.
								removeMovelet(uid);
								deleteOldReplySet(uid);
								byte[] d0 = movelet.primaryData;
								if (!DataUtils.isEmpty(d0)) {
									movelet.load(deviceState.getCipher(), false);
									// Primary data is decrypted only when it is non-empty and its
									// encryption type is above 0. If no cipher is available, the
									// movelet is rolled back, reported once through
									// reportMoveletFailure, and treated like a running one, so its
									// body is skipped.
									if (movelet.getEncryptionType() > 0) {
										CipherMode cipherMode = syncContext.cipherFor(movelet);
										if (cipherMode == null) {
											considerMovelet = true;
											rollbackMovelet(uid);
											reportMoveletFailure(uid, "Movelet-Filter: ", movelet);
										} else {
											// The IV passed to the cipher is the movelet's own IV
											// with byte 2 appended.
											d0 = cipherMode.apply(
												d0,
												DataUtils.appendByte(
													movelet.getEncryptionIV(),
													(byte) 2
												)
											);
											movelet.primaryData = d0;
										}
									}
								}
								if (!considerMovelet) {
									recordStore = dataAccess.addMovelet(movelet);
								} else {
									recordStore = null;
								}
							}
							// the body is consumed even if the movelet is not stored
							try {
								processMoveletBody(dataInput, recordStore, false, 8, uid, movelet.stamp);
							} catch (IOException e) {
								throw e;
							} catch (Exception e) {
								throw new ZenlaroException((short) 105, recordStore, e, (byte) 3, new Integer(uid));
							}
							// Only a movelet that was actually stored, and whose cache content
							// applied (or is empty, which applyDownload accepts), is registered in
							// moveletStore and noted in received.
							if (!considerMovelet && applyDownload(movelet, movelet.getCache(), (short) 356)) {
								movelet.clearCache();
								moveletStore.addMovelet(movelet);
								received.put(new Integer(uid), new Long(movelet.stamp));
							}
						} catch (IOException e) {
							// Rollback is skipped when the movelet is running, because in that
							// case the stored record belongs to the running copy and was never
							// replaced.
							if (!moveletStore.isOnStack(uid)) {
								rollbackMovelet(uid);
							}
							throw e;
						} catch (Exception e) {
							if (!moveletStore.isOnStack(uid)) {
								rollbackMovelet(uid);
							}
							throw new ZenlaroException((short) 102, movelet, e, (byte) 3, new Integer(uid));
						}

						if (debugEnabled) {
							new StringBuilder()
									.append("_processMovelet() finished: ")
									.append(movelet);
						}
					}
					break;

					case 10: {
						// Deletes a movelet. If the movelet is running or still has reply sets,
						// nothing is deleted and its id is not added to deleted, but the trailer
						// 11 is still checked.
						int moveletId = Serializer.readVarInt(dataInput);
						try {
							if (moveletStore.isOnStack(moveletId)) {
								if (debugEnabled) {
									new StringBuilder()
									.append("_processDelete() Could not delete Movelet ").append(moveletId).append(" because Movelet is currently running!");
								}
							} else if (dataAccess.getReplySets(moveletId).length > 0) {
								if (debugEnabled) {
									new StringBuilder()
									.append("_processDelete() Could not delete Movelet ").append(moveletId).append(" yet because a ReplySet does still exists");
								}
							} else {
								RecordStore record
									= dataAccess.getRecord(moveletId);
								if (record != null) {
									Movelet movelet = record.getMeta();
									if (movelet != null) {
										moveletManager.onMoveletDeleted();
										movelet.load(deviceState.getCipher(), false);
										// Icon content is applied with part flag 357 before the
										// movelet is removed from moveletStore. The return value
										// is ignored, so the delete goes ahead even if no cipher
										// was found.
										applyDownload(
											movelet,
											movelet.getIcon(),
											(short) 357
										);
										moveletStore.removeMovelet(
											movelet
										);
									}
								}
								if (debugEnabled) {
									new StringBuilder()
									.append("cmd=10(DELETE); moveletID=").append(moveletId).append(";moveletDataaccess=").append(record);
								}
								removeMovelet(moveletId);
								deleteOldReplySet(moveletId);
								// Failures while removing reply sets or the local store are only
								// traced, so the id is still added to deleted.
								try {
									dataAccess.removeReplySets(moveletId);
									dataAccess.deleteLocalStore(
										moveletId
									);
								} catch (Exception _e) {
									if (tracer != null) {
										new StringBuilder()
										.append("_processDelete() calling _dataAccessSPI.deleteLocalVariableDataaccess(").append(moveletId).append("), uid= ").append(moveletId).append(", e=").append(_e);
									}
								}
								deleted.addElement(new Integer(moveletId));
							}
						} catch (Exception e) {
							throw new ZenlaroException((short) 104, moveletId, e, (byte) 3, new Integer(moveletId));
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 10);
					}
					break;

					case 14: {
						// Server message: a kind byte and an optional text are queued on
						// moveletManager as an OptionKind.
						byte kind = Serializer.readByte(dataInput);
						String message = Serializer.readNullableString(dataInput);
						OptionKind configState = new OptionKind(kind, message);
						moveletManager.addMessage(configState);
						if (debugEnabled) {
							new StringBuilder()
							.append("cmd=14(MESSAGE); message=")
							.append(message)
							.append(";");
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 14);
					}
					break;

					case 16: {
						// Wait instruction: see the field comments for how several waits in one
						// body are merged.
						int interval = Serializer.readVarInt(dataInput);
						String message = Serializer.readNullableString(dataInput);
						boolean forced = Serializer.readBool(dataInput);
						if (waitInterval <= interval) {
							waitInterval = interval;
							waitMessage = message;
						}
						if (forced) {
							waitForced = forced;
						}
						if (debugEnabled) {
							new StringBuilder()
									.append("cmd=16(WAIT); interval=")
									.append(interval).append("; message=")
									.append(message).append(";");
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 16);
					}
					break;

					case 28: {
						// Assigns the participant identity. The pid and key are stored first, then
						// the transfer is recorded with the current push id, install id and device
						// hash.
						long pid = Serializer.readVarLong(dataInput);
						long secretKey = Serializer.readVarLong(dataInput);
						String mpid = Serializer.readNullableString(dataInput);
						try {
							if (debugEnabled) {
								new StringBuilder()
										.append("cmd=28(ASSIGNPARTICIPANT); pid=")
										.append(pid)
										.append(";");
							}
							participant.setIdentity(pid, secretKey);
							participant.setConfigKey(mpid);
							participantStore.recordTransfer(pid, secretKey,
									participant.getPushId(),
									participant.installId, deviceState.getDeviceInfo().getDeviceHash());
						} catch (Exception e) {
							throw new ZenlaroException((short) 112, pid, e);
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 28);
					}
					break;

					case 36: {
						// Updates an already stored movelet. The body is read even if there is no
						// local record. The stamp is written and the update counted only after the
						// body finishes without an error.
						int moveletId = Serializer.readVarInt(dataInput);
						long stamp = Serializer.readVarLong(dataInput);
						if (debugEnabled) {
							new StringBuilder()
							.append("_processMoveletUpdate() start: ")
							.append(moveletId)
							.append(",").append(stamp);
						}

						try {
							RecordStore recordStore = dataAccess.getRecord(moveletId);
							try {
								processMoveletBody(dataInput, recordStore, true, 36, moveletId, stamp);
								if (recordStore != null) {
									recordStore.updateStamp(moveletId, stamp);
									moveletManager.onMoveletUpdated();
								}
							} catch (IOException e) {
								throw e;
							} catch (Exception e) {
								throw new ZenlaroException((short) 105, recordStore, e, (byte) 3, new Integer(moveletId));
							}

							// A missing record means the movelet is gone locally, so the id goes
							// to deleted instead of received.
							if (recordStore != null) {
								received.put(new Integer(moveletId), new Long(stamp));
							} else {
								deleted.add(new Integer(moveletId));
							}
						} catch (IOException e) {
							// Unlike command 8, an update rolls back on any failure without
							// checking whether the movelet is running.
							rollbackMovelet(moveletId);
							throw e;
						} catch (Exception e) {
							rollbackMovelet(moveletId);
							throw new ZenlaroException((short) 103, moveletId, e, (byte) 3, new Integer(moveletId));
						}
					}
					break;

					case 38: {
						String hostUrl = Serializer.readNullableString(dataInput);
						String mpid = Serializer.readNullableString(dataInput);
						try {
							if (debugEnabled) {
								new StringBuilder()
										.append(
											"cmd=38(ASSIGNHOST); host="
										).append(hostUrl).append(";");
							}
							// Both values are compared null-safely, and each is stored only if it
							// differs. Only a push id change (or forceUpdate) records the
							// transfer; a config key change alone does not.
							boolean update = !StringUtils2.equalsNullSafe(participant.getPushId(), hostUrl);
							if (update) {
								participant.setPushId(hostUrl);
							}
							boolean update1 = !StringUtils2.equalsNullSafe(participant.configKey, mpid);
							if (update1) {
								participant.setConfigKey(mpid);
							}
							if (update || forceUpdate) {
								participantStore.recordTransfer(participant.userId, participant.secret,
										participant.getPushId(), participant.installId, deviceState.getDeviceInfo().getDeviceHash());
							}
						} catch (Exception e) {
							throw new ZenlaroException((short) 111, hostUrl, e, (byte) 3);
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 38);
					}
					break;

					case 44: {
						// The trailer is checked before the flag is set, so a bad trailer leaves
						// needsFullSync unchanged.
						checkMoveletCount(Serializer.readByteValue(dataInput), 44);
						needsFullSync = true;
					}
					break;

					case 48: {
						// Acknowledges an uploaded container: the object store for the type marks
						// the key as acknowledged.
						String type = Serializer.readNullableString(dataInput);
						String key = Serializer.readNullableString(dataInput);
						try {
							if (debugEnabled) {
								new StringBuilder()
										.append("cmd=48(SCMD_ACK_UPLOADDATACONTAINER); containerID=")
										.append(key).append(";");
							}
							ObjectStore store
								= dataAccess.getObjectStore(type);
							store.acknowledge(key);
						} catch (Exception e) {
							throw new ZenlaroException((short) 108, type + "/" + key, e, (byte) 3);
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 48);
					}
					break;

					case 52: {
						// The StoredVariable reads itself from the input. It is stored by name
						// only after its trailer checks out, and a later value with the same name
						// replaces the earlier one.
						StoredVariable object = new StoredVariable(dataInput);
						if (debugEnabled) {
							new StringBuilder()
							.append("cmd=52(SCMD_ACK_ONLINECONTAINER); value=")
							.append(object).append(";");
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 52);
						containerRegistry.dataByName.put(object.name, object);
					}
					break;

					case 54: {
						long moveletId = Serializer.readVarLong(dataInput);
						if (debugEnabled) {
							new StringBuilder()
							.append("cmd=54(UPDATETIME); time=")
							.append(moveletId)
							.append(";");
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 54);
					}
					break;

					case 58: {
						// Container download runs inside an itemStore transaction and is rolled
						// back on any failure. There is no trailer check here, so any data after
						// the header is left to containerReader to read.
						ItemStore itemStore
							= dataAccess.index();
						long itemID = Serializer.readVarLong(dataInput);
						String value = Serializer.readNullableString(dataInput);
						long pseudoVer = Serializer.readVarLong(dataInput);
						try {
							itemStore.begin();
							try {
								containerReader.download(
									dataInput,
									itemStore,
									itemID, value, pseudoVer
								);
							} catch (IOException e) {
								itemStore.rollback();
								throw e;
							} catch (Exception e) {
								itemStore.rollback();
								throw new ZenlaroException((short) 109, itemID + "/" + value + "/" + pseudoVer,
									e, (byte) 3, null, new Long(itemID), null);
							}
						} catch (IOException e) {
							throw e;
						} catch (Exception e) {
							throw new ZenlaroException((short) 109, itemStore, e, (byte) 3);
						}
					}
					break;

					case 68: {
						try {
							// The whole command, payload included, is read by documentReader. An
							// IOException is rethrown with the command's name appended.
							documentReader.read(dataInput);
						} catch (IOException e) {
							throw new IOException(e.getMessage() + " (processDocumentUpdate)");
						} catch (Exception e) {
							throw new ZenlaroException((short) 113, dataAccess, e, (byte) 3);
						}
					}
					break;

					case 70: {
						long intSpecID = Serializer.readVarLong(dataInput);
						String value = Serializer.readNullableString(dataInput);
						long readEntry = Serializer.readVarLong(dataInput);
						try {
							StoreSession entryStore
								= dataAccess.groups();
							// A null value clears every entry of the spec. Otherwise both the
							// value and its "$"-prefixed form are deleted; for value "abc", that
							// is "abc" and "$abc".
							if (value == null) {
								entryStore.deleteAll(intSpecID);
							} else {
								entryStore.deleteEntry(intSpecID, value);
								entryStore.deleteEntry(intSpecID, "$" + value);
							}
						} catch (Exception e) {
							throw new ZenlaroException((short) 114, intSpecID + "/" + value,
								e, (byte) 3, null, null, new Long(intSpecID));
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 70);
						// Only after the deletion and trailer succeed is the entry recorded with
						// -1 as its last argument and dependent functions run for command 70.
						replyTracker.addEntry(intSpecID, readEntry, -1L);
						moveletStore.runDependentFunction(intSpecID, value, 70);
					}
					break;

					case 76: {
						if (needsResync == null) {
							needsResync = Boolean.TRUE;
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 76);
					}
					break;

					case 78: {
						try {
							// A soft reset of options. If it fails, a full dataAccess.reset is
							// tried as a fallback, and the first failure is still thrown.
							OptionsReset.resetSoft(syncContext, containerRegistry, true);
						} catch (Exception e) {
							try {
								dataAccess.reset();
							} catch (Exception ignored) {
								// the original failure is reported below
							}
							throw new ZenlaroException((short) 77, this, e, (byte) 3);
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 78);
					}
					break;

					case 80: {
						// Success marker. The last server time seen in the body is kept.
						serverTime = Serializer.readVarLong(dataInput);
						if (debugEnabled) {
							new StringBuilder()
							.append("cmd=80(SUCCESS); serverTime=")
							.append(serverTime)
							.append(";");
						}
						// The count is raised and written to store slot 9 before the trailer check,
						// so a bad trailer still leaves it incremented.
						participant.option9 += 1;
						participant.store.writeInt(9, participant.option9);

						checkMoveletCount(Serializer.readByteValue(dataInput), 80);
					}
					break;

					case 86: {
						// Removes one bucket, given by entry, value and version, from the entries
						// store. Failures use the same code, 109, as container download.
						long entry = Serializer.readVarLong(dataInput);
						String value = Serializer.readNullableString(dataInput);
						long version = Serializer.readVarLong(dataInput);
						try {
							dataAccess.entries().removeBucket(entry, value, version);
						} catch (Exception e) {
							throw new ZenlaroException((short) 109, entry + "/" + value + "/" + version,
								e, (byte) 3, null, new Long(entry), null);
						}
						checkMoveletCount(Serializer.readByteValue(dataInput), 86);
					}
					break;

					default:
						// Any code not handled above is reported as unexpected, with 255, the
						// end-of-body code, as the expected value.
						throw unexpectedCommandError(scmd, 255);
					}
				} catch (IOException ioExc) {
					throw new IOException(ioExc.getMessage() + " (processDownloadBody / scmd=" + scmd + ")");
				} catch (Exception e) {
					throw new ZenlaroException((short) 101, scmd, e);
				}
			}
		} catch (IOException e) {
			throw new IOException(e.getMessage() + " (processDownloadBody)");
		}
	}


	/**
	 * Removes a stored movelet only if a record exists. Errors are traced and swallowed so that an
	 * install can go on.
	 */
	private void removeMovelet(int moveletId) {
		try
		{
			RecordStore record
				= dataAccess.getRecord(moveletId);
			if (record != null)
			{
				dataAccess.removeMovelet(moveletId);
			}
		}
		catch (Exception e)
		{
			if (tracer != null)
			{
				new StringBuilder()
				.append("_processMovelet(")
				.append(moveletId)
				.append(") failed: _dataAcces= ")
				.append(dataAccess)
				.append(", e= ")
				.append(e);
			}
		}
	}

	/**
	 * Finds the movelet's transfer state and removes the replies of its reply-set session. A
	 * negative session id means there is nothing to remove. Errors are swallowed.
	 */
	private void deleteOldReplySet(int moveletId) {
		try
		{
			TransferStore store
				= dataAccess.readIntCount(moveletId);
			if (store != null)
			{
				int replySet = store.getReplySet().getSessionId();
				if (replySet >= 0)
				{
					dataAccess.removeReplies(moveletId, replySet);
				}
			}
		}
		catch (Exception e)
		{
			if (tracer != null)
			{
				new StringBuilder()
				.append("_deleteOldReplySet(")
				.append(moveletId)
				.append(") failed:  _dataAcces= ")
				.append(dataAccess)
				.append(", e= ")
				.append(e);
			}
		}
	}

	/**
	 * Removes the movelet without checking for it first, and swallows errors so that the failure
	 * that caused the rollback is the one thrown.
	 */
	private void rollbackMovelet(int moveletId) {
		try
		{
			dataAccess.removeMovelet(moveletId);
		}
		catch (Exception e)
		{
			if (tracer != null)
			{
				new StringBuilder()
				.append("_processMovelet() rollback failed for: uid= ")
				.append(moveletId)
				.append(", _dataAccesSPI= ")
				.append(dataAccess);
			}
		}
	}

	/**
	 * The dataAccess parameter hides the field: it is the movelet's own record, and null means the
	 * sections are read but not stored. Question sections are 22 to 23 and metadata sections 82 to
	 * 83. The loop ends at startUid + 1, for example 9 after command 8 or 37 after command 36.
	 */
	private final void processMoveletBody(DataInput dataInput, RecordStore dataAccess,
			boolean isUpdate, int startUid, int moveletId, long stamp) throws IOException {
		while (true) {
			int scmd = Serializer.readByteValue(dataInput);
			// the body ends with the opening command + 1
			if (scmd == startUid + 1) {
				return;
			}
			try {
				switch (scmd) {
				case 22: {
					// The question is read in full before anything else, so the stream stays
					// aligned even when there is no record to store it in.
					Question dataaccessRecord = new Question(dataInput);
					try {
						int endCmd = Serializer.readByteValue(dataInput);
						if (endCmd != 23) {
							throw unexpectedCommandError(endCmd, 22);
						}
						if (dataAccess != null) {
							if (isUpdate) {
								dataAccess.updateQuestion(dataaccessRecord);
							} else {
								dataAccess.addQuestion(dataaccessRecord);
							}
						}
					} catch (Exception e) {
						throw new ZenlaroException((short) 106, dataaccessRecord, e,
								(byte) 3, new Integer(moveletId));
					}
				}
				break;
				case 82: {
					// Metadata is accepted only in an update; inside an install it throws, and
					// that is wrapped with code 105.
					if (!isUpdate) {
						throw new IllegalStateException();
					}
					// Without a local record the metadata block is read and dropped.
					if (dataAccess == null) {
						new Movelet().readLightweight(dataInput);
						int skipEnd = Serializer.readByteValue(dataInput);
						if (skipEnd != 83) {
							throw unexpectedCommandError(skipEnd, 22);
						}
						break;
					}
					try {
						// The old movelet is removed from moveletStore before the new metadata is
						// read. It is saved with the update stamp and registered again only if
						// applyDownload succeeds.
						Movelet movelet = dataAccess.getMeta();
						movelet.load(deviceState.getCipher(), true);
						moveletStore.removeMovelet(movelet);
						movelet.readLightweight(dataInput);
						int endCmd = Serializer.readByteValue(
								dataInput);
						if (endCmd != 83) {
							throw unexpectedCommandError(endCmd, 22);
						}
						movelet.stamp = stamp;
						dataAccess.saveMovelet(movelet);
						if (applyDownload(movelet, movelet.getCache(), (short) 356)) {
							movelet.clearCache();
							moveletStore.addMovelet(movelet);
						}
					} catch (Exception e) {
						throw new ZenlaroException((short) 103, dataAccess, e,
						(byte) 3, new Integer(moveletId));
					}
				}
				break;

				default:
					throw unexpectedCommandError(scmd, startUid);
				}
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new ZenlaroException((short) 105, scmd, e, (byte) 3, new Integer(moveletId));
			}
		}
	}

	/**
	 * Returns true for empty content without loading anything. Otherwise it needs a cipher:
	 * without one, the movelet is rolled back and reported, and the result is false. Errors while
	 * running the content are only reported through errorHandler with partFlag, so the result is
	 * still true, and the controller is always released.
	 */
	private boolean applyDownload(Movelet movelet, byte[] content, short partFlag) {
		if (DataUtils.isNotEmpty(content)) {
			movelet.load(deviceState.getCipher(), false);
			CipherMode cipherMode = syncContext.cipherFor(movelet, null);
			if (cipherMode == null) {
				int moveletUid = movelet.muid;
				rollbackMovelet(moveletUid);
				reportMoveletFailure(moveletUid, "Movelet-SyncDownload: ",
						movelet);
				return false;
			}

			MainMenuRunner controller = new MainMenuRunner(syncContext, cipherMode, movelet, true);
			try {
				controller.execute(content);
			} catch (Exception ex) {
				syncContext.errorHandler.onError(
					new ZenlaroException(partFlag, movelet, ex, (byte) 2,
						new Integer(movelet.muid))
				);
			} finally {
				controller.release();
			}
		}

		return true;
	}

	/**
	 * Builds code 70 with "actual/expected", for example "9/255" for an unknown command in the
	 * body loop.
	 */
	static ZenlaroException unexpectedCommandError(int actual, int expected) {
		return new ZenlaroException(
			(short) 70,
			actual + "/" + expected,
			(byte) 4
		);
	}

	// every command is closed by its own code + 1
	static void checkMoveletCount(int actual, int expected) throws IOException {
		// For command 16, the trailer must be 17; reading 18 raises code 71 with "18/16".
		if (actual != (expected + 1)) {
			throw new ZenlaroException(
				(short) 71,
				actual + "/" + expected,
				(byte) 4
			);
		}
	}

	/**
	 * The prefix names where the failure happened. Adding the id to pendingIds and setting a
	 * pending refresh happen together, and only the first time an id fails.
	 */
	private void reportMoveletFailure(int moveletId, String string, Movelet movelet) {
		Integer id = new Integer(moveletId);
		// each broken movelet is reported only once
		if (!moveletStore.pendingIds.contains(id)) {
			moveletStore.setPendingRefresh(true);
			moveletStore.pendingIds.add(id);
			moveletManager.addMessage(
				new ZenlaroException(
					(short) 267,
					string + movelet,
					(byte) 3,
					new Integer(moveletId)
				)
			);
		}
	}

	@Override
	public final String  toString() {
		// Lists the store and the collected results, but not the wait fields or server time.
		return
		new StringBuffer()
		.append("[datSPI=").append(dataAccess)
		.append(",del=").append(deleted)
		.append(",rcv=").append(received)
		.append(",needsResync=").append(needsResync)
		.append(",needsFullSync=").append(needsFullSync)
		.append("]").toString();
	}
}
