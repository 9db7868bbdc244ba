/*
 * Receives sync lifecycle events; SyncManager delivers success and error on the main thread.
 */
package com.elvador.sync;

public interface SyncCallback {
    void onStart();
    void onProgress(int percent);
    void onSuccess(SyncResult result);
    void onError(String message);
}
