package com.bridelin.zenlaro.client.core.movelet.screen.types.table.view;

import com.bridelin.zenlaro.client.screen.data.ScreenView;

/**
 * The shown table's view state; layoutDirty asks the view to lay out its columns anew.
 */
public class TableView extends ScreenView {
	public boolean layoutDirty;
}
