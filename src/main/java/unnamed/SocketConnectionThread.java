/*
 * Runs one chat session at a time over a TCP socket. run opens the socket, reads zero-terminated
 * frames and passes each decoded TreeMessage to handleMessage, reconnecting while shouldConnect
 * stays true. A keep-alive timer is started for each session. checkTimeout, guarded by lock, sends
 * a single zero byte when sending has been quiet for a while, and closes the input stream once a
 * reply deadline passes, which ends the blocking read in run. After some errors the timeout
 * shrinks, so the next session pings sooner.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketConnectionThread extends ChatConnection {
    private int timeoutSeconds;
    /**
     * lastReceiveTime, deadlineTime and timeoutSeconds are shared with checkTimeout and are read
     * and written under lock.
     */
    private long lastReceiveTime;
    private long lastSendTime;
    /**
     * 0 means no deadline is pending; otherwise it is the time by which some frame must arrive.
     */
    private long deadlineTime;
    /**
     * Cleared by an empty frame or after an error. When it is already false, an unrecognised error
     * does not shorten the timeout.
     */
    private boolean connected;
    private Object lock;
    private Timer keepAliveTimer;

    public SocketConnectionThread(String server, int port, String version, String clientId) {
        super(server, port, version, clientId);
        lock = new Object();
        timeoutSeconds = Device.getDefaultTimeout();
        connected = true;
    }

    @Override
    public final void run() {
        running = true;
        while (running) {
            while (running && shouldConnect && serverId != null) {
                SocketConnection socket = null;
                try {
                    // The host is "cm" plus serverId, prefixed to the server name, with
                    // ";deviceside=true" added when Device requires it.
                    socket = (SocketConnection) Connector.open("socket://cm" + serverId + "." + server + ":" + port + (Device.needsDeviceSide() ? ";deviceside=true" : ""));
                    try {
                        try {
                            try {
                                socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
                            } catch (Exception e1) {
                                // A socket that refuses the keep-alive option gets a 30-second
                                // timeout instead.
                                setTimeoutSeconds(30);
                            }
                            input = socket.openInputStream();
                            output = socket.openOutputStream();
                            startSession();
                            startKeepAlive();
                            stopRequested = false;
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            int totalBytesRead = 0;
                            int byteRead;
                            // each message is terminated by a zero byte
                            while (!stopRequested && (byteRead = input.read()) != -1) {
                                // Every byte is counted, including the terminator, so a 12-byte
                                // message adds 13 to the count passed to countBytes.
                                ++totalBytesRead;
                                if (byteRead == 0) {
                                    if (buffer.size() > 0) {
                                        TreeMessage tm = new TreeMessage();
                                        tm.readFrom(buffer.toByteArray());
                                        try {
                                            handleMessage(tm);
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        // A lone zero byte carries no message. It only clears
                                        // connected, and it still resets the receive timer below.
                                        connected = false;
                                    }
                                    buffer.reset();
                                    bytesReceived += countBytes(totalBytesRead);
                                    totalBytesRead = 0;
                                    // Any terminated frame, empty or not, refreshes
                                    // lastReceiveTime and cancels the pending deadline.
                                    resetReceiveTimer();
                                } else {
                                    buffer.write(byteRead);
                                }
                            }
                            // Reached when the stream ends or stopRequested is set.
                            dispatchEvent(new Event(1));
                        } catch (Exception ex) {
                            errorMessage = ex.getMessage();
                            // While online, the error is reported and the loop retries. Otherwise
                            // Event 1002 is sent and shouldConnect is cleared, so the inner loop
                            // stops.
                            if (online) {
                                Event event = new Event(1);
                                event.payload = errorMessage;
                                dispatchEvent(event);
                                if(errorMessage!=null&&errorMessage.equals("Network down"))
                                	setTimeoutSeconds(21);
                                else if(errorMessage!=null&&errorMessage.equals("Network Down"))
                                	setTimeoutSeconds(30);
                                else if(!stopRequested&&connected) {
                                	int timeout;
                                	// If the link died sooner than the default timeout, the next
                                	// timeout is set 5 seconds under that gap, but never below 20.
                                	// With a default of 60, a 40-second gap gives 35 and a
                                	// 22-second gap gives 20.
                                	if((timeout=(int)((System.currentTimeMillis()-getLastReceiveTime())/1000L))<Device.getDefaultTimeout())
                                		setTimeoutSeconds(Math.max(20, timeout-5));
                                }
                                connected = false;
                            } else {
                                Event event = new Event(1002);
                                event.payload = errorMessage;
                                dispatchEvent(event);
                                shouldConnect = false;
                            }
                        }
                    } catch (Throwable throwable) {
                        // Cleanup mirrors the normal path below. The throwable is then rethrown,
                        // and the finally block still closes the socket.
                        online = false;
                        authenticated = false;
                        stopKeepAlive();
                        try {
                            input.close();
                        } catch (Exception exception) {
                        }
                        try {
                            // Closing under the output monitor waits for any send that is in
                            // progress.
                            synchronized (output) {
                                output.close();
                            }
                        } catch (Exception exception) {
                        }
                        throw throwable;
                    }
                    online = false;
                    authenticated = false;
                    stopKeepAlive();
                    try {
                        input.close();
                    } catch (Exception exception) {}
                    try {
                        synchronized (output) {
                            output.close();
                        }
                    } catch (Exception exception) {}
                } catch (Exception ex) {
                    // A failure to open the socket, or an exception rethrown above, reports Event
                    // 1002 and stops reconnecting.
                    errorMessage = ex.getMessage();
                    Event event = new Event(1002);
                    event.payload = errorMessage;
                    dispatchEvent(event);
                    shouldConnect = false;
                } finally {
                    try {
                        // Also reached with socket null when the open failed; the resulting
                        // exception is swallowed.
                        socket.close();
                    } catch (Exception exception) {}
                    input = null;
                    output = null;
                }
            }
            try {
                // Between sessions, or while shouldConnect is false or serverId is null, the
                // thread polls every 200 ms.
                sleep(200L);
            } catch (Exception exception) {}
        }
    }

    @Override
    public final void disconnect() {
        stopKeepAlive();
        super.disconnect();
    }

    @Override
    public final boolean send(byte[] data, boolean force) {
        // A forced send goes out only while online, while an unforced one is always attempted.
        // Either kind returns false on any write failure.
        if (!force || online) {
            try {
                synchronized (output) {
                    output.write(data);
                    output.flush();
                    bytesSent += countBytes(data.length);
                    lastSendTime = System.currentTimeMillis();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final void checkTimeout() {
    	long now = System.currentTimeMillis();
        synchronized (lock) {
            int secondsSinceSend = (int) ((now - lastSendTime) / 1000L);
            // An expired deadline closes the input stream, which makes the blocked read in run
            // fail and ends the session. While timeoutSuspended is set, or when the close throws,
            // the deadline is only cleared.
            if (deadlineTime != 0L && now>deadlineTime) {
                if (!timeoutSuspended) {
                	try {
                        input.close();
                        return;
                    } catch (Exception ex) {
                    }
                }
                deadlineTime = 0L;
            }
            // A ping goes out once the time since the last send is within 10 seconds of
            // timeoutSeconds. With 30, a 21-second gap sends one zero byte and allows 20 seconds
            // for any frame to arrive.
            if ((secondsSinceSend + 10) > timeoutSeconds) {
                if (this.send(new byte[]{0}, true)) {
                    deadlineTime = now + 20000L;
                } else {
                    try {
                        // A ping that cannot be written also ends the session by closing the input
                        // stream.
                        input.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    private void resetReceiveTimer() {
        synchronized (lock) {
            lastReceiveTime = System.currentTimeMillis();
            deadlineTime = 0L;
        }
    }

    private long getLastReceiveTime() {
        synchronized (lock) {
            return lastReceiveTime;
        }
    }

    private void setTimeoutSeconds(int timeout) {
        synchronized (lock) {
            timeoutSeconds = timeout;
        }
    }

    private void startKeepAlive() {
        stopKeepAlive();
        keepAliveTimer = new Timer();
        // FlushTask runs every 10 seconds, the first time after 10. The initial 45-second deadline
        // covers the wait for the first frame of a new session.
        keepAliveTimer.scheduleAtFixedRate(new FlushTask(this), 10000L, 10000L);
        deadlineTime = System.currentTimeMillis() + 45000L;
    }

    private void stopKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
    }
}
