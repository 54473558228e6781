/*
 * An OkHttp Dns that reorders the system's answer so IPv4 addresses come before the others,
 * keeping the order within each group; OkHttp tries the addresses in list order.
 */
package com.velnotra.platform.jump.analysis.dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * The system's name lookup, with the IPv4 addresses tried first.
 */
public class IPv4First implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Dns.SYSTEM throws UnknownHostException when the name resolves to nothing, and it passes
        // through.
        List<InetAddress> all = Dns.SYSTEM.lookup(hostname);
        List<InetAddress> sorted = new ArrayList<>();
        for (InetAddress address : all) {
            if (address instanceof Inet4Address) {
                sorted.add(address);
            }
        }
        // Example: [v6a, v4a, v6b] comes out as [v4a, v6a, v6b].
        for (InetAddress address : all) {
            if (!(address instanceof Inet4Address)) {
                sorted.add(address);
            }
        }
        return sorted;
    }
}
