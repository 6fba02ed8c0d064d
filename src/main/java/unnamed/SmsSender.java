package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
  
  public static boolean send(String phone, String message, String port) {
    try {
      String address = "sms://";
      // A number starting with 0 is sent as dialed; any other gets a leading "+". An empty phone
      // throws and returns false.
      address = address + (phone.charAt(0) == '0' ? "" : "+") + phone;
      address = address + ((port != null) ? (":"+port) : "");
      MessageConnection messenger = (MessageConnection) Connector.open(address,
          Connector.WRITE);
      TextMessage smsMessage = (TextMessage) messenger.newMessage(
          MessageConnection.TEXT_MESSAGE);
      smsMessage.setPayloadText(message);
      messenger.send(smsMessage);
      // The connection is closed only after a successful send; on an exception it stays open and
      // false is returned.
      messenger.close();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  
}
