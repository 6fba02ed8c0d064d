/*
 * Builds a form for adding one contact. The constructor offers a popup entry for each transport in
 * the table whose status code is 0. itemStateChanged reconfigures the single address field
 * whenever the popup selection changes. commandAction validates the input, turns it into a contact
 * identifier with a one-letter network suffix and hands it to the connection. Each entry's popup
 * position is kept in one of the index fields, and both listeners compare the selection against
 * those fields. With an empty transport table the form holds no fields and offers only the cancel
 * command.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class ContactList extends Form implements CommandListener, ItemStateListener {
    private ChoiceGroup networkChoice;
    private TextField inputField;
    private TextField displayNameField;
    private Command saveCommand;
    private Command cancelCommand;
    /**
     * Set only while the save command is handled. It stays null when the selection matches none of
     * the five index fields, and then nothing is sent.
     */
    private Contact newContact;
    /**
     * Popup position of each network entry, or -1 when that transport is absent or its status code
     * is not 0. Positions follow append order, so with only the "m" and "g" transports available,
     * msnIndex is 0 and gtalkIndex is 1.
     */
    private int icqIndex = -1;
    private int msnIndex = -1;
    private int aimIndex = -1;
    private int yahooIndex = -1;
    private int gtalkIndex = -1;

    public ContactList(Hashtable transports) {
        super(Localization.getString(30) + " - " + Localization.getString(79));
        saveCommand = new Command(Localization.getString(186), Command.OK, 0);
        cancelCommand = new Command(Localization.getString(174), Command.CANCEL, 1);
        if (!transports.isEmpty()) {
            networkChoice = new ChoiceGroup(Localization.getString(69), Choice.POPUP);
            // An entry is added only when the key is present and its value, read as a Contact2,
            // has status code 0.
            if (transports.containsKey("i") && ((Contact2) transports.get("i")).statusCode == 0) {
                // The size before appending is the index the new entry will get.
                icqIndex = networkChoice.size();
                networkChoice.append(Localization.getString(289), Icons.getNetworkIcon("icq"));
            }
            if (transports.containsKey("m") && ((Contact2) transports.get("m")).statusCode == 0) {
                msnIndex = networkChoice.size();
                networkChoice.append(Localization.getString(290), Icons.getNetworkIcon("msn"));
            }
            if (transports.containsKey("a") && ((Contact2) transports.get("a")).statusCode == 0) {
                aimIndex = networkChoice.size();
                networkChoice.append(Localization.getString(287), Icons.getNetworkIcon("aim"));
            }
            if (transports.containsKey("y") && ((Contact2) transports.get("y")).statusCode == 0) {
                yahooIndex = networkChoice.size();
                networkChoice.append(Localization.getString(291), Icons.getNetworkIcon("yahoo"));
            }
            if (transports.containsKey("g") && ((Contact2) transports.get("g")).statusCode == 0) {
                gtalkIndex = networkChoice.size();
                networkChoice.append(Localization.getString(288), Icons.getNetworkIcon("gtalk"));
            }
            this.append(networkChoice);
            super.setItemStateListener(this);
            // Created with neutral settings. The itemStateChanged call that follows gives it the
            // label, constraints and size of the initially selected network, so it must exist
            // before that call and is appended already configured.
            inputField = new TextField("", "", 30, TextField.ANY);
            itemStateChanged(networkChoice);
            this.append(inputField);
            displayNameField = new TextField(Localization.getString(78), "", 20,
                    Device.getConstraints(TextField.NON_PREDICTIVE | TextField.INITIAL_CAPS_SENTENCE));
            this.append(displayNameField);
            this.addCommand(saveCommand);
        }
        // Cancel is added in every case, so an empty transport table still leaves a way to close
        // the form.
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void itemStateChanged(Item item) {
        // Changes reported for any other item, such as the two text fields, are ignored.
        if (networkChoice == null || item == null || !networkChoice.equals(item)) {
            return;
        }
        // Each branch clears the text before changing the constraints, so an address typed for one
        // network is not carried into another. Numeric input is limited to 20 characters, e-mail
        // style input to 64 and the other two kinds to 30. Any exception from these calls is
        // swallowed and leaves the field as it was at that point.
        try {
            if (icqIndex != -1 && networkChoice.getSelectedIndex() == icqIndex) {
                inputField.setLabel(Localization.getString(63));
                inputField.setString("");
                inputField.setConstraints(TextField.NUMERIC);
                inputField.setMaxSize(20);
            } else if (networkChoice.getSelectedIndex() == msnIndex) {
                inputField.setLabel(Localization.getString(64));
                inputField.setString("");
                inputField.setConstraints(TextField.EMAILADDR);
                inputField.setMaxSize(64);
            } else if (networkChoice.getSelectedIndex() == aimIndex) {
                inputField.setLabel(Localization.getString(61));
                inputField.setString("");
                inputField.setConstraints(TextField.NON_PREDICTIVE);
                inputField.setMaxSize(30);
            } else if (networkChoice.getSelectedIndex() == yahooIndex) {
                inputField.setLabel(Localization.getString(65));
                inputField.setString("");
                inputField.setConstraints(TextField.NON_PREDICTIVE);
                inputField.setMaxSize(30);
            } else if (networkChoice.getSelectedIndex() == gtalkIndex) {
                inputField.setLabel(Localization.getString(62));
                inputField.setString("");
                inputField.setConstraints(TextField.EMAILADDR);
                inputField.setMaxSize(64);
            }
        } catch (Exception ex) {
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Save first validates the field for the selected network, then builds the identifier,
        // then checks the display name. Each failed check shows a modal error alert that returns
        // to this form and leaves every command in place.
        if (command.equals(saveCommand)) {
            newContact = null;
            if (networkChoice != null && icqIndex != -1 && networkChoice.getSelectedIndex() == icqIndex) {
                if (inputField.size() == 0) {
                    Alert alert = new Alert(Localization.getString(63), Localization.getString(74), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    AppHost.getDisplay().setCurrent(alert, ContactList.this);
                    return;
                }
                // The typed number passes through TextUtil.normalize before the "@i" suffix is
                // appended.
                newContact = (Contact) Cloner.getContact(TextUtil.normalize(inputField.getString()) + "@i");
            } else if (networkChoice != null && networkChoice.getSelectedIndex() == msnIndex) {
                // Both e-mail style networks reject empty input and any text without "@".
                if (inputField.size() == 0 || inputField.getString().indexOf("@") == -1) {
                    Alert alert = new Alert(Localization.getString(64), Localization.getString(75), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    AppHost.getDisplay().setCurrent(alert, ContactList.this);
                    return;
                }
                // The address's own "@" becomes "%", so the identifier carries a single "@" before
                // the suffix: "a@b" becomes "a%b@m".
                newContact = (Contact) Cloner.getContact(TextUtil.replace(inputField.getString(), "@", "%") + "@m");
            } else if (networkChoice != null && networkChoice.getSelectedIndex() == aimIndex) {
                if (inputField.size() == 0) {
                    Alert alert = new Alert(Localization.getString(61), Localization.getString(72), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    AppHost.getDisplay().setCurrent(alert, ContactList.this);
                    return;
                }
                newContact = (Contact) Cloner.getContact(inputField.getString() + "@a");
            } else if (networkChoice != null && networkChoice.getSelectedIndex() == yahooIndex) {
                if (inputField.size() == 0) {
                    Alert alert = new Alert(Localization.getString(65), Localization.getString(76), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    AppHost.getDisplay().setCurrent(alert, ContactList.this);
                    return;
                }
                newContact = (Contact) Cloner.getContact(inputField.getString() + "@y");
            } else if (networkChoice != null && networkChoice.getSelectedIndex() == gtalkIndex) {
                if (inputField.size() == 0 || inputField.getString().indexOf("@") == -1) {
                    Alert alert = new Alert(Localization.getString(62), Localization.getString(73), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    AppHost.getDisplay().setCurrent(alert, ContactList.this);
                    return;
                }
                newContact = (Contact) Cloner.getContact(TextUtil.replace(inputField.getString(), "@", "%") + "@g");
            }
            // The display name is checked only after the address branch ran, and it must have at
            // least two characters. A one-character name shows the alert and sends nothing.
            if (displayNameField.size() < 2) {
                Alert alert = new Alert(Localization.getString(78), Localization.getString(77), null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                AppHost.getDisplay().setCurrent(alert, ContactList.this);
            } else if (newContact != null) {
                newContact.displayName = displayNameField.getString();
                // The contact is marked locally with status code 1 and an unread count of 1 before
                // anything is sent.
                newContact.statusCode = 1;
                newContact.unreadCount = 1;
                // Removing save before the network calls keeps this form from submitting the
                // contact a second time.
                this.removeCommand(saveCommand);
                // updateContact is sent with the identifier and display name, then subscribe is
                // sent for the same identifier, and only after that is the form closed.
                AppHost.getConnection().updateContact(newContact.jid, newContact.displayName, null);
                AppHost.getConnection().subscribe(newContact.jid, 0);
                AppHost.closeScreen(ContactList.this);
            }
        } else if (command.equals(cancelCommand)) {
            AppHost.closeScreen(ContactList.this);
        }
    }
}
