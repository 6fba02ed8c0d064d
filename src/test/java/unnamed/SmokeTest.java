package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class SmokeTest {
  @Test
  public void registers() throws Exception {
    Phone.startRegistered("+15551234", "secret");
    assertEquals("15551234", Settings.getUserName());
  }
}
