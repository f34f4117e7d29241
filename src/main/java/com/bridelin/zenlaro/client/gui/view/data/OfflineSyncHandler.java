package com.bridelin.zenlaro.client.gui.view.data;

/**
 * Marks the single-answer selection screen (OfflineSyncSession); it adds no members of its own.
 */
public interface OfflineSyncHandler {
}
