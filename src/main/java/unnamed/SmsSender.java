package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text SMS through the Wireless Messaging API and reports success as a boolean.
 */
public final class SmsSender {
  
  public static boolean send(String phone, String message, String port) {
    MessageConnection connection = null;
    try {
      String address = "sms://";
      address = address + (phone.charAt(0) == '0' ? "" : "+") + phone;
      address = address + ((port != null) ? (":"+port) : "");
      connection = (MessageConnection) Connector.open(address,
          Connector.WRITE);
      TextMessage smsMessage = (TextMessage) connection.newMessage(
          MessageConnection.TEXT_MESSAGE);
      smsMessage.setPayloadText(message);
      connection.send(smsMessage);
      // The connection is closed after the send; on an exception it is closed too and false is
      // returned.
      connection.close();
    } catch (Exception e) {
      e.printStackTrace();
      try {
        if (connection != null) connection.close();
      } catch (Exception closed) {
      }
      return false;
    }
    return true;
  }
  
  
}
