package com.bridelin.zenlaro.client.sync;

/**
 * This thread's only work is resetting the owner's httpClient.
 */
final class WorkerThread extends Thread {
    /**
     * Owning sync manager.
     */
    final SyncManager owner;

    /**
     * Creates the worker thread bound to the given sync manager.
     *
     * @param owner owning {@link SyncManager}
     */
    WorkerThread(final SyncManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.httpClient.reset();
    }
}
