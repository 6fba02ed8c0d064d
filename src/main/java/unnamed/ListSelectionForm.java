package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class ListSelectionForm extends Form implements EventListener, CommandListener,
		ItemStateListener {

	/////////////////////////////////////////////////////////////////
	// public stuff
	/////////////////////////////////////////////////////////////////

	public ListSelectionForm(Buddy source, Contact[] items) {
		super(Localization.getFormatted(156, new Object[] { source.getDisplayName() }));

		this.source = source;
		this.items = items;
		// Only groups of type 2 or 3 offer the remove command and allow picking contacts already
		// in the roster.
		removable = source.role == 3
				|| source.role == 2;

		choiceList = new ChoiceGroup(null, Choice.MULTIPLE);
		// Sorting happens before the choices are built, so choice index i always matches items[i].
		Contact.sortByName(items);
		for (int i = 0; i < items.length; i++) {
			choiceList.append(items[i].getDisplayName(), null);
		}

		append(choiceList);

		addCommand(applyCommand);
		if (removable) {
			addCommand(removeCommand);
		}
		addCommand(backCommand);
		setCommandListener(this);
		setItemStateListener(this);
		AppHost.getConnection().addListener(this);
	}

	public final void itemStateChanged(Item item) {
		for (int i = 0; i < choiceList.size(); i++) {
			if (choiceList.isSelected(i)) {
				// Unticks entries that cannot be picked: the user's own contact, and, for groups
				// that are not removable, contacts already in the roster.
				if ((!removable && AppHost.getContactsScreen().isContact(items[i]))
						|| items[i].equals(AppHost.getContactsScreen().ownContact)) {
					// can't add oneself
					choiceList.setSelectedIndex(i, false);
				} else if (items[i].displayName == null && items[i].gender == null) {
					// no presence information
					AppHost.getConnection().requestInfo(items[i].jid);
					// Contacts with no presence data cannot be picked yet; a status request goes
					// out, and the kind 5 update refreshes the entry label.
					choiceList.setSelectedIndex(i, false);
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////
	// interface implementations
	/////////////////////////////////////////////////////////////////

	public final void commandAction(Command command, Displayable dsp) {
		if (command.equals(applyCommand)) {
			for (int i = 0; i < choiceList.size(); i++) {
				// Apply only adds contacts that are not in the roster yet, then subscribes to
				// them.
				if (choiceList.isSelected(i) && !AppHost.getContactsScreen().isContact(items[i])) {
					// add the selected contacts that are not listed yet
					AppHost.getConnection().updateContact(items[i].jid, items[i].getDisplayName(), null);
					AppHost.getConnection().subscribe(items[i].jid, 0);
				}
			}

		} else if (command.equals(removeCommand)) {
			for (int i = 0; i < choiceList.size(); i++) {
				if (choiceList.isSelected(i)) {
					AppHost.getConnection().removeFromGroup(source.jid,
							items[i].jid);
				}
			}
		}

		// Every command ends by unregistering this form as a session listener, so it stops getting
		// updates once closed.
		AppHost.getConnection().removeListener(this);
		AppHost.closeScreen(this);
	}

	public final void handleEvent(Event event) {
		switch (event.kind) {
		case 5: {
			Contact contact = (Contact) Cloner
					.cacheUser((Contact) event.payload);
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(contact)) {
					// Replaces the label at position i by inserting first and deleting the old
					// entry, which has moved to i + 1.
					choiceList.insert(i, items[i].getDisplayName(), null);
					choiceList.delete(i + 1);
					break;
				}
			}
			break;
		}
		}
	}

	/////////////////////////////////////////////////////////////////
	// private stuff
	/////////////////////////////////////////////////////////////////

	// gui fields
	private ChoiceGroup choiceList;
	private Command applyCommand = new Command(Localization.getString(172),
			Command.OK, 0);
	private Command removeCommand = new Command(Localization.getString(318),
			Command.OK, 0);
	private Command backCommand = new Command(Localization.getString(174),
			Command.CANCEL, 0);

	// business fields
	private Buddy source;
	private Contact[] items;
	private boolean removable;

} // end of class ListSelectionForm
