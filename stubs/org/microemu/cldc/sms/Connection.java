/*
 * Stand-in for the phone's SMS sending, which MicroEmulator lacks. MicroEmulator's
 * Connector.open("sms://...") loads the class org.microemu.cldc.<scheme>.Connection and calls
 * openConnection on it; this one returns a javax.wireless.messaging.MessageConnection whose send
 * prints each message on standard output, one line: "SMS to <address>: <text>" (backslashes,
 * line feeds and carriage returns in the text are written as \\, \n and \r).
 * It must be on the same class path as MicroEmulator (it is loaded by MicroEmulator's class loader).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    private static final String SCHEME = "sms://";

    /**
     * Opens a client connection to "sms://&lt;number&gt;[:&lt;port&gt;]", where the number is digits
     * with an optional leading '+'.
     *
     * @throws IllegalArgumentException if the URL is malformed
     * @throws ConnectionNotFoundException for a server URL ("sms://:&lt;port&gt;"): receiving is not
     *         stood in for
     */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (name == null || !name.startsWith(SCHEME)) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        String rest = name.substring(SCHEME.length());
        int colon = rest.indexOf(':');
        String number = colon < 0 ? rest : rest.substring(0, colon);
        if (colon >= 0 && !isDigits(rest.substring(colon + 1))) {
            throw new IllegalArgumentException("bad port in " + name);
        }
        if (number.length() == 0) {
            throw new ConnectionNotFoundException("receiving SMS is not supported: " + name);
        }
        if (!isDigits(number.charAt(0) == '+' ? number.substring(1) : number)) {
            throw new IllegalArgumentException("bad phone number in " + name);
        }
        return new SmsConnection(name, (mode & Connector.WRITE) != 0, System.out);
    }

    private static boolean isDigits(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** Writes text on one line: backslash, line feed and carriage return are escaped. */
    static String oneLine(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final class SmsConnection implements MessageConnection {
        private final String address;
        private final boolean writable;
        private final PrintStream out;
        private boolean closed;

        SmsConnection(String address, boolean writable, PrintStream out) {
            this.address = address;
            this.writable = writable;
            this.out = out;
        }

        public Message newMessage(String type) {
            // Binary messages, which JSR-120 also creates, throw here.
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("unsupported message type: " + type);
            }
            return new SmsTextMessage(address);
        }

        public void send(Message msg) throws IOException {
            if (msg == null) {
                throw new NullPointerException("message");
            }
            synchronized (this) {
                if (closed) {
                    throw new IOException("connection closed");
                }
            }
            if (!writable) {
                throw new IOException("connection not opened for writing");
            }
            if (!(msg instanceof TextMessage)) {
                throw new IllegalArgumentException("only text messages can be sent");
            }
            if (msg.getAddress() == null) {
                throw new IllegalArgumentException("message has no address");
            }
            // Text of any length is printed; JSR-120 send throws IllegalArgumentException for a
            // payload over the protocol's maximum length.
            String text = ((TextMessage) msg).getPayloadText();
            out.println("SMS to " + msg.getAddress() + ": " + oneLine(text == null ? "" : text));
            out.flush();
        }

        public synchronized void close() {
            closed = true;
        }
    }

    private static final class SmsTextMessage implements TextMessage {
        private final String address;
        private String text;

        SmsTextMessage(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
