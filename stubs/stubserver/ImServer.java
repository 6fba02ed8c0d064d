/*
 * Stand-in for the client's IM server, which cannot be had. A small working IM server that speaks
 * the client's wire protocol: TCP
 * frames on one port, HTTP POST on another, accounts, profile, presence, roster authorisation,
 * messages with an offline queue, chat rooms and simulated gateway accounts. State lives in memory
 * for the life of the process. Not part of the MIDlet; plain JDK, no client classes.
 *
 * Start: java -cp CLASSES stubserver.ImServer [host [tcpPort [httpPort]]] [--blocked ID]...
 *        (defaults 127.0.0.1 143 80). In-process: ImServer.start(host, tcp, http) ... stop().
 * Gateway rule: a gateway log-on fails when the stored gateway password is "bad" (E[6] then
 *        18 [net,1]); any other password logs on.
 * Blocked users: ImServer.setBlocked(id, true) or --blocked ID; their L/R answer E[7] and the
 *        link stays open.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public final class ImServer {
  /**
   * An HTTP session that has not polled for this long ends (the client polls about every 6 s);
   * system property stubserver.httpIdleMillis, default 60000.
   */
  public static final long HTTP_IDLE_MILLIS = Long.getLong("stubserver.httpIdleMillis", 60000L);
  /** The pseudo user of the verification and profile bot (never a room, despite "@c"). */
  static final String BOT = "ROSTER_VERIFICATION@c1";
  /** The gateway letters: icq, msn, aim, yahoo, gtalk; their contacts end in "@" + letter. */
  static final String NETS = "imayg";
  /** The gateway password that makes a log-on fail. */
  public static final String BAD_GATEWAY_PASSWORD = "bad";

  private static final Set<String> BLOCKED = Collections.synchronizedSet(new HashSet<String>());
  private static final byte[] CLOSE = new byte[0];

  /** Marks a user id blocked or not, for every server in this JVM (also before it registers). */
  public static void setBlocked(String id, boolean blocked) {
    if (blocked) BLOCKED.add(id); else BLOCKED.remove(id);
  }

  public static boolean isBlocked(String id) {
    return BLOCKED.contains(id);
  }

  // ---------------------------------------------------------------- state (guarded by lock)

  static final class Entry {
    String name, group;
    int subscription; // 0 mutual, 2 they asked, 3 invited non-user, 5 we asked

    Entry(String name, String group, int sub) {
      this.name = name;
      this.group = group;
      this.subscription = sub;
    }
  }

  static final class Gateway {
    String user, pwd;
    boolean online;
  }

  static final class User {
    final String id;
    String password, nick = "", birth = "", gender = "", privacy = "", city = "", info = "";
    int presence = 0, mood = 0;
    boolean invisible;
    final Map<String, Entry> roster = new LinkedHashMap<String, Entry>();
    final Map<String, Gateway> gateways = new LinkedHashMap<String, Gateway>();
    final List<byte[]> queue = new ArrayList<byte[]>();
    final List<Session> sessions = new ArrayList<Session>();

    User(String id, String password) {
      this.id = id;
      this.password = password;
    }

    String displayNick() {
      return nick.length() > 0 ? nick : info;
    }
  }

  static final class Message {
    final int time;
    final String from, text;
    final List<Object> imgs;

    Message(int time, String from, String text, List<Object> imgs) {
      this.time = time;
      this.from = from;
      this.text = text;
      this.imgs = imgs;
    }
  }

  static final class Room {
    final String jid;
    String name;
    final Set<String> members = new LinkedHashSet<String>();
    final Map<String, String> invited = new LinkedHashMap<String, String>(); // invitee -> inviter
    final Set<String> present = new LinkedHashSet<String>(); // joined (J 0) in a live session
    final List<Message> history = new ArrayList<Message>();

    Room(String jid, String name) {
      this.jid = jid;
      this.name = name;
    }
  }

  /** One TCP link or one HTTP sid. */
  final class Session {
    final Socket socket; // null for HTTP
    final String sid; // null for TCP
    final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
    final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
    User user;
    boolean greeted, ended;
    long lastSeen = System.currentTimeMillis();

    Session(Socket socket, String sid) {
      this.socket = socket;
      this.sid = sid;
    }

    void send(byte[] frame) {
      if (sid != null) {
        outbox.write(frame, 0, frame.length);
      } else {
        out.add(frame);
      }
    }
  }

  private final Object lock = new Object();
  private final Map<String, User> users = new HashMap<String, User>();
  private final Map<String, Room> rooms = new HashMap<String, Room>();
  private final Map<String, Session> httpSessions = new HashMap<String, Session>();
  private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
  private final SecureRandom random = new SecureRandom();
  private int greetings;

  private final ServerSocket tcpServer, httpServer;
  private volatile boolean running = true;

  private ImServer(ServerSocket tcpServer, ServerSocket httpServer) {
    this.tcpServer = tcpServer;
    this.httpServer = httpServer;
  }

  // ---------------------------------------------------------------- life cycle

  /** Binds both ports (0 picks a free one) and serves on daemon threads. */
  public static ImServer start(String host, int tcpPort, int httpPort) throws IOException {
    InetAddress addr = InetAddress.getByName(host);
    ServerSocket tcp = new ServerSocket();
    tcp.setReuseAddress(true);
    ServerSocket http = new ServerSocket();
    http.setReuseAddress(true);
    try {
      tcp.bind(new InetSocketAddress(addr, tcpPort), 50);
      http.bind(new InetSocketAddress(addr, httpPort), 50);
    } catch (IOException e) {
      tcp.close();
      http.close();
      throw e;
    }
    final ImServer server = new ImServer(tcp, http);
    server.daemon("stubserver-tcp", new Runnable() {
      public void run() {
        server.acceptLoop(server.tcpServer, false);
      }
    });
    server.daemon("stubserver-http", new Runnable() {
      public void run() {
        server.acceptLoop(server.httpServer, true);
      }
    });
    server.daemon("stubserver-reaper", new Runnable() {
      public void run() {
        server.reapLoop();
      }
    });
    return server;
  }

  public int getTcpPort() {
    return tcpServer.getLocalPort();
  }

  public int getHttpPort() {
    return httpServer.getLocalPort();
  }

  /** Closes both ports and every link; the state is dropped with the object. */
  public void stop() {
    running = false;
    closeQuietly(tcpServer);
    closeQuietly(httpServer);
    synchronized (sockets) {
      for (Socket s : sockets) closeQuietly(s);
    }
  }

  public static void main(String[] args) throws Exception {
    String host = "127.0.0.1";
    int tcpPort = 143, httpPort = 80, positional = 0;
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      if (a.equals("--blocked") && i + 1 < args.length) {
        setBlocked(args[++i], true);
      } else if (a.startsWith("--blocked=")) {
        setBlocked(a.substring("--blocked=".length()), true);
      } else if (a.startsWith("-")) {
        System.err.println("usage: java stubserver.ImServer [host [tcpPort [httpPort]]]"
            + " [--blocked ID]...");
        System.exit(a.equals("--help") || a.equals("-h") ? 0 : 2);
      } else if (positional == 0) {
        host = a;
        positional++;
      } else if (positional == 1) {
        tcpPort = Integer.parseInt(a);
        positional++;
      } else {
        httpPort = Integer.parseInt(a);
        positional++;
      }
    }
    ImServer server = start(host, tcpPort, httpPort);
    System.out.println("stubserver: TCP " + host + ":" + server.getTcpPort() + ", HTTP " + host
        + ":" + server.getHttpPort() + (BLOCKED.isEmpty() ? "" : ", blocked " + BLOCKED));
    System.out.flush();
    Object forever = new Object();
    synchronized (forever) {
      while (true) forever.wait();
    }
  }

  private void daemon(String name, Runnable r) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
  }

  private void acceptLoop(ServerSocket server, final boolean http) {
    while (running) {
      final Socket s;
      try {
        s = server.accept();
      } catch (IOException e) {
        if (!running) return;
        continue;
      }
      sockets.add(s);
      if (!running) { // accepted while stop() closed the links
        closeQuietly(s);
        return;
      }
      daemon(http ? "stubserver-http-conn" : "stubserver-tcp-conn", new Runnable() {
        public void run() {
          try {
            if (http) serveHttp(s); else serveTcp(s);
          } catch (IOException e) {
            // the link dropped
          } finally {
            sockets.remove(s);
            closeQuietly(s);
          }
        }
      });
    }
  }

  private void reapLoop() {
    while (running) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        return;
      }
      long now = System.currentTimeMillis();
      synchronized (lock) {
        for (Iterator<Session> it = httpSessions.values().iterator(); it.hasNext(); ) {
          Session s = it.next();
          if (now - s.lastSeen > HTTP_IDLE_MILLIS) {
            it.remove();
            endSession(s);
          }
        }
      }
    }
  }

  // ---------------------------------------------------------------- TCP

  private void serveTcp(final Socket socket) throws IOException {
    socket.setTcpNoDelay(true);
    final Session session = new Session(socket, null);
    final OutputStream os = socket.getOutputStream();
    daemon("stubserver-tcp-writer", new Runnable() {
      public void run() {
        try {
          while (true) {
            byte[] b = session.out.take();
            if (b == CLOSE) return;
            os.write(b);
            os.flush();
          }
        } catch (Exception e) {
          closeQuietly(socket);
        }
      }
    });
    InputStream in = new BufferedInputStream(socket.getInputStream());
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      int b;
      while ((b = in.read()) != -1) {
        if (b != 0) {
          buf.write(b);
          if (buf.size() > (8 << 20)) throw new IOException("frame too long");
          continue;
        }
        if (buf.size() == 0) {
          session.send(new byte[] {0}); // ping: answer at once with an empty frame
        } else {
          Frame f = Frame.decode(buf.toByteArray(), buf.size());
          synchronized (lock) {
            safeHandle(session, f);
          }
        }
        buf.reset();
      }
    } finally {
      synchronized (lock) {
        endSession(session);
      }
      session.out.add(CLOSE);
    }
  }

  // ---------------------------------------------------------------- HTTP

  private void serveHttp(Socket socket) throws IOException {
    socket.setSoTimeout(120000);
    InputStream in = new BufferedInputStream(socket.getInputStream());
    OutputStream out = socket.getOutputStream();
    while (true) {
      String line = readLine(in);
      if (line == null) return;
      if (line.length() == 0) continue; // stray CRLF between requests
      String[] parts = line.split(" ");
      String method = parts[0].toUpperCase(Locale.ROOT);
      String version = parts.length > 2 ? parts[2].toUpperCase(Locale.ROOT) : "HTTP/1.0";
      Map<String, String> headers = new HashMap<String, String>();
      String h;
      while ((h = readLine(in)) != null && h.length() > 0) {
        int c = h.indexOf(':');
        if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
      }
      if (h == null) return;
      String conn = headers.containsKey("connection") ? headers.get("connection").toLowerCase(Locale.ROOT) : "";
      boolean keepAlive = version.equals("HTTP/1.1") ? !conn.contains("close") : conn.contains("keep-alive");
      if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
        out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
        out.flush();
      }
      byte[] body = readBody(in, headers);
      String sid = headers.get("sid");
      int status;
      byte[] reply = new byte[0];
      if (!method.equals("POST")) {
        status = 405;
      } else {
        synchronized (lock) {
          Session s = null;
          if (sid != null && sid.length() > 0) {
            s = httpSessions.get(sid);
          } else {
            sid = newSid();
            s = new Session(null, sid);
            httpSessions.put(sid, s);
          }
          if (s == null) {
            status = 404; // unknown or expired sid: the session has ended
          } else {
            status = 200;
            s.lastSeen = System.currentTimeMillis();
            List<byte[]> frames = splitFrames(body);
            // The first response must carry the greeting, even if the body lacks 'H'.
            if (!s.greeted && (frames.isEmpty() || frames.get(0).length == 0 || frames.get(0)[0] != 'H')) {
              greet(s);
            }
            for (byte[] f : frames) {
              if (f.length == 0) s.send(new byte[] {0});
              else safeHandle(s, Frame.decode(f, f.length));
            }
            reply = s.outbox.toByteArray();
            s.outbox.reset();
          }
        }
      }
      StringBuilder head = new StringBuilder();
      head.append("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : status == 404 ? " Not Found" : " Method Not Allowed").append("\r\n");
      if (sid != null) head.append("sid: ").append(sid).append("\r\n");
      head.append("Content-Type: application/octet-stream\r\n");
      head.append("Content-Length: ").append(reply.length).append("\r\n");
      head.append("Cache-Control: no-cache\r\n");
      head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
      out.write(head.toString().getBytes("ISO-8859-1"));
      out.write(reply);
      out.flush();
      if (!keepAlive) return;
    }
  }

  private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String te = headers.get("transfer-encoding");
    if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
      while (true) {
        String size = readLine(in);
        if (size == null) throw new EOFException();
        int semi = size.indexOf(';');
        int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
        if (n == 0) {
          String t;
          while ((t = readLine(in)) != null && t.length() > 0) { /* trailers */ }
          break;
        }
        copy(in, body, n);
        readLine(in);
      }
    } else if (headers.containsKey("content-length")) {
      copy(in, body, Integer.parseInt(headers.get("content-length").trim()));
    }
    return body.toByteArray();
  }

  private static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
    if (n < 0 || n > (8 << 20)) throw new IOException("bad length " + n);
    byte[] b = new byte[Math.min(n, 8192)];
    while (n > 0) {
      int r = in.read(b, 0, Math.min(n, b.length));
      if (r < 0) throw new EOFException();
      to.write(b, 0, r);
      n -= r;
    }
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    int c;
    while ((c = in.read()) != -1) {
      if (c == '\n') {
        int n = b.length();
        if (n > 0 && b.charAt(n - 1) == '\r') b.setLength(n - 1);
        return b.toString();
      }
      b.append((char) c);
      if (b.length() > 16384) throw new IOException("line too long");
    }
    return b.length() == 0 ? null : b.toString();
  }

  /** The frames of a body, terminators removed; an empty array is a ping. */
  private static List<byte[]> splitFrames(byte[] body) {
    List<byte[]> frames = new ArrayList<byte[]>();
    int start = 0;
    for (int i = 0; i <= body.length; i++) {
      if (i == body.length || body[i] == 0) {
        if (i < body.length || i > start) {
          byte[] f = new byte[i - start];
          System.arraycopy(body, start, f, 0, f.length);
          frames.add(f);
        }
        start = i + 1;
      }
    }
    return frames;
  }

  private String newSid() {
    String sid;
    do {
      sid = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    } while (httpSessions.containsKey(sid));
    return sid;
  }

  // ---------------------------------------------------------------- protocol (under lock)

  private static int now() {
    return (int) (System.currentTimeMillis() / 1000L);
  }

  private static void reply(Session s, int type, Object... fields) {
    s.send(Frame.encode(type, fields));
  }

  /** To every live session of u; when u has none, queued for the next login if queue is set. */
  private static void toUser(User u, boolean queue, int type, Object... fields) {
    byte[] f = Frame.encode(type, fields);
    if (!u.sessions.isEmpty()) {
      for (Session s : u.sessions) s.send(f);
    } else if (queue) {
      u.queue.add(f);
    }
  }

  private static boolean validId(String id) {
    if (id.length() < 3) return false;
    for (int i = 0; i < id.length(); i++) {
      if (id.charAt(i) < '0' || id.charAt(i) > '9') return false;
    }
    return true;
  }

  private static boolean isRoom(String jid) {
    return jid.endsWith("@c");
  }

  /** The gateway letter of a gateway contact "x@i", or null. */
  private static String netOf(String jid) {
    int n = jid.length();
    if (n >= 3 && jid.charAt(n - 2) == '@' && NETS.indexOf(jid.charAt(n - 1)) >= 0) {
      return jid.substring(n - 1);
    }
    return null;
  }

  private static boolean isNet(String id) {
    return id.length() == 1 && NETS.indexOf(id.charAt(0)) >= 0;
  }

  /** The presence others see: 1 when offline or invisible. */
  private static int shown(User u) {
    return u.sessions.isEmpty() || u.invisible ? 1 : u.presence;
  }

  private static int shownMood(User u) {
    return shown(u) == 1 ? 0 : u.mood;
  }

  /** Users whose roster has u with subscription 0. */
  private List<User> watchers(User u) {
    List<User> w = new ArrayList<User>();
    for (User o : users.values()) {
      Entry e = o.roster.get(u.id);
      if (e != null && e.subscription == 0 && o != u) w.add(o);
    }
    return w;
  }

  private void presenceToWatchers(User u, int presence, int mood) {
    for (User w : watchers(u)) toUser(w, false, 6, u.id, presence, mood);
  }

  private void greet(Session s) {
    s.greeted = true;
    reply(s, 'H', ++greetings);
  }

  /** A bad frame must not take the link down: the error is logged and the frame dropped. */
  private void safeHandle(Session s, Frame f) {
    try {
      handle(s, f);
    } catch (RuntimeException e) {
      System.err.println("stubserver: frame " + f + " failed: " + e);
    }
  }

  private void handle(Session s, Frame f) {
    switch (f.type) {
      case 'H':
        greet(s);
        return;
      case 'L':
        login(s, f.str(0), f.str(1));
        return;
      case 'R':
        register(s, f.str(0), f.str(1));
        return;
      default:
        break;
    }
    User me = s.user;
    if (me == null) return; // everything else needs a logged-in session
    switch (f.type) {
      case 'S':
        me.presence = f.num(0, 0);
        me.mood = f.num(1, 0);
        if (!me.invisible) presenceToWatchers(me, shown(me), shownMood(me));
        break;
      case 'V':
        me.invisible = f.num(0, 0) == 1;
        presenceToWatchers(me, shown(me), shownMood(me));
        break;
      case 'I':
        info(s, me, f.str(0));
        break;
      case 'C':
        roster(s, me);
        break;
      case 'G':
        roomList(s, me);
        break;
      case 'U':
        update(s, me, f.str(0), f.str(1), f.str(2));
        break;
      case 'B':
        subscribe(s, me, f.str(0), f.num(1, 0), f.str(2));
        break;
      case 'A':
        authorize(me, f.str(0), f.num(1, 1));
        break;
      case 'D':
        remove(me, f.str(0));
        break;
      case 'M':
        message(s, me, f.str(0), f.str(1), f.tree.size() > 2 ? f.list(2) : null);
        break;
      case 'J':
        join(s, me, f.str(0), f.num(1, 0), f.num(2, 0));
        break;
      case 'Q':
        quit(me, f.str(0));
        break;
      case 'K':
        syncRooms(me, f);
        break;
      case 'X':
        kick(me, f.str(0), f.str(1));
        break;
      case 'N':
        invite(me, f.str(0), f.str(1), f.list(2));
        break;
      case 'P':
        me.nick = f.str(0);
        if (f.tree.size() > 1) {
          me.birth = f.str(1);
          me.gender = f.str(2);
          me.privacy = f.str(3);
          me.city = f.str(4);
        }
        break;
      case 'W':
        gatewayAccount(s, me, f.str(0), f.str(1), f.str(2));
        break;
      case 'O':
        gatewayMode(s, me, f.str(0), f.num(1, 1));
        break;
      default:
        break; // unknown type: ignored
    }
  }

  // ---- accounts

  private void login(Session s, String id, String pwd) {
    if (s.user != null && s.user.id.equals(id)) {
      s.user.password = pwd;
      reply(s, 0x0E);
      return;
    }
    User u = users.get(id);
    if (u == null || !u.password.equals(pwd)) {
      reply(s, 'E', 0);
    } else if (isBlocked(id)) {
      reply(s, 'E', 7);
    } else {
      loggedIn(s, u);
    }
  }

  private void register(Session s, String id, String pwd) {
    if (s.user != null && s.user.id.equals(id)) {
      s.user.password = pwd;
      reply(s, 0x0E);
      return;
    }
    if (!validId(id)) {
      reply(s, 'E', 1, "400");
      return;
    }
    User u = users.get(id);
    if (u == null) {
      boolean verify = pwd.equals("empty");
      String token = verify ? newToken() : pwd;
      u = new User(id, token);
      users.put(id, u);
      if (isBlocked(id)) {
        reply(s, 'E', 7);
        return;
      }
      loggedIn(s, u);
      if (verify) reply(s, 8, BOT, "VERIFICATION_SUCESSFULL:" + id + "|" + token, now());
    } else if (pwd.equals("empty") || !u.password.equals(pwd)) {
      reply(s, 'E', 0);
    } else if (isBlocked(id)) {
      reply(s, 'E', 7);
    } else {
      loggedIn(s, u);
    }
  }

  private String newToken() {
    String chars = "abcdefghijkmnpqrstuvwxyz23456789";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < 12; i++) b.append(chars.charAt(random.nextInt(chars.length())));
    return b.toString();
  }

  private void loggedIn(Session s, User u) {
    if (s.user != null) detach(s); // was logged in as somebody else
    s.user = u;
    u.sessions.add(s);
    reply(s, 0x02);
    for (Map.Entry<String, Gateway> g : u.gateways.entrySet()) {
      reply(s, 0x12, g.getKey(), g.getValue().online ? 0 : 1);
    }
    for (Map.Entry<String, Entry> e : u.roster.entrySet()) {
      User c = users.get(e.getKey());
      if (e.getValue().subscription == 0 && c != null && shown(c) != 1) {
        reply(s, 0x06, c.id, shown(c), shownMood(c));
      }
    }
    for (byte[] q : u.queue) s.send(q);
    u.queue.clear();
    presenceToWatchers(u, shown(u), shownMood(u));
  }

  /** A link closed or an HTTP sid expired. The last session of a user takes it offline. */
  private void endSession(Session s) {
    if (s.ended) return;
    s.ended = true;
    if (s.sid != null) httpSessions.remove(s.sid);
    detach(s);
  }

  /** Ends the session's login (not the link). */
  private void detach(Session s) {
    User u = s.user;
    if (u == null) return;
    u.sessions.remove(s);
    s.user = null;
    if (!u.sessions.isEmpty()) return;
    for (Room r : rooms.values()) {
      if (r.present.remove(u.id)) {
        for (String m : r.present) toUser(users.get(m), false, 0x17, r.jid, 1, u.id);
      }
    }
    presenceToWatchers(u, 1, 0);
  }

  // ---- info, profile

  private void info(Session s, User me, String id) {
    if (isNet(id)) {
      Gateway g = me.gateways.get(id);
      if (g == null) reply(s, 0x11, id);
      else reply(s, 0x11, id, g.user, g.pwd);
    } else if (isRoom(id)) {
      Room r = rooms.get(id);
      reply(s, 0x0F, id, r == null ? new ArrayList<Object>() : new ArrayList<Object>(r.members));
    } else {
      User u = users.get(id);
      if (u != null) reply(s, 0x05, id, u.displayNick(), u.gender);
      else if (validId(id)) reply(s, 0x05, id); // a number that is not (yet) a user
      else reply(s, 0x05, id, "", "", "invalid"); // not a valid number: error set
    }
  }

  // ---- roster

  private Object[] rosterItem(String jid, Entry e) {
    User c = users.get(jid);
    int presence = 1, mood = 0;
    if (c != null && e.subscription == 0) {
      presence = shown(c);
      mood = shownMood(c);
    }
    return new Object[] {jid, e.name, e.group, e.subscription, presence, mood};
  }

  private void roster(Session s, User me) {
    List<Object> items = new ArrayList<Object>();
    for (Map.Entry<String, Entry> e : me.roster.entrySet()) {
      items.add(java.util.Arrays.asList(rosterItem(e.getKey(), e.getValue())));
    }
    s.send(Frame.encode(0x03, items));
  }

  private static void push(User u, String jid, Entry e) {
    toUser(u, false, 0x04, jid, e.name, e.group, e.subscription);
  }

  private void update(Session s, User me, String jid, String name, String group) {
    if (jid.length() == 0) return;
    Entry e = me.roster.get(jid);
    if (e == null) {
      User c = users.get(jid);
      Entry back = c == null ? null : c.roster.get(me.id);
      // not a user (yet): invited (3) at once, so the client never sees a 5 -> 3 change
      e = new Entry(name, group, c == null ? 3 : back != null && back.subscription == 0 ? 0 : 5);
      me.roster.put(jid, e);
    } else {
      e.name = name;
      e.group = group;
    }
    push(me, jid, e);
  }

  private Entry entry(User u, String jid, String name) {
    Entry e = u.roster.get(jid);
    if (e == null) {
      e = new Entry(name, "", 5);
      u.roster.put(jid, e);
    }
    return e;
  }

  private void subscribe(Session s, User me, String jid, int mode, String text) {
    if (jid.length() == 0) return;
    if (isRoom(jid)) {
      Room r = rooms.get(jid);
      if (r == null || !r.members.contains(me.id)) return;
      for (String m : r.present) {
        if (!m.equals(me.id)) reply(s, 0x17, jid, 0, m);
      }
      return;
    }
    String net = netOf(jid);
    User c = users.get(jid);
    Entry e = entry(me, jid, "");
    if (net != null) {
      Gateway g = me.gateways.get(net);
      e.subscription = g != null && g.online ? 0 : 5;
      push(me, jid, e);
    } else if (c == null) {
      e.subscription = 3;
      push(me, jid, e);
      if (mode == 1) reply(s, 'E', 5); // the server "sends" the invitation to the number
    } else {
      Entry back = c.roster.get(me.id);
      if (back != null && (back.subscription == 0 || back.subscription == 5)) {
        grant(me, c); // already authorised, or they asked us: mutual now
      } else {
        e.subscription = 5;
        push(me, jid, e);
        // the client needs a name for a requester and on every roster entry: without a nick, the number
        String name = me.displayNick().length() > 0 ? me.displayNick() : me.id;
        if (back == null) c.roster.put(me.id, new Entry(name, "", 2));
        else back.subscription = 2;
        toUser(c, true, 0x07, me.id, name, text, mode);
      }
    }
  }

  /** Both entries become 0: 4 to both, then 6 to each about the other. */
  private void grant(User a, User b) {
    Entry ea = entry(a, b.id, b.displayNick());
    Entry eb = entry(b, a.id, a.displayNick());
    ea.subscription = 0;
    eb.subscription = 0;
    push(a, b.id, ea);
    push(b, a.id, eb);
    toUser(a, false, 0x06, b.id, shown(b), shownMood(b));
    toUser(b, false, 0x06, a.id, shown(a), shownMood(a));
  }

  /** 'A' [jid, state]: state 1 grants the request of jid; 0 declines it like 'D'. */
  private void authorize(User me, String jid, int state) {
    User c = users.get(jid);
    if (c == null) return;
    if (state == 0) {
      remove(me, jid);
    } else {
      grant(me, c);
    }
  }

  private void remove(User me, String jid) {
    Entry e = me.roster.remove(jid);
    if (e == null) e = new Entry("", "", 4);
    e.subscription = 4;
    push(me, jid, e);
    User c = users.get(jid);
    if (c != null && c.roster.containsKey(me.id)) toUser(c, true, 0x14, me.id);
  }

  // ---- messages

  private void message(Session s, User me, String to, String text, List<Object> imgs) {
    if (to.equals(BOT)) {
      String p = "USER_INFO_CHANGED:";
      if (text.startsWith(p)) {
        int bar = text.indexOf("|#");
        if (bar >= 0) me.info = text.substring(bar + 2);
      }
      return;
    }
    if (to.startsWith("@") && to.length() == 2) return; // MentionAlert's note to a gateway
    int time = now();
    User u = users.get(to);
    if (u != null) {
      if (imgs != null) toUser(u, true, 0x08, me.id, text, time, imgs);
      else toUser(u, true, 0x08, me.id, text, time);
      return;
    }
    Room r = rooms.get(to);
    if (r != null && r.members.contains(me.id)) {
      r.history.add(new Message(time, me.id, text, imgs));
      for (String m : r.present) {
        if (m.equals(me.id)) continue;
        User mu = users.get(m);
        if (imgs != null) toUser(mu, false, 0x0C, r.jid, me.id, text, time, imgs);
        else toUser(mu, false, 0x0C, r.jid, me.id, text, time);
      }
      return;
    }
    String net = netOf(to);
    if (net != null) {
      Gateway g = me.gateways.get(net);
      // A message to a contact of an online gateway is dropped here without a reply, and nothing
      // is passed on to any gateway network.
      if (g != null && g.online) return; // handed to the (simulated) gateway
    }
    reply(s, 'E', 4);
  }

  // ---- rooms

  private void roomList(Session s, User me) {
    List<Object> items = new ArrayList<Object>();
    for (Room r : rooms.values()) {
      if (r.members.contains(me.id)) items.add(java.util.Arrays.asList(r.jid, r.name, "1"));
    }
    s.send(Frame.encode(0x09, items));
  }

  private void join(Session s, User me, String jid, int state, int since) {
    if (!isRoom(jid)) return;
    Room r = rooms.get(jid);
    if (state == 1) {
      if (r == null || !r.members.contains(me.id)) return;
      boolean was = r.present.remove(me.id);
      reply(s, 0x17, jid, 1);
      if (was) {
        for (String m : r.present) toUser(users.get(m), false, 0x17, jid, 1, me.id);
      }
      return;
    }
    if (r == null) {
      int at = jid.lastIndexOf('@');
      r = new Room(jid, jid.substring(0, at));
      rooms.put(jid, r);
      r.members.add(me.id);
      reply(s, 0x0B, jid, r.name);
    } else if (!r.members.contains(me.id)) {
      String inviter = r.invited.remove(me.id);
      if (inviter == null) return; // not a member and not invited: no reply
      r.members.add(me.id);
      reply(s, 0x0B, jid, r.name);
      User iu = users.get(inviter);
      if (iu != null) toUser(iu, false, 0x16, me.id, jid);
    }
    boolean fresh = r.present.add(me.id);
    reply(s, 0x17, jid, 0);
    if (fresh) { // the others hear of a member once per join, not per repeated J 0
      for (String m : r.present) {
        if (!m.equals(me.id)) toUser(users.get(m), false, 0x17, jid, 0, me.id);
      }
    }
    for (Message m : r.history) {
      if (m.time <= since) continue;
      if (m.imgs != null) reply(s, 0x0C, jid, m.from, m.text, m.time, m.imgs);
      else reply(s, 0x0C, jid, m.from, m.text, m.time);
    }
  }

  private void quit(User me, String jid) {
    Room r = rooms.get(jid);
    if (r == null) return;
    r.invited.remove(me.id);
    if (!r.members.remove(me.id)) return;
    if (r.present.remove(me.id)) {
      for (String m : r.present) toUser(users.get(m), false, 0x17, jid, 1, me.id);
    }
    if (r.members.isEmpty() && r.invited.isEmpty()) rooms.remove(jid);
  }

  private void syncRooms(User me, Frame f) {
    // 'K' [[room, name]…]; a flat [room, name, room, name…] is read the same way.
    List<Object> pairs = new ArrayList<Object>();
    for (Object o : f.tree) {
      if (o instanceof List) {
        pairs.add(o);
      } else if (pairs.isEmpty() || !(pairs.get(pairs.size() - 1) instanceof String)) {
        pairs.add(o);
      } else {
        pairs.set(pairs.size() - 1, java.util.Arrays.asList(pairs.get(pairs.size() - 1), o));
      }
    }
    for (Object o : pairs) {
      List<?> p = o instanceof List ? (List<?>) o : Collections.singletonList(o);
      String jid = p.size() > 0 ? String.valueOf(p.get(0)) : "";
      String name = p.size() > 1 ? String.valueOf(p.get(1)) : "";
      Room r = rooms.get(jid);
      if (r == null || !r.members.contains(me.id) || name.length() == 0 || name.equals(r.name)) {
        continue;
      }
      r.name = name;
      for (String m : r.members) toUser(users.get(m), false, 0x0D, jid, name);
    }
  }

  private void kick(User me, String jid, String member) {
    Room r = rooms.get(jid);
    if (r == null || !r.members.contains(me.id) || !r.members.remove(member)) return;
    boolean wasPresent = r.present.remove(member);
    User mu = users.get(member);
    if (mu != null) {
      toUser(mu, true, 0x15, me.id, jid);
      toUser(mu, false, 0x17, jid, 1, "", 0);
    }
    if (wasPresent) {
      for (String m : r.present) toUser(users.get(m), false, 0x17, jid, 1, member);
    }
  }

  private void invite(User me, String jid, String name, List<Object> targets) {
    if (!isRoom(jid)) return;
    Room r = rooms.get(jid);
    if (r == null) {
      r = new Room(jid, name.length() > 0 ? name : jid.substring(0, jid.lastIndexOf('@')));
      r.members.add(me.id);
      rooms.put(jid, r);
    } else if (!r.members.contains(me.id)) {
      return;
    }
    for (Object t : targets) {
      String id = String.valueOf(t);
      User u = users.get(id);
      if (u == null || r.members.contains(id)) continue;
      r.invited.put(id, me.id);
      toUser(u, true, 0x0A, me.id, jid, name.length() > 0 ? name : r.name);
    }
  }

  // ---- gateways (simulated)

  private void gatewayAccount(Session s, User me, String net, String user, String pwd) {
    if (!isNet(net)) {
      reply(s, 'E', 3);
      return;
    }
    if (pwd.length() == 0) {
      me.gateways.remove(net);
      reply(s, 0x10, net);
      reply(s, 0x12, net, 1);
      return;
    }
    if (user.length() == 0) {
      reply(s, 'E', 3);
      return;
    }
    Gateway g = new Gateway();
    g.user = user;
    g.pwd = pwd;
    me.gateways.put(net, g);
    reply(s, 0x10, net);
    logOn(s, net, g);
  }

  private void gatewayMode(Session s, User me, String net, int mode) {
    if (!isNet(net)) return;
    Gateway g = me.gateways.get(net);
    if (mode == 0) {
      logOn(s, net, g);
    } else {
      if (g != null) g.online = false;
      reply(s, 0x12, net, 1);
    }
  }

  /** The stub rule: a log-on fails when there is no account or its password is "bad". */
  private void logOn(Session s, String net, Gateway g) {
    // The outcome depends only on the stored password, with no log-on to the gateway's network, so
    // every account whose password is not "bad" goes online.
    if (g == null || g.pwd.equals(BAD_GATEWAY_PASSWORD)) {
      if (g != null) g.online = false;
      reply(s, 'E', 6, "@" + net, g == null ? "" : g.user);
      reply(s, 0x12, net, 1);
    } else {
      g.online = true;
      reply(s, 0x12, net, 0);
    }
  }

  private static void closeQuietly(java.io.Closeable c) {
    try {
      if (c != null) c.close();
    } catch (IOException e) {
      // closing anyway
    }
  }
}
