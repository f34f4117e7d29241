package com.bridelin.zenlaro.client.screen.data;

/**
 * What a screen model shares with its shown view while an event runs: the search bar's text.
 */
public class ScreenView {
	public String searchText;
}
