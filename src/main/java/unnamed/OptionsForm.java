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

	private ChoiceGroup enableGroup, modeGroup;
	private StringItem modeNote;

	public OptionsForm() {
		super(Localization.getString(30) + " - " + Localization.getString(137));
		enableGroup = new ChoiceGroup(Localization.getString(133), Choice.MULTIPLE);
		enableGroup.append(Localization.getString(131), null);

		enableGroup.setSelectedIndex(0, SettingsStore.getOfflineStorage() > 0);

		append(enableGroup);
		append(new StringItem(Localization.getString(132), null));

		modeGroup = new ChoiceGroup(Localization.getString(136), Choice.MULTIPLE);
		modeGroup.append(Localization.getString(134), null);
		modeGroup.setSelectedIndex(0, SettingsStore.getOfflineStorage() == 2);

		modeNote = new StringItem(Localization.getString(135), null);

		// The mode group only belongs on the form while offline storage is on; itemStateChanged adds or
		// removes it later using positions 2 and 3.
		if (SettingsStore.getOfflineStorage() > 0) {
			append(modeGroup);
			append(modeNote);
		}

		setItemStateListener(this);

		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void itemStateChanged(Item item) {
		if (item.equals(enableGroup)) {
			if (enableGroup.isSelected(0)) {
				append(modeGroup);
				append(modeNote);
			} else {
				// Removes the mode group and its note, which the constructor and the enable branch
				// append at indexes 2 and 3; index 3 goes first so that index 2 still points at
				// the group.
				delete(3);
				delete(2);
			}
		}
	}

	public final void commandAction(Command command, Displayable disp) {
		if (command.equals(okCommand)) {
			if (enableGroup.isSelected(0)) {
				// Offline storage is 0 when off, 1 when on, and 2 when on with the mode option ticked;
				// the mode box counts only while enabling is ticked.
				SettingsStore.setOfflineStorage(modeGroup.isSelected(0) ? 2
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
