package com.misarel.everisk00.core;

/**
 * Receives the offline probe's results for the OfflineType it was registered for
 * (RiskStubAPI.registerOfflineService).
 */
public interface OfflineCallBack {
    void onResult(OfflineType type, Object result);
}
