/*
 * Drives gateway accounts through the settings menu by label ids. Each step is checked on both
 * sides: the list's transports table on the phone, and the stub server's per-user gateway map read
 * by reflection. ICQ logs on, off and on again, its credentials moving between the server and
 * Settings. A failing MSN password raises an alert, and once ICQ fails no network is offered for a
 * new contact.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Map;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GatewayAccountsTest {
  /** Opens the contact list's menu (its Menu command) and picks items by their labels' ids. */
  static void menu(int... labels) throws Exception {
    Phone.waitFor(ContactListScreen.class);
    while (Navigator.getPopup() instanceof PresenceOptionsScreen) Phone.command(Localization.getString(176));
    Phone.commandWhenShown(Localization.getString(183));
    Phone.waitUntil("menu", () -> Navigator.getPopup() instanceof PresenceOptionsScreen);
    for (int id : labels) {
      ActionMenu m = (ActionMenu) Navigator.getPopup();
      // Picking an item opens its submenu on top, so each step first follows subMenu links to the
      // deepest open menu.
      for (ActionMenu s; (s = (ActionMenu) Phone.field(m, "subMenu")) != null; ) m = s;
      String label = Localization.getString(id);
      // Down keys move until the current item carries the label; past 30 tries it fails, naming
      // the label.
      for (int i = 0; !label.equals(((MenuItem) m.getCurrentItem()).label); i++) {
        if (i > 30) throw new AssertionError("no item " + label);
        Phone.key(-2);
      }
      Phone.key(-5);
    }
  }

  /** Fires the command once the screen offers it. */
  /** A popup's text as its label shows it. */
  static String text(Menu popup) throws Exception {
    StringBuilder b = new StringBuilder();
    // Only the popup's first layer is read, and every word is followed by a space, so callers test
    // with contains.
    for (Object row : ((Label) popup.layers.get(0)).rows) {
      for (Object item : (java.util.Vector<?>) Phone.field(row, "items")) b.append(Phone.field(item, "text")).append(' ');
    }
    return b.toString();
  }

  static Object gateway(String user, String net) {
    try {
      // Returns the server's gateway record for this user and network key, or null when it has
      // none. Reflection errors are rethrown unchecked, so the method can run inside wait lambdas.
      Object u = ((Map<?, ?>) Phone.field(Phone.server, "users")).get(user);
      return ((Map<?, ?>) Phone.field(u, "gateways")).get(net);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void icqAccountLogsOnAndOffAndBadPasswordAlerts() throws Exception {
    ContactListScreen list = Phone.startRegistered("+15550013", "pw");
    // The live transports table is kept and watched; it is keyed by network letter, i for ICQ.
    Hashtable nets = (Hashtable) Phone.field(list, "transports");
    menu(258, 208, 217, 220);
    AccountForm form = Phone.waitFor(AccountForm.class);
    ((TextField) form.get(1)).setString("12345");
    ((TextField) form.get(2)).setString("secret");
    Phone.commandWhenShown(Localization.getString(186));
    Phone.waitUntil("connected alert on the list",
        () -> Navigator.getPopup() instanceof MentionAlert && Phone.current() == list);
    // statusCode 0 marks the ICQ transport online; the 1 asserted further down marks it offline.
    assertEquals(0, ((Contact2) nets.get("i")).statusCode);
    Phone.key('3');
    assertNull(Navigator.getPopup());

    menu(258, 208, 217, 219); // log off: the account moves from the server into the phone
    Phone.waitUntil("saved locally", () -> "12345|secret".equals(Settings.getIcqAccount()));
    assertFalse(nets.containsKey("i"));
    Phone.waitUntil("deleted on server", () -> gateway("15550013", "i") == null);

    menu(258, 208, 217, 218); // log on again with the kept account
    Phone.waitUntil("online", () -> nets.containsKey("i") && ((Contact2) nets.get("i")).statusCode == 0);
    // Logging on again hands the account back to the server and empties the local copy.
    assertEquals("", Settings.getIcqAccount());
    assertEquals(true, Phone.field(gateway("15550013", "i"), "online"));
    menu(258, 208, 217, 220); // the form shows the account the server holds (17)
    TextField user = (TextField) Phone.waitFor(AccountForm.class).get(1);
    Phone.waitUntil("login data", () -> "12345".equals(user.getString()));
    Phone.command(Localization.getString(174));

    menu(258, 208, 221, 224); // MSN with the server's failing password
    AccountForm msn = Phone.waitFor(AccountForm.class);
    ((TextField) msn.get(1)).setString("me@example.com");
    ((TextField) msn.get(2)).setString("bad");
    Phone.commandWhenShown(Localization.getString(186));
    Phone.waitUntil("failure alert on the list",
        () -> Navigator.getPopup() instanceof TimedAlertScreen && Phone.current() == list);
    assertTrue(text(Navigator.getPopup()).contains("MSN: me@example.com"));
    // The server keeps the failed MSN account, marked as not online.
    assertEquals(Boolean.FALSE, Phone.field(gateway("15550013", "m"), "online"));

    BrowseContactsTest.dismiss();
    menu(258, 208, 217, 220); // ICQ's password made a failing one: listed, but no network online
    AccountForm icq = Phone.waitFor(AccountForm.class);
    Phone.waitUntil("login data", () -> "12345".equals(((TextField) icq.get(1)).getString()));
    ((TextField) icq.get(2)).setString("bad");
    Phone.commandWhenShown(Localization.getString(186));
    Phone.waitUntil("ICQ offline", () -> Navigator.getPopup() instanceof TimedAlertScreen && Phone.current() == list);
    assertEquals(1, ((Contact2) nets.get("i")).statusCode);
    BrowseContactsTest.dismiss();
    menu(197); // none is offered, and a save adds nothing
    AddGatewayContactTest.click(Phone.waitFor(ContactEditForm.class), "otherNetworksItem");
    ContactList add = Phone.waitFor(ContactList.class);
    // No choice is offered, because neither ICQ nor MSN is online.
    assertEquals(0, ((javax.microedition.lcdui.ChoiceGroup) add.get(0)).size());
    ((TextField) Phone.field(add, "inputField")).setString("777");
    ((TextField) Phone.field(add, "displayNameField")).setString("Ivan");
    Phone.command("OK");
    // The absence of 777@i from Cloner's cache shows that the save added no contact.
    assertFalse(((Hashtable) Phone.field(Cloner.class, "cache")).containsKey("777@i"));
  }
}
