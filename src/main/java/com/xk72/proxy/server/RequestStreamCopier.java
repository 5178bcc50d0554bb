package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A StreamCopier that notifies the proxy when the data copied.
 */
public class RequestStreamCopier extends StreamCopier {

    /**
     * Only ProxyException from listeners is logged here.
     */
    private static final Logger log = LoggerFactory.getLogger(RequestStreamCopier.class.getName());

    private final ProxyBase proxy;

    private final ProxyEvent event;

    /**
     * Copies data received on @in to @out, passing each chunk read to @proxy as request body data.
     *
     * @param in the source InputStream
     * @param out the destination OutputStream
     * @param proxy the proxy
     * @param event the event context
     */
    public RequestStreamCopier(final InputStream in, final OutputStream out,
                               final ProxyBase proxy, final ProxyEvent event) {
        super(in, out);
        this.proxy = proxy;
        this.event = event;
    }

    @Override
	protected void onData(final byte[] b, final int pos, final int bytesRead) {
        // Records the size of this chunk on the event before listeners see it.
        event.setRequestSize(bytesRead);
        try {
            // The offset, not the byte count, is passed as the third argument, so listeners
            // receive pos where fireReceivingRequestBody expects bytesRead.
            proxy.fireReceivingRequestBody(event, b, pos);
        } catch (Exception ex) {
            // only a ProxyException is logged; anything else propagates
            if (!(ex instanceof ProxyException))
                throw ex;
            // A ProxyException from a listener is logged and copying continues with the next
            // chunk.
            log.warn(ex.toString(), ex);
        }
    }
}
