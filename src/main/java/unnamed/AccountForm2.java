/*
 * Builds a login, registration or profile form over the stored credentials and the nickname and
 * about-me texts, and drives the account requests that follow a save. save() validates the fields,
 * copies changes into Settings, raises change flags and picks one connection call: register,
 * login, reconnect, or a direct profile update and close. Results come back through handleEvent,
 * registered on the connection in the constructor, which chains further requests, restores the
 * save button on failure, or saves Settings and closes the screen. Both commandAction methods
 * route buttons, screen commands and alert commands, including the SMS password reset.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AccountForm2 extends Form
        implements CommandListener, EventListener, ItemCommandListener
{
    private TextField usernameField;
    private TextField passwordField;
    /**
     * Mode values passed to the constructor: VIEW shows only the credentials, EDIT adds the
     * nickname and about-me fields, and REGISTER adds the forgot-password command to the password
     * field. goToCommand switches a form to REGISTER at run time.
     */
    public static int MODE_REGISTER = 3;
    public static int MODE_EDIT = 2;
    public static int MODE_VIEW = 1;

    private TextField nickField;
    private TextField infoField;
    private StringItem saveItem;
    private StringItem otherSaveItem;
    /**
     * saveCommand is the default command of both save buttons and also a screen command; every
     * route ends in save().
     */
    private Command saveCommand = new Command(Localization.getString(191), Command.OK, 0);
    private Command goToCommand = new Command("Go to", Command.OK, 0);

    private Command backCommand = new Command(Localization.getString(174), Command.CANCEL, 1);

    private Command exitCommand = new Command(Localization.getString(188), Command.CANCEL, 1);

    /**
     * This constructor takes a short and a long label. The command is attached to the password
     * field in REGISTER mode and to the password error alerts.
     */
    private Command forgotPasswordCommand = new Command(Localization.getString(181), Localization.getString(182), Command.OK, 0);

    private Command closeCommand = new Command(Localization.getString(173), Command.BACK, 1);

    private Command resetCommand = new Command(Localization.getString(194), Command.OK, 0);

    /**
     * Retry and close both do nothing but return to this form.
     */
    private Command retryCommand = new Command(Localization.getString(184), Command.BACK, 1);

    private Command webCommand = new Command(Localization.getString(177), Command.ITEM, 0);

    /**
     * Set by save() when the matching value differs from Settings. Nothing in this class clears
     * them, so a later save or event still sees an earlier change. handleEvent uses them to choose
     * which updates to send and whether to save Settings.
     */
    private boolean usernameChanged = false;
    private boolean passwordChanged = false;
    private boolean nickChanged = false;
    private boolean infoChanged = false;
    private int mode;
    /**
     * True between the two steps of event kind 1000. The first such event sets it and registers
     * with a placeholder password. A following kind 2 event clears it and logs in, while a second
     * kind 1000 shows the error alert. save() resets it to false.
     */
    private boolean verifying = false;
    /**
     * Set by save() once validation passes. Kind 0 events are ignored until then, and the failure
     * paths of kinds 1000 and 1001 clear it again.
     */
    private boolean saveAttempted = false;
    /**
     * When true, the username field carries a leading "+" that is added for display and stripped
     * in save(). Device.requiresNoPlusPrefix() turns it off.
     */
    private boolean plusPrefix = true;
    /**
     * Form positions of the optional items, or -1 when the item is not in the form. Each show
     * method records size() as the index and then appends. Each hide method deletes at the stored
     * index, which stays correct only while no earlier item has been removed since.
     */
    private int saveItemIndex = -1;
    private int goToItemIndex = -1;
    private int nickIndex = -1;
    private int infoIndex = -1;

    public AccountForm2(int mode) {
        // The title ends with one label in VIEW mode and with the save label in the other modes.
        super(Localization.getString(30) + " - " + (mode == MODE_VIEW ? Localization.getString(285) : Localization.getString(191)));

        this.mode = mode;
        if (Device.requiresNoPlusPrefix()) {
            this.plusPrefix = false;
        }
        // A stored username is shown UNEDITABLE. With none stored, the field is an editable
        // PHONENUMBER field.
        if (Settings.getUserName().length() > 0) {
            // The 18-character limit covers the "+" prefix as well as the stored name.
            this.usernameField = new TextField(Localization.getString(284), (this.plusPrefix ? "+" : "") + Settings.getUserName(), 18, TextField.UNEDITABLE);
        }
        else
        {
            // The stored name is empty here, so the field starts as "+" alone, or empty when
            // plusPrefix is off.
            this.usernameField = new TextField(Localization.getString(284), (this.plusPrefix ? "+" : "") + Settings.getUserName(), 18, TextField.PHONENUMBER);
        }

        append(this.usernameField);

        // PASSWORD masks the input.
        this.passwordField = new TextField(Localization.getString(279), Settings.getPassword(), 10, TextField.PASSWORD);

        append(this.passwordField);

        // Item commands from the password field reach commandAction(Command, Item), whose final
        // branch shows the reset alert.
        if (mode == MODE_REGISTER) {
            this.passwordField.addCommand(this.forgotPasswordCommand);
            this.passwordField.setItemCommandListener(this);
        }

        if (mode == MODE_EDIT) {
            // Both profile fields hold up to 20 characters, with constraints adjusted through
            // Device.getConstraints. save() rejects either one if it is shorter than two
            // characters.
            this.nickField = new TextField(Localization.getString(278), Settings.getNickname(), 20, Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));

            this.infoField = new TextField(Localization.getString(323), Settings.getAboutMe(), 20, Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));

            // These are appended after username (0) and password (1), so nickIndex becomes 2 and
            // infoIndex 3.
            showNickField();
            showInfoField();
        }

        append(new Spacer(getWidth(), 2));

        this.saveItem = new StringItem("", Localization.getString(191), Item.BUTTON);
        this.saveItem.setDefaultCommand(this.saveCommand);
        this.saveItem.setItemCommandListener(this);
        // MicroEmulator's StringItem takes no focus, so the button's command is a screen command too.
        addCommand(this.saveCommand);

        // A second button with the same label and command, appended only in EDIT mode.
        // showOtherSaveItem shares saveItemIndex with showSaveItem, so only one of the two is
        // added at a time. A showSaveItem after hideSaveItem appends saveItem, not this one.
        this.otherSaveItem = new StringItem("", Localization.getString(191), Item.BUTTON);
        this.otherSaveItem.setDefaultCommand(this.saveCommand);
        this.otherSaveItem.setItemCommandListener(this);

        if (mode == MODE_EDIT) {
            this.saveItem.setLayout(Item.LAYOUT_TOP);
            showOtherSaveItem();
            append(new Spacer(getWidth(), 5));
            append(new StringItem("", Localization.getString(98)));
        }
        else {
            this.saveItem.setLayout(Item.LAYOUT_TOP);

            showSaveItem();
            append(new Spacer(getWidth(), 5));
        }

        // When offline, the screen offers exit instead of back. save() and events 1 and 1002 make
        // the same swap later.
        if (AppHost.getConnection().online) {
            addCommand(this.backCommand);
        }
        else
        {
            addCommand(this.exitCommand);
        }
        setCommandListener(this);

        // Registers for the connection events handled in handleEvent. Every path here that closes
        // the screen or shuts down removes this listener first.
        AppHost.getConnection().addListener(this);
    }

    public final void commandAction(Command command, Item item)
    {
        // Opens a web page through the platform and ignores any exception it raises.
        if (command.equals(this.webCommand)) {
            try {
                AppHost.getMidlet().platformRequest("http://m.messenger.example");
            }
            catch (Exception e) {
            }
            return;
        }

        // The save button and the screen save command both arrive here.
        if (command.equals(this.saveCommand)) {
            save();
        }
        else if (command.equals(this.goToCommand)) {
            // goToCommand turns the form into a fresh registration: the username restarts as "+",
            // the field takes new constraints, back becomes exit and the profile fields are
            // removed.
            this.usernameField.setString("+");
            this.usernameField.setConstraints(3);
            hideGoToItem();
            removeCommand(this.backCommand);
            addCommand(this.exitCommand);
            // Info is removed before nick because it was appended later. With nick at 2 and info
            // at 3, deleting 3 first keeps nickIndex valid. Deleting 2 first would shift info to
            // 2, and delete(3) would then hit the next item.
            hideInfoField();
            hideNickField();
            this.mode = MODE_REGISTER;
            this.passwordField.addCommand(this.forgotPasswordCommand);
            this.passwordField.setItemCommandListener(this);
        }
        else
            showPasswordResetAlert();
    }

    public final void commandAction(Command cmd, Displayable item)
    {
        // The screen save command is forwarded to the item handler so that both routes share
        // save(). The chain below then matches none of its branches for this command.
        if (cmd.equals(this.saveCommand)) {
            commandAction(cmd, this.saveItem);
        }
        if (cmd.equals(this.backCommand)) {
            AppHost.getConnection().removeListener(this);
            AppHost.closeScreen(this);
        } else if (cmd.equals(this.exitCommand)) {
            AppHost.getConnection().removeListener(this);
            AppHost.shutdown();
        } else if (cmd.equals(this.resetCommand)) {
            // Sends "RESET" by SMS to the fixed number. On success it shows a confirmation alert.
            // Otherwise it shows an error alert that includes the number and the text.
            Alert alert;
            if (SmsSender.send("15550001234567", "RESET", null))
                alert = new Alert(Localization.getString(283), Localization.getString(282), null, AlertType.CONFIRMATION);
            else {
                alert = new Alert(Localization.getString(281), Localization.getFormatted(280, new Object[] { "15550001234567", "RESET" }), null, AlertType.ERROR);
            }

            alert.setTimeout(Alert.FOREVER);
            // setCurrent(alert, this) returns to this form once the alert is dismissed. The
            // FOREVER timeout keeps the alert up until the user acts.
            AppHost.getDisplay().setCurrent(alert, this);
        }
        else if (cmd.equals(this.forgotPasswordCommand))
            showPasswordResetAlert();
        else if ((cmd.equals(this.closeCommand)) || (cmd.equals(this.retryCommand)))
            AppHost.getDisplay().setCurrent(this);
    }

    public final void handleEvent(Event event)
    {
        Alert alert;
        switch (event.kind)
        {
        // Kind 0 acts only after a save. It logs in when the username changed in EDIT mode and
        // registers in every other case, both with the values save() stored in Settings.
        case 0:
            if (!this.saveAttempted) {
                return;
            }

            if ((this.usernameChanged) && (this.mode == MODE_EDIT)) {
                AppHost.getConnection().login(Settings.getUserName(), Settings.getPassword());
            }
            else {
                AppHost.getConnection().register(Settings.getUserName(), Settings.getPassword());
            }
            break;
        // Kind 1 only swaps back for exit.
        case 1:
            removeCommand(this.backCommand);
            addCommand(this.exitCommand);
            break;
        default:
            break;
        // Kind 2 ends the flow. During verification it answers the placeholder registration, and
        // the real login follows. Otherwise the pending nickname and about-me updates are sent,
        // Settings is saved if any flag is set, and the screen closes.
        case 2:
            if (this.verifying)
            {
                this.verifying = false;
                AppHost.getConnection().login(Settings.getUserName(), Settings.getPassword());
            }
            else {
                if (this.nickChanged) {
                    AppHost.getConnection().updateNick(Settings.getNickname());
                }
                if (this.infoChanged) {
                    // The about-me change goes out as one message, for example user "123" with
                    // text "hi" gives "USER_INFO_CHANGED:123|#hi".
                    AppHost.getConnection().sendMessage("ROSTER_VERIFICATION@c1", new StringBuffer().append("USER_INFO_CHANGED:").append(Settings.getUserName()).append("|#").append(Settings.getAboutMe()).toString());
                }

                if ((this.usernameChanged) || (this.passwordChanged) || (this.nickChanged) || (this.infoChanged))
                {
                    Settings.save();
                }

                AppHost.getConnection().removeListener(this);
                AppHost.closeScreen(this);
            }
            break;
        // Kind 14 registers again while offline. Online, it sends the profile updates, saves
        // Settings without checking the flags, and closes.
        case 14:
            if (!AppHost.getConnection().online)
                AppHost.getConnection().register(Settings.getUserName(), Settings.getPassword());
            else {
                if (this.nickChanged) {
                    AppHost.getConnection().updateNick(Settings.getNickname());
                }
                if (this.infoChanged) {
                    AppHost.getConnection().sendMessage("ROSTER_VERIFICATION@c1", new StringBuffer().append("USER_INFO_CHANGED:").append(Settings.getUserName()).append("|#").append(Settings.getAboutMe()).toString());
                }
                Settings.save();
                AppHost.getConnection().removeListener(this);
                AppHost.closeScreen(this);
            }
            break;
        case 1000:
            // Kind 1000 is handled in two steps. The first registers with the password "empty" and
            // sets verifying. A second one, while still verifying, restores the save button and
            // shows an alert offering close or forgot password.
            if (!this.verifying)
            {
                this.verifying = true;
                AppHost.getConnection().register(Settings.getUserName(), "empty");
            }
            else {
                showSaveItem();
                this.saveAttempted = false;
                alert = new Alert(Localization.getString(267));
                alert.setString(Localization.getString(266));
                alert.addCommand(this.closeCommand);
                alert.addCommand(this.forgotPasswordCommand);
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                alert.setCommandListener(this);
                AppHost.getDisplay().setCurrent(alert, this);
            }
            break;
        case 1001:
            // A "409" payload retries registration with the stored credentials. Any other payload
            // is shown in an error alert, and the save button comes back.
            if (event.payload.equals("409")) {
                AppHost.getConnection().register(Settings.getUserName(), Settings.getPassword());
            }
            else {
                showSaveItem();
                this.saveAttempted = false;
                alert = new Alert(Localization.getString(272));
                alert.setString(Localization.getFormatted(97, new Object[] { event.payload }));
                alert.setType(AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                AppHost.getDisplay().setCurrent(alert, this);
            }
            break;
        case 1002:
            // Kind 1002 restores the save button and swaps back for exit.
            showSaveItem();
            removeCommand(this.backCommand);
            addCommand(this.exitCommand);
        }
    }

    private void showNickField()
    {
        if (this.nickIndex == -1) {
            // size() taken before append is the index the new item receives.
            this.nickIndex = size();
            append(this.nickField); }
    }
    private void showInfoField() {
        if (this.infoIndex == -1) {
            this.infoIndex = size();
            append(this.infoField);
        }
    }

    private void showPasswordResetAlert() {
        Alert alert = new Alert(Localization.getString(277));
        // When SMS is unsupported or checkPermission returns 0 (denied), the alert only shows the
        // number and text to send. Otherwise it offers reset, which sends the SMS in
        // commandAction, and retry, which returns to the form.
        if ((!Device.isSmsSupported()) || (AppHost.getMidlet().checkPermission("javax.microedition.io.Connector.sms") == 0))
        {
            alert.addCommand(this.closeCommand);
            alert.setTitle(Localization.getString(281));
            alert.setString(Localization.getFormatted(280, new Object[] { "15550001234567", "RESET" }));
            alert.setType(AlertType.INFO);
        }
        else {
            alert.addCommand(this.resetCommand);
            alert.addCommand(this.retryCommand);
            alert.setString(Localization.getString(276));
            alert.setType(AlertType.WARNING);
        }

        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(this);
        AppHost.getDisplay().setCurrent(alert, this);
    }

    private void showSaveItem() {
        if (this.saveItemIndex == -1) {
            this.saveItemIndex = size();
            append(this.saveItem);
        }
    }

    private void showOtherSaveItem() {
        if (this.saveItemIndex == -1) {
            this.saveItemIndex = size();
            append(this.otherSaveItem);
        }
    }

    private void hideSaveItem()
    {
        // delete shifts every later item down by one, so an index recorded for a later item is
        // then off by one.
        if (this.saveItemIndex >= 0) {
            delete(this.saveItemIndex);
            this.saveItemIndex = -1;
        }
    }

    private void hideGoToItem() {
        if (this.goToItemIndex >= 0) {
            delete(this.goToItemIndex);
            this.goToItemIndex = -1;
        }
    }

    private void hideInfoField() {
        if (this.infoIndex >= 0) {
            delete(this.infoIndex);
            this.infoIndex = -1;
        }
    }

    private void hideNickField() {
        if (this.nickIndex >= 0) {
            delete(this.nickIndex);
            this.nickIndex = -1;
        }
    }

    private void save()
    {
        Alert alert;
        // Validation stops at the first failed check and shows its alert; nothing is stored or
        // sent then. The username must pass TextUtil.isValidPhone with the same plusPrefix flag
        // used to build it.
        if (!TextUtil.isValidPhone(this.usernameField.getString(), this.plusPrefix))
        {
            alert = new Alert(Localization.getString(284), Localization.getString(271), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            AppHost.getDisplay().setCurrent(alert, this);
        }
        else if (this.passwordField.size() == 0)
        {
            // An empty password gets an alert that also offers forgot password, handled by
            // commandAction(Command, Displayable).
            alert = new Alert(Localization.getString(279));
            alert.addCommand(this.closeCommand);
            alert.addCommand(this.forgotPasswordCommand);
            alert.setString(Localization.getString(270));
            alert.setType(AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setCommandListener(this);
            AppHost.getDisplay().setCurrent(alert, this);
        }
        else if ((this.nickField != null) && (this.nickField.size() < 2))
        {
            // The profile checks apply only when the fields were created, which is EDIT mode. A
            // single character such as "A" is rejected.
            alert = new Alert(Localization.getString(278), Localization.getString(269), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            AppHost.getDisplay().setCurrent(alert, this);
        }
        else if ((this.infoField != null) && (this.infoField.size() < 2))
        {
            alert = new Alert(Localization.getString(323), Localization.getString(269), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            AppHost.getDisplay().setCurrent(alert, this);
        }
        else
        {
            if (!AppHost.getConnection().shouldConnect)
            {
                AppHost.getConnection().connect();
            }

            String userName = this.usernameField.getString();
            // Drops the leading "+" that the field carries when plusPrefix is set.
            // TextUtil.isValidPhone has already checked it with the same flag.
            if (this.plusPrefix) {
                userName = userName.substring(1);
            }
            // The comparison happens after the prefix is dropped, so a field value "+4912" against
            // a stored "4912" is no change.
            if (!userName.equals(Settings.getUserName()))
            {
                Settings.setUserName(userName);
                this.usernameChanged = true;
            }

            String password = this.passwordField.getString();
            if (!password.equals(Settings.getPassword()))
            {
                Settings.setPassword(password);
                this.passwordChanged = true;
            }

            // On a first save, the logged-in flag is set. It is saved at once only if no
            // credential changed. Otherwise saving waits for a later path, such as kind 2, which
            // saves when any flag is set.
            if (!Settings.isLoggedIn())
            {
                Settings.setLoggedIn(true);
                if ((!this.usernameChanged) && (!this.passwordChanged))
                    Settings.save();
            }

            String nick;
            if (this.nickField != null) {
                nick = this.nickField.getString();
                if (!nick.equals(Settings.getNickname()))
                {
                    Settings.setNickname(nick);
                    this.nickChanged = true;
                }
            }

            if (this.infoField != null) {
                String info = this.infoField.getString();
                if (!info.equals(Settings.getAboutMe()))
                {
                    Settings.setAboutMe(info);
                    this.infoChanged = true;
                }
            }

            // Clearing verifying makes the next kind 1000 event start at its first step.
            // saveAttempted lets kind 0 events act.
            this.verifying = false;
            this.saveAttempted = true;

            // online is read once, after the optional connect(), and used by every branch below.
            boolean online = AppHost.getConnection().online;

            // The first matching branch wins, and reconnectAs runs only when the username changed.
            // If it returns false while offline, the flow falls through: to login in EDIT mode, or
            // to register otherwise. A changed name while online also detaches the contacts.
            if ((this.usernameChanged) && (
                    (AppHost.getConnection().reconnectAs(userName)) || (online))) {
                if (online) {
                    AppHost.detachContacts();
                }
            }
            else if ((this.passwordChanged) && (online))
                AppHost.getConnection().login(userName, password);
            else if (this.mode == MODE_EDIT)
                AppHost.getConnection().login(userName, password);
            else if (!online)
                AppHost.getConnection().register(userName, password);
            else {
                // Online, with unchanged credentials and outside EDIT mode, no account request is
                // needed. Profile changes go out directly, Settings is saved after each one, and
                // the screen closes.
                if (this.nickChanged) {
                    AppHost.getConnection().updateNick(Settings.getNickname());
                    Settings.save();
                }
                if (this.infoChanged) {
                    AppHost.getConnection().sendMessage("ROSTER_VERIFICATION@c1", new StringBuffer().append("USER_INFO_CHANGED:").append(Settings.getUserName()).append("|#").append(Settings.getAboutMe()).toString());

                    Settings.save();
                }

                AppHost.getConnection().removeListener(this);
                AppHost.closeScreen(this);
            }

            try {
                // The button stays hidden while a request is pending. The failure events show it
                // again.
                hideSaveItem();

                removeCommand(this.backCommand);
                addCommand(this.exitCommand);
            }
            catch (Exception e)
            {
            }
        }
    }
}
