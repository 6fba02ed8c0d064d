/*
 * Builds the pop-up menu for a contact, styling its theme and choosing items by the contact's
 * type. A Buddy gets five actions split by separators. A Contact gets one action, a camera action
 * only for phone contacts whose number is neither three nor four digits, and a closing action
 * whose id differs from the Buddy's last item.
 */
package unnamed;

import java.util.Vector;

public final class ContactMenu extends ActionMenu {
  public ContactMenu(Screen screen, Contact2 contact) {
    super(screen);

    Theme theme = (Theme)getTheme();
    theme.textColor = 0x524848;

    theme.background.fillColor = 0xe0fcfe;

    theme.borderColor = 0x56adc9;

    theme.focusBackground.fillColor = 0x0c6e8e;
    theme.focusBackground.tileImage = Patterns.getImage(4);
    theme.focusBackground.tileFlags = 1;
    theme.focusBackground.anchor = 6;

    theme.lineColor = 0x75d5f6;

    Vector list = new Vector();

    if (contact instanceof Buddy) {
      list.addElement(new MenuItem(this, 1, Localization.getString(234),  true, null, null));
      list.addElement(new MenuItem(this, 2, Localization.getString(233), true, null, null));
      // Item 7 is always listed but enabled only when the device reports camera support.
      list.addElement(new MenuItem(this, 7, Localization.getString(170), Device.isCameraSupported(), null, null));
      list.addElement(new SeparatorItem(this));
      list.addElement(new MenuItem(this, 6, Localization.getString(200), true, null, null));
					list.addElement(new SeparatorItem(this));
					list.addElement(new MenuItem(this, 3, Localization.getString(253), true, null, null));
    }
    else if (contact instanceof Contact) {
      list.addElement(new MenuItem(this, 6, Localization.getString(200), true, null, null));

      if (!contact.isThreeDigitNumber && !contact.isFourDigitNumber && contact.isPhone) {
        list.addElement(new SeparatorItem(this));
        list.addElement(new MenuItem(this, 7, Localization.getString(170), Device.isCameraSupported(), null, null));
      }

      list.addElement(new SeparatorItem(this));
      list.addElement(new MenuItem(this, 4, Localization.getString(253), true, null, null));
    }

    Item2[] items = new Item2[list.size()];
    list.copyInto(items);

    addItems(items);

	// Focus starts on the last item, the final entry of either list.
	setFocus(getItemCount() - 1);
  }
}
