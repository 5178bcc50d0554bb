/*
 * Intercepts proxied transactions that match an enabled breakpoint and holds the proxy thread
 * until the hit is resolved. Header callbacks test the event against the request or response
 * breakpoint list, mark the event with an attribute and ask for the body to be buffered. The
 * matching body callback removes the mark, snapshots the event into a Transaction, hands a
 * BreakpointHit to the tool and blocks in awaitDecision until another thread completes and
 * notifies the hit. The breakpoint lists stay null until update first runs.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionUpdater;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.breakpoints.BreakpointsTool.BreakpointsConfiguration;
import com.xk72.charles.tools.breakpoints.BreakpointsTool.BreakpointsConfiguration.Breakpoint;
import com.xk72.common.net.LocationMatcher;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

final class BreakpointsFilter extends ProxyAdapter implements CharlesToolFilter {
    private final BreakpointsTool tool;
    private List<Breakpoint> requestBreakpoints;
    private List<Breakpoint> responseBreakpoints;

    BreakpointsFilter(BreakpointsTool tool) {
        this.tool = tool;
    }

    @Override
    public final void update(Configuration configuration) {
        BreakpointsConfiguration config = (BreakpointsConfiguration) configuration;
        // Fresh lists replace the old ones rather than clearing them. Only enabled breakpoints
        // with a location are kept, and one flagged as both request and response goes into both
        // lists.
        this.requestBreakpoints = new ArrayList<Breakpoint>();
        this.responseBreakpoints = new ArrayList<Breakpoint>();
        for (Iterator i = config.getBreakpoints().iterator(); i.hasNext(); ) {
            Breakpoint bp;
            if ((bp = (Breakpoint) i.next()).isEnabled() && bp.getLocation() != null) {
                if (bp.isRequest()) requestBreakpoints.add(bp);
                if (bp.isResponse()) responseBreakpoints.add(bp);
            }
        }
    }

    @Override
    public final int getOrder() {
        // One below Integer.MAX_VALUE.
        return 2147483646;
    }

    /**
     * Writes the hit's transaction back into the live event: method, file, protocol version,
     * cloned request and response headers, and the body as the receiving buffer. For a request
     * hit, the transaction's request line is rebuilt first. Absolute-form requests take protocol,
     * host and port from the event, and others take them from the transaction, with the last
     * argument set to match. A response hit uses only the response body.
     */
    private static void applyEdits(BreakpointHit breakpoint, ProxyEvent proxyEvent) {
        Transaction temp = breakpoint.getTransaction();
        final byte[] body;
        // type 1 is a request breakpoint, anything else a response breakpoint
        if (breakpoint.getType() == 1)
            if (isProxyRequest(proxyEvent)) {
                Fields header = temp.getRequestHeader();
                ((HttpFields) header).setRequestFields(temp.getMethod(), proxyEvent.getProtocol(), proxyEvent.getHost(), proxyEvent.getPort(), temp.getFile(), temp.getProtocolVersion(), true);
                body = temp.getRequestBody();
            } else {
                Fields header = temp.getRequestHeader();
                ((HttpFields) header).setRequestFields(temp.getMethod(), temp.getProtocol(), temp.getHost(), temp.getPort(), temp.getFile(), temp.getProtocolVersion(), false);
                body = temp.getRequestBody();
            }
        else
            body = temp.getResponseBody();
        ProxyEvent item;
        Transaction sourceItem;
        (item = proxyEvent).setMethod((sourceItem = temp).getMethod());
        item.setFile(sourceItem.getFile());
        item.setProtocolVersion(sourceItem.getProtocolVersion());
        item.setRequestHeader(sourceItem.getRequestHeader() != null ? sourceItem.getRequestHeader().clone() : null);
        item.setResponseHeader(sourceItem.getResponseHeader() != null ? sourceItem.getResponseHeader().clone() : null);
        // A null body empties the buffer with length 0 rather than leaving the old bytes in place.
        if (body != null) {
            proxyEvent.setReceivingBuffer(body);
            proxyEvent.setReceivingBufferLength(body.length);
        } else {
            proxyEvent.setReceivingBuffer(null);
            proxyEvent.setReceivingBufferLength(0);
        }
    }

    // An HTTP/1 request line with an absolute URL rather than a path
    private static boolean isProxyRequest(ProxyEvent proxyEvent) {
        Fields fields;
        // HTTP/2 fields are excluded even though they are HttpFields. A request string starting
        // with a slash gives false, any other start gives true, and a failure reading it gives
        // false.
        if ((fields = proxyEvent.getRequestHeader()) instanceof HttpFields && !(fields instanceof Http2Fields)) {
            try {
                return !((HttpFields) fields).getRequestString().startsWith("/");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * True if any breakpoint whose location matches the event has either no scheme or a scheme
     * equal to the event's method, ignoring case; for example, a match with scheme POST accepts
     * post but not GET.
     */
    private static boolean matchesBreakpoint(ProxyEvent proxyEvent, List<Breakpoint> breakpoints) {
        Collection<Breakpoint> matchBreakpoints;
        if (!(matchBreakpoints = LocationMatcher.findAllMatches(proxyEvent.toLocation(), breakpoints)).isEmpty()) {
            for (Iterator i = matchBreakpoints.iterator(); i.hasNext(); ) {
                Breakpoint breakpoint;
                if ((breakpoint = (Breakpoint) i.next()).getScheme() != null && breakpoint.getScheme().length() > 0) {
                    if (proxyEvent.getMethod() != null && proxyEvent.getMethod().equalsIgnoreCase(breakpoint.getScheme())) return true;
                } else return true;
            }
        }
        return false;
    }

    @Override
    public final void receivedRequestHeader(ProxyEvent proxyEvent) {
        if (matchesBreakpoint(proxyEvent, requestBreakpoints)) {
            markForBreakpoint(proxyEvent);
            // The mark carries the match from this header callback to receivedRequest, which reads
            // the buffered body.
            proxyEvent.setBufferRequestBody();
        }
    }

    @Override
    public final void receivedRequest(ProxyEvent proxyEvent) throws ProxyException {
        if (isMarkedForBreakpoint(proxyEvent)) {
            // Removed first so the attribute does not linger on the event.
            proxyEvent.removeAttribute("Mark of the Breakpoint filter");
            Transaction transaction;
            TransactionUpdater.copyEvent(transaction = new Transaction(), proxyEvent);
            transaction.setRequestBody(proxyEvent.getReceivingBuffer());
            BreakpointHit breakpointHit;
            // Type 1 makes this a request hit; after handing it to the tool, this thread blocks
            // until the hit is done.
            tool.invokeOnUiThread((breakpointHit = new BreakpointHit(transaction, 1)));
            awaitDecision(breakpointHit);
            // An aborted hit fails the request by throwing ProxyException.
            if (!breakpointHit.isEdited() && !breakpointHit.isAborted()) applyEdits(breakpointHit, proxyEvent);
            else if (breakpointHit.isAborted()) throw new ProxyException("Request aborted by breakpoint");
        }
    }

    @Override
    public final void receivedResponseHeader(ProxyEvent proxyEvent) {
        if (matchesBreakpoint(proxyEvent, responseBreakpoints)) {
            markForBreakpoint(proxyEvent);
            proxyEvent.setBufferResponseBody();
            // Response hits also ask for a decoded body.
            proxyEvent.setWantResponseBodyDecoded();
        }
    }

    @Override
    @SneakyThrows
    public final void receivedResponse(ProxyEvent proxyEvent) {
        if (isMarkedForBreakpoint(proxyEvent)) {
            proxyEvent.removeAttribute("Mark of the Breakpoint filter");
            Transaction transaction;
            TransactionUpdater.copyEvent(transaction = new Transaction(), proxyEvent);
            transaction.setResponseBody(proxyEvent.getReceivingBuffer());
            BreakpointHit breakpointHit;
            // Type 2 marks a response hit; the flow otherwise mirrors receivedRequest.
            tool.invokeOnUiThread((breakpointHit = new BreakpointHit(transaction, 2)));
            awaitDecision(breakpointHit);
            if (!breakpointHit.isEdited() && !breakpointHit.isAborted()) {
                applyEdits(breakpointHit, proxyEvent);
            } else if (breakpointHit.isAborted()) throw new ProxyException("Response aborted by breakpoint");
        }
    }

    // Blocks the proxy thread until the breakpoint has been resolved
    private static void awaitDecision(BreakpointHit breakpoint) {
        // wait releases the monitor so the abort and edit listeners can lock it, set their flags
        // and notify. The loop rechecks done after spurious wakeups, and interrupts are swallowed,
        // so an interrupt never ends the wait.
        synchronized (breakpoint) {
            while (!breakpoint.isDone()) {
                try {
                    breakpoint.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private void markForBreakpoint(ProxyEvent proxyEvent) {
        proxyEvent.setAttribute("Mark of the Breakpoint filter", Boolean.TRUE);
        proxyEvent.addTag(tool.getName());
    }

    private static boolean isMarkedForBreakpoint(ProxyEvent proxyEvent) {
        return Boolean.TRUE.equals(proxyEvent.getAttribute("Mark of the Breakpoint filter"));
    }
}
