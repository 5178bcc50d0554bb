/*
 * Each instance walks one connection's configurations through a state machine, and a static map
 * shared by all instances keeps what is learned per host. Callers take a config from nextSnooper.
 * They then call recordOutcome if it failed, or rememberConfig if it worked, and ask again until
 * nextSnooper returns null. recordOutcome marks the failed snooper for the host and moves the
 * state forward. rememberConfig stores the cursor of the last generated configuration, which a
 * later instance for the same host tries in its REMEMBERED phase.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpSettings;
import com.xk72.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSL sockets can be configured in a wide variety of ways. However, some SSL servers cannot handle some
 * particular combinations, so configurations are tried in turn for each host and the outcome is remembered.
 *
 * Configurations are tried in this order:
 *
 * <ol><li>The cipher suites and protocols provided by the client</li>
 * <li>The configuration remembered for the host</li>
 * <li>Predefined combinations of CLIENT, DEFAULT and ALL cipher choices, with various protocol groups
 * and with or without SSLv2Hello</li>
 * </ol>
 */
public class SSLSocketConfigurationGenerator {

	/**
	 * Which configurations are being tried: the client's, the one remembered for the host, or the
	 * generated ones, until none are left.
	 */
	enum State {
		/**
		 * The state only moves forward in this order.
		 */
		CLIENT, REMEMBERED, GENERATED, COMPLETE
	}

	/**
	 * The cipher suites a generated configuration offers: the client's, the platform's defaults,
	 * or all that the proxy supports.
	 */
	enum CipherChoice {
		/**
		 * Ordinals serve as cipherIndex, so this order is the order of generation. Reaching
		 * values().length, which is 3, ends the search.
		 */
		CLIENT, DEFAULT, ALL
	}
	private static final Logger log = LoggerFactory.getLogger(SSLSocketConfigurationGenerator.class);

	/**
	 * protocolIndex picks one of these three groups.
	 */
	static final String[][] PROTOCOL_GROUPS = new String[][] {new String[] {"TLSv1.3", "TLSv1.2", "TLSv1.1"},
																	new String[] {"TLSv1"},
																	new String[] {"SSLv3"}};

	private static final String[] supportedCiphers;
	static final boolean v2HelloSupported;

	static {
		// Any failure becomes a RuntimeException, so the class fails to initialise rather than run
		// without a cipher list.
		try {
			SSLContext sslContext = SSLContextFactory.createSystemTrustContext();
			String[] ciphers = sslContext.getSupportedSSLParameters().getCipherSuites();
			List<String> ciphersList = new ArrayList<String>();
			for (final String cipherSuite : ciphers) {
				boolean enabled = true;
				// Drops null-encryption, anonymous Diffie-Hellman, 40-bit export and DES suites
				// from the platform's supported list.
				enabled &= !cipherSuite.contains("_WITH_NULL_");
				enabled &= !cipherSuite.contains("_DH_anon_") && !cipherSuite.contains("_ECDH_anon_");
				enabled &= !cipherSuite.contains("_RC4_40_") && !cipherSuite.contains("_DES40_CBC_") && !cipherSuite.contains("_DES_CBC_40_");
				enabled &= !cipherSuite.contains("_DES_CBC_") && !cipherSuite.contains("_DES_CBC_");
				if (enabled) {
					ciphersList.add(cipherSuite);
				}
			}

			supportedCiphers = ciphersList.toArray(new String[ciphersList.size()]);
			// When this is true, advance visits each protocol group twice per cipher choice, once
			// with SSLv2Hello prepended.
			v2HelloSupported = ObjectUtils.inArray(sslContext.getSupportedSSLParameters().getProtocols(), "SSLv2Hello");

			if (log.isDebugEnabled()) {
				log.debug("Initialised possible SSL/TLS ciphers: " + Arrays.toString(supportedCiphers));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The map is copy-on-write: readers use it without a lock, and hostEntry swaps in an updated
	 * copy under the class lock.
	 */
	private volatile static Map<String, SnooperRegistry> hostEntries = Collections.emptyMap();

    private final HttpSettings config;
    private String[] clientCiphers = null;
    private State state = State.CLIENT;
    /**
     * currentChoice is the next generated config to try, and generatedChoice is the one most
     * recently returned.
     */
    private ConfigCursor currentChoice = new ConfigCursor(0, 0, false);
    private ConfigCursor generatedChoice;

    /**
     * Construct a new socket configuration generator with the supplied Proxy-wide settings
     */
    public SSLSocketConfigurationGenerator(HttpSettings config) {
    	this.config = config;
    }

    /**
     * Generate the next cipher suite/protocol configuration to try, or null once no configurations remain.
     */
    final SSLSnooper nextSnooper(ProxyEvent event) {
    	if (state == State.COMPLETE) {
    		return null;
    	}

    	// This is null for a host that has never been recorded.
    	SnooperRegistry hostEntry = hostEntries.get(event.getHost());

    	if (state == State.CLIENT) {
    		// The client phase runs only when the settings supply both entries and certificates.
    		if (config.getEntries() != null && config.getCertificates() != null) {
    			List<String> clientOptions = new ArrayList<String>();
		    	for (final Certificate2 cert2 : config.getCertificates()) {
		    		if (ObjectUtils.inArray(supportedCiphers, cert2.getName())) {
		    			clientOptions.add(cert2.getName());
		    		} else if (log.isDebugEnabled()) {
		    			log.debug("Client specified a cipher suite we cannot support: " + cert2);
		    		}
		    	}

		    	if (log.isDebugEnabled()) {
		    		int unsupportedCount = config.getCertificates().length - clientOptions.size();
		    		if (unsupportedCount > 0) {
		    			log.debug("The client specified " + unsupportedCount + "/" + config.getCertificates().length + " cipher suites we cannot support.");
		    		}
		    	}

		    	// clientCiphers stays null, so the CLIENT cipher choice is skipped in the later
		    	// phases as well.
		    	if (clientOptions.isEmpty()) {
		    		log.warn("We cannot support any of the cipher suites listed by the client.");
		    	} else {
		    		clientCiphers = clientOptions.toArray(new String[clientOptions.size()]);

			    	// protocols stays null when the settings have no filtered names.
			    	String[] protocols = null;
			    	if (config.getFilteredNames() != null) {
			    		protocols = config.getFilteredNames().toArray(new IntFunction<String[]>() {
							@Override
							public String[] apply(int value) {
								return new String[value];
							}}
					);
			    	}

					SSLSnooper config = new SSLSnooper(protocols, clientCiphers);

					// A config already registered for this host has failed before, so it is
					// skipped.
					if (hostEntry == null || !hostEntry.isRegistered(config)) {
						if (log.isDebugEnabled()) {
							log.debug("Using client configuration to connect to host " + event.getHost());
						}
			    		return config;
			    	} else if (log.isDebugEnabled()) {
			    		log.debug("Skipping client configuration that previously failed to connect to host " + event.getHost());
			    	}
		    	}
    		}

	    	// Reached only when the client config is skipped or unavailable. After a client config
	    	// is returned, the state stays CLIENT until recordOutcome moves it on.
	    	this.state = State.REMEMBERED;
    	}

    	if (state == State.REMEMBERED) {
    		ConfigCursor choice;
    		// snooperFor gives null for a remembered CLIENT cipher choice when this connection has
    		// no client ciphers, so that case falls through.
    		if (hostEntry != null && (choice = hostEntry.getSessionContext()) != null) {
    			SSLSnooper snooper = snooperFor(choice);
				if (snooper != null) {
					if (log.isDebugEnabled()) {
						log.debug("Using remembered configuration for host " + event.getHost() + ": " + choice);
					}
					return snooper;
				}
    		}

	    	this.state = State.GENERATED;
    	}

    	if (this.state == State.GENERATED) {
    		if (generatedChoice == null) {
    			generatedChoice = new ConfigCursor(0, 0, false);
    		}

    		// Loops past combinations whose snooper is null, which are the CLIENT combinations
    		// when clientCiphers is null.
    		while (this.state != State.COMPLETE) {
    			SSLSnooper snooper = snooperFor(currentChoice);

    			// The values are copied before advance so that generatedChoice matches the snooper
    			// about to be returned, for rememberConfig.
    			generatedChoice.cipherIndex = currentChoice.cipherIndex;
    			generatedChoice.protocolIndex = currentChoice.protocolIndex;
    			generatedChoice.v2Hello = currentChoice.v2Hello;

    			currentChoice.advance();

    			// There are 3 cipher choices × 3 groups × 2 flag values, so 18 combinations (or 9
    			// without SSLv2Hello) run before cipherIndex reaches 3.
    			if (currentChoice.cipherIndex == CipherChoice.values().length) {
    	    		this.state = State.COMPLETE;
    	    	}

	    		// The last combination is still returned even though the state is already
	    		// COMPLETE; the next call then returns null.
	    		if (snooper != null) {
	        		return snooper;
	        	}
    		}
    	}

    	return null;
    }

    private SSLSnooper snooperFor(ConfigCursor choice) {
    	// With v2Hello set, group 1 becomes {"SSLv2Hello", "TLSv1"}.
    	String[] protocols = PROTOCOL_GROUPS[choice.protocolIndex];
		if (choice.v2Hello) {
			String[] protocols2 = new String[protocols.length + 1];
			protocols2[0] = "SSLv2Hello";
			System.arraycopy(protocols, 0, protocols2, 1, protocols.length);
			protocols = protocols2;
		}

    	String[] ciphers;
    	switch (CipherChoice.values()[choice.cipherIndex]) {
    	case ALL:
    		ciphers = supportedCiphers;
    		break;
    	case CLIENT:
    		if (clientCiphers == null) {
    			return null;
    		} else {
    			ciphers = clientCiphers;
    		}
    		break;
    	case DEFAULT:
    		// A null cipher list stands for the DEFAULT choice.
    		ciphers = null;
    		break;
    	default:
    		throw new IllegalStateException("Unsupported cipher choice " + CipherChoice.values()[choice.cipherIndex]);
    	}

        return new SSLSnooper(protocols, ciphers);
    }

    /**
     * Remember that this SSL configuration did not work for the event's host
     */
	public final void recordOutcome(ProxyEvent event, SSLSnooper snooper) {
		// The snooper is registered as failed for this host, so the client phase of later
		// instances skips it.
		SnooperRegistry hostEntry = hostEntry(event.getHost());

		hostEntry.register(snooper);

    	if (this.state == State.CLIENT) {
    		this.state = State.REMEMBERED;
    	} else if (this.state == State.REMEMBERED) {
    		this.state = State.GENERATED;
    		// The remembered config failed, so it is forgotten for this host.
    		hostEntry.setSessionContext((ConfigCursor)null);
    	}
    }

	/**
	 * Remembers the last generated configuration for the event's host
	 */
	public final void rememberConfig(ProxyEvent event) {
		if (this.state == State.GENERATED || this.state == State.COMPLETE) {
			SnooperRegistry hostEntry = hostEntry(event.getHost());
			// A copy is stored because generatedChoice keeps changing on later nextSnooper calls.
			hostEntry.setSessionContext(new ConfigCursor(generatedChoice.cipherIndex, generatedChoice.protocolIndex, generatedChoice.v2Hello));
    	}
	}

    private static SnooperRegistry hostEntry(String host) {
    	// The lookup is repeated under the lock, so two threads adding the same host share a
    	// single entry.
    	SnooperRegistry entry = hostEntries.get(host);
    	if (entry == null) {
    		synchronized (SSLSocketConfigurationGenerator.class) {
    			if (!hostEntries.containsKey(host)) {
    				Map<String, SnooperRegistry> newEntries = new HashMap<>(hostEntries);
    				newEntries.put(host, new SnooperRegistry());
    				hostEntries = newEntries;
    			}
    			entry = hostEntries.get(host);
    		}
    	}
    	return entry;
	}
}
