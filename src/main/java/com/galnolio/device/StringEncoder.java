package com.galnolio.device;

/**
 * Encodes the id that RiskStubAPI.loadOldUdid writes back; UdidManager and StorageStore read it with
 * ValueCodec.decode, so this is ValueCodec's encoding.
 */
public class StringEncoder {
    public static String encode(String value) {
        return ValueCodec.encode(value);
    }
}
