package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;

import java.util.Hashtable;

/**
 * Per-evaluation state: the interpreter, the registry of procedures (empty at first) and the current document.
 */
public final class EvalContext {

	public final Hashtable registry;
	public final MoveletInterpreter owner;	
	public DocumentData document;
	
	public EvalContext(MoveletInterpreter source) {
		this.owner = source;
		this.registry = new Hashtable();
	}
	
}
