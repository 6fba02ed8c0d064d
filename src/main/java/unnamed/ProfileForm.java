/*
 * Lets the user edit profile fields prefilled from Settings. On save it validates them, writes
 * each changed value back and tells the server. The constructor unpacks the stored yyyymmdd birth
 * date into a Calendar for the DateField, and commandAction packs the chosen date back into the
 * same layout. A change to nickname, birth date, gender, city or privacy is sent in one
 * updateProfile call, and a changed about-me text goes out as a separate message. Each of these
 * paths ends with Settings.save(). Both commands remove the form as a connection listener and
 * close it, except when validation fails.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ProfileForm extends Form
                         implements CommandListener,
                                    EventListener
{
    private Command saveCommand = new Command(Localization.getString(186), Command.OK, 0);
    private Command backCommand = new Command(Localization.getString(174), Command.CANCEL, 1);
    private TextField nickField;
    private TextField aboutMeField;
    private DateField birthDateField;
    private ChoiceGroup genderGroup;
    private TextField cityField;
    private ChoiceGroup privacyGroup;

    /**
     * Set during save when a field differs from Settings, and they choose which of the two server
     * updates is sent. They are never cleared, and a save that passes validation always closes the
     * form, so each instance handles one successful save.
     */
    private boolean profileChanged = false;
    private boolean aboutMeChanged = false;

    public ProfileForm()
    {
        // Localize form title
        super(   Localization.getString(30)
               + " - "
               + Localization.getString(300)
             );
        
        // Create components
        nickField = new TextField(Localization.getString(278),
                                  Settings.getNickname(),
                                  20,
                                  Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));
        // Both text fields cap input at 20 characters. Their constraint flags pass through
        // Device.getConstraints before reaching the field.
        aboutMeField = new TextField(Localization.getString(323),
                                   Settings.getAboutMe(),
                                   20,
                                   Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));
        append(nickField);
        append(aboutMeField);
        birthDateField =new DateField(Localization.getString(265),
                                      DateField.DATE);
        // Default to 1900-01-01 when no date is stored
        int storedBirthDate = 
            Settings.getBirthDate() > 0
            ? Settings.getBirthDate()
            : 19000101;
        Calendar birthDate = Calendar.getInstance();
        // The stored date is unpacked as yyyymmdd. For 19850723 that gives day 23, month 7 - 1 = 6
        // (Calendar months start at 0) and year 1985.
        birthDate.set(Calendar.DAY_OF_MONTH, storedBirthDate % 100);
        birthDate.set(Calendar.MONTH, ((storedBirthDate / 100) % 100) - 1);
        birthDate.set(
            Calendar.YEAR,
            (storedBirthDate / 10000));
        // The Calendar from getInstance keeps the current time of day. Only the date part matters,
        // because the field is in DATE mode.
        birthDateField.setDate(birthDate.getTime());
        append(birthDateField);
        genderGroup = new ChoiceGroup(Localization.getString(275),
                                       ChoiceGroup.EXCLUSIVE);
        genderGroup.append(Localization.getString(273), null);
        genderGroup.append(Localization.getString(274), null);
        // Gender 1 and 2 map to choices 0 and 1. Zero or less leaves the group's default selection.
        if(Settings.getGender() > 0)
        {
            genderGroup.setSelectedIndex(Settings.getGender() - 1, true);
        }
        append(genderGroup);
        cityField = new TextField(Localization.getString(301),
                                  Settings.getCity(),
                                  20,
                                  Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE));
        append(cityField);
        privacyGroup = new ChoiceGroup(null,
                                       ChoiceGroup.EXCLUSIVE);
        privacyGroup.append(Localization.getString(303), null);
        privacyGroup.append(Localization.getString(302), null);
        // Privacy 0 and 2 both show the first choice. Any other value leaves the default.
        if (Settings.getPrivacy() == 0)
        {
            privacyGroup.setSelectedIndex(0, true);
        }
        else if (Settings.getPrivacy() == 1)
        {
            privacyGroup.setSelectedIndex(1, true);
        }
        else if (Settings.getPrivacy() == 2)
        {
            privacyGroup.setSelectedIndex(0, true);
        }
        append(privacyGroup);

        // Create commands
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        if (command.equals(saveCommand))
        {
            // Check current date
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            int yearNow = now.get(Calendar.YEAR);

            // Get new birth date
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(birthDateField.getDate());
            // A nickname shorter than two characters shows an error alert that stays until
            // dismissed and then returns to this form. No Settings value has been written yet at
            // this point.
            if (nickField.size() < 2)
            {
                Alert alert = new Alert(
                    Localization.getString(278),
                    Localization.getString(269),
                    null,
                    AlertType.ERROR
                );
                alert.setTimeout(Alert.FOREVER);
                AppHost.getDisplay()
                       .setCurrent(alert, this);
                return;
            }
            // A year of 1900 or earlier is rejected. That includes the default the constructor
            // uses when no date is stored, so the user must pick a date before saving.
            if (birthDate.get(Calendar.YEAR) <= 1900)
            {
                Alert alert = new Alert(
                    Localization.getString(265),
                    Localization.getString(268),
                    null,
                    AlertType.ERROR
                );
                alert.setTimeout(Alert.FOREVER);
                AppHost.getDisplay()
                       .setCurrent(alert, this);
                return;
            }

            // Parse values
            String nick = nickField.getString();
            if (!nick.equals(Settings.getNickname()))
            {
                Settings.setNickname(nick);
                profileChanged = true;
            }
            String aboutMe = aboutMeField.getString();
            if (!aboutMe.equals(Settings.getAboutMe()))
            {
                Settings.setAboutMe(aboutMe);
                aboutMeChanged = true;
            }
            // Computes day + (month + 1) * 100 + year * 10000, the inverse of the constructor's
            // unpacking. A year later than the current year has 100 subtracted first: with current
            // year Y, a chosen year Y + 5 is stored as Y - 95.
            int packedBirthDate = birthDate.get(Calendar.DAY_OF_MONTH)
                      + (birthDate.get(Calendar.MONTH) + 1) * 100
                      + (birthDate.get(Calendar.YEAR)
                         - (birthDate.get(Calendar.YEAR) > yearNow ? 100 : 0)) * 10000;
            if (packedBirthDate != Settings.getBirthDate())
            {
                Settings.setBirthDate(packedBirthDate);
                profileChanged = true;
            }
            // An EXCLUSIVE group with entries always has one selected, so gender becomes 1 or 2.
            // These match the 1-based values the constructor reads.
            int gender = genderGroup.getSelectedIndex() + 1;
            if (gender != Settings.getGender())
            {
                Settings.setGender(gender);
                profileChanged = true;
            }
            String city = cityField.getString();
            if (!city.equals(Settings.getCity()))
            {
                Settings.setCity(city);
                profileChanged = true;
            }
            // privacyGroup has two entries, so privacy ends up as 0 or 1.
            int privacy = 0;
            if (privacyGroup.getSelectedIndex() == 1)
            {
                privacy = 1;
            }
            else if (privacyGroup.getSelectedIndex() == 2)
            {
                privacy = 2;
            }
            if (privacy != Settings.getPrivacy())
            {
                Settings.setPrivacy(privacy);
                profileChanged = true;
            }

            // Send update if required
            if (profileChanged)
            {
                // The about-me text is not part of this update. It is handled separately through
                // aboutMeChanged.
                AppHost.getConnection().updateProfile(Settings.getNickname(),
                                               Settings.getBirthDate(),
                                               Settings.getGender(),
                                               Settings.getPrivacy(),
                                               Settings.getCity());
                // The setters above have already updated Settings in memory. save() persists them
                // after the server update is requested.
                Settings.save();
            }
            // The text goes to a fixed recipient as USER_INFO_CHANGED: followed by the user name,
            // a |# separator and the about-me text read back from Settings. If both flags are set,
            // Settings.save() runs twice.
            if (aboutMeChanged)
            {
                // Send notification about changed user info
                AppHost.getConnection().sendMessage(
                    "ROSTER_VERIFICATION@c1",
                    "USER_INFO_CHANGED:" + Settings.getUserName() + "|#"
                    + Settings.getAboutMe());
                Settings.save();
            }

            // Exit screen
            AppHost.getConnection().removeListener(this);
            AppHost.closeScreen(this);
        }
        else if (command.equals(backCommand))
        {
            // Back discards every edit, since Settings are written only in the save branch.
            AppHost.getConnection().removeListener(this);
            AppHost.closeScreen(this);
        }
    }

    /**
     * Required by EventListener. This form ignores connection events.
     */
    public final void handleEvent(Event event)
    {
        // Do nothing
    }
}
