package unnamed;

/**
 * A message passed to listeners: an integer kind, -1 when unset, plus an untyped payload.
 */
public final class Event {
  public int kind = -1;
  public Object payload = null;
  
  public Event() {}
  
  public Event(int kind) {
    this.kind= kind;
  }

}
