package com.bridelin.zenlaro.client.event;

import java.util.Stack;

/**
 * Ordered list of finalizers, executed in reverse order of addition.
 */
public final class CloseStack implements Task2 {

	/** The ordered internal list of task objects. */
	private final Stack tasks;
	
	/**
	 * Creates an empty finalizer list.
	 */
	public CloseStack() {

		tasks = new Stack();
		
	}
	
	/**
	 * Adds one object to the list.
	 *
	 * @param task 		the {@link Task2} object to be executed.
	 */
	public final void push(Task2 task) {
		
		tasks.addElement(task);
		
	}
	
	/**
	 * Implements {@link Task2#execute()}.
	 */
	@Override
	public final void execute() {
		
		// The last task pushed runs first. Each task is popped before it runs, so if one throws it
		// is not run again, and older tasks stay on the stack.
		while (!(tasks.isEmpty())) {
			((Task2)tasks.pop()).execute();
		}
		
	}
	
	
}
