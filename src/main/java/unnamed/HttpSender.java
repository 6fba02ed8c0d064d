/*
 * Carries the chat protocol over repeated HTTP POST requests that also poll for incoming data. The
 * run loop starts a session, then each round posts what send has buffered (or an empty poll),
 * reads the reply as zero-separated messages and passes each to handleMessage. The server's sid
 * header is echoed on later posts. Read failures are retried a limited number of times; any other
 * failure ends the session with event 1002 and clears shouldConnect.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpSender extends ChatConnection {
  private Vector pending;
  private ByteArrayOutputStream buffer;

  private String sessionId;

  private long lastPollTime = 0;
  /**
   * True while a reply is read or a session starts; send then skips the flush timer because the
   * read loop posts the buffer once the reply ends.
   */
  private boolean reading = false;
  private Timer flushTimer;

  public HttpSender(String server, int port, String version, String clientId) {
    super(server, port, version, clientId);

    pending = new Vector();
    buffer = new ByteArrayOutputStream();
  }

  public final void run() {
    running = true;

    while (running) {
      // Sessions restart here while shouldConnect stays true; the outer loop waits 200 ms between
      // checks.
      while (running && shouldConnect && serverId != null) {
		    HttpConnection channel = null;
        ByteArrayOutputStream message = null;
		    int retries = 0;
		    int bytesRead = 0;

        sessionId = null;

		    try {
				  buffer.reset();

				  reading = true;

          startSession();

          stopRequested = false;
  		    message = new ByteArrayOutputStream();

          // loop while session is alive

    		  while (!stopRequested) {
    				reading = false;

    			  try {
    					// A request is opened only when none is queued, so its reply is read next.
    					if (pending.isEmpty()) postBuffer();

    					synchronized (pending) {
    						channel = (HttpConnection)pending.firstElement();
    						pending.removeElement(channel);
    					}

    					// open input

    					synchronized (channel) {
    						input = channel.openInputStream();
    					}

    					int octet;

    					while ((octet = input.read()) != -1) {
    							reading = true;

    							String sid;
    							if ((sid = channel.getHeaderField("sid")) != null)
    								sessionId = sid;

    							bytesRead++;

    		          // chunk separated by zero
    							if (octet == 0x00) {
    								if (message.size() > 0) {
    									TreeMessage packet = new TreeMessage();
    									packet.readFrom(message.toByteArray());

                      try {
                        handleMessage(packet);
    									}
    									catch (Exception exception) {
    										// dispatch errors are ignored
    									}
    								}

    								message.reset();
    							}
    							else message.write(octet);
    					}

    					message.reset();

    					bytesReceived += countBytes(bytesRead) + 39 /*HTTP headers*/;
    					bytesRead = retries = 0;

    					// A 404 reply ends the session normally, which dispatches event 1 below.
    					if (channel.getResponseCode() == HttpConnection.HTTP_NOT_FOUND) stopRequested = true;
    			  }
    			  catch (IOException exception) {
      				// Retries reset after each good reply, so only consecutive failures count:
      				// retries goes 0→1, 1→2, and the third failure in a row is rethrown.
      				if (online && retries <= 1) {
      					retries++;

                continue;
              }
    						throw exception;
    			  }
    			  finally {
    					try {
    						if (input != null) input.close();
    					}
    					catch (Exception closed) {
    					}

    					input = null;

    					try {
    						if (channel != null) channel.close();
    					}
    					catch (Exception closed) {
    					}

    					channel = null;

    					// With nothing queued, polls are spaced at least 6 seconds from the last
    					// empty post; a reply after 2 s means a 4 s sleep.
    					if (buffer.size() == 0) {
    						long elapsed = System.currentTimeMillis() - lastPollTime;
    						if (elapsed < 6000)
    							try {
    								sleep(6000 - elapsed);
    							}
    							catch (Exception interrupted) {
    							}
    					}
    			  }
    				// continue with next channel
    		  }

    		  dispatchEvent(new Event(1));
        }
        catch (Exception exception) {
	        errorMessage = exception.getMessage();
            
          Event event = new Event(1002);
          event.payload = errorMessage;
          dispatchEvent(event);

          // Cleared so the inner loop stops; a new session starts only once it is set again.
          shouldConnect = false;
        }
		    finally {
    			online = false;
				  authenticated = false;
				
				  try {
					  if (input != null) input.close();
				  }
				  catch (Exception ex2) {
				  }
		
				  try {
					  if (channel != null) channel.close();
				  }
				  catch (Exception ex2) {
				  }
		
				  input = null;
		
          // Queued requests are closed and dropped so the next session starts with an empty queue.
          for (; pending.size() > 0; ) {
				    try {
  						((HttpConnection)pending.firstElement()).close();
					  }
					  catch (Exception ex2) {
					  }

  					pending.removeElementAt(0);
			    }
		    }
      }

      try {
        sleep(200);
      }
      catch (Exception ex) {
      }
	  }
  }

  public final boolean send(byte[] packet, boolean force) {
    // A forced send is buffered only while online; an unforced one is always buffered.
    if (!force || online)
      try {
        buffer.write(packet);

        if (!reading && flushTimer == null) {
          flushTimer = new Timer();
          flushTimer.schedule(new FlushTask(this), 1000);
        }

        return true;
      }
      catch (Exception exception) {
        return false;
      }

			return false;
  }

  private void postBuffer() throws IOException {
    // Only an empty post records the time used for the 6-second spacing in run.
    if (buffer.size() == 0) lastPollTime = System.currentTimeMillis();

    HttpConnection channel;

    synchronized(pending) {
      channel = (HttpConnection)Connector.open("http://cm" + serverId + "." + server + ":" + port + "/");
      pending.addElement(channel);
    }

    synchronized(channel) {
      channel.setRequestMethod(HttpConnection.POST);
      channel.setRequestProperty("Content-Type", "application/octet-stream");

      if (sessionId != null) channel.setRequestProperty("sid", sessionId);

      // Taken and emptied in one step (send's write locks the buffer too), so a packet written
      // meanwhile waits for the next post.
      byte[] data;
      synchronized (buffer) {
        data = buffer.toByteArray();
        buffer.reset();
      }

    	channel.setRequestProperty("Content-Length", Integer.toString(data.length));

      output = channel.openOutputStream();

      output.write(data);

      bytesSent += countBytes(data.length) + 80 /*HTTP headers*/;

      output.close();
      output = null;
    }
  }

  public final void flush() {
    // Clearing the timer lets a later send made while not reading schedule a new one.
    flushTimer.cancel();
    flushTimer = null;

    try {
      if (buffer.size() > 0) postBuffer();
    }
    catch (Exception e) {
    }
  }
}
