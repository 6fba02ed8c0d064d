package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class AlertSettingsTest {
  @Test
  public void alertChoicesAreStored() throws Exception {
    Phone.startRegistered("+15550022", "pw");
    GatewayAccountsTest.menu(258, 198); // Settings > Alerts
    OptionsForm2 form = Phone.waitFor(OptionsForm2.class);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(0, false); // no vibration
    ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true); // new message: sound 2
    ((ChoiceGroup) form.get(2)).setSelectedIndex(0, true); // contact online: off
    Phone.command(Localization.getString(186));
    Phone.waitFor(ContactListScreen.class);

    // Overwrites the values in memory first, so the checks after load pass only if the form's
    // choices were saved.
    SettingsStore.setVibrateEnabled(true); // what the record store holds comes back on load
    SettingsStore.setMessageSound(0);
    assertTrue(SettingsStore.load());
    assertFalse(SettingsStore.isVibrateEnabled());
    assertEquals(2, SettingsStore.getMessageSound());
    assertEquals(0, SettingsStore.getOnlineSound());
  }
}
