package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import java.util.Hashtable;
import javax.microedition.lcdui.*;
import org.junit.Test;

/** ContactEditForm's network link → ContactList; with no gateway an alert → AccountForm. */
public class AddGatewayContactTest {
  @Test
  public void addsAnIcqContact() throws Exception {
    ContactListScreen s = start();
    logOnIcq();
    menu(1);
    click(Phone.waitFor(ContactEditForm.class), "otherNetworksItem");
    ContactList form = Phone.waitFor(ContactList.class);
    assertEquals("ICQ", ((ChoiceGroup) form.get(0)).getString(0));
    ((TextField) Phone.field(form, "inputField")).setString("777");
    ((TextField) Phone.field(form, "displayNameField")).setString("Ivan");
    Phone.command("OK");
    Phone.waitFor(ContactListScreen.class);
    // Two event 4 frames arrive. Only the second is checked against the new contact.
    me.expect(4);
    // "777@i" is the ICQ number with the suffix "i", the same key logOnIcq waits for in
    // transports.
    assertEquals(Phone.list("777@i", "Ivan", "", "0"), me.expect(4).tree);
    Phone.waitUntil("Ivan listed", () -> item(s, "777@i") != null);
  }

  /** With no gateway the link offers the networks; ICQ's AccountForm logs on to it. */
  static void logOnIcq() throws Exception {
    menu(1);
    click(Phone.waitFor(ContactEditForm.class), "otherNetworksItem");
    // The alert text is compared through Localization, so the check follows the string table.
    assertEquals(Localization.getString(83), Phone.waitFor(Alert.class).getString());
    Phone.command("ICQ");
    AccountForm account = Phone.waitFor(AccountForm.class);
    ((TextField) account.get(1)).setString("12345");
    ((TextField) account.get(2)).setString("pw");
    Phone.commandWhenShown("OK"); // once the account data (ev17) came
    Phone.waitFor(ContactListScreen.class);
    Hashtable nets = (Hashtable) Phone.field(AppHost.getContactsScreen(), "transports");
    // The contact list's transports table gets the key "i" once ICQ is online.
    Phone.waitUntil("ICQ online", () -> nets.containsKey("i"));
    // After the logon a mention alert appears. "No" dismisses it so later steps find no popup.
    Phone.waitUntil("mention alert", () -> Navigator.getPopup() instanceof MentionAlert);
    Phone.command("No");
  }

  /** Activates a form's link as the phone does: its default command to its listener. */
  static void click(Form form, String name) throws Exception {
    // Reads the link's listener and default command by reflection and calls the listener directly,
    // as a press on the link would.
    Item link = (Item) Phone.field(form, name);
    ((ItemCommandListener) Phone.field(link, "commandListener"))
        .commandAction((Command) Phone.field(link, "defaultCommand"), link);
  }
}
