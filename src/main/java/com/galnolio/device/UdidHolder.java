package com.galnolio.device;

/**
 * Holds the device id for whoever set up the holder; UdidManager hands it the id when it exists.
 */
public class UdidHolder {
    public static UdidHolder instance;

    public String udid;

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
