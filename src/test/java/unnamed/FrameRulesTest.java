package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import stubserver.Frame;

/**
 * Wire rules both ways: the client's frames (ChatConnection + TreeMessage) as the
 * server reads them, and server frames through TreeMessage.readFrom and ChatConnection.handleMessage.
 */
public class FrameRulesTest {
  /** A connection without a link: sent frames and dispatched events are kept. */
  static final class Loop extends ChatConnection {
    final Vector<byte[]> sent = new Vector<byte[]>();
    final Vector<Event> events = new Vector<Event>();

    Loop() {
      super("im.example", 143, "1.0", "id");
      addListener(e -> events.add(e));
    }

    public boolean send(byte[] data, boolean force) {
      sent.add(data);
      return true;
    }

    /** The server's reading of the last frame sent (terminator stripped, as the server does). */
    Frame last() {
      byte[] b = sent.lastElement();
      assertEquals(0, b[b.length - 1]);
      return Frame.decode(b, b.length - 1);
    }

    /** The event for one server frame, read as SocketConnectionThread reads it. */
    Event receive(int type, Object... fields) {
      byte[] b = Frame.encode(type, fields);
      TreeMessage m = new TreeMessage();
      assertTrue(m.readFrom(Arrays.copyOf(b, b.length - 1)));
      events.clear();
      handleMessage(m);
      return events.lastElement();
    }
  }

  @Test
  public void clientFramesAsTheServerReadsThem() {
    Loop c = new Loop();
    c.sendInvite(new String[] {"5550002"}, "700@c", "Team");
    assertEquals("'N' [700@c, Team, [5550002]]", c.last().toString()); // a one-item list stays a list
    c.syncGroups(new Buddy[] {new Buddy("700@c")});
    assertEquals("'K' [[700@c]]", c.last().toString()); // null name: trailing "" vanishes
    c.sendMessage("5550001", "", new byte[][] {{1, 2, 3}});
    assertEquals("'M' [5550001, , [AQID]]", c.last().toString()); // inner empty field kept
    c.sendMessage("5550001", "a\u0002b\u0009c\u0000");
    assertEquals("a b c ", c.last().str(1)); // separators and the terminator never reach the wire
    c.requestContacts();
    assertArrayEquals(new byte[] {'C', 0}, c.sent.lastElement());
  }

  @Test
  public void serverFramesAsTheClientDecodesThem() {
    Loop c = new Loop();
    Vector members = (Vector) c.receive(15, "700@c", Phone.list("5550001")).payload;
    assertEquals("700@c", members.elementAt(0));
    assertArrayEquals(new String[] {"5550001"}, (String[]) members.elementAt(1));
    assertEquals(0, ((String[]) ((Vector) c.receive(15, "700@c", Phone.list()).payload).elementAt(1)).length);

    ContactInfo pic = (ContactInfo) c.receive(12, "700@c", "5550001", "", 123, Phone.list("AQID")).payload;
    assertEquals("700@c/5550001//123", pic.recipient + "/" + pic.sender + "/" + pic.text + "/" + pic.time);
    assertArrayEquals(new byte[] {1, 2, 3}, pic.images[0]);
    assertEquals(2, pic.type);

    ContactInfo plain = (ContactInfo) c.receive(8, "5550001", "hi").payload; // no time, no images
    assertTrue(plain.time > 0);
    assertNull(plain.images);
    assertArrayEquals(new String[] {"700@c", "1", "", "0"}, (String[]) c.receive(23, "700@c", 1, "", 0).payload);

    // trailing empty fields read as missing ones
    for (Event e : new Event[] {c.receive(5, "5550001", "", "", ""), c.receive(5, "5550001")}) {
      Contact info = (Contact) e.payload;
      assertEquals(5, e.kind);
      assertEquals("5550001", info.jid);
      assertNull(info.displayName);
      assertNull(info.gender);
      assertNull(info.error);
    }

    Event hello = c.receive('H', 7);
    assertEquals(0, hello.kind);
    assertEquals("7", hello.payload);
    assertTrue(c.online);
    Event gateway = c.receive('E', 6, "@i", "bob");
    assertEquals(1006, gateway.kind);
    assertArrayEquals(new String[] {"@i", "bob"}, (String[]) gateway.payload);
  }
}
