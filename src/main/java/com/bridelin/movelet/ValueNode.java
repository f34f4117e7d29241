/*
 * Holds one interpreter value and, when it was made by snapshot over a key path, a link to the
 * node it came from, so that writing into it also writes into that node. A node is bound in one of
 * three ways: a transient numeric code, a local code kept as hex text and parsed on first use, or
 * a global name. resolveFrom carries a child's new value up through each parent with the
 * interpreter's assignIndexed, tells the interpreter about each local or global parent, and then
 * reads the child's value again down its key path. resolveChild first works out the new value with
 * assignPath and then runs that same chain. Every constructor and most accessors take a fresh id
 * from one static counter that all nodes share.
 */
package com.bridelin.movelet;

import com.bridelin.util.DataUtils;
import com.bridelin.util.SliceDataInputStream;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class ValueNode {
	private final ValueNode parent;
	public Object value;
	public boolean modified;
	/**
	 * -1 means no code is set yet; a local node fills it in from its hex text when it is first
	 * notified.
	 */
	short code;
	/**
	 * Keys that lead from the parent's value down to this node's value; only nodes made by
	 * snapshot with pathIsKeys set have a path.
	 */
	private String[] path;
	private String text;
	/**
	 * Shared by all nodes; each assignId call takes the next number.
	 */
	private static int count = 0;
	public int id;
	
	// 0: transient, 1: local (hex code in text), 2: global (name in text)
	private final byte kind;
	
	/**
	 * Unwrapping means that passing a ValueNode stores that node's current value, so nodes never
	 * nest.
	 */
	private ValueNode(Object value) {		
		this.kind = 0;
		this.parent = null;
		this.code = -1;
		this.value = unwrap(value);
		this.modified = false;
		assignId();
	}
	
	/**
	 * Unlike the private constructor, stores the value as given, without unwrapping it.
	 */
	public ValueNode(Object value, short code) {		
		this.kind = 0;
		this.parent = null;
		this.code = code;
		this.value = value;		
		this.modified = false;
		assignId();
	}
	
	private ValueNode(ValueNode parent, Object value, String[] path) throws IOException {		
		this.kind = 0;
		this.parent = parent;
		this.value = value;
		this.code = -1;
		this.path = path;
		this.modified = false;
		assignId();
	}
	
	/**
	 * For kind 0 the id must be decimal text that fits a short, or parseShort throws; kinds 1 and
	 * 2 keep it as text; any other kind leaves code at -1 and text null.
	 */
	public ValueNode(Object value, byte kind, String id) {
		this.parent = null;
		this.value = value;
		this.code = -1;
		this.modified = false;
		this.kind = kind;
		switch(this.kind) {
		case 0:
			this.code = Short.parseShort(id);
			break;
		case 1:
			this.code = -1;
			this.text = id;			
			break;
		case 2:
			this.code = -1;
			this.text = id;			
			break;
		default:
			break;
		}
		assignId();
	}
	
	public final Object getValue() {
		assignId();
		return value;
	}
	
	public final void resolve(MoveletInterpreter env, boolean bulk) throws Exception {
		resolveFrom(this.value, env, bulk);
	}
	
	public final void resolveFrom(Object from, MoveletInterpreter env, boolean bulk) throws Exception {
		if (this.parent != null) {
			ValueNode parent = this.parent;
			// Writes this node's new value into the parent's value at path, starting at index 0;
			// the result becomes the parent's whole new value, which the recursive call then
			// pushes further up, so a chain of snapshots updates all the way to the root.
			from = env.assignIndexed(parent.getValue(), unwrap(from), bulk, this.path, 0);	
			parent.resolveFrom(from, env, bulk);
			parent.assignId();
			switch(parent.kind) {
				case 1:
					// Hex text is parsed once and cached, e.g. "1A" gives code 26.
					if(parent.code == -1) parent.code = (short) Long.parseLong(parent.text, 16);
					env.notifyLocal(parent.code, parent);
					break;
				case 2:
					env.notifyGlobal(parent.text, parent);
					break;
				default:
					break;		
			}
			// walk the path down from the parent's resolved value
			Object val = this.parent.getValue();
			String[] path = this.path;			
			
			if(path != null) {
				// Every step must land on a Hashtable; a null key or a non-Hashtable along the way
				// leaves this node null. Keys go through Converter.toKey before each lookup.
				for(int i = 0; path.length > i; i++) {
					String key = path[i];
					if(key != null && val instanceof Hashtable) {
						val = ((Hashtable) val).get(Converter.toKey(key));
					} else {
						val = null;
						break;
					}
				}
			}
			this.value = val;
		} else {
			if(from != null) {
				this.value = unwrap(from);
			} else {
				this.value = null;
			}
		}
		// Marked modified even when the stored value did not change.
		this.modified = true;
		assignId();
	}
	
	public final void setValue(Object value) {
		this.value = unwrap(value);
		this.modified = true;		
		assignId();
	}
	
	public final void resolveChild(MoveletInterpreter env, SliceDataInputStream sin, ValueNode node, Object value, boolean bulk) throws Exception {
		// The new value is worked out from node's value and the stream, then stored through
		// resolveFrom, which also pushes it up to any parent before this node's own binding is
		// notified.
		Object result = env.assignPath(sin, node.getValue(), unwrap(value), bulk, true);
		resolveFrom(result, env, bulk);
		assignId();
		switch(kind) {
			case 0:
				// Transient nodes are reported by code, even when it is -1, as it is for snapshot
				// nodes.
				env.notifyTransient(this.code, this);
				break;
			case 1:
				if(code == -1) code = (short) Long.parseLong(text, 16);
				env.notifyLocal(code, this);
				break;
			case 2:				
				env.notifyGlobal(this.text, this);
				break;
			default:
				break;		
		}
	}
	
	public final Object snapshot(MoveletInterpreter env, SliceDataInputStream sin, boolean pathIsKeys, boolean bulk) throws Exception {
		ValueNode snap;
		assignId();
		// With keys, the snapshot stays linked to this node through the collected path, so
		// resolving it writes back here; without keys it is detached, and a Hashtable result is
		// deep-copied so later changes don't reach this node's data.
		if(pathIsKeys) {
			Vector path = new Vector();
			Object datum = env.resolvePathKeys(sin, getValue(), bulk, path);
			snap = new ValueNode(this, datum, DataUtils.toStringArray(path));
		} else {
			Object value = env.resolvePath(sin, getValue(), bulk);
			if (value instanceof Hashtable) value = DataUtils.deepCopy((Hashtable) value);
			snap = new ValueNode(value);
		}
		return snap;
	}
	
	public final void setModified(boolean modified) {
		assignId();
		this.modified = modified;
	}

	/**
	 * Unwraps only one level: a ValueNode gives its current value, and any other object, or null,
	 * comes back as it is.
	 */
	public static Object unwrap(Object value) {
		if(value == null) {
			value = null;		
		} else if(value instanceof ValueNode) {
			value = ((ValueNode) value).getValue();
		}
		return value;
	}
	
	private void assignId() {
		this.id = count++;
	}
	
	@Override
	public final String toString() {
		// Examples: a local node with text "1A" under a global parent "X" prints "[L:1A ->
		// [G:X]]", and a snapshot child of it prints "[T:-1 -> [L:1A -> [G:X]]]".
		StringBuffer ids = new StringBuffer();
		switch(kind) {
		case 0:
			ids.append("[");
			ids.append("T:");
			ids.append((int) code);
			break;
		case 1:
			ids.append("[");
			ids.append("L:");
			ids.append(this.text == null ? Short.toString(this.code) : this.text);
			break;
		case 2:
			ids.append("[");
			ids.append("G:");
			ids.append(this.text);				
			break;
		default:
			ids.append("[");
			ids.append("U:");
			if(this.text == null) {
				ids.append(Short.toString(this.code));
			} else {
				ids.append(this.text);
			}				
			break;		
		}
		
		ids.append(this.parent == null ? "]" : " -> " + this.parent.toString() + "]");
		return ids.toString();
	}
}
