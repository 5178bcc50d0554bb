/*
 * Orders NetworkAddressInfo entries first by raw address length, so 4-byte IPv4 addresses sort
 * before 16-byte IPv6 ones, then by network interface display name. Entries whose interface has no
 * display name sort after named ones.
 */
package com.xk72.charles.network;

import com.xk72.charles.gui.utils.NetworkAddressInfo;

import java.util.Comparator;

public final class NetworkHostComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        NetworkAddressInfo i1 = (NetworkAddressInfo)a;
        NetworkAddressInfo i2 = (NetworkAddressInfo)b;
        NetworkAddressInfo h1 = i1;
        byte[] addr1 = i1.getAddress().getAddress();
        byte[] addr2 = i2.getAddress().getAddress();
        if (addr1.length < addr2.length) {
            return -1;
        }
        else if (addr1.length > addr2.length) {
            return 1;
        }
        else {
            String name1 = h1.getNetworkInterface().getDisplayName();
            String name2 = i2.getNetworkInterface().getDisplayName();
            // The reference check also makes two null names compare equal.
            if (name1 == name2) return 0;
            if (name1 == null) return 1;
            if (name2 == null) return -1;
            return name1.compareTo(name2);
        }
    }
}
