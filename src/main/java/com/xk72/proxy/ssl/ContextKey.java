/*
 * A value key pairing an X500 principal with an X.509 certificate, for use in hash-based maps. Two
 * keys are equal only when both fields are equal or both are null. hashCode combines the same
 * fields, so equal keys hash alike.
 */
package com.xk72.proxy.ssl;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

final class ContextKey {
	private final X500Principal principal;
	private final X509Certificate certificate;

	ContextKey(X500Principal principal, X509Certificate certificate) {
		this.principal = principal;
		this.certificate = certificate;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// A key with both fields null hashes to 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((certificate == null) ? 0 : certificate.hashCode());
		result = prime * result + ((principal == null) ? 0 : principal.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ContextKey other = (ContextKey)obj;
		if (certificate == null) {
			if (other.certificate != null) {
				return false;
			}
		} else if (!certificate.equals(other.certificate)) {
			return false;
		}
		if (principal == null) {
			if (other.principal != null) {
				return false;
			}
		} else if (!principal.equals(other.principal)) {
			return false;
		}
		return true;
	}
}
