package unnamed;

/**
 * Receives the connection's events (Event.kind as in the protocol).
 */
public interface EventListener {
  /**
   * One call per event, with the Event object as the connection passed it.
   */
  void handleEvent(Event event);
}
