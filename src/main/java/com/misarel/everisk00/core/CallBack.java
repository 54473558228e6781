package com.misarel.everisk00.core;

/**
 * Receives the risk SDK's results for the Type it was registered for (RiskStubAPI.registerService).
 */
public interface CallBack {
    void onResult(Type type, Object result);
}
