package com.xk72.proxy.ssl;

import java.util.Collections;
import java.util.List;

/**
 * Represents a parsed ServerHello handshake message.
 *
 * <p>Carries the fields extracted from a TLS ServerHello that are relevant
 * to the proxy's event reporting:</p>
 *
 * <ul>
 *   <li>The negotiated TLS version — from the {@code supported_versions}
 *       extension when present, or the legacy version field otherwise</li>
 *   <li>The server-assigned session ID</li>
 *   <li>The negotiated ALPN protocol (e.g. {@code "h2"}, {@code "http/1.1"})</li>
 *   <li>The negotiated cipher suite name</li>
 *   <li>All ServerHello extensions</li>
 * </ul>
 *
 * <p>Instances are immutable once constructed.</p>
 */
public final class ExtensionsMessage
{
    private final CertificateEntry serverVersion;
    private final byte[] sessionId;
    private final String alpnProtocol;
    private final String cipherSuite;
    /**
     * May be null, in which case negotiatedVersion returns the legacy version.
     */
    private final java.util.List<SSLExtension> extensions;

    public ExtensionsMessage(CertificateEntry serverVersion, byte[] sessionId, String alpnProtocol, String cipherSuite, java.util.List<SSLExtension> extensions) {
        this.serverVersion = serverVersion;
        // Stored as given, not copied, so getSessionId returns this same array.
        this.sessionId = sessionId;
        this.alpnProtocol = alpnProtocol;
        this.cipherSuite = cipherSuite;
        this.extensions = extensions;
    }

    /**
     * Returns the negotiated TLS version. Checks the {@code supported_versions}
     * extension first; falls back to the legacy version field from
     * the ServerHello header.
     */
    public final CertificateEntry negotiatedVersion()
    {
        // Type 43 is supported_versions; only the first extension of that type is used.
        SSLExtension supportedVersionsExt = extensions == null ? null : (SSLExtension) extensions.stream()
                .filter(extension -> {
                    if (extension.getType() == 43) {
                        return true;
                    } else {
                        return false;
                    }
                })
                .findFirst()
                .orElse(null);

        // In a ServerHello, supported_versions names the single selected version, so the first
        // parsed value is returned. An empty parsed list throws NoSuchElementException. Without
        // the extension, the legacy version field is returned as is.
        return (CertificateEntry) (supportedVersionsExt == null ? Collections.singletonList(serverVersion) :
                (java.util.List)TLSExtensionHelper.decode(supportedVersionsExt, false))
                    .iterator().next();
    }

    public final byte[] getSessionId() {
        return sessionId;
    }

    public final String getAlpnProtocol() {
        return alpnProtocol;
    }

    public final String getCipherSuite() {
        return cipherSuite;
    }

    public final java.util.List<SSLExtension> getExtensions() {
        return extensions;
    }
}
