/*
 * Mutable holder for certificate settings: names, host, a certificate array, alias, certificate
 * entries, keystore location and password. filteredNames is derived from entries and is set only
 * by setEntries, to the labels of the entries that isKnownTls accepts, or to null when entries is
 * null.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ssl.Certificate2;
import com.xk72.proxy.ssl.CertificateEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class HttpSettings
{
    private List<String> names;
    private String host;
    private Certificate2[] certificates;
    private String alias;
    private List<CertificateEntry> entries;
    private List<String> filteredNames;
    private String keyStore;
    private String password;

    public HttpSettings()
    {
    }

    /**
     * Copies only names, certificates and entries; host, alias, keyStore, password and
     * filteredNames stay null in the copy.
     */
    public HttpSettings(HttpSettings that)
    {
        // A new list, so adding or removing names on the copy leaves the source's list unchanged.
        this.names = that.names == null ? null : new ArrayList<>(that.names);
        // clone copies only the array; both objects share the same Certificate2 elements.
        this.certificates = that.certificates == null ? null : that.certificates.clone();
        // Shared by reference and assigned directly rather than through setEntries.
        this.entries = that.entries;
    }

    public final List<String> getNames()
    {
        return this.names;
    }

    public final void setNames(List<String> names)
    {
        this.names = names;
    }

    public final String getHost()
    {
        return this.host;
    }

    public final void setHost(String host)
    {
        this.host = host;
    }

    public final Certificate2[] getCertificates()
    {
        return this.certificates;
    }

    public final void setCertificates(Certificate2[] certificates) {
        this.certificates = certificates;
    }

    public final String getAlias()
    {
        return this.alias;
    }

    public final void setAlias(String alias)
    {
        this.alias = alias;
    }

    public final List<CertificateEntry> getEntries()
    {
        return this.entries;
    }

    public final List<String> getFilteredNames()
    {
        return this.filteredNames;
    }

    public final void setEntries(List<CertificateEntry> entries)
    {
        this.entries = entries;
        if (entries != null) {
            // filteredNames is derived and is kept in step only through this setter; it holds the
            // labels of the known TLS versions only.
            this.filteredNames = entries.stream().filter(CertificateEntry::isKnownTls).map(CertificateEntry::getLabel).collect(Collectors.toList());
        }
        else {
            this.filteredNames = null;
        }
    }

    public final String getKeyStore()
    {
        return this.keyStore;
    }

    public final void setKeyStore(String keyStore)
    {
        this.keyStore = keyStore;
    }

    public final String getPassword()
    {
        return this.password;
    }

    public final void setPassword(String password)
    {
        this.password = password;
    }

    @Override
    public final String toString()
    {
        if (this.entries == null) {
            return null;
        }
        return this.entries + " " + Arrays.toString(this.certificates);
    }
}
