/*
 * Holds the captured traffic as a tree of hosts, then paths, then transactions, and tracks which
 * transaction each HTTP request came from. addTransaction registers a transaction by its URL and
 * links it under the transaction named in its Referer header. It unlinks it again if the response
 * is HTML, then files it under a host and path built from its URL. Two transient indexes, hosts by
 * URL and referers by URL, sit beside the tree and must be kept in step with it. readObject and
 * clear rebuild or empty them. Every change marks the session dirty.
 */
package com.xk72.charles.model;

import com.xk72.charles.lib.UrlCodec;
import com.xk72.common.net.Location;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.proxy.lib.UrlUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.annotation.NonNull;

public class Session extends ModelNode {
    private static final long serialVersionUID = -3104330699800632259L;
    
    private long whenCreated = System.currentTimeMillis();
    private transient volatile boolean dirty;
    
    /**
     * Maps a formatted host URL to its child Host, so each host gets only one node. The map is
     * guarded by synchronizing on the map itself.
     */
    private transient Map<String, Host> hostsByKey;
    /**
     * Maps a decoded request URL to a weak reference, so the index does not keep transactions
     * alive. A later transaction with the same URL replaces the earlier entry.
     */
    private transient Map<String, WeakReference<Transaction>> refererIndex;
    
    public Session() {
        initMaps();
    }
    
    @Override
    public void accept(ModelVisitor modelVisitor) {
        modelVisitor.visitSession(this);
    }
    
    private void initMaps() {
        hostsByKey = new HashMap<>();
        refererIndex = new ConcurrentHashMap<>();
    }
    
    /**
     * Both maps are transient, so they are recreated after the default read. The host index is
     * then refilled from the Host children that were read back.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initMaps();
        if (children != null) {
            for (ModelNode child: children) {
                if (child instanceof Host) {
                    Host host = (Host) child;
                    hostsByKey.put(Host.formatUrl(host), host);
                }
            }
        }
    }
    
    @Override
    public void clear() {
        // The host index is emptied before the children are cleared, so makePathFor cannot return
        // a host that is being discarded.
        synchronized (hostsByKey) {
            hostsByKey.clear();
        }
        super.clear();
        synchronized (refererIndex) {
            refererIndex.clear();
        }
        setDirty(true);
    }
    
    @Override
    public String toString() {
        return "Session";
    }
    
    @Override
    public boolean removeChild(@NonNull ModelNode child) {
        // Host nodes are dropped from the index as well, so a later transaction for that URL gets
        // a new Host instead of the detached one.
        if (child instanceof Host) {
            String hostUrl = Host.formatUrl((Host) child);
            synchronized (hostsByKey) {
                hostsByKey.remove(hostUrl);
            }
        }
        return super.removeChild(child);
    }

    /**
     * The order matters. The transaction is first registered as a possible referer, then linked to
     * its own referer. It is unlinked again if the response is already known to be HTML, and only
     * then added to the tree.
     */
    public void addTransaction(@NonNull Transaction txn) {
        addAsReferer(txn);
        Transaction referer = findReferer(txn);
        if (referer != null) {
            addToReferer(txn, referer);
        }
        maybeRemoveFromReferer(txn);
        addToModel(txn);
    }
    
    /** this is different to addTransaction because it doesn't do the referer stuff */
    public void addEditableTransaction(@NonNull EditableTransaction txn) {
        // Files the transaction under its source's host and path without touching the referer
        // index or any referer links.
        makePathFor(txn.getSource()).addChild(txn);
        setDirty(true);
    }
    
    public void addSession(@NonNull Session session) {
        moveTransactions(session.getChildren());
    }
    
    /**
     * Recursively walks hosts and paths to find transactions and re-adds each one through
     * addTransaction. Working over a copy keeps the loop valid while child.remove() detaches nodes
     * from their parent list.
     */
    private void moveTransactions(List<@NonNull ModelNode> nodes) {
        List<ModelNode> copy = new ArrayList<ModelNode>(nodes);
        for (ModelNode child: copy) {
            if (child instanceof Transaction) {
                child.remove();
                addTransaction((Transaction) child);
            }
            else {
                moveTransactions(child.getChildren());
            }
        }
    }
    
    /**
     * Only HTTP transactions are indexed. If the URL cannot be decoded, the transaction is
     * silently left out.
     */
    void addAsReferer(Transaction txn) {
        // make sure that this is an http transaction
        if (txn.isHttp()) {
            // add the transaction to the referer registry
            String refererUrl;
            try {
                refererUrl = UrlCodec.decode(UrlBuilder.buildUrl(txn.getProtocol(), txn.getHost(), txn.getPort(), txn.getFile()));
            } catch (IllegalArgumentException e) {
                return;
            }
            final WeakReference<Transaction> txnRef = new WeakReference<Transaction>(txn);
            refererIndex.put(refererUrl, txnRef);
        }
    }
    
    void addToReferer(Transaction txn, Transaction referer) {
        if (referer != null) {
            referer.addReferee(txn);
            setDirty(true);
        }
    }
    
    /**
     * Returns null in any of these cases: there is no request header, there is no Referer, the
     * Referer does not parse, no entry exists, the entry has been garbage-collected, or the entry
     * is the transaction itself. The key is built the same way as in addAsReferer, so the two can
     * match.
     */
    Transaction findReferer(Transaction txn) {
       // now try and find a referer entry for this transaction
       if (txn.getRequestHeader() != null) {
           String refererStr = txn.getRequestHeader().get("Referer");
           if (refererStr != null) {
               try {
                   URL refUrl = UrlUtil.parseUrl(refererStr);
                   String key = UrlCodec.decode(UrlBuilder.buildUrl(refUrl.getProtocol(),
                           refUrl.getHost(), refUrl.getPort(), refUrl.getFile()));
                   WeakReference<Transaction> refEntry = this.refererIndex.get(key);
                   Transaction ref = (refEntry == null) ? null : refEntry.get();
                   // don't add this to itself
                   if (ref != txn) {
                       return ref;
                   }
               } catch (MalformedURLException e) {
               } catch (IllegalArgumentException e) {
               }
           }
       }
       return null;
    }
    
    /**
     * HTML responses are treated as new pages rather than resources of their referer, so they are
     * taken out of the referer's list. Responses with no header or another MIME type are left
     * linked.
     */
    void maybeRemoveFromReferer(Transaction txn) {
        if (txn.getResponseHeader() != null) {
            String mimeType = BodyUtils.getMimeType(txn.getResponseHeader());
            if (mimeType != null && mimeType.equals("text/html")) {
                // html pages are removed from their referer's list
                Transaction referer = findReferer(txn);
                if (referer != null) {
                    referer.removeReferee(txn);
                }
            }
        }
    }
    
    /**
     * The host is looked up or created inside the lock, so two threads cannot both create it. Only
     * the thread that created it adds it as a child.
     */
    protected Path makePathFor(Transaction txn) {
        String hostName = Host.formatUrl(txn);
        String path = txn.getPath();
        Host host;
        boolean addHost = false;
        synchronized (hostsByKey) {
            host = hostsByKey.get(hostName);
            if (host == null) {
                addHost = true;
                host = new Host();
                host.setProtocol(txn.getProtocol());
                host.setHostName(txn.getHost());
                host.setPort(txn.getPort());
                host.setActualPort(txn.getActualPort());
                host.setTunnel(txn.getTunnel());
                hostsByKey.put(hostName, host);
            }
        }
        if (addHost) {
            addChild(host);
        }
        // Once a host is marked HTTP/2, it stays marked. Either an h2 ALPN result or HTTP/2
        // request fields will set the mark.
        if (!Boolean.TRUE.equals(host.getHttp2())) {
            if ("h2".equals(txn.getAlpnProtocol()) || txn.getRequestHeader() instanceof Http2Fields) {
                host.setHttp2(Boolean.TRUE);
            }
        }
        Path parent = host;
        // Appending "END" makes the last token the file name, which is then skipped. For example,
        // "/a/b/c.html" becomes the tokens a, b, c.htmlEND, giving the path host/a/b. "/a/b/"
        // gives a, b, END and the same parent. "/" or "" gives only END, so the parent is the host
        // itself.
        StringTokenizer tok = new StringTokenizer(path+"END", "/");
        while (tok.hasMoreTokens()) {
            String tk = tok.nextToken();
            if (!tok.hasMoreTokens()) {
                break;
            }
            else {
                parent = parent.getOrConstructPathByName(tk);
            }
        }
        return parent;
    }

    protected void addToModel(@NonNull Transaction txn) {
        Path parent = makePathFor(txn);
        parent.addChild(txn);
        setDirty(true);
    }

    public long getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(long whenCreated) {
        this.whenCreated = whenCreated;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The flag is volatile, so a value set by a recording thread is seen by other threads. Nothing
     * in this class clears it except a caller passing false.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public Location toLocation() {
        // A session has no location of its own, so this returns null.
        return null;
    }

}
