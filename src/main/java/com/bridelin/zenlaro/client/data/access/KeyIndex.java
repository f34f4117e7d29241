/*
 * Tracks which integer ids belong to each string name and which ids were indexed under non-string
 * keys. It gathers ids into a pending set that drainPendingIds hands out and replaces. indexId
 * files an id under every String key of the map it is given, and collectByName marks one name's
 * ids as pending.
 */
package com.bridelin.zenlaro.client.data.access;

import java.util.Enumeration;
import java.util.Hashtable;

public final class KeyIndex {

	protected Hashtable pendingIds;
	protected Hashtable unnamedIds;
	protected Hashtable namedIds;

	public KeyIndex() {
		namedIds = new Hashtable();
		unnamedIds = new Hashtable();
		pendingIds = new Hashtable();
	}

	public final void collectByName(String name) {
		Hashtable ids = (Hashtable) namedIds.get(name);
		if (ids != null)
			collectPending(ids);
	}

	public final void indexId(Hashtable keyMap, int id) {
		Enumeration keys = keyMap.keys();
		Integer idKey = new Integer(id);
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (key instanceof String) {
				String keyText = (String) key;
				Hashtable ids = (Hashtable) namedIds.get(keyText);
				if (ids == null) {
					ids = new Hashtable();
					namedIds.put(keyText, ids);
				}
				ids.put(idKey, idKey);
			} else
				unnamedIds.put(idKey, idKey);
		}
	}

	/**
	 * Removes the id from every name's set; it stays in unnamedIds.
	 */
	public final void removeId(Integer idKey) {
		Enumeration namedKeys = namedIds.keys();
		while (namedKeys.hasMoreElements()) {
			Hashtable namespace = (Hashtable) namedIds.get(namedKeys.nextElement());
			if (namespace != null)
				namespace.remove(idKey);
		}
	}

	/**
	 * Every unnamed id joins each drain. The pending set is then returned and replaced by an empty
	 * one, so named ids must be collected again before they reappear.
	 */
	public final Hashtable drainPendingIds() {
		collectPending(unnamedIds);

		Hashtable ids = pendingIds;
		pendingIds = new Hashtable();
		return ids;
	}
	
	private void collectPending(Hashtable ids) {
		Enumeration keys = ids.keys();
		while (keys.hasMoreElements()) {
			Object id = keys.nextElement();
			pendingIds.put(id, id);
		}
	}

}
