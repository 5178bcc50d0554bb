/*
 * Fills a Fiddler session from SAX parse events, acting on three element names and ignoring all
 * others. Each SessionTimers element becomes a fresh timers object handed to the session, each
 * SessionFlag element adds one name/value flag, and PipeInfo records whether the connection was
 * reused. Timestamps pass through as raw strings, while duration attributes are parsed into longs.
 */
package com.xk72.charles.export;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class FiddlerTimersHandler extends DefaultHandler {
    /**
     * Session that receives everything this handler parses; the handler only writes to it.
     */
    private SessionSazImporter.FiddlerSession session;

    FiddlerTimersHandler(SessionSazImporter.FiddlerSession session) {
        this.session = session;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        SessionSazImporter.FiddlerSessionTimers timers;
        if (qName.equals("SessionTimers")) {
            timers = new SessionSazImporter.FiddlerSessionTimers();
            timers.setClientConnected(attributes.getValue("ClientConnected"));
            timers.setClientBeginRequest(attributes.getValue("ClientBeginRequest"));
            timers.setClientDoneRequest(attributes.getValue("ClientDoneRequest"));
            // Only the four duration attributes are numeric; the timestamp attributes above and
            // below stay as unparsed strings.
            timers.setGatewayTime(parseLongOrZero(attributes.getValue("GatewayTime")));
            timers.setDnsTime(parseLongOrZero(attributes.getValue("DNSTime")));
            timers.setTcpConnectTime(parseLongOrZero(attributes.getValue("TCPConnectTime")));
            timers.setHttpsHandshakeTime(parseLongOrZero(attributes.getValue("HTTPSHandshakeTime")));
            timers.setServerConnected(attributes.getValue("ServerConnected"));
            timers.setFiddlerBeginRequest(attributes.getValue("FiddlerBeginRequest"));
            timers.setServerGotRequest(attributes.getValue("ServerGotRequest"));
            timers.setServerBeginResponse(attributes.getValue("ServerBeginResponse"));
            timers.setServerDoneResponse(attributes.getValue("ServerDoneResponse"));
            timers.setClientBeginResponse(attributes.getValue("ClientBeginResponse"));
            timers.setClientDoneResponse(attributes.getValue("ClientDoneResponse"));
            this.session.setSessionTimers(timers);
        } else if (qName.equals("SessionFlag")) {
            // SAX getValue returns null for an absent attribute, so a flag missing N or V is
            // passed on with a null name or value.
            this.session.setFlag(attributes.getValue("N"), attributes.getValue("V"));
        } else if (qName.equals("PipeInfo")) {
            this.session.setPipeReused(attributes.getValue("Reused"));
        }

    }

    /**
     * Absent attribute gives 0, "12" gives 12, and non-numeric text throws NumberFormatException
     * out of the SAX callback.
     */
    private static long parseLongOrZero(String value) {
        return value == null ? 0L : Long.parseLong(value);
    }
}
