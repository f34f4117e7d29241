/*
 * Two no-argument string getters and two no-argument boolean queries.
 */
package com.bridelin.zenlaro.client.data.view;

public interface TextInfo
{
	String getFirstText();

	String getSecondText();

	boolean isPrimary();

	boolean isSecondary();
}
