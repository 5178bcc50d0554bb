/*
 * Checks how a Session files transactions under hosts and paths and links resources to the pages
 * that referred to them. Also checks that a cloned or serialized transaction keeps its own headers
 * and bodies, and that statuses parse from their display text. transaction builds each case as a
 * GET, with an optional Referer, answered by a 200 response of a given content type.
 */
package com.xk72.charles.model;

import com.xk72.proxy.http.HttpFields;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import static org.junit.jupiter.api.Assertions.*;

class SessionTest {

    /**
     * The URL is set on the transaction and in the request's first line; with a null referer no
     * Referer header is set.
     */
    private static Transaction transaction(String url, String referer, String contentType) throws Exception {
        final Transaction transaction = new Transaction();
        transaction.setURL(new URL(url));
        final HttpFields request = new HttpFields();
        request.setFirstLine("GET " + url + " HTTP/1.1");
        if (referer != null) {
            request.setField("Referer", referer);
        }
        transaction.setRequestHeader(request);
        final HttpFields response = new HttpFields();
        response.setResponseStatus("HTTP/1.1", 200, "OK");
        response.setField("Content-Type", contentType);
        transaction.setResponseHeader(response);
        return transaction;
    }

    @Test
    void resourcesHangUnderThePageThatReferredToThemButPagesDoNot() throws Exception {
        final Session session = new Session();
        final Transaction page = transaction("http://h.test/p/index.html", null, "text/html");
        final Transaction image = transaction("http://h.test/img/a.png", "http://h.test/p/index.html", "image/png");
        final Transaction next = transaction("http://h.test/p/next.html", "http://h.test/p/index.html", "text/html");
        session.addTransaction(page);
        session.addTransaction(image);
        session.addTransaction(next);
        // Only the image becomes a referee of the page: next.html also names the page as Referer,
        // but it is text/html itself.
        assertEquals(java.util.List.of(image), page.getReferees());

        final Host host = (Host) session.getChildren().get(0);
        assertEquals(2, host.size());
        image.remove();
        // Removing the image's transaction leaves its path empty, and that path drops out, taking
        // the host from two children to one.
        assertEquals(1, host.size(), "a path left empty removes itself");
    }

    @Test
    void aCopyOrASavedTransactionKeepsItsBodiesAndHeadersApart() throws Exception {
        final Transaction original = transaction("http://h.test/a?q=1", null, "text/plain");
        // A 200 KiB body, 204800 bytes, tests how serialization carries a large body.
        original.setResponseBody(new byte[200 * 1024]);
        original.setRequestBody("abc".getBytes());

        // Changes to the copy's header and request body must not reach the original, so the clone
        // cannot share those objects.
        final Transaction copy = (Transaction) original.clone();
        copy.getResponseHeader().setField("Content-Type", "text/html");
        copy.setRequestBody("changed".getBytes());
        assertEquals("text/plain", original.getResponseHeader().getField("Content-Type"));
        assertEquals("abc", new String(original.getRequestBody()));

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(original);
        }
        // Writes and reads the transaction in memory; the body length, the request body and the
        // URL with its query must all survive.
        final Transaction read = (Transaction) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(200 * 1024, read.getResponseBody().length);
        assertEquals("abc", new String(read.getRequestBody()));
        assertEquals("http://h.test/a?q=1", read.toUrlString());
    }

    @Test
    void statusesAreReadInTheirOtherSpellings() {
        // The spaced, lowercase display text maps to its enum constant; text that matches no
        // status throws IllegalArgumentException.
        assertEquals(com.xk72.proxy.ProxyEventStatus.RECEIVING_RESPONSE_BODY, Transaction.parseStatus("Receiving response body"));
        assertThrows(IllegalArgumentException.class, () -> Transaction.parseStatus("unknown"));
    }
}
