package unnamed;

public final class ContactInfo {
  public byte[][] avatarChunks;
  /**
   * Starts clean, and the unread count starts at zero.
   */
  public boolean dirty = false;
  public String account = null;
  public String nickname = null;
  public String phone = null;
  public int status = 0;
  public int unreadCount = 0;
  
  
}
