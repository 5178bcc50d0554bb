/*
 * Maps the raw 32-bit TCP sequence numbers of one direction onto a growing long. The signed value
 * is read as unsigned, and each return from the upper half to the lower half adds 2^32; e.g. -1
 * gives 4294967295, then 5 gives 4294967301.
 */
package com.xk72.charles.export.pcap;

final class SequenceExtender {

    private Integer lastSeq;
    private Long maxExtended;
    private int wrapCount;

    public long extend(int sequence) {
        long out;
        if (sequence >= 0) {
            out = sequence;
        } else {
            long diff = sequence - Integer.MIN_VALUE;
            out = 0x7fffffffl + diff + 1;
        }
        if (this.lastSeq != null) {
            if (sequence >= 0 && this.lastSeq < 0) {
                this.wrapCount++;
            }
        }

        out += ((long) this.wrapCount << 32);

        if (this.maxExtended == null || out > this.maxExtended) {
            this.lastSeq = sequence;
            this.maxExtended = out;
        }

        return out;
    }

}
