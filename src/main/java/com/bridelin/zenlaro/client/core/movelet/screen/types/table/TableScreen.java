package com.bridelin.zenlaro.client.core.movelet.screen.types.table;

import com.bridelin.zenlaro.client.core.movelet.screen.types.table.view.TableView;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.value.Listener;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.model.Question;
import com.bridelin.zenlaro.client.prepared.CycleState;
import com.bridelin.zenlaro.client.screen.data.ScreenData;

/**
 * A screen shown as a table: its columns, and whether it is still being built (then a changed
 * column needs no new layout of the view).
 */
public abstract class TableScreen extends ScreenData {
	public final TableColumns columns;
	public boolean initializing = true;

	protected TableScreen(int screenId, boolean showCaption, ManagerFactory clientContext, Clock clock, CycleState cycleState,
			Question question, DataaccessManager dataAccess, Listener listener, TableColumns columns) {
		super(screenId, showCaption, clientContext, clock, cycleState, question, dataAccess, listener);
		this.columns = columns;
		this.view = new TableView();
	}
}
