/*
 * Resolves client values by name and drives login, logout and token refresh.
 */
package com.bridelin.zenlaro.client.event;

public interface Session {

	String resolve(String clientIp, String clientName);

	void login() throws Exception;

	void logout() throws Exception;

	String refreshToken() throws Exception;
}
