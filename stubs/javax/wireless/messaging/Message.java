/*
 * Stand-in for the phone's SMS: javax.wireless.messaging.Message of the Wireless Messaging API
 * (JSR-120), which MicroEmulator lacks. Only what the client and the SMS stand-in
 * (org.microemu.cldc.sms.Connection) use.
 */
package javax.wireless.messaging;

/** A message sent through a {@link MessageConnection}. */
public interface Message {

    /** The destination address as a URL, e.g. "sms://+123" or "sms://+123:5000". */
    String getAddress();
}
