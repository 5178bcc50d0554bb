/*
 * Base type of reader results; END is a shared sentinel compared by identity.
 */
package com.xk72.charles.export.pcap;

class PcapRecord {

    public static final PcapRecord END = new PcapRecord();

    protected PcapRecord() {
        super();
    }

}
