/*
 * Stand-in for the phone's SMS: javax.wireless.messaging.MessageConnection of the Wireless
 * Messaging API (JSR-120), which MicroEmulator lacks. Only what the client (unnamed.SmsSender)
 * calls. Connector.open("sms://...") returns one through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

/** A connection that sends messages; closed with close() from javax.microedition.io.Connection. */
public interface MessageConnection extends javax.microedition.io.Connection {

    /** Message type for {@link #newMessage(String)}: a {@link TextMessage}. */
    String TEXT_MESSAGE = "text";

    /**
     * A new message of the given type, addressed to this connection's destination.
     *
     * @throws IllegalArgumentException if the type is not supported
     */
    Message newMessage(String type);

    /**
     * Sends the message.
     *
     * @throws IOException if the connection is closed or was not opened for writing
     * @throws IllegalArgumentException if the message has no address or is of a foreign type
     * @throws NullPointerException if msg is null
     */
    void send(Message msg) throws IOException, InterruptedIOException;
}
