package com.bridelin.zenlaro.client.prepared;

public final class NavigationAnswer {
	public final PreparedAnswer answer;
	public final String answerText;
	public final boolean validated;

	/**
	 * A null answer is rejected. The answer text is read once and kept.
	 */
	public NavigationAnswer(final PreparedAnswer answer, final boolean validated) throws IllegalStateException {
		if (answer == null) {
			throw new IllegalStateException("Initializing the NavigationAnswer with preparedAnswer null is not allowed.");
		}
		this.answer = answer;
		this.answerText = answer.getAnswerText();
		this.validated = validated;
	}

}
