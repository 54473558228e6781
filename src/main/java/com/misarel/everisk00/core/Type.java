package com.misarel.everisk00.core;

/**
 * The results a CallBack can be registered for; MessageDispatcher routes each protol_type to them.
 */
public enum Type {
    DEVINFO,
    APKINFO,
    START,
    CRASH,
    EMULATOR,
    LOCATION,
    ENV_CHECK,
    HOST_FRAUD,
    DEVICES_REUSE,
    MOC_DEV,
    INJECT,
    DEBUG,
    GAME_PLUGIN,
    MULTI_OPEN,
    MODIFY,
    UDID,
    ROOT,
    HTTPS,
    HTTPPROXY,
    VPNPROXY
}
