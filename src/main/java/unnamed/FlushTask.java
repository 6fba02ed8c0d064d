package unnamed;

import java.util.TimerTask;

/**
 * Timer task of both connections: the socket connection pings and checks its deadline, the HTTP
 * connection posts its buffer.
 */
final class FlushTask extends TimerTask {
  private ChatConnection connection;

  FlushTask(ChatConnection c) {
    connection = c;
  }

  public void run() {
    // Which of the two jobs runs is up to the connection's checkTimeout.
    connection.checkTimeout();
  }
}
