package unnamed;

import java.util.Vector;

public final class ContactMenu extends ActionMenu {
  public ContactMenu(Screen screen, Contact2 contact) {
    super(screen);

    ListTheme theme = (ListTheme)getTheme();
    theme.textColor = 0x524848;

    theme.selected.color = 0xe0fcfe;

    theme.border = 0x56adc9;

    theme.focus.color = 0x0c6e8e;
    theme.focus.image = Patterns.getImage(4);
    theme.focus.mode = 1;
    theme.focus.padding = 6;

    theme.shadow = 0x75d5f6;

    Vector list = new Vector();

    if (contact instanceof Buddy) {
      list.addElement(new MenuItem(this, 1, Texts.getString(234),  true, null, null));
      list.addElement(new MenuItem(this, 2, Texts.getString(233), true, null, null));
      list.addElement(new MenuItem(this, 7, Texts.getString(170), Device.isFeatureEnabled(), null, null));
      list.addElement(new SeparatorItem(this));
      list.addElement(new MenuItem(this, 6, Texts.getString(200), true, null, null));
					list.addElement(new SeparatorItem(this));
					list.addElement(new MenuItem(this, 3, Texts.getString(253), true, null, null));
    }
    else if (contact instanceof Contact) {
      list.addElement(new MenuItem(this, 6, Texts.getString(200), true, null, null));

      if (!contact.hasThreeDigitCode && !contact.hasFourDigitCode && contact.isPhone) {
        list.addElement(new SeparatorItem(this));
        list.addElement(new MenuItem(this, 7, Texts.getString(170), Device.isFeatureEnabled(), null, null));
      }

      list.addElement(new SeparatorItem(this));
      list.addElement(new MenuItem(this, 4, Texts.getString(253), true, null, null));
    }

    Item2[] items = new Item2[list.size()];
    list.copyInto(items);

    setItems(items);

	setSelectedIndex(getItemCount() - 1);
  }
}
