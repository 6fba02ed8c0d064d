/*
 * Saves a logged-in account in Settings while the splash is up, so start-up goes straight to the
 * contact list and the welcome popup. Dismissing the popup opens the profile form. The saved
 * profile must reach the server, where a second peer reads it back with an info request. The
 * settings menu must reopen both the filled profile and the welcome.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import stubserver.Frame;

public class EditProfileTest {
  @Test
  public void welcomeAtFirstLoginLeadsToTheProfileWhichReachesTheServer() throws Exception {
    Phone.start();
    // A phone that holds an account already (saved during the splash, before AppHost reads it).
    Phone.Peer peer = new Phone.Peer("15550121", "pw");
    // A link for 15550021 is opened and closed at once, so the server knows the account the phone
    // then logs in with.
    new Phone.Peer("15550021", "pw").socket.close();
    assertNull("splash still up", Phone.field(AppHost.class, "connection"));
    Settings.setUserName("15550021");
    Settings.setPassword("pw");
    Settings.setLoggedIn(true);
    Settings.save();

    Phone.waitFor(ContactListScreen.class);
    Phone.waitUntil("welcome", () -> Navigator.getPopup() instanceof WelcomeScreen);
    Phone.key('3');
    ProfileForm form = Phone.waitFor(ProfileForm.class);
    ((TextField) form.get(0)).setString("Ann");
    Calendar birth = Calendar.getInstance();
    birth.set(1990, Calendar.MAY, 6);
    ((DateField) form.get(2)).setDate(birth.getTime());
    ((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
    ((TextField) form.get(4)).setString("Paris");
    Phone.command(Localization.getString(186));
    Phone.waitFor(ContactListScreen.class);
    // Choice index 1 is stored as gender 2, and the server's info frame below carries the same 2.
    assertEquals(2, Settings.getGender());

    peer.send('I', "15550021"); // what others now see of this user
    Frame f = peer.expect(5);
    assertEquals(Phone.list("15550021", "Ann", "2"), f.tree);

    GatewayAccountsTest.menu(258, 296); // Settings > My profile
    assertEquals("Ann", ((TextField) Phone.waitFor(ProfileForm.class).get(0)).getString());
    Phone.command(Localization.getString(174));
    GatewayAccountsTest.menu(258, 196); // Settings > Welcome
    Phone.waitUntil("welcome again", () -> Navigator.getPopup() instanceof WelcomeScreen);
  }
}
