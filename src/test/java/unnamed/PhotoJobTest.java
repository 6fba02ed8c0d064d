/*
 * Sends a camera snapshot from a chat to a contact and checks both sides. The test goes from the
 * chat menu to the camera preview, through Capture, the preview menu and Retake, to Send. It then
 * checks the peer's type-8 frame carrying the text and a Base64 JPEG, and finally returns the
 * picture to show it as an image row in the chat.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import stubserver.Frame;

/** A camera snapshot from the chat's menu to the contact. */
public class PhotoJobTest {
  @Test
  public void sendsASnapshot() throws Exception {
    Phone.Peer pat = ChatJobTest.startWithPat();
    ChatJobTest.open(AppHost.getContactsScreen(), ChatJobTest.PAT);
    ChatScreen chat = Phone.waitFor(ChatScreen.class);
    ChatJobTest.type("look");
    Phone.command("Menu");
    // The text typed before opening the camera is what goes out with the photo.
    GroupChatJobTest.choose("Send photo");
    AudioPreviewScreen camera = Phone.waitFor(AudioPreviewScreen.class);
    // The camera's commands appear only after the preview is running, hence the waiting variant.
    Phone.commandWhenShown("Capture");
    Phone.commandWhenShown("Menu"); // the preview's menu; its soft keys go to it
    Label info = (Label) Phone.field(camera, "infoLabel"); // the snapshot stands above its size
    // After a capture, the first item of the info label's first row is an ImageItem.
    assertTrue(info.rows.toString(), ((java.util.Vector) Phone.field(info.rows.elementAt(0), "items")).elementAt(0) instanceof ImageItem);
    Phone.commandWhenShown("Close");
    Phone.waitUntil("menu closed", () -> !Navigator.isPopupShown());
    Phone.commandWhenShown("Menu");
    GroupChatJobTest.choose("Retake");
    Phone.commandWhenShown("Capture");
    // This check peeks at the queue without taking frames: before Send, no photo frame has reached
    // the peer, even after two captures.
    assertTrue(pat.frames.stream().noneMatch(f -> f.type == 8));
    Phone.commandWhenShown("Send");
    Frame f = pat.expect(8);
    assertEquals("look", f.str(1));
    byte[] jpeg = java.util.Base64.getDecoder().decode((String) f.list(3).get(0));
    // A JPEG starts with the bytes FF D8; read as little-endian, 0xFF | 0xD8 << 8 gives 0xd8ff.
    assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
    Phone.waitFor(ChatScreen.class);
    // The newest history entry for the contact is stored with type 2.
    assertEquals(2, Cloner.getHistory(ChatJobTest.PAT)[0].type);
    assertTrue(ChatJobTest.text(chat.getLayer(0)).endsWith("look"));

    // The incoming message has empty text, and its list field is the one just received.
    pat.send('M', ChatJobTest.ME, "", f.list(3)); // the picture comes back
    Phone.waitUntil("picture shown", () -> chat.getLayerCount() == 3);
    Label row = (Label) chat.getLayer(1);
    // The picture sits in the row's second line, after the sender line.
    assertTrue(row.rows.toString(), ((java.util.Vector) Phone.field(row.rows.elementAt(1), "items")).elementAt(0) instanceof ImageItem);
  }
}
