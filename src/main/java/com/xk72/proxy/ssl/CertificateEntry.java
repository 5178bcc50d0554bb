package com.xk72.proxy.ssl;

/**
 * Maps a TLS version identifier (major.minor from the ClientHello/ServerHello
 * version field) to a human-readable protocol name, and orders versions.
 *
 * <p>Well-known instances are provided for all TLS versions from SSLv3 through
 * TLS 1.3. Major version 127 is labelled as a TLS 1.3 draft; other unknown
 * version numbers produce a generic "SSL v{major}.{minor}" label.</p>
 */
public final class CertificateEntry implements Comparable
{
    static private CertificateEntry SSL_V3   = new CertificateEntry(3, 0, "SSLv3");
    static private CertificateEntry TLS_V1   = new CertificateEntry(3, 1, "TLSv1");
    static private CertificateEntry TLS_V1_1 = new CertificateEntry(3, 2, "TLSv1.1");
    static private CertificateEntry TLS_V1_2 = new CertificateEntry(3, 3, "TLSv1.2");
    static private CertificateEntry TLS_V1_3 = new CertificateEntry(3, 4, "TLSv1.3");

    /**
     * Searched in order by of(), which returns these shared instances for known pairs.
     */
    private static final CertificateEntry[] KNOWN_VERSIONS = new CertificateEntry[]{
            SSL_V3,
            TLS_V1,
            TLS_V1_1,
            TLS_V1_2,
            TLS_V1_3
    };

    /**
     * Returns the well-known {@code CertificateEntry} for the given version bytes,
     * or a new generic entry if the combination is not recognized.
     */
    public static CertificateEntry of(final int major, final int minor)
    {
        for (CertificateEntry c : KNOWN_VERSIONS) {
            if (c.major == major && c.minor == minor) {
                return c;
            }
        }
        // For example, of(127, 28) gives "TLSv1.3 - draft 28". Each call makes a new instance, and
        // equals is not overridden, so two such results are not equal.
        if (major == 127) {
            // draft version of TLS 1.3
            return new CertificateEntry(major, minor, "TLSv1.3 - draft " + minor);
        }
        // For example, of(2, 0) gives "SSL v2.0".
        return new CertificateEntry(major, minor, "SSL v" + major + "." + minor);
    }

    private final String label;
    private final int    major;
    private final int    minor;

    private CertificateEntry(final int major, final int minor, final String label)
    {
        this.major = major;
        this.minor = minor;
        this.label = label;
    }

    public final String getLabel()
    {
        return label;
    }

    @Override
    public final String toString()
    {
        return label;
    }

    /**
     * Returns true if this version is one of SSLv3 through TLS 1.3
     * (minor 0–4 under major 3).
     */
    public final boolean isKnownTls() {
        // 3.0 (SSLv3) also counts as known here.
        if (major != 3) {
            return false;
        } else if (minor < 0 || minor > 4) {
            return false;
        }
        return true;
    }

    @Override
    public final int compareTo(Object o)
    {
        CertificateEntry toCompare = (CertificateEntry)o;
        CertificateEntry cu = this;

        // Orders by major, then minor: 3.3 sorts below 3.4, and every 127.x draft sorts above
        // TLSv1.3. Any non-CertificateEntry argument throws ClassCastException.
        if (cu.major > toCompare.major) {
            return 1;
        } else if (cu.major < toCompare.major) {
            return -1;
        } else {
            if (cu.minor > toCompare.minor) {
                return 1;
            } else if (cu.minor < toCompare.minor) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
