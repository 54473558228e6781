package com.symetor.cpc.utils;

public class Constants {
    /**
     * Whether the network is up: set when a page finishes loading and by NetWorkStateReceiver.
     */
    public static boolean NETWORK = false;
}
