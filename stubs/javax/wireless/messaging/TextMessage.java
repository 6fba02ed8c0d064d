/*
 * Stand-in for the phone's SMS: javax.wireless.messaging.TextMessage of the Wireless Messaging API
 * (JSR-120), which MicroEmulator lacks. Only what the client and the SMS stand-in use.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

    /** The text to send; null sends an empty message. */
    void setPayloadText(String data);

    String getPayloadText();
}
