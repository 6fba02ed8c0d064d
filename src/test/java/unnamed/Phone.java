/*
 * Runs the stub IM server and the MIDlet inside the test JVM and gives tests ways to steer and
 * inspect them. start() must come first: it binds the server and boots headless MicroEmulator, and
 * every other helper reads the emulator's current Displayable through MIDletBridge. Tests then
 * poll that display with waitUntil and waitFor, inject key presses and fire commands, and read
 * private fields by reflection. Peer opens its own socket to the same server, logs in, and queues
 * decoded frames from a reader thread so that tests can expect them by type.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stubserver.Frame;
import stubserver.ImServer;

/**
 * Test helper: the server replacement on 127.0.0.1:143/:80 and the MIDlet in MicroEmulator's
 * headless mode, both in this JVM (one MIDlet per test class: surefire forks a JVM per class).
 */
final class Phone {
  /**
   * The server host can be overridden with the server.host system property.
   */
  static final String HOST = System.getProperty("server.host", "127.0.0.1");
  static ImServer server;

  static void start() throws Exception {
    // The server is kept in a static field so that tests can inspect its maps or stop and replace
    // it.
    server = ImServer.start(HOST, 143, 80);
    String jad = new File("src/main/jad/messenger.jad").getAbsolutePath();
    // The MIDlet is loaded with the system class loader, so its classes are the ones the tests
    // call statically.
    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
        "--propertiesjad", jad, "unnamed.ClientMidlet"});
    // There is no Displayable until the MIDlet has shown its first screen.
    waitUntil("MIDlet shown", () -> current() != null);
  }

  /** Starts the phone, registers this number on first run and waits for the contact list. */
  static ContactListScreen startRegistered(String phone, String password) throws Exception {
    start();
    // Any key leaves the intro; key 5 is used here.
    waitFor(AboutScreen.class);
    key('5');
    AccountForm2 form = waitFor(AccountForm2.class);
    ((javax.microedition.lcdui.TextField) form.get(0)).setString(phone);
    ((javax.microedition.lcdui.TextField) form.get(1)).setString(password);
    ((javax.microedition.lcdui.ItemCommandListener) form).commandAction(
        (Command) field(form, "saveCommand"), form.get(3));
    // Field 0 is the number, field 1 the password, and the save command is fired as if from item
    // 3.
    return waitFor(ContactListScreen.class);
  }

  static DisplayAccess display() {
    // This is null while no MIDlet is running, and current() then returns null too.
    return MIDletBridge.getMIDletAccess() == null ? null
        : MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    DisplayAccess d = display();
    return d == null ? null : d.getCurrent();
  }

  static void waitUntil(String what, BooleanSupplier condition) throws Exception {
    // The condition is polled every 50 ms for up to 30 s; on timeout, every thread's stack is
    // printed to stderr, and the error names the screen on show.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
          System.err.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()));
        }
        throw new AssertionError("timed out waiting for " + what + "; showing " + current());
      }
      Thread.sleep(50);
    }
  }

  @SuppressWarnings("unchecked")
  static <T> T waitFor(Class<T> screen) throws Exception {
    // A null current screen is never an instance, so the wait continues until the screen class
    // appears.
    waitUntil(screen.getSimpleName(), () -> screen.isInstance(current()));
    return (T) current();
  }

  /** A key press and release, as the phone's keypad gives it. */
  static void key(int code) throws Exception {
    DisplayAccess d = display(); // a key that exits the program leaves no display for the release
    d.keyPressed(code);
    d.keyReleased(code);
    Thread.sleep(100);
  }

  /** Fires the current screen's command with this label through its own listener. */
  static void command(String label) throws Exception {
    Displayable d = current();
    // Displayable keeps its commands behind a non-public getCommands, so it is called by
    // reflection; the first command whose label matches is fired through the display, which passes
    // it to the screen's own listener.
    Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    Vector commands = (Vector) m.invoke(d);
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        display().commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d);
  }

  /** Fires the command once the screen offers it. */
  static void commandWhenShown(String label) throws Exception {
    // Each failure, including the AssertionError for a command not yet added, counts as "not yet",
    // so the command is retried every poll until it fires or 30 s pass.
    waitUntil(label, () -> {
      try {
        command(label);
        return true;
      } catch (Throwable e) {
        return false;
      }
    });
  }

  static Object field(Object target, String name) throws Exception {
    // Passing a Class reads a static field; otherwise the lookup climbs superclasses until a class
    // declares the name, and it rethrows NoSuchFieldException once none is left.
    Class<?> k = target instanceof Class ? (Class<?>) target : target.getClass();
    while (true) {
      try {
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
      } catch (NoSuchFieldException e) {
        k = k.getSuperclass();
        if (k == null) throw e;
      }
    }
  }

  /** A second user on the server, speaking its frames over a socket of its own. */
  static final class Peer {
    final Socket socket;
    /**
     * Filled by the reader thread and drained by expect; tests may also stream it without
     * consuming it.
     */
    final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>();

    Peer(String user, String password) throws Exception {
      socket = new Socket(HOST, 143);
      final InputStream in = socket.getInputStream();
      Thread reader = new Thread(() -> {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
          // Frames are separated by zero bytes; a zero with an empty buffer, as in two zeros in a
          // row, adds nothing.
          for (int c; (c = in.read()) >= 0; ) {
            if (c != 0) {
              frame.write(c);
            } else if (frame.size() > 0) {
              frames.add(Frame.decode(frame.toByteArray(), frame.size()));
              frame.reset();
            }
          }
        } catch (Exception e) {
          // link closed
        }
      });
      // The daemon flag keeps an open peer socket from holding the JVM alive.
      reader.setDaemon(true);
      reader.start();
      // The handshake and login go first, and the constructor returns only after the server's
      // type-2 reply.
      send('H', "1.0", "1");
      send('R', user, password);
      expect(2);
    }

    void send(int type, Object... fields) throws Exception {
      OutputStream out = socket.getOutputStream();
      out.write(Frame.encode(type, fields));
      out.flush();
    }

    /** The next frame of this type, skipping others. */
    Frame expect(int type) throws Exception {
      // One 15 s deadline covers the whole search; frames of other types are taken off the queue
      // and dropped.
      long end = System.currentTimeMillis() + 15000;
      for (Frame f; (f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
        if (f.type == type) return f;
      }
      throw new AssertionError("no frame " + type);
    }
  }

  static List<Object> list(Object... items) {
    // Frame trees compare equal to this fixed-size list when they hold the same elements in order.
    return java.util.Arrays.asList(items);
  }
}
