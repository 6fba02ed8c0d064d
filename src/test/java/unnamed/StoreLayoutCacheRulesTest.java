/*
 * Checks rules of storage, localization, layout, the user cache and history, all against one
 * running emulator. The emulator is started once in a @BeforeClass method, because record stores
 * and fonts come from it. The AboutScreen it shows is reused as the owner and width reference for
 * labels and menus. Each rule is checked directly on the classes, with no server traffic.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoreLayoutCacheRulesTest {
  /**
   * Set once by phone() and shared by every test in the class.
   */
  static AboutScreen screen;

  @BeforeClass
  public static void phone() throws Exception {
    Phone.start(); // RMS and fonts come from the running emulator
    screen = Phone.waitFor(AboutScreen.class);
  }

  @Test
  public void settingsRecordsComeBackFromTheRecordStore() {
    Settings.setUserName("15550031");
    Settings.setGtalkAccount("me@example.com|pw");
    assertTrue(Settings.save());
    // The fields are cleared before load, so the asserts can only pass with values read back from
    // the record store.
    Settings.setUserName("");
    Settings.setGtalkAccount("");
    assertTrue(Settings.load());
    assertEquals("15550031", Settings.getUserName());
    assertEquals("me@example.com|pw", Settings.getGtalkAccount());

    SettingsStore.setMessageSound(2);
    assertTrue(SettingsStore.save());
    SettingsStore.setMessageSound(0);
    assertTrue(SettingsStore.load());
    assertEquals(2, SettingsStore.getMessageSound());
  }

  @Test
  public void placeholdersTakeTheirArguments() throws Exception {
    assertEquals("To get a new password, send an SMS with the text RESET to 555.",
        Localization.getFormatted(280, new Object[] {"555", "RESET"}));
    // An argument with no matching value shows as ???.
    assertEquals("Hi Ann! Let's chat for free on Messenger. ???", // a missing argument
        Localization.getFormatted(299, new Object[] {"Ann"}));
    // With the locale property removed and the static strings cache set to null, the next
    // getString has to reload the strings; the property is put back afterwards.
    String locale = System.clearProperty("microedition.locale"); // a phone without the property
    try {
      java.lang.reflect.Field strings = Localization.class.getDeclaredField("strings");
      strings.setAccessible(true);
      strings.set(null, null);
      assertEquals("Nickname", Localization.getString(278)); // the base strings
    } finally {
      System.setProperty("microedition.locale", locale);
    }
  }

  @Test
  public void longTextWrapsWithinTheContentWidth() throws Exception {
    Label label = new Label(screen);
    StringBuilder text = new StringBuilder("word");
    // The text grows to 61 words, enough to wrap across more than three rows.
    for (int i = 0; i < 60; i++) text.append(" word").append(i);
    label.addText(text.toString());
    assertTrue(label.rows.size() > 3);
    // No row may be wider than the screen's content width.
    for (Object row : label.rows) assertTrue((Integer) Phone.field(row, "width") <= screen.getContentWidth());
    Menu popup = new TimedAlertScreen(screen, text.toString()); // no word lost at the breaks
    assertEquals(text + " ", GatewayAccountsTest.text(popup));
    String line = " report"; // too wide by less than the space dropped at its break
    while (Fonts.regularFont.stringWidth(line) <= screen.getContentWidth()) line = "i" + line;
    Label message = new Label(screen); // as MessageItem adds text: the last row stays open
    message.addTextLines(line, 0, Fonts.regularFont, 0, false);
    StringBuilder rows = new StringBuilder(); // no two words run together at a break
    for (Object row : message.rows) rows.append(ChatJobTest.text(Phone.field(row, "items"))).append(' ');
    // Joining the rows with single spaces rebuilds the line, so the break split at the space and
    // cut no word.
    assertEquals(line + " ", rows.toString());
    Label wide = new Label(screen); // text after an open row already wider than the content
    // The image is 10 px wider than the content, so the open row is already too wide.
    wide.addItem(new ImageItem(screen, javax.microedition.lcdui.Image.createImage(screen.getContentWidth() + 10, 4), 0), false);
    wide.addText("two words");
    // The text does not join the overflowing row: it starts a last row of its own.
    assertEquals("two words", ChatJobTest.text(Phone.field(wide.rows.lastElement(), "items")));
  }

  @Test
  public void nestedMenusIndentThirteenPerLevel() {
    ActionMenu menu = new ActionMenu(screen); // nested as PresenceOptionsScreen nests its submenus
    NestedPanel status = new NestedPanel(menu), priority = new NestedPanel(status);
    int left = menu.getTheme().margins[0];
    // Each nesting level adds 13 px to the left margin: 13, then 26, then 39.
    assertEquals(left + 13, status.getTheme().margins[0]);
    assertEquals(left + 26, priority.getTheme().margins[0]);
    assertEquals(left + 39, new NestedPanel(priority).getTheme().margins[0]);
  }

  @Test
  public void focusSkipsSeparatorsAndScrollsIntoView() {
    ActionMenu menu = new ActionMenu(screen);
    Item2[] items = new Item2[40];
    for (int i = 0; i < items.length; i++) {
      // Rows where i % 3 is 1 (1, 4, …, 37) are separators; row 39 is a MenuItem and the last row
      // that can take focus.
      items[i] = i % 3 == 1 ? new SeparatorItem(menu) : new MenuItem(menu, i, "Item " + i, true, null, null);
    }
    menu.addItems(items);
    assertTrue(menu.moveFocus(true));
    assertEquals(2, menu.getFocusIndex()); // item 1 is a separator
    int bottom = 0, spacing = menu.getTheme().spacing;
    while (menu.getScroll() == 0) assertTrue(menu.moveFocus(true));
    for (int i = 0; i <= menu.getFocusIndex(); i++) bottom += items[i].height + spacing;
    // The focused row's bottom is the sum of each row's height plus spacing, minus the last
    // spacing; it lines up exactly with the bottom of the visible area.
    assertEquals(bottom - spacing, menu.getScroll() + menu.getBounds()[3]); // just in view
    while (menu.moveFocus(true)) {}
    assertEquals(39, menu.getFocusIndex());
    // At the last row, the scroll is at its maximum: the full height minus the visible height.
    assertEquals(menu.getPreferredSize()[1] - menu.getBounds()[3], menu.getScroll());
  }

  @Test
  public void cacheMergesOnlyFieldsThatAreSet() {
    Contact cached = (Contact) Cloner.cacheUser(new Contact("15550032", 0, "Ann"));
    Contact presence = new Contact("15550032");
    presence.statusCode = 2;
    presence.mood = 3;
    // Caching a known id returns the object already cached and merges the new fields into it.
    assertSame(cached, Cloner.cacheUser(presence));
    Contact group = new Contact("15550032");
    group.group = "Work";
    Cloner.cacheUser(group);
    assertEquals("Ann", cached.displayName);
    assertEquals(2, cached.statusCode);
    assertEquals(3, cached.mood); // mood travels with the presence
    assertEquals("Work", cached.group);
    // Fields never set on the later objects, such as subscription, keep their cached values.
    assertEquals(0, cached.subscription);
  }

  @Test
  public void historyKeepsTwentyReadLinesPerContactAndAllUnreadOnes() {
    // Each contact gets 25 lines, one contact's all read and the other's all unread.
    for (int i = 0; i < 25; i++) {
      Cloner.addHistory(line("15550033", "read " + i, true));
      Cloner.addHistory(line("15550034", "unread " + i, false));
    }
    ContactInfo[] read = Cloner.getHistory("15550033");
    assertEquals(20, read.length);
    assertEquals("read 5", read[0].text); // the oldest go
    // Unread lines are never trimmed, so all 25 remain.
    assertEquals(25, Cloner.getHistory("15550034").length);
  }

  static ContactInfo line(String from, String text, boolean read) {
    ContactInfo line = new ContactInfo();
    line.sender = from;
    line.text = text;
    line.read = read; // read in a chat
    return line;
  }
}
