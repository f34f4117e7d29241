package com.bridelin.zenlaro.client.prepared;

public final class NavigationAnswer {
	public final PreparedAnswer answer;
	public final String key;
	public final boolean validated;

	/**
	 * A null answer is rejected. The answer's key is read once and kept.
	 */
	public NavigationAnswer(final PreparedAnswer answer, final boolean validated) throws IllegalStateException {
		if (answer == null) {
			throw new IllegalStateException("Initializing the NavigationAnswer with preparedAnswer null is not allowed.");
		}
		this.answer = answer;
		this.key = answer.getKey();
		this.validated = validated;
	}

}
