package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Menu built once in the constructor. Submenu items are kept in fields so the select and set
 * methods can later update selectability and icons without rebuilding.
 */
public final class PresenceOptionsScreen extends ActionMenu {
  private MenuItem[] modeItems, priorityItems, visibilityItems,
      icqItems, msnItems, aimItems, yahooItems, gtalkItems;
  private MenuItem hideOnlineItem;
  
  public Item2 owner;
  public Contact2 contact;
  
  public PresenceOptionsScreen(Screen parent, Item2 owner, Contact currentPresence, 
      Hashtable extendedPresence, Vector aliasSuggestions) {
    
    super(parent);
    
    this.owner = owner;
    
    Theme theme = (Theme)getTheme();
    theme.dimFocusColor = 0x524848;
    theme.background.fillColor = 0xe0fcfe;
    theme.borderColor = 0x56adc9;
    theme.focusBackground.fillColor = 0x0c6e8e;
    theme.focusBackground.tileImage = Patterns.getImage(4);
    theme.focusBackground.tileFlags = 1;
    theme.focusBackground.anchor = 20;
    theme.lineColor = 0x75d5f6;
    
    Vector itemsVector = new Vector();
    
    // Entry-specific and general actions appear only when the current status code is not 1.
    // Status, network and exit items are always added.
    if(currentPresence.statusCode != 1) {
      // add the items for the selected entry
      
      if(owner instanceof ContactItem) {
        this.contact = ((ContactItem)owner).contact;
        
        // The alias submenu is offered only for Contact entries without a three-digit code.
        if(this.contact instanceof Contact && !this.contact.isThreeDigitNumber) {
          Contact c = (Contact)this.contact;
          
          NestedPanel setAliasMenu = new NestedPanel(this);
          // Four slots beyond the suggestions: two separators, the action-50 item with no value,
          // and the action-48 item. With 3 suggestions: 0-2 suggestions, 3 separator, 4 no-value
          // item, 5 separator, 6 last item.
          Item2[] aliasActions = new Item2[aliasSuggestions.size()+4];
          
          int cnt=0;
          for(; cnt<aliasSuggestions.size(); ++cnt) {
            String suggested = (String)aliasSuggestions.elementAt(cnt);
            // A suggestion equal to the current alias is created unselectable.
            aliasActions[cnt] = new MenuItem(setAliasMenu, 50, 
                suggested, !suggested.equals(c.group), null, suggested);
          }
          
          aliasActions[cnt++] = new SeparatorItem(setAliasMenu);
          // Action 50 with a null value, selectable only while an alias is set.
          aliasActions[cnt++] = new MenuItem(setAliasMenu, 50, 
              Localization.getString(245), 
              c.group != null, null, null);
          
          aliasActions[cnt++] = new SeparatorItem(setAliasMenu);
          aliasActions[cnt] = new MenuItem(setAliasMenu, 48, 
              Localization.getString(244), 
              true, null, this.contact);
          
          setAliasMenu.addItems(aliasActions);
          
          // add the menu to the items
          itemsVector.addElement(new MenuItem(
              this, 0, Localization.getString(243), 
              true, setAliasMenu, null));
          
          itemsVector.addElement(new MenuItem(
              this, 3, 
              Localization.getString(207), 
              !c.isFourDigitNumber, null, null));
          
          // MIDP checkPermission returns 0 when denied, 1 when allowed and -1 when unknown, so the
          // unknown case still shows these items.
          if(!c.isFourDigitNumber && c.isPhone && Device.isSmsSupported() && 
              AppHost.getMidlet().checkPermission("javax.microedition.io.Connector.sms") != 0) {
            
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
          // Selectable only for a buddy whose statusId is positive.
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
          
          // Must run after both visibility items exist, because setVisibilityChoice dereferences
          // both.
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
        // File labels starting with "\0" get both file actions as unselectable.
        itemsVector.addElement(new MenuItem(this, 49, Localization.getString(204),
            !((FileItem)owner).label.startsWith("\0"), null, null));
        
        itemsVector.addElement(new MenuItem(this, 52, Localization.getString(202),
            !((FileItem)owner).label.startsWith("\0"), null, null));
        
        itemsVector.addElement(new SeparatorItem(this));
      }
      
      itemsVector.addElement(new MenuItem(this, 1, Localization.getString(197), true, null, null));
      itemsVector.addElement(new MenuItem(this, 6, Localization.getString(201), true, null, null));
      itemsVector.addElement(new SeparatorItem(this));
    }
    
    // Online Status menu
    NestedPanel statusMenu = new NestedPanel(this);
    // Index order maps to status codes 0, 5, 2, 3; selectMode relies on this order.
    modeItems = new MenuItem[4];
    
    modeItems[0] = new MenuItem(statusMenu, 13, 
        Localization.getString(251), (currentPresence.statusCode != 0), 
        Icons.getListIcon(0), null, null);
    
    modeItems[1] = new MenuItem(statusMenu, 29,
        Localization.getString(248), (currentPresence.statusCode != 5), 
        Icons.getListIcon(5), null, null);
    
    modeItems[2] = new MenuItem(statusMenu, 14,
        Localization.getString(247), (currentPresence.statusCode != 2), 
        Icons.getListIcon(2), null, null);
    
    modeItems[3] = new MenuItem(statusMenu, 30,
        Localization.getString(249), (currentPresence.statusCode != 3), 
        Icons.getListIcon(3), null, null);
    
    statusMenu.addItems(modeItems);
    statusMenu.addItem(new SeparatorItem(statusMenu));
    
    // Priority menu
    NestedPanel priorityMenu = new NestedPanel(statusMenu);
    // Index equals priority value 0-6. selectPriority depends on this.
    priorityItems = new MenuItem[7];
    
    priorityItems[0] = new MenuItem(priorityMenu, 24, 
        Localization.getString(242), (currentPresence.mood != 0), 
        Icons.getMenuIcon(0), null, null);
    
    priorityItems[1] = new MenuItem(priorityMenu, 25, 
        Localization.getString(239), (currentPresence.mood != 1),
        Icons.getMenuIcon(1), null, null);
    
    priorityItems[2] = new MenuItem(priorityMenu, 26, 
        Localization.getString(241), (currentPresence.mood != 2), 
        Icons.getMenuIcon(2), null, null);
    
    priorityItems[3] = new MenuItem(priorityMenu, 27, 
        Localization.getString(236), (currentPresence.mood != 3), 
        Icons.getMenuIcon(3), null, null);
    
    priorityItems[4] = new MenuItem(priorityMenu, 28, 
        Localization.getString(240), (currentPresence.mood != 4),
        Icons.getMenuIcon(4), null, null);
    
    priorityItems[5] = new MenuItem(priorityMenu, 31, 
        Localization.getString(238), (currentPresence.mood != 5), 
        Icons.getMenuIcon(5), null, null);
    
    priorityItems[6] = new MenuItem(priorityMenu, 32, 
        Localization.getString(237), (currentPresence.mood != 6), 
        Icons.getMenuIcon(6), null, null);
    
    priorityMenu.addItems(priorityItems);
    
    statusMenu.addItem(new MenuItem(
        statusMenu, 0, Localization.getString(235),
        true, priorityMenu, null));
    
    itemsVector.addElement(new MenuItem(this, 0, Localization.getString(246), 
        true, statusMenu, null));
    
    // Network Status menu
    NestedPanel networkStatusMenu = new NestedPanel(this);
    // The icon follows SettingsStore.isOfflineHidden; closeSubMenu re-reads it.
    hideOnlineItem = new MenuItem(networkStatusMenu, 21,  
        Localization.getString(232), true, 
        (SettingsStore.isOfflineHidden() ? Patterns.getImage(1) :
          Patterns.getImage(0)), null, null);
    
    networkStatusMenu.addItem(hideOnlineItem);
    networkStatusMenu.addItem(new SeparatorItem(networkStatusMenu));
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 2, Localization.getString(252), 
        true, null, null));
    
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 53, Localization.getString(296), true, null, null));
    
    // adding items for each supported protocol
    NestedPanel protocolsMenu = new NestedPanel(networkStatusMenu);
    
    NestedPanel icqMenu = new NestedPanel(protocolsMenu);
    icqMenu.addItem(new MenuItem(
        icqMenu, 16,
        Localization.getString(220), (currentPresence.statusCode != 1), null, null));
    
    // The two-choice pair exists only when this profile field is non-empty or extendedPresence has
    // key "i". Otherwise icqItems stays null, and setIcqChoice must not be called.
    if(Settings.getIcqAccount().length() > 0 || extendedPresence.containsKey("i")) {
      icqMenu.addItem(new SeparatorItem(icqMenu));
      icqItems = new MenuItem[2];
      icqItems[0] = new MenuItem(icqMenu, 35, 
          Localization.getString(218),
          true, Patterns.getImage(0), null, null);
      
      icqItems[1] = new MenuItem(icqMenu, 36, 
          Localization.getString(219),
          true, Patterns.getImage(0), null, null);
      
      // Index 0 is marked when the "i" entry has status code 0, otherwise index 1.
      setIcqChoice(extendedPresence.containsKey("i") && ((Contact2)extendedPresence.get("i")).statusCode == 0);
      icqMenu.addItems(icqItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(217), 
        true, Icons.getNetworkIcon("icq"), icqMenu, null));
    
    NestedPanel msnMenu = new NestedPanel(protocolsMenu);
    msnMenu.addItem(new MenuItem(
        msnMenu, 17, 
        Localization.getString(224), (currentPresence.statusCode != 1), null, null));
    
    // Same rule as for "i", using the region field and key "m"; msnItems stays null otherwise.
    if(Settings.getMsnAccount().length() > 0 || extendedPresence.containsKey("m")) {
      msnMenu.addItem(new SeparatorItem(msnMenu));
      msnItems = new MenuItem[2];
      msnItems[0] = new MenuItem(msnMenu, 37, 
          Localization.getString(222),
          true, Patterns.getImage(0), null, null);
      
      msnItems[1] = new MenuItem(msnMenu, 38, 
          Localization.getString(223),
          true, Patterns.getImage(0), null, null);
      
      setMsnChoice(extendedPresence.containsKey("m") && ((Contact2)extendedPresence.get("m")).statusCode == 0);
      msnMenu.addItems(msnItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(221), 
        true, Icons.getNetworkIcon("msn"), msnMenu, null));
    
    NestedPanel aimMenu = new NestedPanel(protocolsMenu);
    aimMenu.addItem(new MenuItem(
        aimMenu, 39, 
        Localization.getString(212), (currentPresence.statusCode != 1), null, null));
    
    // Same rule, using the phone field and key "a"; aimItems stays null otherwise.
    if(Settings.getAimAccount().length() > 0 || extendedPresence.containsKey("a")) {
      aimMenu.addItem(new SeparatorItem(aimMenu));
      aimItems = new MenuItem[2];
      aimItems[0] = new MenuItem(aimMenu, 40, 
          Localization.getString(210),
          true, Patterns.getImage(0), null, null);
      
      aimItems[1] = new MenuItem(aimMenu, 41, 
          Localization.getString(211),
          true, Patterns.getImage(0), null, null);
      
      setAimChoice(extendedPresence.containsKey("a") && ((Contact2)extendedPresence.get("a")).statusCode == 0);
      aimMenu.addItems(aimItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(209), 
        true, Icons.getNetworkIcon("aim"), aimMenu, null));
    
    NestedPanel yahooMenu = new NestedPanel(protocolsMenu);
    yahooMenu.addItem(new MenuItem(
        yahooMenu, 42, 
        Localization.getString(228), (currentPresence.statusCode != 1), null, null));
    
    // Same rule, using the website field and key "y"; yahooItems stays null otherwise.
    if(Settings.getYahooAccount().length() > 0 || extendedPresence.containsKey("y")) {
      yahooMenu.addItem(new SeparatorItem(yahooMenu));
      yahooItems = new MenuItem[2];
      yahooItems[0] = new MenuItem(yahooMenu, 43, 
          Localization.getString(226),
          true, Patterns.getImage(0), null, null);
      
      yahooItems[1] = new MenuItem(yahooMenu, 44, 
          Localization.getString(227),
          true, Patterns.getImage(0), null, null);
      
      setYahooChoice(extendedPresence.containsKey("y") && ((Contact2)extendedPresence.get("y")).statusCode == 0);
      yahooMenu.addItems(yahooItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(225), 
        true, Icons.getNetworkIcon("yahoo"), yahooMenu, null));
    
    NestedPanel gtalkMenu = new NestedPanel(protocolsMenu);
    gtalkMenu.addItem(new MenuItem(
        gtalkMenu, 45, 
        Localization.getString(216), (currentPresence.statusCode != 1), null, null));
    
    // Same rule, using the bio field and key "g"; gtalkItems stays null otherwise.
    if(Settings.getGtalkAccount().length() > 0 || extendedPresence.containsKey("g")) {
      gtalkMenu.addItem(new SeparatorItem(gtalkMenu));
      gtalkItems = new MenuItem[2];
      gtalkItems[0] = new MenuItem(gtalkMenu, 46, 
          Localization.getString(214),
          true, Patterns.getImage(0), null, null);
      
      gtalkItems[1] = new MenuItem(gtalkMenu, 47, 
          Localization.getString(215),
          true, Patterns.getImage(0), null, null);
      
      setGtalkChoice(extendedPresence.containsKey("g") && ((Contact2)extendedPresence.get("g")).statusCode == 0);
      gtalkMenu.addItems(gtalkItems);
    }
    
    protocolsMenu.addItem(new MenuItem(protocolsMenu, 0, Localization.getString(213), 
        true, Icons.getNetworkIcon("gtalk"), gtalkMenu, null));
        
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 0, Localization.getString(208), 
        true, protocolsMenu, null)); 
    
    // Action 11 is left out in demo mode.
    if(!Settings.isVerified()) {
      networkStatusMenu.addItem(new MenuItem(
          networkStatusMenu, 11, Localization.getString(260), true, null, null));
    }
    
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 20, Localization.getString(198), 
        true, null, null));
    
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 51, Localization.getString(257), 
        true, null, null));
    
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 23, Localization.getString(261), 
        true, null, null));
    
    networkStatusMenu.addItem(new MenuItem(
        networkStatusMenu, 22, Localization.getString(196), true, null, null));
    
    itemsVector.addElement(new MenuItem(this, 0, 
        Localization.getString(258), true, networkStatusMenu, null));
    
    itemsVector.addElement(new SeparatorItem(this));
    itemsVector.addElement(new MenuItem(
        this, 10, Localization.getString(255), true, null, null));
    
    // addItems takes an array, so the collected items are copied out in insertion order.
    Item2[] treeRoot = new Item2[itemsVector.size()];
    itemsVector.copyInto(treeRoot);
    
    addItems(treeRoot);
  }
  
  /**
   * Makes only the item at the current priority unselectable and touches only items whose state
   * differs. A priority outside 0-6 leaves all seven selectable.
   */
  public final void selectPriority(Contact currentPresence) {
    for(int i=0; i<priorityItems.length; ++i) {
      if(i == currentPresence.mood && priorityItems[i].selectable)
        priorityItems[i].selectable = false;
      else if(i != currentPresence.mood && !priorityItems[i].selectable)
        priorityItems[i].selectable = true;
    }
    
    requestRepaint();
  }
  
  /**
   * Codes 0, 5 and 3 disable their own item. Any other code disables index 2, while the
   * constructor disables index 2 only for code 2.
   */
  public final void selectMode(Contact currentPresence) {
    if(currentPresence.statusCode == 0) {
      modeItems[0].selectable = false;
      modeItems[1].selectable = true;
      modeItems[2].selectable = true;
      modeItems[3].selectable = true;
    }
    else if(currentPresence.statusCode == 5) {
      modeItems[0].selectable = true;
      modeItems[1].selectable = false;
      modeItems[2].selectable = true;
      modeItems[3].selectable = true;
    }
    else if(currentPresence.statusCode == 3) {
      modeItems[0].selectable = true;
      modeItems[1].selectable = true;
      modeItems[2].selectable = true;
      modeItems[3].selectable = false;
    }
    else {
      modeItems[0].selectable = true;
      modeItems[1].selectable = true;
      modeItems[2].selectable = false;
      modeItems[3].selectable = true;
    }
    
    requestRepaint();
  }
  
  /**
   * Re-reads the sound setting so the toggle icon matches it after a submenu closes.
   */
  public final void closeSubMenu() {
    hideOnlineItem.icon = (SettingsStore.isOfflineHidden() ? Patterns.getImage(1) :
      Patterns.getImage(0));
    
    paintItem(hideOnlineItem, false);
  }
  
  /**
   * The chosen item gets image 1 and the other image 0; hidden marks index 0. Needs
   * visibilityItems, which is built only for Buddy entries.
   */
  public final void setVisibilityChoice(boolean hidden) {
    if(hidden) {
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
   * Same icon swap for the ICQ pair; offline marks index 0. Needs icqItems, built only under the
   * constructor's condition.
   */
  public final void setIcqChoice(boolean offline) {
    if(offline) {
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
   * Same icon swap for the "m" pair; needs msnItems to exist.
   */
  public final void setMsnChoice(boolean offline) {
    if(offline) {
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
   * Same icon swap for the "a" pair; needs aimItems to exist.
   */
  public final void setAimChoice(boolean offline) {
    if(offline) {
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
   * Same icon swap for the "y" pair; needs yahooItems to exist.
   */
  public final void setYahooChoice(boolean offline) {
    if(offline) {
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
   * Same icon swap for the "g" pair; needs gtalkItems to exist.
   */
  public final void setGtalkChoice(boolean offline) {
    if(offline) {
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
