package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Conversation with one contact or group chat: the header with the peer, the stored history and
 * new messages as rows, and an input line at the bottom. The left key opens the options menu, the
 * select key sends the input line (or opens its editor while it is empty).
 */
public final class ChatScreen extends BaseCanvas implements CommandListener, ResultCallback {
  private Contact2 peer;
  // 1 = full screen with a StatusBar, 0 = Commands
  private int mode;
  private StatusBar statusBar;
  private ContactHeaderItem header;
  private TextBoxItem input;
  private AudioPreviewScreen camera;

  public ChatScreen(Contact2 peer, int mode) {
    // Full-screen only in mode 1, where the StatusBar takes the soft keys.
    super(mode == 1);
    this.peer = peer;
    this.mode = mode;

    getTheme().background.fillColor = 0xfefbe5;

    // In mode 0 statusBar stays null, which makes onAction ignore every key.
    if (mode == 0) {
      setCommandListener(this);
    } else {
      statusBar = new StatusBar(this);
      ItemStyle style = statusBar.style;
      style.textColor = 0xffffff;
      style.background.tileImage = Patterns.getImage(3);
      style.background.fillColor = 0x084664;
      setFooter(statusBar);
    }
    Navigator.setScreen(this, statusBar, Localization.getString(183), Localization.getString(192));

    header = new ContactHeaderItem(this, peer);
    setHeader(header);

    // Lines shown here count as read.
    ContactInfo[] history = isGroup() ? Cloner.getGroupHistory(peer.jid) : Cloner.getHistory(peer.jid);
    for (int i = 0; i < history.length; i++) {
      history[i].read = true;
      addLayer(new MessageItem(this, history[i], isGroup()));
    }

    input = new TextBoxItem(this, Localization.getString(307), "", 100);
    addLayer(input);
    // Focus starts on the input line, the last row, so the view opens at the newest message.
    setFocus(indexOfLayer(input));
  }

  public final Display getDisplay() {
    return AppHost.getDisplay();
  }

  /**
   * True if this chat is with jid (a contact or a group chat).
   */
  public final boolean isChatWith(String jid) {
    return peer.jid.equals(jid);
  }

  /**
   * The peer or a member of the group chat changed presence.
   */
  public final void updateContact(Contact2 c) {
    header.requestRepaint();
  }

  /**
   * Adds a message row above the input line and scrolls down to it.
   */
  public final void receiveMessage(ContactInfo m) {
    // Inserted at the input's index, so the input line always stays the last row.
    insertLayer(new MessageItem(this, m, isGroup()), indexOfLayer(input));
    setFocus(indexOfLayer(input));
  }

  public final void showNotify() {
    Navigator.show(this);
  }

  public final void keyPressed(int keyCode) {
    if (AppHost.handleKeyPress(keyCode)) {
      return;
    }
    super.keyPressed(keyCode);
  }

  /**
   * Soft keys of full-screen mode; the clear key closes an open popup.
   */
  public final void onAction(int keyCode) {
    // Ignored while another screen is shown, and in Commands mode.
    if (!isShown() || statusBar == null) {
      return;
    }
    if (keyCode == Device.getBackKey()) {
      Navigator.closeDialog();
    } else if (StatusBar.isLeftSoftKey(keyCode)) {
      onCommand(false);
    } else if (statusBar.isSelectKey(keyCode)) {
      onCommand(true);
    }
  }

  public final void onLayerSelected(Item2 layer) {
  }

  public final void dismissPopup() {
    Navigator.closeDialog();
  }

  /**
   * Commands of this screen, and the result of the camera screen: OK sends the snapshot, any
   * other command only returns here.
   */
  public final void commandAction(Command cmd, Displayable d) {
    // Checked before the keypad lock, so leaving the camera always releases it and returns here.
    if (d == camera) {
      if (cmd.getCommandType() == Command.OK && camera.snapshot != null) {
        sendPhoto(camera.snapshot);
      }
      Navigator.release(camera);
      // Cleared so that later commands to this screen are not taken for camera results.
      camera = null;
      AppHost.getDisplay().setCurrent(this);
      return;
    }
    if (AppHost.isKeypadLocked()) {
      return;
    }
    // Only an OK command selects; any other type opens the menu.
    onCommand(cmd.getCommandType() == Command.OK);
  }

  /**
   * Ids of ContactMenu, and 8 for a smiley of the smiley menu (data = its code).
   */
  public final void onResult(int id, Object data) {
    switch (id) {
      case 1:
        AppHost.getConnection().requestInfo(peer.jid);
        break;
      case 2:
        AppHost.getDisplay().setCurrent(new ContactSelectForm((Buddy) peer, AppHost.getContactsScreen().getContacts()));
        break;
      case 3:
      case 4:
        Navigator.closeDialog();
        Navigator.release(this);
        AppHost.closeScreen(this);
        // Returns early: this screen is already released and closed, so the closeDialog below is
        // skipped.
        return;
      case 6:
        showSmileys();
        break;
      case 7:
        camera = new AudioPreviewScreen(this, mode, header);
        camera.sendLabel = Localization.getString(192);
        AppHost.getDisplay().setCurrent(camera);
        break;
      case 8:
        // data is the emoticon code, appended as text at the end of the line.
        input.value = input.value + data;
        requestRepaint();
        break;
    }
    // Every other id closes the popup that produced it.
    Navigator.closeDialog();
  }

  private boolean isGroup() {
    return peer instanceof Buddy;
  }

  /**
   * Left role opens the options menu, select sends; with a popup shown both go to it.
   */
  private void onCommand(boolean select) {
    if (Navigator.isPopupShown()) {
      // 51 and 49 are Canvas.KEY_NUM3 and KEY_NUM1, the keys ClearDialog reads as accept and
      // decline.
      Navigator.getPopup().handleEvent(select ? 51 : 49);
    } else if (!select) {
      ContactMenu menu = new ContactMenu(this, peer);
      menu.listener = this;
      Navigator.showDialog(menu, Localization.getString(176), Localization.getString(186));
    } else if (input.value.trim().length() == 0) {
      // An empty line opens the editor, as a fire key press would.
      input.handleKey(getKeyCode(Canvas.FIRE));
    } else {
      String text = input.value.trim();
      AppHost.getConnection().sendMessage(peer.jid, text);
      input.value = "";
      // Shown with the trimmed text, the same text that was sent.
      addOwnMessage(text, null);
    }
  }

  /**
   * Sends the camera snapshot, with the input line as its caption.
   */
  private void sendPhoto(byte[] jpeg) {
    byte[][] imgs = new byte[][] {jpeg};
    // The caption may be empty; the photo is sent anyway.
    String text = input.value.trim();
    AppHost.getConnection().sendMessage(peer.jid, text, imgs);
    input.value = "";
    addOwnMessage(text, imgs);
  }

  /**
   * Stores a sent message in the history and shows it. The own name is written for a null
   * sender; type 2 marks a line with images.
   */
  private void addOwnMessage(String text, byte[][] imgs) {
    ContactInfo m = new ContactInfo();
    m.recipient = peer.jid;
    m.text = text;
    m.read = true;
    if (imgs != null) {
      m.images = imgs;
      m.type = 2;
    }
    if (isGroup()) {
      Cloner.addGroupHistory(m);
    } else {
      Cloner.addHistory(m);
    }
    receiveMessage(m);
  }

  /**
   * A popup with one row per emoticon, styled like the options menu; the chosen code is added to
   * the input line.
   */
  private void showSmileys() {
    Vector rows = new Vector();
    // the options menu's look, without its rows
    ActionMenu smileys = new ActionMenu(this, new ContactMenu(this, peer).getTheme());
    for (Enumeration codes = Emoticons.getCodes(); codes.hasMoreElements(); ) {
      String code = (String) codes.nextElement();
      // Only the long forms: each image also has a short code without "-".
      if (code.indexOf('-') >= 0) {
        // Id 8 reaches onResult with the code as data.
        rows.addElement(new MenuItem(smileys, 8, code, true, Emoticons.getEmoticon(code), null, code));
      }
    }
    Item2[] items = new Item2[rows.size()];
    rows.copyInto(items);
    smileys.addItems(items);
    smileys.listener = this;
    Navigator.showDialog(smileys, Localization.getString(176), Localization.getString(186));
  }
}
