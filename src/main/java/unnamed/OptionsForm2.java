/*
 * Builds a preferences form whose three choice groups start from SettingsStore values, plays a
 * preview sound as the user changes a sound choice, and writes the choices back only on save. The
 * form is its own item-state and command listener, so itemStateChanged runs on each user change
 * and commandAction on each softkey. Both commands end by asking AppHost to close the form.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Preferences form: a vibrate checkbox plus the new-message and contact-online sound groups.
 * Choices are only stored when the user saves.
 */
public final class OptionsForm2 extends Form
                         implements CommandListener,
                                    ItemStateListener
{
    private Command saveCommand = new Command(Localization.getString(186), Command.SCREEN, 0);
    private Command backCommand = new Command(Localization.getString(174), Command.CANCEL, 1);
    private ChoiceGroup vibrateGroup;
    private ChoiceGroup messageSoundGroup;
    private ChoiceGroup onlineSoundGroup;

    public OptionsForm2()
    {
        // Localize form title
        super(   Localization.getString(30)
               + " - "
               + Localization.getString(104)
             );

        // Create components
        vibrateGroup = new ChoiceGroup(Localization.getString(106),
                                      ChoiceGroup.MULTIPLE);
        // The vibrate group is MULTIPLE with one entry, so it works as a single checkbox whose
        // index 0 is read back as a boolean on save.
        vibrateGroup.append(Localization.getString(105), null);
        if (SettingsStore.isVibrateEnabled())
        {
            vibrateGroup.setSelectedIndex(0, true);
        }
        append(vibrateGroup);
        // Both sound groups use the same three entries, and the selected index is the value
        // stored.
        messageSoundGroup = new ChoiceGroup(Localization.getString(99),
                                    ChoiceGroup.EXCLUSIVE);
        messageSoundGroup.append(Localization.getString(101), null);
        messageSoundGroup.append(Localization.getString(102), null);
        messageSoundGroup.append(Localization.getString(103), null);
        // The stored message sound is used directly as an index, so it must be 0 to 2 or
        // setSelectedIndex throws IndexOutOfBoundsException. The same holds for the online sound
        // below.
        messageSoundGroup.setSelectedIndex(SettingsStore.getMessageSound(), true);
        append(messageSoundGroup);
        onlineSoundGroup = new ChoiceGroup(Localization.getString(100),
                                    ChoiceGroup.EXCLUSIVE);
        onlineSoundGroup.append(Localization.getString(101), null);
        onlineSoundGroup.append(Localization.getString(102), null);
        onlineSoundGroup.append(Localization.getString(103), null);
        onlineSoundGroup.setSelectedIndex(SettingsStore.getOnlineSound(), true);
        append(onlineSoundGroup);
        // Registered after every group is preselected. LCDUI does not notify the listener of
        // selections made by code, so building the form plays no sound.
        setItemStateListener(this);

        // Create commands
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Entry 0 is silent. Entries 1 and 2 play SoundPlayer sounds 0 and 1, so picking index 2 calls
     * play(1). Nothing is stored here, and SoundPlayer ignores the request while an earlier sound
     * is still playing.
     */
    public final void itemStateChanged(Item item)
    {
        if(item.equals(messageSoundGroup))
        {
            if (messageSoundGroup.getSelectedIndex() > 0)
            {
                SoundPlayer.play(messageSoundGroup.getSelectedIndex() - 1);
            }
        }
        else if(item.equals(onlineSoundGroup))
        {
            if (onlineSoundGroup.getSelectedIndex() > 0)
            {
                SoundPlayer.play(onlineSoundGroup.getSelectedIndex() - 1);
            }
        }
    }

    /**
     * Save copies all three selections into SettingsStore, persists them and closes the form. Back
     * closes without writing, so previewed choices leave the stored settings unchanged.
     */
    public final void commandAction(Command command, Displayable screen)
    {
        if(command.equals(saveCommand))
        {
            SettingsStore.setVibrateEnabled(vibrateGroup.isSelected(0));
            SettingsStore.setMessageSound(messageSoundGroup.getSelectedIndex());
            SettingsStore.setOnlineSound(onlineSoundGroup.getSelectedIndex());
            SettingsStore.save();
            AppHost.closeScreen(this);
        }
        else if(command.equals(backCommand))
        {
            AppHost.closeScreen(this);
        }
    }
}
