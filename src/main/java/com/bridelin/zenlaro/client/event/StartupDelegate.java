/*
 * Boots the client and picks its first screen from command-line arguments. The constructor only
 * stores collaborators; initialize runs migration, opens the store, builds the EventController and
 * ManagerFactory if absent, pushes them onto the shared CloseStack after the initial delegate,
 * reloads all lists and closes the store again. handleCommandLine and start each call initialize
 * and then hand a state to eventController.enterState, so calling both would run setup twice. The
 * instance also acts as error handler and category index for the objects it builds, turning
 * exceptions into stored ErrorRecords and keeping listener-to-index mappings.
 */
package com.bridelin.zenlaro.client.event;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.ListManager;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.config.Listener;
import com.bridelin.zenlaro.client.context.store.GroupStore;
import com.bridelin.zenlaro.client.migration.MigrationManager;
import com.bridelin.zenlaro.client.model.ErrorRecord;
import com.bridelin.zenlaro.client.state.ControllerStateMainMenuAndCategory;
import com.bridelin.zenlaro.client.state.ControllerStateMenuInfo;
import com.bridelin.zenlaro.client.state.ControllerStateMenuOptions;
import com.bridelin.zenlaro.client.state.ControllerStateMenuStartMovelet;
import com.bridelin.zenlaro.client.state.ControllerStateSync;
import com.bridelin.zenlaro.client.state.SyncCheckState;
import com.bridelin.zenlaro.client.state.SystemExitState;
import com.bridelin.util.NumberUtils;

import java.util.Hashtable;

public final class StartupDelegate implements ErrorHandler, CategoryIndex {

	// Fields ----------------------------------------------------------------
	public ManagerFactory core;
	/**
	 * Copied from core.config during initialize and null until then; every command branch that
	 * changes identity goes through it.
	 */
	private EngineConfig engineConfig;
	/**
	 * Created on the first initialize only; afterwards the same dispatcher receives every queued
	 * state.
	 */
	private EventController eventController;
	/**
	 * The initial delegate is pushed in the constructor, then the dispatcher and the manager
	 * factory during initialize, and the stack itself is passed to both of them.
	 */
	private final CloseStack listeners = new CloseStack();
	private final Clock config;
	/**
	 * Taken from the clock's config; here it is only tested for null to decide whether stack
	 * traces are printed.
	 */
	private final AbstractHandler debugLog;
	/**
	 * Fixed to true and 50 by the constructor and only passed on to the EventController.
	 */
	private final boolean autoStart;
	private final long timeout;
	private final Controller progress;

	private final Session session;
	private final StorageContext context;
	/**
	 * Maps each Listener to a boxed copy of the first index array registered for it, filled by
	 * putCategoryIndices.
	 */
	private final Hashtable categoryMap;
	/**
	 * Always null, since only the constructor assigns it; it is handed to the ManagerFactory as
	 * its last argument.
	 */
	private final Lease options;

	// Constructors ----------------------------------------------------------
	private StartupDelegate(Clock data, Controller progress, Session session, Task2 initDelegate, StorageContext context, byte unused) {
		super();

		this.config = data;
		this.debugLog = data.config;
		this.autoStart = true;
		this.timeout = 50L;

		this.progress = progress;

		this.session = session;
		this.listeners.push(initDelegate);
		this.context = context;
		this.categoryMap = new Hashtable();
		this.options = null;
	}

	public StartupDelegate(Clock data, Controller progress, Session session,
			Task2 initDelegate, StorageContext context) {
		// The trailing byte only selects the private constructor and is not read there.
		this(data, progress, session, initDelegate, context, (byte) 0);
	}

	// Implementation --------------------------------------------------------
	private void initialize() throws Exception {
		reportProgress(10);

		// Migration works on the sync engine, cipher and codec before the store is opened,
		// reporting to the same progress controller.
		MigrationManager.migrate(this.context.getSyncEngine(), this.context.getCipher(),
				this.progress, this.context.getValueCodec());
		// Everything after this open sits inside the try, so the finally closes the store whether
		// setup succeeds or throws.
		this.context.store().open();
		try {
			reportProgress(30);
			// EventController (dispatcher)
			if (this.eventController == null) {
				// Built only when still null; the push below runs on every call regardless.
				this.eventController = new EventController(this.listeners, this.progress,
						this, this.config, this.autoStart, this.timeout,
						this.context.store());
			}
			this.listeners.push(this.eventController);

			// ManagerFactory
			reportProgress(50);
			if (this.core == null) {
				// This instance is passed in two argument positions, together with the dispatcher
				// and the shared close stack.
				this.core = new ManagerFactory(this.config, this.context,
						this.progress, this.session, this.listeners, this,
						this.eventController, this, this.options);
			}
			this.listeners.push(this.core);

			// EngineConfig
			reportProgress(60);
			// The command branches read and write identity through this field, so it has to be set
			// before handleCommandLine goes past initialize.
			this.engineConfig = this.core.config;

			// ListManager
			reportProgress(70);
			final ListManager listManager = this.core.listManager;
			try {
				// A failed reload is rethrown as a ZenlaroException with code 50 that keeps the
				// original cause, which onError later unwraps.
				listManager.reloadAll(true, false);
			} catch (final Exception ex) {
				throw new ZenlaroException((short) 50, false, ex);
			}
			reportProgress(100);

		} catch (final Exception ex) {
			new StringBuilder("Error: ").append(ex);
			// Any failure sets progress to 99 instead of 100 and is rethrown unchanged; the
			// finally still closes the store.
			reportProgress(99);
			throw ex;
		} finally {
			this.context.store().close();
		}
	}

	/**
	 * Runs initialize, then maps the first argument to a starting state; exceptions from
	 * initialize propagate. The first argument is lower-cased, trimmed and stripped of its first
	 * character, so "-Sync" becomes "sync". Null or empty arguments, a one-character first
	 * argument or an unknown command fall through to the default view and return true. Failing
	 * branches either return false or, for category, registercategory and execute, report through
	 * onError and then fall through to the default view.
	 */
	public final boolean handleCommandLine(String[] args) throws Exception {
		initialize();
		if (args != null) {
			int length = args.length;
			if (length > 0 && args[0].length() > 1) {
				String command = args[0].toLowerCase().trim().substring(1);
				if (command.equalsIgnoreCase("sync")) {
					// Interactive sync differs from queueSilentSync only in the mode byte, 1 here
					// and 17 there; the three exit states carry codes -2, -1 and 2.
					this.eventController.enterState(new ControllerStateSync(this.core,
							new SystemExitState(-2, this.core),
							new SystemExitState(-1, this.core),
							new SystemExitState(2, this.core),
							(byte) 1, false, null, -1, -1));
					return true;
				}
				if (command.equalsIgnoreCase("syncsilent")) {
					this.queueSilentSync();
					return true;
				}
				if (command.equalsIgnoreCase("register")) {
					// Needs an id and a key after the command; with fewer arguments false is
					// returned and nothing is queued.
					if (length > 2) {
						try {
							// args[1] is a decimal id and args[2] a base-34 key; the category path
							// is empty.
							this.registerCategory(Long.parseLong(args[1]),
									NumberUtils.decodeBase34(args[2]),
									new String[0]);
							return true;
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -register caused an exception",
									ex, (byte) 3));
							return false;
						}
					}
					return false;
				}
				if (command.equalsIgnoreCase("start")) {
					try {
						// The hash of the client's version property; clearing the sign bit keeps
						// it non-negative, e.g. 0x80000005 becomes 5.
						int versionHash = this.session.resolve("Version", "").hashCode() & 0x7fffffff;
						// Slot 1 is read with Long.MAX_VALUE as the absent value, and only its low
						// 32 bits are compared, so a stored 0x100000005L matches a hash of 5 and
						// setClientId is skipped.
						long storedHash = this.core.config.store.readLongOr(1, Long.MAX_VALUE);
						if (storedHash == Long.MAX_VALUE || versionHash != (int) storedHash) {
							this.engineConfig.setClientId(versionHash);
						}
						this.queueDefaultView();
						return true;
					} catch (final Exception ex) {
						this.onError(new ZenlaroException(
								(short) 1,
								"Commandline startup with parameter -start caused an exception",
								ex, (byte) 3));
						return false;
					}
				}
				if (command.equalsIgnoreCase("registersyncsilent")) {
					if (length > 2) {
						try {
							final long registrationId = Long.parseLong(args[1]);
							final long registrationKey = NumberUtils.decodeBase34(args[2]);
							// Must come before setIdentity, because resetOnChange compares the new
							// pair against the identity still held in engineConfig.
							this.resetOnChange(registrationId, registrationKey);
							this.engineConfig.setIdentity(registrationId, registrationKey);
							this.queueSilentSync();
							return true;
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -registersyncsilent caused an exception",
									ex, (byte) 3));
							return false;
						}
					}
					return false;
				}
				if (command.equalsIgnoreCase("info")) {
					this.eventController.enterState(new ControllerStateMenuInfo(
							this.core,
							new SystemExitState(0, this.core), false));
					return true;
				}
				if (command.equalsIgnoreCase("options")) {
					this.eventController.enterState(new ControllerStateMenuOptions(
							this.core,
							new SystemExitState(0, this.core)));
					return true;
				}
				if (command.equalsIgnoreCase("category")) {
					if (length > 1) {
						// Every argument after the command becomes a path segment, e.g. "-category
						// a b" gives {"a", "b"}; if runCategory returns false or throws, control
						// falls through to the default view.
						String[] categoryArgs = new String[length - 1];
						for (int i = 1; i < length; ++i) {
							categoryArgs[i - 1] = args[i];
						}

						try {
							if (this.runCategory(categoryArgs)) {
								return true;
							}
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -category caused an exception",
									ex, (byte) 3));
						}
					}
				} else if (command.equalsIgnoreCase("categoryforce")) {
					if (length > 1) {
						String[] categoryArgs = new String[length - 1];
						for (int i = 1; i < length; ++i) {
							categoryArgs[i - 1] = args[i];
						}

						try {
							// Unlike -category, the result of runCategory is returned as is, so
							// false leaves nothing queued.
							return this.runCategory(categoryArgs);
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -categoryforce caused an exception",
									ex, (byte) 3));
							return false;
						}
					}
					return false;
				} else if (command.equalsIgnoreCase("registercategory")) {
					if (length > 3) {
						// These parses sit outside the try, so a malformed id or key throws out of
						// handleCommandLine instead of reaching onError. At least one path segment
						// must follow the id and key, and a failure inside the try falls through
						// to the default view.
						final long registrationId = Long.parseLong(args[1]);
						final long registrationKey = NumberUtils.decodeBase34(args[2]);
						String[] categoryArgs = new String[length - 3];
						for (int i = 3; i < length; ++i) {
							categoryArgs[i - 3] = args[i];
						}

						try {
							this.registerCategory(registrationId, registrationKey, categoryArgs);
							return true;
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -registercategory caused an exception",
									ex, (byte) 3));
						}
					}
				} else if (command.equalsIgnoreCase("registercategoryforce")) {
					if (length > 3) {
						// Same parsing as -registercategory, but a failure inside the try returns
						// false instead of showing the default view.
						final long registrationId = Long.parseLong(args[1]);
						final long registrationKey = NumberUtils.decodeBase34(args[2]);
						String[] categoryArgs = new String[length - 3];
						for (int i = 3; i < length; ++i) {
							categoryArgs[i - 3] = args[i];
						}

						try {
							this.registerCategory(registrationId, registrationKey, categoryArgs);
							return true;
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -registercategoryforce caused an exception",
									ex, (byte) 3));
							return false;
						}
					}
					return false;
				} else if (command.equalsIgnoreCase("execute")) {
					if (length > 1) {
						try {
							// A non-numeric movelet id is reported through onError, after which
							// control falls through to the default view.
							final int moveletId = Integer.parseInt(args[1]);
							this.eventController.enterState(new ControllerStateMenuStartMovelet(
									this.core,
									new SystemExitState(0, this.core), moveletId));
							return true;
						} catch (final Exception ex) {
							this.onError(new ZenlaroException(
									(short) 1,
									"Commandline startup with parameter -movelet caused an exception",
									ex, (byte) 3));
						}
					}
				} else {
					if (command.equalsIgnoreCase("registerexecute")) {
						if (length > 3) {
							try {
								final long registrationId = Long.parseLong(args[1]);
								final long registrationKey = NumberUtils.decodeBase34(args[2]);
								final int moveletId = Integer.parseInt(args[3]);
								this.resetOnChange(registrationId, registrationKey);
								this.resetOnChange(registrationId, registrationKey);
								this.engineConfig.setIdentity(registrationId, registrationKey);
								final ControllerStateMenuStartMovelet moveletState = new ControllerStateMenuStartMovelet(
										this.core,
										new SystemExitState(0, this.core), moveletId);
								// The movelet state is passed as both of the first two targets of
								// the sync, with exit code -1 as the third.
								this.eventController.enterState(new ControllerStateSync(
										this.core,
										moveletState,
										moveletState,
										new SystemExitState(-1, this.core), (byte) 17, false,
										null, -1, -1));
								return true;
							} catch (final Exception ex) {
								this.onError(new ZenlaroException(
										(short) 1,
										"Commandline startup with parameter -registerexecute caused an exception",
										ex, (byte) 3));
								return false;
							}
						}
						return false;
					}
					// Same as -execute except that a failure or a missing id returns false instead
					// of showing the default view.
					if (command.equalsIgnoreCase("executeforce")) {
						if (length > 1) {
							try {
								final int moveletId = Integer.parseInt(args[1]);
								this.eventController.enterState(new ControllerStateMenuStartMovelet(
										this.core,
										new SystemExitState(0, this.core), moveletId));
								return true;
							} catch (final Exception ex) {
								this.onError(new ZenlaroException(
										(short) 1,
										"Commandline startup with parameter -moveletforce caused an exception",
										ex, (byte) 3));
								return false;
							}
						}
						return false;
					}
					// Same sequence as -registerexecute, with resetOnChange applied once.
					if (command.equalsIgnoreCase("registerexecuteforce")) {
						if (length > 3) {
							try {
								final long registrationId = Long.parseLong(args[1]);
								final long registrationKey = NumberUtils.decodeBase34(args[2]);
								final int moveletId = Integer.parseInt(args[3]);
								this.resetOnChange(registrationId, registrationKey);
								this.engineConfig.setIdentity(registrationId, registrationKey);
								final ControllerStateMenuStartMovelet moveletState = new ControllerStateMenuStartMovelet(
										this.core,
										new SystemExitState(0, this.core), moveletId);
								this.eventController.enterState(new ControllerStateSync(
										this.core,
										moveletState,
										moveletState,
										new SystemExitState(-1, this.core), (byte) 17, false,
										null, -1, -1));
								return true;
							} catch (final Exception ex) {
								this.onError(new ZenlaroException(
										(short) 1,
										"Commandline startup with parameter -moveletforce caused an exception",
										ex, (byte) 3));
								return false;
							}
						}
						return false;
					}
				}
			}
		}

		// Reached for no arguments, unknown commands and the fall-through cases above.
		this.queueDefaultView();
		return true;
	}

	/**
	 * Only when the id or key differs from the current engineConfig values does it clear stored
	 * groups, drop the sync manager's identity, write 2 to long slot 15, advance the sequence and
	 * mark lists for refresh; an unchanged pair leaves everything as is.
	 */
	private void resetOnChange(long registrationId, long registrationKey) throws Exception {
		if (this.engineConfig.userId != registrationId || this.engineConfig.secret != registrationKey) {
			this.core.dataStore.groups().clear();
			this.core.syncManager.identity = null;
			this.core.config.store.writeLong(15, 2L);
			this.engineConfig.advanceSequence();
			this.core.listManager.setPendingRefresh(true);
		}

	}

	/**
	 * Equivalent to handleCommandLine with null arguments, minus the result.
	 */
	public final void start() throws Exception {
		this.initialize();
		this.queueDefaultView();
	}

	/**
	 * The main menu at the root path, an empty segment array, wrapped in a sync check state.
	 */
	private void queueDefaultView() {
		this.eventController.enterState(new SyncCheckState(this.core,
				new ControllerStateMainMenuAndCategory(this.core,
						new CategoryPath(new String[0]))));
	}

	/**
	 * Shows the main menu and a details view for the category specified by
	 * arguments.
	 * 
	 * @param aParametersAsStringArray
	 * 
	 * @return boolean <code>true</code> if the category state was queued,
	 *         <code>false</code> otherwise.
	 */
	private boolean runCategory(String[] aParametersAsStringArray)
			throws Exception {
		// The store was closed at the end of initialize, so it is opened again here before prepare
		// reads the category.
		try {
			this.context.store().open();
			this.core.listManager.setPendingRefresh(true);

			// The list depth equals the number of path segments, e.g. 2 for {"a", "b"}.
			this.core.listManager.depth = aParametersAsStringArray.length;

			final ControllerStateMainMenuAndCategory categoryState = new ControllerStateMainMenuAndCategory(
					this.core, new CategoryPath(aParametersAsStringArray));
			// prepare loads the path's items; it hands on another state when the path is empty.
			final State loaded = categoryState.prepare();
			this.context.store().close();
			// Only if prepare returns the very same state object is it queued behind a sync check;
			// any other state means false and nothing queued.
			if (loaded != categoryState) {
				return false;
			} else {
				this.eventController.enterState(new SyncCheckState(this.core, categoryState));
				return true;
			}
		} catch (final Exception ex) {
			// On failure the store is flushed rather than closed, and the exception is rethrown to
			// the caller.
			this.context.store().flush();
			throw ex;
		}
	}

	/**
	 * Mode 17 with exit codes -2, -1 and 2; the register flows use the same mode 17.
	 */
	private void queueSilentSync() throws Exception {
		final ControllerStateSync syncState = new ControllerStateSync(this.core,
				new SystemExitState(-2, this.core),
				new SystemExitState(-1, this.core),
				new SystemExitState(2, this.core), (byte) 17, false,
				null, -1, -1);
		this.eventController.enterState(syncState);
	}

	/**
	 * Applies the given registration and queues a sync followed by the details
	 * view for the category specified by arguments.
	 * 
	 * @param registrationId
	 *            the registration id
	 * @param registrationKey
	 *            the decoded registration key
	 * @param aParametersAsStringArray
	 *            the category path
	 * @throws Exception
	 *             If an error occurred.
	 */
	private void registerCategory(long registrationId, long registrationKey,
			String[] aParametersAsStringArray) throws Exception {
		// Identity is reset and applied before the path is set up, so the sync queued below is
		// created with the new registration already in place.
		this.resetOnChange(registrationId, registrationKey);
		this.engineConfig.setIdentity(registrationId, registrationKey);

		// Show category page:
		this.core.listManager.depth = aParametersAsStringArray.length;

		// Create but don't show the ControllerState representing a category:
		final ControllerStateMainMenuAndCategory categoryState = new ControllerStateMainMenuAndCategory(
				this.core, new CategoryPath(aParametersAsStringArray));

		// Show it with sync state first:
		this.eventController.enterState(new ControllerStateSync(this.core, categoryState, categoryState,
				new SystemExitState(-1, this.core), (byte) 17, false,
				null, -1, -1));
	}

	/**
	 * Forwards a percentage to the progress controller; initialize uses 10, 30, 50, 60 and 70,
	 * then 100 on success or 99 on failure.
	 */
	private void reportProgress(int percent) {
		this.progress.setProgress(percent);
	}

	/**
	 * Builds one ErrorRecord from the exception chain, prints stack traces when debugging, then
	 * stores it. Across ZenlaroException wrappers the highest level becomes the severity, the
	 * innermost non-zero sub code and times win, and each wrapper with a cause adds "code:message"
	 * to the internal trace. Example: a level-2 wrapper with code 7 around an IOException yields
	 * severity 2, code 7, the IOException's class and its message. A null e leaves only the time
	 * set.
	 */
	@Override
	public final void onError(Exception e) {

		ErrorRecord rec = new ErrorRecord();
		// Walks the cause chain through ZenlaroException wrappers down to the first other
		// throwable or the innermost wrapper.
		rec.time = this.config.tick();
		Throwable common_e = e;
		do {
			if (common_e == null) {
				common_e = null;
				break;
			}

			if (common_e instanceof ZenlaroException) {
				ZenlaroException dxe = (ZenlaroException) common_e;
				if (rec.severity < dxe.getLevel()) {
					rec.severity = dxe.getLevel();
				}
				if (dxe.getSubCode() != 0) {
					rec.moduleId = dxe.getSubCode();
				}
				if (dxe.getStartTime() != 0L) {
					rec.setMasterdataId(dxe.getStartTime());
				}
				if (dxe.getEndTime() != 0L) {
					rec.setDocumentId(dxe.getEndTime());
				}

				Throwable t = dxe.getCause();
				if (t != null) {
					rec.code = dxe.getErrorCode();
					rec.addInternalTrace((int) dxe.getErrorCode() + ":"
							+ dxe.getMessage());
					common_e = t;
					continue;
				}
				rec.code = dxe.getErrorCode();
			} else {
				// A non-Zenlaro cause gets severity 3 unless a wrapper already set one.
				rec.errorClass = (common_e.getClass()) + "";
				if (rec.severity == 0) {
					rec.severity = 3;
				}
			}

			rec.message = common_e.getMessage();

			// Called with both the outer exception and the throwable where the walk stopped.
			this.context.fillErrorRecord(e, common_e, rec);
			break;
		} while (true);

		// Traces print only when debugLog is set; for a ZenlaroException e its level must also
		// reach the clock's stackTraceLevel, and the same test governs the cause below.
		if (this.debugLog != null && e != null) {
			if (e instanceof ZenlaroException) {
				// For a ZenlaroException the level of the outer e decides whether both traces
				// are printed.
				if (((ZenlaroException) e).getLevel() >= this.config.stackTraceLevel) {
					e.printStackTrace();
				}
			} else {
				e.printStackTrace();
			}
		}

		if (this.debugLog != null && common_e != null) {
			if (e instanceof ZenlaroException) {
				if (((ZenlaroException) e).getLevel() >= this.config.stackTraceLevel) {
					common_e.printStackTrace();
				}
			} else {
				common_e.printStackTrace();
			}
		}

		try {

			// With at most one similar record the new one is just added; otherwise the similar
			// record with the greatest time is removed first. Example: similar times 100, 250 and
			// 180 remove the 250 record. Records with time 0 or less are never chosen, so if all
			// are, the new record is added alongside them.
			final GroupStore errorStore = this.context.store().transaction();
			final ErrorRecord[] errorStore_records = errorStore.findSimilar(rec);
			if (errorStore_records == null || errorStore_records.length <= 1) {
				errorStore.add(rec);
			} else {
				if (errorStore_records.length >= 2) {
					long store_newest = 0;
					ErrorRecord newest = null;
					long time = 0;

					// the record with the latest time is replaced by the new one
					for (int i = 0; i < errorStore_records.length; i++) {
						time = errorStore_records[i].time;

						if (time > store_newest) {
							store_newest = time;
							newest = errorStore_records[i];
						}
					}

					if (newest != null) {
						errorStore.remove(newest);
					}

					errorStore.add(rec);

				}
			}

		} catch (Exception ex) {
			// Storage errors are swallowed and printed only when debugLog is set, so a storage
			// failure does not propagate from onError.
			if (this.debugLog != null) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public final String toString() {
		return "ZenlaroStartupDelegate=[]";
	}

	@Override
	public final void putCategoryIndices(Listener indexedController,
			int[] indices) {
		// Ignored for a null listener, null or empty indices, or a listener already present, so
		// the first registration for a listener is kept. The ints are boxed into a new array, so
		// later changes to the caller's array do not reach the map.
		if (indexedController != null && indices != null && indices.length > 0
				&& !this.categoryMap.containsKey(indexedController)) {
			final int length = indices.length;
			final Integer[] categoryWrapper = new Integer[length];

			for (int i = 0; i < length; ++i) {
				categoryWrapper[i] = indices[i];
			}

			this.categoryMap.put(indexedController, categoryWrapper);
		}

	}

	/**
	 * Returns the live table itself, so changes made by callers show up in this delegate's map.
	 */
	@Override
	public final Hashtable getCategoryMap() {
		return this.categoryMap;
	}

}
