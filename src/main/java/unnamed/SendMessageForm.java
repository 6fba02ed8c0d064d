/*
 * Shows a contact's name and phone number above a 140-character text field. The field is prefilled
 * from a localized template holding the contact's display name and the user's nickname. Send
 * passes the text, followed by a fixed trailing line, to SmsSender with the contact's phoneNumber
 * as destination. On success the form closes; on failure an error alert appears over it and the
 * user can try again.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form where the user types a message to send to a contact.
 */
public final class SendMessageForm extends Form
                              implements CommandListener
{
    private Command sendCommand = new Command(Localization.getString(192), Command.OK, 0);
    private Command backCommand = new Command(Localization.getString(174), Command.CANCEL, 1);
    private TextField messageField;
    private Contact contact;

    public SendMessageForm(Contact contact)
    {
        // Localize form title
        super(   Localization.getString(30)
               + " - "
               + Localization.getString(88)
             );
        // The contact is kept for its phoneNumber, the SMS destination used when sending.
        this.contact = contact;

        // Create components
        append(new StringItem(Localization.getString(305),
                              contact.getDisplayName())
              );
        // phoneNumber is shown with a leading plus sign.
        append(new StringItem(Localization.getString(306),
                              "+" + contact.phoneNumber)
              );
        messageField =new TextField(
                Localization.getString(307),
                Localization.getFormatted(
                    308,
                    new String[] { contact.getDisplayName(), Settings.getNickname() }),
                140,
                Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE));
        // LAYOUT_2 selects MIDP 2 layout rules, and VEXPAND lets the text field take spare
        // vertical space.
        messageField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VEXPAND);
        append(messageField);

        // Create commands
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        if (command.equals(sendCommand))
        {
            // Disable the command while sending
            removeCommand(sendCommand);

            // Send message
            boolean success =
                SmsSender.send(
                    contact.phoneNumber,
                    messageField.getString() + "\n" + "http://wap.messenger.example",
                    null);

            // On failure the send command is added back so the user can retry. The alert stays
            // until dismissed and then returns to this form with the typed text intact.
            if(!success)
            {
                Alert alert = new Alert(
                    Localization.getString(309),
                    Localization.getString(310),
                    null,
                    AlertType.ERROR
                );
                alert.setTimeout(Alert.FOREVER);
                AppHost.getDisplay()
                       .setCurrent(alert, this);
                addCommand(sendCommand);
                return;
            }
            AppHost.closeScreen(this);
        }
        else if(command.equals(backCommand))
        {
            // Back closes the form without sending.
            AppHost.closeScreen(this);
        }
    }
}
