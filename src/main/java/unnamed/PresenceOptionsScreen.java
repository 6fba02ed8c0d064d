/*
 * Builds a themed tree of menu items for one list entry and for the user's own presence. Entry
 * actions, picked by the owner's type, and two general actions are added only when
 * ownContact.statusCode is not 1. The status submenu with its nested mood submenu, the settings
 * submenu with one panel per transport, and a final action are always added. Items whose state
 * changes later are kept in fields so that selectStatus, selectMood, refreshHideOfflineItem and
 * the set...Choice methods can change their selectability or icons and repaint. Each per-transport
 * choice pair exists only under its constructor condition, so its setter needs that pair to be
 * present.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PresenceOptionsScreen extends ActionMenu {
  /**
   * Items whose selectable flag or icon changes after construction. visibilityItems is built only
   * for Buddy entries, and each transport pair only under its own condition; otherwise they stay
   * null.
   */
  private MenuItem[] statusItems, moodItems, visibilityItems,
      icqItems, msnItems, aimItems, yahooItems, gtalkItems;
  private MenuItem hideOfflineItem;
  
  /**
   * The entry the menu was opened for. contact is set only when the owner is a ContactItem.
   */
  public Item2 owner;
  public Contact2 contact;
  
  public PresenceOptionsScreen(Screen parent, Item2 owner, Contact ownContact, 
      Hashtable transports, Vector groupNames) {
    
    super(parent);
    
    this.owner = owner;
    
    // Colors and the focus tile are set on the theme returned by getTheme before any item is
    // added.
    Theme theme = (Theme)getTheme();
    theme.textColor = 0x524848;
    theme.background.fillColor = 0xe0fcfe;
    theme.borderColor = 0x56adc9;
    theme.focusBackground.fillColor = 0x0c6e8e;
    theme.focusBackground.tileImage = Patterns.getImage(4);
    theme.focusBackground.tileFlags = 1;
    theme.focusBackground.anchor = 20;
    theme.lineColor = 0x75d5f6;
    
    Vector itemsVector = new Vector();
    
    if(ownContact.statusCode != 1) {
      // add the items for the selected entry
      
      if(owner instanceof ContactItem) {
        this.contact = ((ContactItem)owner).contact;
        
        // The group submenu is offered only for Contact entries without a three-digit code.
        if(this.contact instanceof Contact && !this.contact.isThreeDigitNumber) {
          Contact c = (Contact)this.contact;
          
          NestedPanel groupMenu = new NestedPanel(this);
          // Four slots more than the group names: separator, the null-group item, separator and
          // the action 48 item. With 3 names, indexes 0 to 2 are names and 3 to 6 the rest.
          Item2[] groupItems = new Item2[groupNames.size()+4];
          
          int cnt=0;
          for(; cnt<groupNames.size(); ++cnt) {
            String suggested = (String)groupNames.elementAt(cnt);
            // A suggestion equal to the current group is created unselectable.
            groupItems[cnt] = new MenuItem(groupMenu, 50, 
                suggested, !suggested.equals(c.group), null, suggested);
          }
          
          groupItems[cnt++] = new SeparatorItem(groupMenu);
          // Action 50 with a null value, selectable only while a group is set.
          groupItems[cnt++] = new MenuItem(groupMenu, 50, 
              Localization.getString(245), 
              c.group != null, null, null);
          
          groupItems[cnt++] = new SeparatorItem(groupMenu);
          // The last slot, so cnt is not advanced.
          groupItems[cnt] = new MenuItem(groupMenu, 48, 
              Localization.getString(244), 
              true, null, this.contact);
          
          groupMenu.addItems(groupItems);
          
          // add the menu to the items
          itemsVector.addElement(new MenuItem(
              this, 0, Localization.getString(243), 
              true, groupMenu, null));
          
          // Action 3 is selectable only when isFourDigitNumber is false.
          itemsVector.addElement(new MenuItem(
              this, 3, 
              Localization.getString(207), 
              !c.isFourDigitNumber, null, null));
          
          // MIDlet.checkPermission returns 0 when the permission is denied, so both allowed and
          // unknown let the entry through.
          if(!c.isFourDigitNumber && c.isPhone && Device.isSmsSupported() && 
              AppHost.getMidlet().checkPermission("javax.microedition.io.Connector.sms") != 0) {
            
            // subscription 5 offers action 54. Subscription 3 offers action 19 instead, and only
            // while the contact's statusCode is 1 or 8.
            if(c.subscription == 5) {
              itemsVector.addElement(new MenuItem(
                  this, 54, 
                  Localization.getString(297), 
                  true, null, null));
            }
            else if(c.subscription == 3 && (c.statusCode == 1 || c.statusCode == 8) && Device.isSmsSupported()) {
              itemsVector.addElement(new MenuItem(
                  this, 19, 
                  Localization.getString(262), 
                  true, null, null));
            }
          }
          
          itemsVector.addElement(new MenuItem(
              this, 5, 
              Localization.getString(256), true, null, null));
          
          itemsVector.addElement(new SeparatorItem(this));
          
        }
        else if(this.contact instanceof Buddy) {
          // Action 18 is selectable only while onlineCount is above 0, and action 8 only while the
          // buddy's statusCode is 0.
          itemsVector.addElement(new MenuItem(this, 18, Localization.getString(234), 
              ((Buddy)this.contact).onlineCount > 0, null, null));
          
          itemsVector.addElement(new MenuItem(this, 8, Localization.getString(233), 
              (this.contact.statusCode == 0), null, null));
          
          
          NestedPanel buddyVisibilityMenu = new NestedPanel(this);
          
          visibilityItems = new MenuItem[2];
          visibilityItems[0] = new MenuItem(buddyVisibilityMenu, 33, 
              Localization.getFormatted(231, new Object[] { this.contact.getDisplayName() }),
              true, Patterns.getImage(0), null, null);
          
          visibilityItems[1] = new MenuItem(buddyVisibilityMenu, 34, 
              Localization.getFormatted(230, new Object[] { this.contact.getDisplayName() }),
              true, Patterns.getImage(0), null, null);
          
          // Both visibility items must exist before this call, since it sets both icons.
          setVisibilityChoice(this.contact.statusCode == 0);
          
          buddyVisibilityMenu.addItems(visibilityItems);
          
          itemsVector.addElement(new MenuItem(this, 0, Localization.getString(229),
              true, buddyVisibilityMenu, null));
          
          itemsVector.addElement(new MenuItem(this, 12, Localization.getString(205), true, null, null));
          
          itemsVector.addElement(new MenuItem(this, 9, Localization.getString(203), true, null, null));
          
          itemsVector.addElement(new SeparatorItem(this));
        }  
      }
      else if(owner instanceof FileItem) {
        // Both file actions are unselectable when the label starts with a NUL character.
        itemsVector.addElement(new MenuItem(this, 49, Localization.getString(204),
            !((FileItem)owner).label.startsWith("\0"), null, null));
        
        itemsVector.addElement(new MenuItem(this, 52, Localization.getString(202),
            !((FileItem)owner).label.startsWith("\0"), null, null));
        
        itemsVector.addElement(new SeparatorItem(this));
      }
      
      // These two actions and the separator follow whatever entry items were added above, whatever
      // the owner's type.
      itemsVector.addElement(new MenuItem(this, 1, Localization.getString(197), true, null, null));
      itemsVector.addElement(new MenuItem(this, 6, Localization.getString(201), true, null, null));
      itemsVector.addElement(new SeparatorItem(this));
    }
    
    // Online Status menu
    NestedPanel statusMenu = new NestedPanel(this);
    // Index order maps to status codes 0, 5, 2, 3; selectStatus relies on this order.
    statusItems = new MenuItem[4];
    
    // Each status item is unselectable while the own status already equals its code, so the
    // current status is not offered again.
    statusItems[0] = new MenuItem(statusMenu, 13, 
        Localization.getString(251), (ownContact.statusCode != 0), 
        Icons.getStatusIcon(0), null, null);
    
    statusItems[1] = new MenuItem(statusMenu, 29,
        Localization.getString(248), (ownContact.statusCode != 5), 
        Icons.getStatusIcon(5), null, null);
    
    statusItems[2] = new MenuItem(statusMenu, 14,
        Localization.getString(247), (ownContact.statusCode != 2), 
        Icons.getStatusIcon(2), null, null);
    
    statusItems[3] = new MenuItem(statusMenu, 30,
        Localization.getString(249), (ownContact.statusCode != 3), 
        Icons.getStatusIcon(3), null, null);
    
    statusMenu.addItems(statusItems);
    statusMenu.addItem(new SeparatorItem(statusMenu));
    
    // Mood menu
    NestedPanel moodMenu = new NestedPanel(statusMenu);
    // Index equals mood value 0-6. selectMood depends on this.
    moodItems = new MenuItem[7];
    
    // Each mood item is unselectable while it matches the current mood, the same rule as the
    // status items.
    moodItems[0] = new MenuItem(moodMenu, 24, 
        Localization.getString(242), (ownContact.mood != 0), 
        Icons.getMoodIcon(0), null, null);
    
    moodItems[1] = new MenuItem(moodMenu, 25, 
        Localization.getString(239), (ownContact.mood != 1),
        Icons.getMoodIcon(1), null, null);
    
    moodItems[2] = new MenuItem(moodMenu, 26, 
        Localization.getString(241), (ownContact.mood != 2), 
        Icons.getMoodIcon(2), null, null);
    
    moodItems[3] = new MenuItem(moodMenu, 27, 
        Localization.getString(236), (ownContact.mood != 3), 
        Icons.getMoodIcon(3), null, null);
    
    moodItems[4] = new MenuItem(moodMenu, 28, 
        Localization.getString(240), (ownContact.mood != 4),
        Icons.getMoodIcon(4), null, null);
    
    moodItems[5] = new MenuItem(moodMenu, 31, 
        Localization.getString(238), (ownContact.mood != 5), 
        Icons.getMoodIcon(5), null, null);
    
    moodItems[6] = new MenuItem(moodMenu, 32, 
        Localization.getString(237), (ownContact.mood != 6), 
        Icons.getMoodIcon(6), null, null);
    
    moodMenu.addItems(moodItems);
    
    // The mood entry follows the four status items and the separator.
    statusMenu.addItem(new MenuItem(
        statusMenu, 0, Localization.getString(235),
        true, moodMenu, null));
    
    itemsVector.addElement(new MenuItem(this, 0, Localization.getString(246), 
        true, statusMenu, null));
    
    // Network Status menu
    NestedPanel settingsMenu = new NestedPanel(this);
    // The icon follows SettingsStore.isOfflineHidden; refreshHideOfflineItem re-reads it.
    hideOfflineItem = new MenuItem(settingsMenu, 21,  
        Localization.getString(232), true, 
        (SettingsStore.isOfflineHidden() ? Patterns.getImage(1) :
          Patterns.getImage(0)), null, null);
    
    settingsMenu.addItem(hideOfflineItem);
    settingsMenu.addItem(new SeparatorItem(settingsMenu));
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 2, Localization.getString(252), 
        true, null, null));
    
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 53, Localization.getString(296), true, null, null));
    
    // adding items for each supported protocol
    NestedPanel protocolsMenu = new NestedPanel(settingsMenu);
    
    NestedPanel icqMenu = new NestedPanel(protocolsMenu);
    // Each transport panel starts with an action that is unselectable while ownContact.statusCode
    // is 1, then the optional choice pair.
    icqMenu.addItem(new MenuItem(
        icqMenu, 16,
        Localization.getString(220), (ownContact.statusCode != 1), null, null));
    
    // The two-choice pair exists only when the stored ICQ login is non-empty or transports has
    // key "i". Otherwise icqItems stays null, and setIcqChoice must not be called.
    if(Settings.getIcqAccount().length() > 0 || transports.containsKey("i")) {
      icqMenu.addItem(new SeparatorItem(icqMenu));
      icqItems = new MenuItem[2];
      icqItems[0] = new MenuItem(icqMenu, 35, 
          Localization.getString(218),
          true, Patterns.getImage(0), null, null);
      
      icqItems[1] = new MenuItem(icqMenu, 36, 
          Localization.getString(219),
          true, Patterns.getImage(0), null, null);
      
      // Index 0 is marked only when key "i" exists and its entry's statusCode is 0. The
      // containsKey test runs first, so a missing key yields false before any cast.
      setIcqChoice(transports.containsKey("i") && ((Contact2)transports.get("i")).statusCode == 0);
      icqMenu.addItems(icqItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(217), 
        true, Icons.getNetworkIcon("icq"), icqMenu, null));
    
    NestedPanel msnMenu = new NestedPanel(protocolsMenu);
    msnMenu.addItem(new MenuItem(
        msnMenu, 17, 
        Localization.getString(224), (ownContact.statusCode != 1), null, null));
    
    // Same rule as for "i", using the MSN login and key "m"; msnItems stays null otherwise.
    if(Settings.getMsnAccount().length() > 0 || transports.containsKey("m")) {
      msnMenu.addItem(new SeparatorItem(msnMenu));
      msnItems = new MenuItem[2];
      msnItems[0] = new MenuItem(msnMenu, 37, 
          Localization.getString(222),
          true, Patterns.getImage(0), null, null);
      
      msnItems[1] = new MenuItem(msnMenu, 38, 
          Localization.getString(223),
          true, Patterns.getImage(0), null, null);
      
      // Same marking for key "m": index 0 only when the entry exists with statusCode 0.
      setMsnChoice(transports.containsKey("m") && ((Contact2)transports.get("m")).statusCode == 0);
      msnMenu.addItems(msnItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(221), 
        true, Icons.getNetworkIcon("msn"), msnMenu, null));
    
    NestedPanel aimMenu = new NestedPanel(protocolsMenu);
    aimMenu.addItem(new MenuItem(
        aimMenu, 39, 
        Localization.getString(212), (ownContact.statusCode != 1), null, null));
    
    // Same rule, using the AIM login and key "a"; aimItems stays null otherwise.
    if(Settings.getAimAccount().length() > 0 || transports.containsKey("a")) {
      aimMenu.addItem(new SeparatorItem(aimMenu));
      aimItems = new MenuItem[2];
      aimItems[0] = new MenuItem(aimMenu, 40, 
          Localization.getString(210),
          true, Patterns.getImage(0), null, null);
      
      aimItems[1] = new MenuItem(aimMenu, 41, 
          Localization.getString(211),
          true, Patterns.getImage(0), null, null);
      
      // Same marking for key "a".
      setAimChoice(transports.containsKey("a") && ((Contact2)transports.get("a")).statusCode == 0);
      aimMenu.addItems(aimItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(209), 
        true, Icons.getNetworkIcon("aim"), aimMenu, null));
    
    NestedPanel yahooMenu = new NestedPanel(protocolsMenu);
    yahooMenu.addItem(new MenuItem(
        yahooMenu, 42, 
        Localization.getString(228), (ownContact.statusCode != 1), null, null));
    
    // Same rule, using the Yahoo login and key "y"; yahooItems stays null otherwise.
    if(Settings.getYahooAccount().length() > 0 || transports.containsKey("y")) {
      yahooMenu.addItem(new SeparatorItem(yahooMenu));
      yahooItems = new MenuItem[2];
      yahooItems[0] = new MenuItem(yahooMenu, 43, 
          Localization.getString(226),
          true, Patterns.getImage(0), null, null);
      
      yahooItems[1] = new MenuItem(yahooMenu, 44, 
          Localization.getString(227),
          true, Patterns.getImage(0), null, null);
      
      // Same marking for key "y".
      setYahooChoice(transports.containsKey("y") && ((Contact2)transports.get("y")).statusCode == 0);
      yahooMenu.addItems(yahooItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(225), 
        true, Icons.getNetworkIcon("yahoo"), yahooMenu, null));
    
    NestedPanel gtalkMenu = new NestedPanel(protocolsMenu);
    gtalkMenu.addItem(new MenuItem(
        gtalkMenu, 45, 
        Localization.getString(216), (ownContact.statusCode != 1), null, null));
    
    // Same rule, using the GTalk login and key "g"; gtalkItems stays null otherwise.
    if(Settings.getGtalkAccount().length() > 0 || transports.containsKey("g")) {
      gtalkMenu.addItem(new SeparatorItem(gtalkMenu));
      gtalkItems = new MenuItem[2];
      gtalkItems[0] = new MenuItem(gtalkMenu, 46, 
          Localization.getString(214),
          true, Patterns.getImage(0), null, null);
      
      gtalkItems[1] = new MenuItem(gtalkMenu, 47, 
          Localization.getString(215),
          true, Patterns.getImage(0), null, null);
      
      // Same marking for key "g".
      setGtalkChoice(transports.containsKey("g") && ((Contact2)transports.get("g")).statusCode == 0);
      gtalkMenu.addItems(gtalkItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(213), 
        true, Icons.getNetworkIcon("gtalk"), gtalkMenu, null));
        
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 0, Localization.getString(208), 
        true, protocolsMenu, null)); 
    
    // Action 11 is offered only while Settings.isVerified returns false.
    if(!Settings.isVerified()) {
      settingsMenu.addItem(new MenuItem(
          settingsMenu, 11, Localization.getString(260), true, null, null));
    }
    
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 20, Localization.getString(198), 
        true, null, null));
    
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 51, Localization.getString(257), 
        true, null, null));
    
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 23, Localization.getString(261), 
        true, null, null));
    
    settingsMenu.addItem(new MenuItem(
        settingsMenu, 22, Localization.getString(196), true, null, null));
    
    itemsVector.addElement(new MenuItem(this, 0, 
        Localization.getString(258), true, settingsMenu, null));
    
    itemsVector.addElement(new SeparatorItem(this));
    itemsVector.addElement(new MenuItem(
        this, 10, Localization.getString(255), true, null, null));
    
    // addItems takes an array, so the collected items are copied out in insertion order.
    Item2[] treeRoot = new Item2[itemsVector.size()];
    itemsVector.copyInto(treeRoot);
    
    // Installs the collected items as this menu's top level.
    addItems(treeRoot);
  }
  
  /**
   * Makes only the item at the current mood unselectable and touches only items whose state
   * differs. A mood outside 0-6 leaves all seven selectable.
   */
  public final void selectMood(Contact ownContact) {
    // Example with mood 3: item 3 becomes unselectable and the other six selectable. Items already
    // in the right state are left untouched.
    for(int i=0; i<moodItems.length; ++i) {
      if(i == ownContact.mood && moodItems[i].selectable)
        moodItems[i].selectable = false;
      else if(i != ownContact.mood && !moodItems[i].selectable)
        moodItems[i].selectable = true;
    }
    
    requestRepaint();
  }
  
  /**
   * Status codes 0, 5 and 3 disable indexes 0, 1 and 3. Any other code, 2 or otherwise, disables
   * index 2, e.g. code 7 leaves index 2 unselectable.
   */
  public final void selectStatus(Contact ownContact) {
    if(ownContact.statusCode == 0) {
      statusItems[0].selectable = false;
      statusItems[1].selectable = true;
      statusItems[2].selectable = true;
      statusItems[3].selectable = true;
    }
    else if(ownContact.statusCode == 5) {
      statusItems[0].selectable = true;
      statusItems[1].selectable = false;
      statusItems[2].selectable = true;
      statusItems[3].selectable = true;
    }
    else if(ownContact.statusCode == 3) {
      statusItems[0].selectable = true;
      statusItems[1].selectable = true;
      statusItems[2].selectable = true;
      statusItems[3].selectable = false;
    }
    else {
      statusItems[0].selectable = true;
      statusItems[1].selectable = true;
      statusItems[2].selectable = false;
      statusItems[3].selectable = true;
    }
    
    requestRepaint();
  }
  
  /**
   * Re-reads the hide-offline setting so the toggle icon matches it after a submenu closes.
   */
  public final void refreshHideOfflineItem() {
    // Image 1 is used while offline entries are hidden, image 0 otherwise, matching the
    // constructor.
    hideOfflineItem.icon = (SettingsStore.isOfflineHidden() ? Patterns.getImage(1) :
      Patterns.getImage(0));
    
    // Repaints only this item instead of requesting a full repaint.
    paintItem(hideOfflineItem, false);
  }
  
  /**
   * The chosen item gets image 1 and the other image 0; online marks index 0. Needs
   * visibilityItems, which is built only for Buddy entries.
   */
  public final void setVisibilityChoice(boolean online) {
    if(online) {
      visibilityItems[0].icon = Patterns.getImage(1);
      visibilityItems[1].icon = Patterns.getImage(0);
    }
    else {
      visibilityItems[0].icon = Patterns.getImage(0);
      visibilityItems[1].icon = Patterns.getImage(1);
    }
    
    requestRepaint();
  }
  
  /**
   * Same icon swap for the ICQ pair; connected marks index 0. Needs icqItems, built only under the
   * constructor's condition.
   */
  public final void setIcqChoice(boolean connected) {
    if(connected) {
      icqItems[0].icon = Patterns.getImage(1);
      icqItems[1].icon = Patterns.getImage(0);
    }
    else {
      icqItems[0].icon = Patterns.getImage(0);
      icqItems[1].icon = Patterns.getImage(1);
    }
    
    requestRepaint();
  }
  
  /**
   * Same icon swap for the pair for key "m"; needs msnItems, which exists only under the
   * constructor's condition.
   */
  public final void setMsnChoice(boolean connected) {
    if(connected) {
      msnItems[0].icon = Patterns.getImage(1);
      msnItems[1].icon = Patterns.getImage(0);
    }
    else {
      msnItems[0].icon = Patterns.getImage(0);
      msnItems[1].icon = Patterns.getImage(1);
    }
    
    requestRepaint();
  }
  
  /**
   * Same swap for the pair for key "a"; needs aimItems.
   */
  public final void setAimChoice(boolean connected) {
    if(connected) {
      aimItems[0].icon = Patterns.getImage(1);
      aimItems[1].icon = Patterns.getImage(0);
    }
    else {
      aimItems[0].icon = Patterns.getImage(0);
      aimItems[1].icon = Patterns.getImage(1);
    }
    
    requestRepaint();
  }
  
  /**
   * Same swap for the pair for key "y"; needs yahooItems.
   */
  public final void setYahooChoice(boolean connected) {
    if(connected) {
      yahooItems[0].icon = Patterns.getImage(1);
      yahooItems[1].icon = Patterns.getImage(0);
    }
    else {
      yahooItems[0].icon = Patterns.getImage(0);
      yahooItems[1].icon = Patterns.getImage(1);
    }
    
    requestRepaint();
  }
  
  /**
   * Same swap for the pair for key "g"; needs gtalkItems.
   */
  public final void setGtalkChoice(boolean connected) {
    if(connected) {
      gtalkItems[0].icon = Patterns.getImage(1);
      gtalkItems[1].icon = Patterns.getImage(0);
    }
    else {
      gtalkItems[0].icon = Patterns.getImage(0);
      gtalkItems[1].icon = Patterns.getImage(1);
    }
    
    requestRepaint();
  }
}
