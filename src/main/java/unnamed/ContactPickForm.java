/*
 * Edits a group's name and membership through a name text field and a multiple-choice list of
 * contacts sorted by name. Contacts whose jid is in the members vector start checked. On save, a
 * name shorter than two characters brings up an error alert. Otherwise each row is compared with
 * the original membership and name, contact.group is set or cleared, and only the changed contacts
 * go to the contacts screen and the connection before the form closes. The contacts vector
 * parallels the choice rows by index, which is how save maps a checked row back to its Contact.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits one group name and which contacts carry it; on save only the contacts whose group actually
 * changes are written back.
 */
public final class ContactPickForm extends Form implements CommandListener {
  private Command saveCommand = new Command(Localization.getString(186), Command.OK, 0);
  private Command cancelCommand = new Command(Localization.getString(174), Command.CANCEL, 0);
  /**
   * contacts holds the Contact for each choice row at the same index. memberJids is the original
   * membership, and null means nobody started in the group.
   */
  private Vector contacts, memberJids;
  private ChoiceGroup contactChoices;
  private TextField nameField;
  /**
   * Compared with the edited name on save, so a rename rewrites every checked contact, including
   * ones already in the group.
   */
  private String originalName;
  
  public ContactPickForm(String groupName, Contact[] choices, Vector members) {
    super(Localization.getString(30) + " - " + Localization.getString(110));
    
    originalName = groupName;
    memberJids = members;
    
    // The field accepts at most 20 characters.
    nameField = new TextField(Localization.getString(108), 
      groupName, 20, Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));
    append(nameField);
    
    contacts = new Vector();
    contactChoices = new ChoiceGroup(Localization.getString(109), Choice.MULTIPLE);
    
    // Sorting happens before the loop so that row i in contactChoices and element i in contacts
    // are the same contact.
    Contact.sortByName(choices);
    
    for(int i=0; i<choices.length; ++i) {
      contactChoices.append(choices[i].getDisplayName(), null);
      // With a null members vector no row starts checked.
      if(members != null && members.contains(choices[i].jid))
        contactChoices.setSelectedIndex(i, true);
      
      contacts.addElement(choices[i]);
    }
    
    append(contactChoices);
    
    addCommand(saveCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }
  
  public final void commandAction(Command c, Displayable d) {
    if(c.equals(saveCommand)) {
      // size() counts characters, so a one-character name such as "A" is rejected.
      if(nameField.size() < 2) {
        Alert errorAlert = new Alert(Localization.getString(108), 
            Localization.getString(107), null, AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);
        
        // Passing this form as the next displayable returns the user here once the alert, which
        // has no timeout, is dismissed.
        AppHost.getDisplay().setCurrent(errorAlert, this);
      }
      else {
        // Dropping the save command stops a second save while this one runs.
        removeCommand(saveCommand);
        
        String newName = nameField.getString();
        Vector changedContacts = new Vector();
        
        for(int i=0; i<contactChoices.size(); ++i) {
          Contact contact = (Contact)contacts.elementAt(i);
          
          // Example with group "Work" renamed to "Team": member Ann still checked is rewritten
          // because the name changed, and non-member Bob newly checked is added. If the name
          // stayed "Work", checked Ann would be skipped as unchanged.
          if(contactChoices.isSelected(i) && 
              (memberJids == null || 
                !memberJids.contains(contact.jid) || 
                !newName.equals(originalName))) {
            
            contact.group = newName;
            changedContacts.addElement(contact);
          } 
          else if(!contactChoices.isSelected(i) && 
              memberJids != null && 
              memberJids.contains(contact.jid)) {
            
            // A contact that was in the group but is now unchecked loses its group.
            contact.group = null;
            changedContacts.addElement(contact);
          }
        }
        
        // The list can be empty when nothing changed, giving a zero-length array to both calls.
        Contact[] toSave = new Contact[changedContacts.size()];
        changedContacts.copyInto(toSave);
        
        AppHost.getContactsScreen().updateItems(toSave);
        AppHost.getConnection().saveContacts(toSave);
        AppHost.closeScreen(this);
      }
    }
    else if(c.equals(cancelCommand)) {
      AppHost.closeScreen(this);
    }
  }
}
