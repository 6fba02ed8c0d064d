package unnamed;

/**
 * A plain mutable record of sender, recipient, text, images, time, type and a read flag, with no
 * behavior.
 */
public final class ContactInfo {
  public byte[][] images;
  public boolean read = false;
  public String sender = null;
  public String recipient = null;
  public String text = null;
  public int time = 0;
  public int type = 0;
  
  
}
