/*
 * Plain holder for values captured from one TLS handshake; every field starts null except
 * sslDuration, which starts at -1.
 */
package com.xk72.proxy.ssl;

import java.security.cert.Certificate;

final class HandshakeData {

    public String protocol = null;

    public String cipherSuite = null;

    public String sessionId = null;

    public byte[] alpnProtocols = null;

    public long sslDuration = -1;

    public Certificate[] certificates;

}
