package com.bridelin.zenlaro.client.core.movelet.screen.types.table;

/**
 * The columns of a table screen; priorities holds one display priority per column.
 */
public final class TableColumns {
	public final byte[] priorities;

	public TableColumns(byte[] priorities) {
		this.priorities = priorities;
	}
}
