package com.bridelin.pricing;

import com.bridelin.movelet.MoveletInterpreter;

import java.util.Hashtable;

/**
 * Per-evaluation state: the interpreter, an empty cache and the current document.
 */
public final class EvalContext {

	public final Hashtable cache;
	public final MoveletInterpreter source;	
	public DocumentData document;
	
	public EvalContext(MoveletInterpreter source) {
		this.source = source;
		this.cache = new Hashtable();
	}
	
}
