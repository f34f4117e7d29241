/*
 * Serves one movelet's reads against the store: keyed chunk lookups in pool groups, masterdata
 * queries built as nested Hashtable filter and result terms, and lazily opened variable accessors
 * for the local store, the movelet's own namespace and other namespaces. Query methods build a
 * filter map (an "and" table of numbered clauses) and a result map (result field, order, limit,
 * offset) and pass both to executeQuery. Masterdata records that come back are decrypted and
 * flattened into field maps by toFieldMap. Accessors and the object store are cached in fields
 * after first use and released by close, and store failures are wrapped in ZenlaroException with a
 * numeric code and the movelet's muid.
 */
package com.bridelin.zenlaro.client.data.access;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.filter.FilterClause;
import com.bridelin.filter.ResultOptions;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.EntryStore;
import com.bridelin.zenlaro.client.context.store.ItemStore;
import com.bridelin.zenlaro.client.context.store.ObjectStore;
import com.bridelin.zenlaro.client.context.store.StoreSession;
import com.bridelin.zenlaro.client.d.d.a.records.TaggedLong;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.model.MasterdataRecord;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.zenlaro.client.model.StoredVariable;
import com.bridelin.util.LikeEscaper;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Gives one movelet access to its store: masterdata queries, cached variable accessors and the
 * object store of its namespace. Store failures are rethrown as ZenlaroException with a code and
 * the movelet's muid.
 */
public final class DataAccessManager {

	/**
	 * Read from the movelet's text; names the global variable store and the object store this
	 * manager opens.
	 */
	final String namespace;
	final ManagerFactory context;
	final AbstractHandler preferences;
	/**
	 * Opened on the first getDataAccess call that finds a store, and set back to null by close.
	 */
	private ObjectStore dataAccess;
	/**
	 * When true, getDataAccess tries getObjectStore if openObjectStore returns null.
	 */
	private final boolean allowFallback;
	/**
	 * Created lazily by getLocalVariableAccess, then closed and reset to null by close.
	 */
	public VariableDataAccess localVariableAccess;
	/**
	 * Created lazily by getGlobalVariableAccess, then closed and reset to null by close.
	 */
	public VariableDataAccess globalVariableAccess;
	final AbstractStore dataStore;
	final Movelet definition;
	final Hashtable pendingRequests;
	/**
	 * Accessors for namespaces other than this movelet's own, keyed by namespace name; filled by
	 * getNamespaceAccess, and closed and cleared by close.
	 */
	public final Hashtable namespaceAccessors;
	final ErrorHandler errorHandler;
	final Clock settings;
	/**
	 * Used to load the movelet, to decrypt records and variables, and by every VariableDataAccess
	 * this manager creates.
	 */
	final Cipher typeRegistry;
	/**
	 * Passed to the local entry store and to every ZenlaroException raised here.
	 */
	final int muid;

	/**
	 * The movelet is loaded with the store's cipher before its muid and text are read from it.
	 */
	public DataAccessManager(ManagerFactory context, Movelet movelet, boolean allowFallback) {
		this.settings = context.clock;
		this.preferences = settings.config;
		pendingRequests = new Hashtable();
		this.context = context;
		this.errorHandler = context.errorHandler;
		StorageContext storageContext = context.storage;
		dataStore = storageContext.store();
		typeRegistry = storageContext.getCipher();
		movelet.load(typeRegistry, false);
		this.muid = movelet.muid;
		this.namespaceAccessors = new Hashtable();
		this.definition = movelet;
		this.namespace = movelet.getText();
		this.allowFallback = allowFallback;
	}

	/**
	 * Returns the chunk stored under key in the pool, or null when the store has no group session.
	 * A store failure becomes code 328 with "pool/key" as detail, so pool 7 and key "a" give
	 * "7/a".
	 */
	public final Object readValue(long poolId, String key) {
		Object value;
		StoreSession storeSession = dataStore.groups();
		if (storeSession == null) {
			value = null;
		} else {
			try {
				value = storeSession.loadChunk(poolId, key);
			} catch (Exception e) {
				throw new ZenlaroException((short) 328, poolId + "/" + key, e,
						(byte) 2, new Integer(muid));
			}
		}
		return value;
	}

	/**
	 * Returns false when there is no group session. The size check runs first, so the "$"-prefixed
	 * lookup is made only when the size is zero. A store failure becomes code 327.
	 */
	public final boolean hasValue(long poolId, String key) {
		boolean has = false;
		StoreSession storeSession = dataStore.groups();
		if (storeSession != null)
			try {
				// present when a non-empty chunk matches or a "$"-marked entry exists
				if (storeSession.getEntrySize(poolId, key) != 0 || storeSession.loadChunk(poolId, "$" + key) != null)
					has = true;
			} catch (Exception e) {
				throw new ZenlaroException((short) 327, poolId + "/" + key, e, (byte) 2, new Integer(muid));
			}
		return has;
	}

	/**
	 * Returns null when there is no session; otherwise returns a set-like Hashtable that maps each
	 * key to itself. Entries whose timestamp is zero or negative are kept only when includeEmpty
	 * is true: tags "a" (timestamp 5), "b" (0) and "$c" (9) give {a}, or {a, b} with includeEmpty.
	 * A failure becomes code 329 with the pool id as detail.
	 */
	public final Hashtable listKeys(long poolId, boolean includeEmpty) {
		StoreSession storeSession = dataStore.groups();
		if (storeSession == null) {
			return null;
		}
		Hashtable keys;
		try {
			keys = new Hashtable();
			TaggedLong chunkHead[] = storeSession.listChunks(poolId);
			for (int i = chunkHead.length - 1; i >= 0; i--) {
				TaggedLong tagged = chunkHead[i]; 
				String key = tagged.tag;
				// "$"-prefixed keys are internal markers
				if (!key.startsWith("$") && (includeEmpty || tagged.timestamp > 0L))
					keys.put(key, key);
			}

			return keys;
		} catch (Exception e) {
			throw new ZenlaroException((short) 329, String.valueOf(poolId), e, (byte) 2,
					new Integer(muid));
		}
	}

	/**
	 * Reads one masterdata record through the item index and flattens it with toFieldMap. Returns
	 * null when there is no index, no record, or no cipher for the record. A failure becomes code
	 * 320.
	 */
	public final Hashtable getEntryFields(long poolId, String key) {
		ItemStore index = dataStore.index();
		if (index == null) {
			return null;
		}
		Hashtable fields;
		try {
			fields = toFieldMap(index.readRecord(poolId, key));
			return fields;
		} catch (Exception e) {
			throw new ZenlaroException((short) 320, poolId + "/" + key, e, (byte) 2, new Integer(muid));
		}
	}

	/**
	 * Decrypts the record in place with the cipher chosen for it and copies its fields into a map.
	 * Optional fields are copied only when non-null, because Hashtable rejects null values, and
	 * the content goes under the name "data".
	 */
	private Hashtable toFieldMap(MasterdataRecord pmd) {
		Hashtable fields;
		if (pmd == null) {
			return null;
		}
		CipherMode cipher = context.cipherFor(pmd, null);
		// A missing cipher is reported to the error handler as code 323 instead of being thrown,
		// and the method then returns null.
		if (cipher == null) {
			errorHandler.onError(new ZenlaroException((short) 323, pmd.toString(), null, (byte) 2,
					new Integer(muid), new Long(pmd.getPoolId()), null));
			fields = null;
		} else {
			pmd.decryptContent(typeRegistry, cipher);
			fields = new Hashtable();
			// Group and key are put without checks, so both must be non-null here; Hashtable.put
			// throws on a null value.
			fields.put("group", pmd.getPoolGroup());
			fields.put("key", pmd.getKey());
			if (pmd.getDescription() != null)
				fields.put("description", pmd.getDescription());
			if (pmd.getFilter1() != null)
				fields.put("filter1", pmd.getFilter1());
			if (pmd.getFilter2() != null)
				fields.put("filter2", pmd.getFilter2());
			if (pmd.getFilter3() != null)
				fields.put("filter3", pmd.getFilter3());
			if (pmd.getFilter4() != null)
				fields.put("filter4", pmd.getFilter4());
			if (pmd.getFilter5() != null)
				fields.put("filter5", pmd.getFilter5());
			if (pmd.getFilter6() != null)
				fields.put("filter6", pmd.getFilter6());
			if (pmd.getContent() != null)
				fields.put("data", pmd.getContent());
		}
		return fields;
	}

	/**
	 * Builds filter and result maps for executeQuery. Unless resultMode is -1, each returned
	 * record is then narrowed to one field by selectResultField. min and max become offset and
	 * limit. String filters apply when their value is non-null, and description always uses mode
	 * 1. Integer filters 4 to 6 apply only when their mode is non-zero.
	 */
	public final Hashtable queryEntries(long poolId, String namespaceId, String description, 
			String filter1, String filter2, String filter3, int min, int max,
			int resultMode, int order, int filter1mode, int filter2mode,
			int filter3mode, int filter4, int filter5, int filter6, int filter4mode,
			int filter5mode, int filter6mode) {
		String direction;
		Hashtable op = new Hashtable();
		
		
		Hashtable set = new Hashtable();
        // resultMode -1 asks for whole records ("all"); 1 to 3 name filter1 to filter3, so 2 gives
        // "filter2"; any other value selects "description".
        if (resultMode == -1)
            set.put("result", "all");
        else
            switch (resultMode)
            {
            case 1: 
            case 2:
            case 3:
                set.put("result", (new StringBuffer())
                    .append("filter")
                    .append(resultMode).toString());
                break;

            default:
                set.put("result", "description");
                break;
            }
        
        Hashtable order0 = new Hashtable();
        boolean useOrder = true;
        // The magnitude of order picks the sort column (1 key, 2 description, 3 to 8 filter1 to
        // filter6) and its sign picks the direction. So -4 sorts filter2 descending ("D"), while 0
        // or anything above 8 leaves the result unsorted.
        int sensibleOrder = Math.abs(order);
        direction = order >= 0 ? "A" : "D";
        switch (sensibleOrder)
        {
		        case 1:
		            order0.put("key", direction);
		            break;
		
		        case 2:
		        	order0.put("description", direction);
		            break;
	
		        case 3:
		            order0.put("filter1", direction);
		            break;
	
		        case 4:
		            order0.put("filter2", direction);
		            break;
	
		        case 5:
		            order0.put("filter3", direction);
		            break;
		        case 6:
		            order0.put("filter4", direction);
		            break;
		        case 7:
		            order0.put("filter5", direction);
		            break;
		        case 8:
		            order0.put("filter6", direction);
		            break;
	
	        default:
	            useOrder = false;
	            break;
        }
        

        // The sort clause is nested under key "0", giving {"order": {"0": {column: direction}}}.
        if (useOrder) {
        	Hashtable order1 = new Hashtable();
            order1.put("0", order0);
            set.put("order", order1);
        }
        

        set.put("limit", new Long(max));
        set.put("offset", new Long(min));
        // lastOp numbers clauses 0, 1, 2 in the order they are added, so with only description and
        // filter2 set, the "and" table holds keys "0" and "1".
        int lastOp = 0;
        Hashtable and = new Hashtable();
        boolean useAnd = false;
        
        if (description != null) {
        	useAnd = true;
        	addStringFilter(lastOp++, "description", 1, description, and);
        }
        if (filter1 != null) {
        	useAnd = true;
        	addStringFilter(lastOp++, "filter1", filter1mode, filter1, and);
        }
        if (filter2 != null) {
        	useAnd = true;
        	addStringFilter(lastOp++, "filter2", filter2mode, filter2, and);
        }
        if (filter3 != null) {
        	addStringFilter(lastOp++, "filter3", filter3mode, filter3, and);
        	useAnd = true;
        }
        if (filter4mode != 0) {
        	useAnd = true;
        	addIntFilter(lastOp++, "filter4", filter4mode, filter4, and);
        }
        if (filter5mode != 0) {
        	useAnd = true;
        	addIntFilter(lastOp++, "filter5", filter5mode, filter5, and);
        }
        if (filter6mode != 0) {
        	useAnd = true;
        	addIntFilter(lastOp++, "filter6", filter6mode, filter6, and);
        }
        
        // When no filter applies, the "and" entry is left out and the query runs unfiltered.
        if (useAnd) {
        	op.put("and", and);
        }
        
        return selectResultField(((Hashtable) executeQuery(poolId, namespaceId, op, set)), resultMode);
	}

	/**
	 * Replaces each record's field map with the one field the mode selects and keeps the record
	 * keys: mode 2 turns {k1: {filter2: "x", ...}} into {k1: "x"}. Mode -1, or null or empty
	 * input, is returned unchanged.
	 */
	private static Hashtable selectResultField(Hashtable pmdFields, int resultMode) {
		if (resultMode == -1 || pmdFields == null || pmdFields.size() <= 0) {
			return pmdFields;
		}
		Hashtable pmdArray, field;
		Object resultField;
		pmdArray = new Hashtable();
		Enumeration e = pmdFields.keys();
		while (e.hasMoreElements()) {
			Object name = e.nextElement();
			field = (Hashtable) pmdFields.get(name);
			switch (resultMode) {
			case 1:
			case 2:
			case 3:
				resultField = field.get("filter" + resultMode);
				break;
			default:
				resultField = field.get("description");
			}
			pmdArray.put(name, resultField);
		}

		return pmdArray;
	}
	
	/**
	 * Adds clause number lastOp as {col, op, val}. Mode 1 is a case-insensitive contains match:
	 * the value has its LIKE wildcards escaped and is wrapped in "%". Mode 2 is a prefix match on
	 * the escaped value. Any other mode is equality with the raw value.
	 */
	private static void addStringFilter(int lastOp, String column, int mode, String value, Hashtable clauses) {
		String item = Integer.toString(lastOp);
		Hashtable clause = new Hashtable();
		clause.put("col", column);
		switch (mode) {
		default:
			clause.put("op", "eq");
			clause.put("val", value);
			break;
		case 1:
			clause.put("op", "like_ic");
			clause.put("val", "%" + LikeEscaper.escapeLikeWildcards(value) + "%");
			break;
		case 2:
			clause.put("op", "startswith");
			clause.put("val", LikeEscaper.escapeLikeWildcards(value));
			break;
		}
		clauses.put(item, (Object) clause);
	}
	
	/**
	 * Maps modes 1 to 5 to eq, gt, ge, lt and le and stores the value as decimal text, so mode 3
	 * with 10 gives op "ge" and val "10". Any other mode throws IllegalArgumentException; callers
	 * skip mode 0 before reaching here.
	 */
	private static void addIntFilter(int lastOp, String column, int mode, int value, Hashtable clauses) {
		String item = Integer.toString(lastOp);
		Hashtable clause = new Hashtable();
		clause.put("col", column);
		switch (mode) {
		case 1:
			clause.put("op", "eq");
			break;
		case 2:
			clause.put("op", "gt");
			break;
		case 3:
			clause.put("op", "ge");
			break;
		case 4:
			clause.put("op", "lt");
			break;
		case 5:
			clause.put("op", "le");
			break;
		default:
			throw new IllegalArgumentException("Illegal mode " + mode + " passed for filtering column " + column);
		}
		clause.put("val", Integer.toString(value));
		clauses.put(item, clause);
	}
	
	/**
	 * Builds the same "and" clauses as queryEntries but asks for result "count", with no order,
	 * offset or limit. A null or non-Long result counts as 0.
	 */
	public final long countEntries(long poolId, String namespaceId, String description,
			String filter1, String filter2, String filter3, int filter1mode,
			int filter2mode, int filter3mode, int filter4, int filter5, int filter6, int filter4mode,
			int filter5mode, int filter6mode) {
        Hashtable set = new Hashtable();
        Hashtable op = new Hashtable();
        set.put("result", "count");

        int lastOp = 0;
        Hashtable and = new Hashtable();
        boolean useAnd = false;
        
        if (description != null) {
        	useAnd = true;
        	addStringFilter(lastOp++, "description", 1, description, and);
        }
        if (filter1 != null) {
        	useAnd = true;
        	addStringFilter(lastOp++, "filter1", filter1mode, filter1, and);
        }
        if (filter2 != null) {
        	useAnd = true;
        	addStringFilter(lastOp++, "filter2", filter2mode, filter2, and);
        }
        if (filter3 != null) {
        	addStringFilter(lastOp++, "filter3", filter3mode, filter3, and);
        	useAnd = true;
        }
        if (filter4mode != 0) {
        	useAnd = true;
        	addIntFilter(lastOp++, "filter4", filter4mode, filter4, and);
        }
        if (filter5mode != 0) {
        	useAnd = true;
        	addIntFilter(lastOp++, "filter5", filter5mode, filter5, and);
        }
        if (filter6mode != 0) {
        	useAnd = true;
        	addIntFilter(lastOp++, "filter6", filter6mode, filter6, and);
        }
        
        if (useAnd) {
        	op.put("and", and);
        }

        Object result = executeQuery(poolId, namespaceId, op, set);
        return result == null || !(result instanceof Long) ? 0L : ((Long) result)
        	.longValue();
	}

	/**
	 * Runs the filter and result maps against the item index, and returns an empty Hashtable when
	 * there is no index. When the result options ask for full records, each MasterdataRecord in
	 * the returned map is replaced by its decrypted field map under the same reference. Any
	 * failure, including a result of an unexpected type, becomes code 322 with "pool/namespace" as
	 * detail.
	 */
	public final Object executeQuery(long poolId, String namespaceId,
			Hashtable filterTerms, Hashtable resultTerms) {
		ItemStore itemStore;
		Object filterList;
		try {
			Hashtable outFieldList;
			itemStore = dataStore.index();
			if (itemStore == null) {
				filterList = new Hashtable();
			} else {
				FilterClause filterClause = new FilterClause(filterTerms);
				ResultOptions resultOptions = new ResultOptions(resultTerms);
				filterList = itemStore.queryRecords(poolId, namespaceId, filterClause,
						resultOptions);
				if (resultOptions.fetchAll) {
					Hashtable pmdFieldList = (Hashtable) filterList;
					filterList = outFieldList = new Hashtable();
					String pmdReference;
					// The loop body reads the next reference, and the update clause then stores
					// that record's field map under it.
					for (Enumeration enumKey = pmdFieldList.keys(); enumKey
							.hasMoreElements(); outFieldList.put(
							pmdReference,
							toFieldMap((MasterdataRecord) pmdFieldList
								.get(pmdReference))))
						pmdReference = (String) enumKey.nextElement();
				}
			}
		} catch (Exception exception) {
			throw new ZenlaroException((short) 322, poolId + "/" + namespaceId,
					exception, (byte) 3, new Integer(muid));
		}
		return filterList;
	}

	/**
	 * Delegates to the store; a failure becomes code 246 with the store as detail.
	 */
	public final int getCapacity() {
		try {
			return dataStore.capacity();
		} catch (Exception e) {
			throw new ZenlaroException((short) 246, dataStore, e,
					(byte) 3, new Integer(muid));
		}
	}

	/**
	 * Delegates to the store; a failure becomes code 314 with the store as detail.
	 */
	public final int getSize() {
		try {
			return dataStore.size();
		} catch (Exception e) {
			throw new ZenlaroException((short) 314, dataStore, e,
					(byte) 3, new Integer(muid));
		}
	}

	/**
	 * On first call, opens the local entry store for this muid and caches the accessor, built with
	 * byte argument 1, until close. A failure becomes code 331.
	 */
	public final VariableDataAccess getLocalVariableAccess() {
		try {
			if (localVariableAccess == null) {
				EntryStore local = dataStore.openLocalEntryStore(muid);
				localVariableAccess = new VariableDataAccess(local, settings, typeRegistry, (byte) 1);
			}
			return localVariableAccess;
		} catch (Exception e) {
			throw new ZenlaroException((short) 331, muid, e);
		}
	}

	/**
	 * Caches an accessor for the movelet's own namespace, built with byte argument 2 like other
	 * namespace accessors. A failure becomes code 330 with the namespace.
	 */
	public final VariableDataAccess getGlobalVariableAccess() {
		try {
			if (globalVariableAccess == null) {
				EntryStore global = dataStore.openNamespace(namespace);
				globalVariableAccess = 
					new VariableDataAccess(global, settings, typeRegistry, (byte) 2);
			}
			return globalVariableAccess;
		} catch (Exception e) {
			throw new ZenlaroException((short) 330, namespace, e,
					(byte) 3, new Integer(muid));
		}
	}
	
	/**
	 * Looks in namespaceAccessors first. The movelet's own namespace is routed to the global
	 * accessor so that store is not opened a second time; any other name opens and caches a new
	 * accessor. A null name throws inside the try, so it surfaces as code 330 with this manager's
	 * namespace, not the requested one.
	 */
	public final VariableDataAccess getNamespaceAccess(String namespace) {
		try {
			if (namespace == null) {
				throw new IllegalArgumentException("Wrong namespace specified - null");
			}
			VariableDataAccess variableAccess;
			if (namespaceAccessors.containsKey(namespace)) {
				variableAccess = (VariableDataAccess) namespaceAccessors.get(namespace);
			} else if (StringUtils2.equalsNullSafe(namespace, this.namespace)) {
				variableAccess = getGlobalVariableAccess();
			} else {
				EntryStore global = dataStore.openNamespace(namespace);
				variableAccess = new VariableDataAccess(global, settings, typeRegistry, (byte) 2);
				namespaceAccessors.put(namespace, variableAccess);
			}
			return variableAccess;
		} catch (Exception e) {
			throw new ZenlaroException((short) 330, this.namespace, e,
					(byte) 3, new Integer(muid));
		}
	}

	/**
	 * Opens the namespace object store once; if that returns null and fallback is allowed,
	 * getObjectStore is tried. A null result is not cached, so the next call tries again, and
	 * callers treat null as no store.
	 */
	final ObjectStore getDataAccess() {
		try {
			if (dataAccess == null) {
				dataAccess = dataStore.openObjectStore(namespace);
				if (dataAccess == null && allowFallback) {
					dataAccess = dataStore.getObjectStore(namespace);
				}
			}
			return dataAccess;
		} catch (Exception e) {
			throw new ZenlaroException((short) 310, namespace, e, (byte) 3,
					new Integer(muid));
		}
	}

	/**
	 * Returns null when there is no object store or no variable of that name. Otherwise the stored
	 * value is decoded with the store cipher and read with the cipher chosen for that variable. A
	 * failure becomes code 312.
	 */
	public final Object getVariable(String name) {
		Object value;
		try {
			value = null;
			ObjectStore global = getDataAccess();
			if (global != null) {
				StoredVariable pmv = global.find(name);
				if (pmv != null) {
					pmv.decodeValue(typeRegistry);
					CipherMode cipher = context.cipherFor(pmv, null);
					value = pmv.getValue(cipher);
				}
			}
			return value;
		} catch (Exception e) {
			throw new ZenlaroException((short) 312, name, e, (byte) 2,
					new Integer(muid));
		}
	}

	/**
	 * Returns null when there is no object store; otherwise maps each matching name to itself. A
	 * failure becomes code 313 with the prefix.
	 */
	public final Hashtable listPrefixed(String prefix) {
		Hashtable list;
		try {
			ObjectStore global = getDataAccess();
			if (global == null) {
				return null;
			}
			String all[] = global.listNames(prefix);
			int matches = all.length;
			list = new Hashtable();
			for (int i = 0; i < matches; i++) {
				String name = all[i];
				// Keeps only names where the prefix starts at position 0, whatever listNames
				// returned.
				if (all[i].indexOf(prefix) == 0) { 
					list.put(name, name);
				}
			}

		} catch (Exception me) {
			throw new ZenlaroException((short) 313, prefix, me,
					(byte) 3, new Integer(muid));
		}
		return list;
	}

	/**
	 * Closes the global accessor, then the local one, then every cached namespace accessor, and
	 * drops the object store reference without closing it. The first close failure ends the method
	 * as code 337 before later steps run. Because the fields are reset to null, later getter calls
	 * reopen stores lazily.
	 */
	public final void close() {
		if (globalVariableAccess != null) {
			try {
				globalVariableAccess.close();
			} catch (Exception me) {
				throw new ZenlaroException((short) 337, this, me,
						(byte) 3, new Integer(muid));
			}
			globalVariableAccess = null;
		}
		if (localVariableAccess != null) {
			try {
				localVariableAccess.close();
			} catch (Exception me) {
				throw new ZenlaroException((short) 337, this, me,
						(byte) 3, new Integer(muid));
			}
			localVariableAccess = null;
		}
		if (dataAccess != null) {
			dataAccess = null;
		}
		if (namespaceAccessors != null) {
			VariableDataAccess variableAccess;
			for (Enumeration e = namespaceAccessors.elements(); e.hasMoreElements();) {
				variableAccess = (VariableDataAccess) e.nextElement();
				try {
					variableAccess.close();
				}
				catch (Exception me) {
					throw new ZenlaroException((short) 337, this, me,
							(byte) 3, new Integer(muid));
				}
			}

			namespaceAccessors.clear();
		}
	}

	@Override
	public final String toString() {
		return (new StringBuffer()).append("MELDataAccessManager=[_globalVariableDataaccess=")
				.append(globalVariableAccess).append(", _localVariableDataaccess=").append(localVariableAccess)
				.append(", _muid=").append(muid).append(", _namespace=").append(namespace)
				.append("]").toString();
	}
}
