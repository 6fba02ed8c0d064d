package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Preferences form: a vibrate checkbox plus font size and color scheme groups. Choices are only
 * stored when the user saves.
 */
public final class OptionsForm2 extends Form
                         implements CommandListener,
                                    ItemStateListener
{
    private Command saveCommand = new Command(Localization.getString(186), Command.SCREEN, 0);
    private Command backCommand = new Command(Localization.getString(174), Command.CANCEL, 1);
    private ChoiceGroup onlineGroup;
    private ChoiceGroup sortGroup;
    private ChoiceGroup viewGroup;

    public OptionsForm2()
    {
        // Localize form title
        super(   Localization.getString(30)
               + " - "
               + Localization.getString(104)
             );

        // Create components
        onlineGroup = new ChoiceGroup(Localization.getString(106),
                                      ChoiceGroup.MULTIPLE);
        onlineGroup.append(Localization.getString(105), null);
        if (SettingsStore.isVibrateEnabled())
        {
            onlineGroup.setSelectedIndex(0, true);
        }
        append(onlineGroup);
        sortGroup = new ChoiceGroup(Localization.getString(99),
                                    ChoiceGroup.EXCLUSIVE);
        sortGroup.append(Localization.getString(101), null);
        sortGroup.append(Localization.getString(102), null);
        sortGroup.append(Localization.getString(103), null);
        // The stored font size is used directly as an index, so it must be 0 to 2 or
        // setSelectedIndex throws IndexOutOfBoundsException. The same holds for the color scheme
        // below.
        sortGroup.setSelectedIndex(SettingsStore.getMessageSound(), true);
        append(sortGroup);
        viewGroup = new ChoiceGroup(Localization.getString(100),
                                    ChoiceGroup.EXCLUSIVE);
        viewGroup.append(Localization.getString(101), null);
        viewGroup.append(Localization.getString(102), null);
        viewGroup.append(Localization.getString(103), null);
        viewGroup.setSelectedIndex(SettingsStore.getOnlineSound(), true);
        append(viewGroup);
        setItemStateListener(this);

        // Create commands
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void itemStateChanged(Item item)
    {
        if(item.equals(sortGroup))
        {
            // Index 0 plays nothing. Indexes 1 and 2 preview sounds 0 and 1; SoundPlayer.play
            // ignores indexes it has not loaded.
            if (sortGroup.getSelectedIndex() > 0)
            {
                SoundPlayer.play(sortGroup.getSelectedIndex() - 1);
            }
        }
        else if(item.equals(viewGroup))
        {
            if (viewGroup.getSelectedIndex() > 0)
            {
                SoundPlayer.play(viewGroup.getSelectedIndex() - 1);
            }
        }
    }

    public final void commandAction(Command command, Displayable screen)
    {
        if(command.equals(saveCommand))
        {
            // All three values are set before a single save(). Back leaves without touching
            // SettingsStore, so it discards the edits.
            SettingsStore.setVibrateEnabled(onlineGroup.isSelected(0));
            SettingsStore.setMessageSound(sortGroup.getSelectedIndex());
            SettingsStore.setOnlineSound(viewGroup.getSelectedIndex());
            SettingsStore.save();
            AppHost.closeScreen(this);
        }
        else if(command.equals(backCommand))
        {
            AppHost.closeScreen(this);
        }
    }
}
