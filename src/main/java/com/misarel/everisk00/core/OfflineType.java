package com.misarel.everisk00.core;

/**
 * The results an OfflineCallBack can be registered for; MessageDispatcher routes each protol_type to them.
 */
public enum OfflineType {
    RUN,
    EMULATOR,
    INJECT,
    DEBUG,
    MULTI_OPEN,
    UDID,
    ROOT,
    HTTP_PROXY,
    RISK_FRAME,
    RISK_ENV
}
