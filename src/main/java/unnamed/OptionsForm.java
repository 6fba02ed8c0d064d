package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/**
 * Edits the offline storage setting; OK saves it and closes, Cancel closes without saving.
 */
public final class OptionsForm extends Form implements CommandListener,
		ItemStateListener {

	private Command okCommand = new Command(Localization.getString(186),
			Command.SCREEN, 0);
	private Command cancelCommand = new Command(Localization.getString(174),
			Command.CANCEL, 1);

	private ChoiceGroup storageGroup, reloadGroup;
	private StringItem reloadNote;

	public OptionsForm() {
		super(Localization.getString(30) + " - " + Localization.getString(137));
		storageGroup = new ChoiceGroup(Localization.getString(133), Choice.MULTIPLE);
		storageGroup.append(Localization.getString(131), null);

		storageGroup.setSelectedIndex(0, SettingsStore.getOfflineStorage() > 0);

		append(storageGroup);
		append(new StringItem(Localization.getString(132), null));

		reloadGroup = new ChoiceGroup(Localization.getString(136), Choice.MULTIPLE);
		reloadGroup.append(Localization.getString(134), null);
		reloadGroup.setSelectedIndex(0, SettingsStore.getOfflineStorage() == 2);

		reloadNote = new StringItem(Localization.getString(135), null);

		// The reload group only belongs on the form while offline storage is on; itemStateChanged
		// adds or removes it later using positions 2 and 3.
		if (SettingsStore.getOfflineStorage() > 0) {
			append(reloadGroup);
			append(reloadNote);
		}

		setItemStateListener(this);

		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void itemStateChanged(Item item) {
		if (item.equals(storageGroup)) {
			if (storageGroup.isSelected(0)) {
				append(reloadGroup);
				append(reloadNote);
			} else {
				// Removes the reload group and its note, which the constructor and the enable branch
				// append at indexes 2 and 3; index 3 goes first so that index 2 still points at
				// the group.
				delete(3);
				delete(2);
			}
		}
	}

	public final void commandAction(Command command, Displayable disp) {
		if (command.equals(okCommand)) {
			if (storageGroup.isSelected(0)) {
				// Offline storage is 0 when off, 1 when on, and 2 when on with the reload option ticked;
				// the reload box counts only while enabling is ticked.
				SettingsStore.setOfflineStorage(reloadGroup.isSelected(0) ? 2
						: 1);
			} else {
				SettingsStore.setOfflineStorage(0);
			}
			SettingsStore.save();
			AppHost.closeScreen(this);

		} else if (command.equals(cancelCommand)) {
			AppHost.closeScreen(this);
		}
	}

} // end of class OptionsForm
