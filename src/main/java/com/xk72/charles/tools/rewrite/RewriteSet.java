/*
 * A named rewrite group that can be switched on or off, holding rules and location patterns;
 * XStream writes it under the alias rewriteSet. matchLocation and matchHost both treat an empty
 * pattern list as matching every event, and otherwise pass the event's location to
 * LocationMatcher, matchHost with two extra true flags. init prepares the hosts and then each rule
 * in list order. deepClone replaces the shallow clone's hosts and rules with hosts.copy() and
 * per-rule clones.
 */
package com.xk72.charles.tools.rewrite;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.common.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("rewriteSet")
public class RewriteSet implements Cloneable {
    private boolean active;
    private String name;

    private LocationPatternConfiguration hosts = new LocationPatternConfiguration();
    private List<RewriteRule> rules = new ArrayList<RewriteRule>();

    public boolean matchLocation(ProxyEvent event) {
        // An empty pattern list places no restriction on the set.
        if (hosts.getLocationPatterns().isEmpty()) {
            return true;
        } else {
            return LocationMatcher.matches(event.toLocation(), hosts.getLocationPatterns());
        }
    }

    public boolean matchHost(ProxyEvent event) {
        if (hosts.getLocationPatterns().isEmpty()) {
            return true;
        } else {
            return LocationMatcher.matches(event.toLocation(), hosts.getLocationPatterns(), true, true);
        }
    }

    public void init() {
        hosts.init();
        for (RewriteRule rule : rules) {
            rule.init();
        }
    }

    public RewriteSet deepClone() {
        try {
            // Object.clone copies active and name but shares the hosts and rules references, so
            // both are replaced below.
            RewriteSet newSet = (RewriteSet)clone();

            newSet.setHosts(newSet.getHosts().copy());

            // Presized to the rule count; clones keep the original order.
            List<RewriteRule> newRules = new ArrayList<RewriteRule>(newSet.getRules().size());
            for (RewriteRule r : newSet.getRules()) {
                newRules.add(r.clone());
            }
            newSet.setRules(newRules);

            return newSet;
        } catch (CloneNotSupportedException ex) {
            // Cannot happen because the class implements Cloneable; only the message is kept in
            // the unchecked exception.
            throw new RuntimeException(ex.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Chainable form of setName that returns this set.
     */
    public RewriteSet name(String name) {
        setName(name);
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Chainable form of setActive that returns this set.
     */
    public RewriteSet active(boolean active) {
        setActive(active);
        return this;
    }

    public LocationPatternConfiguration getHosts() {
        return hosts;
    }

    public void setHosts(LocationPatternConfiguration hosts) {
        this.hosts = hosts;
    }

    /**
     * Returns the live list, so callers that change it change this set.
     */
    public List<RewriteRule> getRules() {
        return rules;
    }

    public void setRules(List<RewriteRule> rules) {
        this.rules = rules;
    }

    /**
     * Appends at the end with no check for duplicates.
     */
    public void addRule(RewriteRule rewriteRule) {
        rules.add(rewriteRule);
    }
}
