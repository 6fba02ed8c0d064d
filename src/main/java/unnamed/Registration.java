package unnamed;

/**
 * State of the external (SMS bot) verification of a new account: the id and token it hands back.
 */
public final class Registration {
  public static String userId;
  public static String token;
  public static boolean pendingVerify;

  /**
   * Forgets the received id and token; a verification is awaited again.
   */
  public static void reset() {
    userId = null;
    token = null;
    // reset sets the flag rather than clearing it, so a fresh verification is awaited.
    pendingVerify = true;
  }
}
