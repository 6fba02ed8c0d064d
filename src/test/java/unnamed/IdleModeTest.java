package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

/**
 * "Save contact list on exit": the list kept at exit is what the next start reads.
 */
public class IdleModeTest {
  /** Settings > Contact list: flips "Save contact list on exit", OK; the stored mode. */
  static int toggle() throws Exception {
    GatewayAccountsTest.menu(258, 257);
    OptionsForm form = Phone.waitFor(OptionsForm.class);
    ChoiceGroup keep = (ChoiceGroup) form.get(0);
    // Setting a selection in code notifies no listener, so itemStateChanged is called by hand to
    // update the form.
    keep.setSelectedIndex(0, !keep.isSelected(0));
    form.itemStateChanged(keep);
    assertEquals(keep.isSelected(0) ? 4 : 2, form.size()); // the reload choice only while kept
    Phone.command(Localization.getString(186));
    return SettingsStore.getOfflineStorage();
  }

  @Test
  public void savedListIsKeptAtExitForTheNextStart() throws Exception {
    Phone.startRegistered("+15550023", "pw");
    Phone.Peer peer = new Phone.Peer("15550123", "pw");
    peer.send('P', "Bob");
    peer.send('A', "15550023", 1);
    peer.expect(6);

    assertEquals(0, toggle()); // off: no list is kept
    // Overwritten in memory and then reloaded: getting 0 back shows the toggle was stored.
    SettingsStore.setOfflineStorage(2);
    SettingsStore.load();
    assertEquals(0, SettingsStore.getOfflineStorage());
    assertEquals(1, toggle()); // on again

    GatewayAccountsTest.menu(255); // Exit, confirmed
    Phone.waitUntil("exit dialog", () -> Navigator.getPopup() instanceof ClearDialog);
    Phone.key('3');
    Phone.waitUntil("shut down", () -> AppHost.getConnection() == null);
    // The list kept at shutdown holds the one mutual contact.
    Contact[] saved = Cloner.loadUsers(); // what the next start's contact list reads
    assertEquals(1, saved.length);
    assertEquals("15550123", saved[0].jid);
    assertEquals("Bob", saved[0].displayName);
  }
}
