/*
 * Proxy listener that notes on each matching request which local process opened the client
 * connection. The process is looked up from the connection's socket endpoints and cached on the
 * Connection. The lookup runs eagerly when a connection opens and the tool covers all hosts, or
 * lazily on the first matching request. A matching request gets a note and the tool's tag at most
 * once per event.
 */
package com.xk72.charles.tools;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyExchange;

public final class ClientProcessFilter extends ProxyAdapter implements CharlesToolFilter {
    private ClientProcessTool tool;
    /**
     * Read once at construction; when true, lookups pass both the local and the remote endpoint
     * instead of only the local one.
     */
    private final boolean useBothEndpoints = AMFRPC.isEnabled();

    public ClientProcessFilter(ClientProcessTool tool) {
        this.tool = tool;
    }

    @Override
    public final void update(Configuration configuration) {
    }

    @Override
    public final void connectionEstablished(Connection connection) {
        SelectedHostsToolConfiguration selectedHostsToolConfiguration = (SelectedHostsToolConfiguration)this.tool.getConfiguration();
        // When the tool applies to every location, each new connection is looked up at once so
        // later requests reuse the result; with selected locations the lookup waits for
        // receivedRequestURL.
        if (selectedHostsToolConfiguration.isToolEnabled() && !selectedHostsToolConfiguration.isUseSelectedLocations()) {
            connection.setClientProcess(this.getClientDescription(connection.getClientExchange()));
        }
    }

    @Override
    public final void receivedRequestURL(ProxyEvent proxyEvent) {
        if (this.tool.matchesEvent(proxyEvent)) {
            Connection connection;
            if ((connection = proxyEvent.getConnection()) != null) {
                // Covers connections for which connectionEstablished stored nothing, such as those
                // opened while the tool was off or limited to selected locations.
                if (connection.getClientProcess() == null) {
                    connection.setClientProcess(this.getClientDescription(connection.getClientExchange()));
                }

                String string;
                // The MATCHED attribute stops a repeat call for the same event from adding a
                // second note and tag; a failed lookup adds nothing.
                if ((string = connection.getClientProcess()) != "**Unavailable**" && proxyEvent.getAttribute("ClientProcessFilter.MATCHED") == null) {
                    proxyEvent.setAttribute("ClientProcessFilter.MATCHED", java.lang.Boolean.TRUE);
                    proxyEvent.addToListAttribute("com.xk72.charles.NOTES", "Client Process: " + string);
                    proxyEvent.addTag(this.tool.getName());
                }
            }
        }

    }

    private String getClientDescription(ProxyExchange exchange) {
        String localEndpoint = exchange.getLocalAddress().getHostAddress() + ":" + exchange.getLocalPort();
        String clientDescription;
        if (this.useBothEndpoints) {
            String remoteEndpoint = exchange.getRemoteAddress().getHostAddress() + ":" + exchange.getRemotePort();
            clientDescription = ClientProcessTool.findProcess(localEndpoint, remoteEndpoint);
        } else {
            clientDescription = ClientProcessTool.findProcess(localEndpoint);
        }

        // A failed lookup returns the marker string, so the connection caches the failure and
        // later requests do not repeat the lookup.
        return clientDescription == null ? "**Unavailable**" : clientDescription;
    }

    @Override
    public final int getOrder() {
        return 100;
    }
}
