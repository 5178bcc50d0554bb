/*
 * Relays UDP datagrams between clients and one fixed target. A single selector thread reads client
 * datagrams on the bound channel and gives each distinct client address its own DatagramSession,
 * with a fresh unconnected channel toward the target. Replies that arrive on that channel are sent
 * back out of the bound channel to the client. Sessions live in a list and an address map that
 * only the selector thread touches. When throttling is on, each send becomes a DatagramSendTask
 * run on the executor, and the target host and port must be set before the first client datagram
 * arrives.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.server.ProxyBase;
import com.xk72.proxy.throttling.ProxyServer;
import com.xk72.proxy.throttling.TrafficStats;
import com.xk72.throttle.BandwidthThrottle;
import com.xk72.throttle.Throttle;
import com.xk72.throttle.ThrottleSettings;
import com.xk72.throttle.impl.DefaultThrottle;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A very simple UDP server that forwards all data received on a single port to a specified host and port. Forwarding to multiple hosts and ports is not
 * supported.
 */
public class DatagramForwardingProxyServer extends ProxyBase implements ProxyServer, Runnable {

    /**
     * Package-visible so DatagramSendTask logs its send failures through the same logger.
     */
    final static Logger log = LoggerFactory.getLogger("com.xk72.proxy.forwarding.DatagramForwardingProxyServer");
    private String targetHost;
    private int targetPort;
    DatagramChannel channel;
    /**
     * One receive buffer shared by every session; each datagram is sent, or copied into a task,
     * before the next receive clears it.
     */
    private ByteBuffer buffer;
    private Thread thread;
    /**
     * Checked on every datagram to choose between a direct send and an executor task; only
     * setThrottling changes it.
     */
    boolean throttling;
    /**
     * The list gives a stable order for the index-based eviction scan, and the map finds a session
     * by client address; both gain and lose sessions together.
     */
    private final List<DatagramSession> sessions = new ArrayList<DatagramSession>();
    private final Map<SocketAddress, DatagramSession> sessionsByAddress = new HashMap<SocketAddress, DatagramSession>();
    private Selector selector;
    /**
     * Every throttled send passes the global throttle first; upstream then covers client-to-target
     * traffic and downstream covers target-to-client traffic.
     */
    final Throttle globalThrottle = new DefaultThrottle();
    final BandwidthThrottle downstreamStats = new TrafficStats();
    final BandwidthThrottle upstreamStats = new TrafficStats();
    /**
     * With zero core threads and an unbounded queue, ThreadPoolExecutor runs a single worker, so
     * throttled sends run one at a time in submission order; an idle worker exits after 60
     * seconds.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 100, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ForwarderThreadFactory());

    public DatagramForwardingProxyServer() {
    }

    /**
     * Starts listening on the specified address & port.
     */
    public final void bind(SocketAddress socketAddress) throws IOException {
        // A second bind on a live channel is refused rather than silently replacing the channel
        // and its selector thread.
        if (channel != null && channel.socket().isBound()) {
            throw new BindException("DatagramForwardingProxyServer is already bound and cannot rebind");
        }
        channel = DatagramChannel.open();
        // Non-blocking mode must be set before register, which otherwise throws; registering
        // without an attachment is how run tells this channel from target channels.
        channel.configureBlocking(false);
        channel.socket().bind(socketAddress);
        selector = Selector.open();
        channel.register(selector, SelectionKey.OP_READ);
        // 65536 bytes holds the largest possible UDP payload, so receive never truncates a
        // datagram.
        buffer = ByteBuffer.allocate(65536);
        thread = new Thread(this, "Datagram Proxy Thread");
        thread.setPriority(Thread.NORM_PRIORITY);
        // Non-daemon, so a bound server keeps the JVM alive after main returns.
        thread.setDaemon(false);
        thread.start();
    }

    @Override
    public final void shutdown() {
        // Queued throttled sends may still run after this, because shutdown does not cancel tasks
        // already submitted.
        executor.shutdown();
        if (thread != null) {
            // Nulling the field ends the run loop, and the interrupt wakes a thread blocked in
            // select.
            thread.interrupt();
            thread = null;
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                log.warn(e.toString(), (Throwable)e);
            }
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                log.warn(e.toString(), (Throwable)e);
            }
        }
        downstreamStats.close();
        upstreamStats.close();
    }

    /**
     * Starts a Forwarder listening on localListenPort and forwarding to targetHost:targetPort.
     */
    public static void main(String[] args) throws IOException {
        // Each argument is localPort:host:targetPort, e.g. "9000:localhost:53" listens on 9000 and
        // forwards to localhost:53; each argument starts its own server.
        for (String arg : args) {
            StringTokenizer st = new StringTokenizer(arg, ":");
            if (st.countTokens() != 3) {
                throw new IllegalArgumentException(arg);
            }
            int localListenPort = Integer.parseInt(st.nextToken());
            String targetHost = st.nextToken();
            int targetPort = Integer.parseInt(st.nextToken());
            DatagramForwardingProxyServer forwarder = new DatagramForwardingProxyServer();
            forwarder.setTargetHost(targetHost);
            forwarder.setTargetPort(targetPort);
            forwarder.bind(new InetSocketAddress(localListenPort));
            System.out.println("Started UDP forwarding " + localListenPort + " to " + targetHost + ":" + targetPort);
        }
    }

    @Override
    public void run() {
        // Eviction is checked at most every 7.5 minutes, and select waits at most half that, so
        // the check still runs when no traffic arrives.
        long nextEviction = System.currentTimeMillis() + 450000L;
        while (thread != null) {
            try {
                if (selector.select(225000L) > 0) {
                    Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        SelectionKey key = iterator.next();
                        // Without removal the key would stay in the selected set and be handled
                        // again on the next pass.
                        iterator.remove();

                        // Only target channels carry a session attachment, so a null attachment
                        // means a datagram from a client on the bound channel.
                        DatagramSession session = (DatagramSession)key.attachment();
                        if (session != null) {
                            session.receiveFromTarget(buffer);
                        } else {
                            buffer.clear();
                            SocketAddress clientAddress = channel.receive(buffer);
                            DatagramSession s;
                            if (sessionsByAddress.containsKey(clientAddress)) {
                                s = sessionsByAddress.get(clientAddress);
                            } else {
                                if (log.isTraceEnabled()) {
                                    log.trace("New connection from " + clientAddress + " to " + targetHost + ":" + targetPort);
                                }
                                DatagramChannel targetChannel;
                                (targetChannel = DatagramChannel.open()).configureBlocking(false);
                                InetSocketAddress inetAddress = new InetSocketAddress(targetHost, targetPort);

                                s = new DatagramSession(this, targetChannel, clientAddress, inetAddress);

                                sessionsByAddress.put(clientAddress, s);
                                sessions.add(s);
                                targetChannel.register(selector, SelectionKey.OP_READ, s);
                            }
                            // The buffer is still in write mode after receive; sendToTarget flips
                            // it before sending.
                            s.sendToTarget(buffer);
                        }
                    }
                }
                // The deadline is reset only after a scan, so an empty session list postpones
                // eviction until a session exists.
                if (!sessions.isEmpty() && System.currentTimeMillis() >= nextEviction) {
                    evictIdleSessions();
                    nextEviction = System.currentTimeMillis() + 450000L;
                }
            } catch (IOException e) {
                if (thread != null) {
                    log.warn(e.toString(), (Throwable)e);
                    break;
                }
                // if thread == null we were probably killed by shutdown - can ignore this exception
                break;
            }
        }
    }

    private void evictIdleSessions() throws IOException {
        // A session idle for more than 15 minutes is closed, and a later datagram from the same
        // client then creates a new session.
        long threshold = System.currentTimeMillis() - 900000L;

        for (int i = 0; i < sessions.size(); i++) {
            DatagramSession session = sessions.get(i);
            if (session.getLastActivity() < threshold) {
                session.close();
                // Decrementing i makes the next iteration revisit the element that shifted into
                // the removed slot.
                sessions.remove(i--);
                sessionsByAddress.remove(session.getClientAddress());
            }
        }
    }

    public final void submit(DatagramSendTask sendTask) {
        executor.execute(sendTask);
    }

    public final void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public final void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    @Override
    public final void setThrottling(boolean enabled) {
        // The flag and all three throttles are switched together, so throttled sends never pass a
        // disabled throttle while throttling is on.
        throttling = enabled;
        globalThrottle.setEnabled(enabled);
        downstreamStats.setEnabled(enabled);
        upstreamStats.setEnabled(enabled);
    }

    @Override
    public final void applySettings(ThrottleSettings throttleSettings) {
        globalThrottle.configure(throttleSettings.getGlobalSettings());
        downstreamStats.configure(throttleSettings.getDownstreamSettings());
        upstreamStats.configure(throttleSettings.getUpstreamSettings());
    }


}
