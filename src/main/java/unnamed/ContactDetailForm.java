/*
 * Builds a read-only LCDUI form from one Contact by appending StringItems in a fixed order,
 * leaving out any row whose data is missing. The only command is Back, which passes this form to
 * AppHost.closeScreen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Read-only details of one contact: name, phone number or network, group and gender.
 */
public final class ContactDetailForm extends Form
                                implements CommandListener
{
    /**
     * commandAction compares commands by identity, so this must stay the same instance that is
     * added to the form.
     */
    private Command backCommand = new Command(Localization.getString(174), Command.BACK, 1);

    public ContactDetailForm(Contact contact)
    {
        super(Localization.getString(207));

        append(new StringItem(Localization.getString(78), contact.getDisplayName()));
        // Phone contacts show their number, gateway contacts their network and address.
        if (contact.isPhone)
        {
            append(new StringItem(Localization.getString(87), "+" + contact.phoneNumber));
        }
        else
        {
            String service = Contact2.getServiceName(contact.jid);
            // When getServiceName yields null, the network row is skipped, but the raw jid below
            // is still shown.
            if (service != null)
            {
                append(new StringItem(Localization.getString(69), Localization.getNetworkName(service)));
            }
            append(new StringItem(null, contact.jid));
        }
        // A null group means no group, so the row is left out instead of being shown empty.
        if (contact.group != null)
        {
            append(new StringItem(Localization.getString(110), contact.group));
        }
        // Gender code of the profile: 1 male, 2 female, as ProfileForm stores it.
        if ("1".equals(contact.gender))
        {
            append(new StringItem(Localization.getString(275), Localization.getString(273)));
        }
        else if ("2".equals(contact.gender))
        {
            append(new StringItem(Localization.getString(275), Localization.getString(274)));
        }

        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        if (command == backCommand)
        {
            AppHost.closeScreen(this);
        }
    }
}
