/*
 * Lets the user tick members of a group in a multiple-choice list, then either add the ticked
 * members who are not yet contacts or, for group roles 2 and 3, remove them from the group. Ticks
 * are checked as they change. While the form is open it listens on the connection, so kind 5
 * events can refresh entry labels. Any command, including back, unregisters the listener and
 * closes the form.
 */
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

	public ListSelectionForm(Buddy group, Contact[] members) {
		super(Localization.getFormatted(156, new Object[] { group.getDisplayName() }));

		this.group = group;
		this.members = members;
		// Role 2 or 3 enables the remove command and also lets existing contacts stay ticked,
		// because the rule in itemStateChanged that unticks them applies only when this is false.
		removable = group.role == 3
				|| group.role == 2;

		choiceList = new ChoiceGroup(null, Choice.MULTIPLE);
		// Sorting happens before the choices are built, so choice index i always matches members[i].
		Contact.sortByName(members);
		for (int i = 0; i < members.length; i++) {
			choiceList.append(members[i].getDisplayName(), null);
		}

		append(choiceList);

		addCommand(applyCommand);
		if (removable) {
			addCommand(removeCommand);
		}
		addCommand(backCommand);
		setCommandListener(this);
		setItemStateListener(this);
		// Paired with removeListener in commandAction, which every command reaches before the form
		// closes.
		AppHost.getConnection().addListener(this);
	}

	public final void itemStateChanged(Item item) {
		for (int i = 0; i < choiceList.size(); i++) {
			if (choiceList.isSelected(i)) {
				// Every ticked entry is rechecked on each change: a non-removable form unticks
				// members already in the contact list, and the own contact is unticked on every
				// form.
				if ((!removable && AppHost.getContactsScreen().isContact(members[i]))
						|| members[i].equals(AppHost.getContactsScreen().ownContact)) {
					// can't add oneself
					choiceList.setSelectedIndex(i, false);
				} else if (members[i].displayName == null && members[i].gender == null) {
					// no user info yet
					AppHost.getConnection().requestInfo(members[i].jid);
					// Contacts with no user info cannot be picked yet; an info request goes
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
				// Members already in the contact list are skipped, so ticking an existing contact
				// on a removable form adds nothing.
				if (choiceList.isSelected(i) && !AppHost.getContactsScreen().isContact(members[i])) {
					// add the selected contacts that are not listed yet
					AppHost.getConnection().updateContact(members[i].jid, members[i].getDisplayName(), null);
					AppHost.getConnection().subscribe(members[i].jid, 0);
				}
			}

		} else if (command.equals(removeCommand)) {
			for (int i = 0; i < choiceList.size(); i++) {
				if (choiceList.isSelected(i)) {
					AppHost.getConnection().removeFromGroup(group.jid,
							members[i].jid);
				}
			}
		}

		AppHost.getConnection().removeListener(this);
		AppHost.closeScreen(this);
	}

	public final void handleEvent(Event event) {
		switch (event.kind) {
		case 5: {
			// The payload goes through the user cache before it is matched against the members.
			Contact contact = (Contact) Cloner
					.cacheUser((Contact) event.payload);
			for (int i = 0; i < members.length; i++) {
				if (members[i].equals(contact)) {
					// The label is replaced by inserting the new text at i and then deleting the
					// old entry, now shifted to i+1, so index i still matches members[i].
					choiceList.insert(i, members[i].getDisplayName(), null);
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
	private Buddy group;
	private Contact[] members;
	private boolean removable;

} // end of class ListSelectionForm
