/*
 * Identifies one TCP connection by client and server address and port, for use as a hash map key.
 * Both equals and hashCode cover all four fields and accept null addresses, so two keys built from
 * the same endpoints match. Swapping the client and server sides gives a different key, which the
 * importer builds to find the other direction of a connection.
 */
package com.xk72.charles.export.pcap;

import java.net.InetAddress;

final class ConnectionKey {

    final InetAddress clientAddress;
    final InetAddress serverAddress;
    final int clientPort;
    final int serverPort;

    ConnectionKey(InetAddress clientAddress, InetAddress serverAddress, int clientPort, int serverPort) {
        super();
        this.clientAddress = clientAddress;
        this.serverAddress = serverAddress;
        this.clientPort = clientPort;
        this.serverPort = serverPort;
    }

    @Override
    public String toString() {
        return clientAddress + ":" + clientPort + " -> " + serverAddress + ":" + serverPort;
    }

    /**
     * Uses 0 for a null address, consistent with equals, which treats two null addresses as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((serverAddress == null) ? 0 : serverAddress.hashCode());
        result = prime * result + serverPort;
        result = prime * result + ((clientAddress == null) ? 0 : clientAddress.hashCode());
        result = prime * result + clientPort;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ConnectionKey other = (ConnectionKey) obj;
        if (serverAddress == null) {
            if (other.serverAddress != null) return false;
        } else if (!serverAddress.equals(other.serverAddress)) return false;
        if (serverPort != other.serverPort) return false;
        if (clientAddress == null) {
            if (other.clientAddress != null) return false;
        } else if (!clientAddress.equals(other.clientAddress)) return false;
        if (clientPort != other.clientPort) return false;
        return true;
    }
}
