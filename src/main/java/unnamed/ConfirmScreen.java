/*
 * Shows a confirmation popup about a contact, with its display name in a label, and acts on the
 * key pressed. Accepting sends the stored request when there is one and marks the contact
 * authorized. Rejecting removes the contact.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

public final class ConfirmScreen extends Menu {
   private Contact contact;

   public ConfirmScreen(Screen parent, Contact c) {
      super(parent, false);
      this.contact = c;
      Label label;
      (label = new Label(this, 0x524848)).addText(Localization.getFormatted(45, new Object[]{c.getDisplayName()}));
      this.addItem(label);
   }

   public final void onShow() {
      // The platform's confirmation sound plays unless silent mode is on.
      if (!AppHost.isSilentMode()) {
         AlertType.CONFIRMATION.playSound(AppHost.getDisplay());
      }

   }

   public final void handleEvent(int key) {
      // Key code 51 (the 3 key) or the FIRE game action (8) accepts. The 1 key rejects by setting
      // subscription 4 and removing the contact. Other keys are passed to the parent.
      if (key != 51 && this.parent.getGameAction(key) != 8) {
         if (key == Canvas.KEY_NUM1) {
            this.contact.subscription = 4;
            AppHost.getConnection().removeContact(this.contact.jid);
            this.parent.dismissPopup();
         } else {
            this.parent.onAction(key);
         }
      } else {
         // A phone contact always sends the request, and another contact sends it only when it has
         // a reason.
         if (this.contact.isPhone) {
            AppHost.getConnection().sendRequest(this.contact.jid, this.contact.reason, this.contact.authLevel);
         } else if (this.contact.reason != null) {
            AppHost.getConnection().sendRequest(this.contact.jid, this.contact.reason, this.contact.authLevel);
         }

         AppHost.getConnection().setAuthorized(this.contact.jid, 1);
         this.parent.dismissPopup();
      }

   }

   public final void onItemChanged(Item2 item) {
   }
}
