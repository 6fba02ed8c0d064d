/*
 * Keeps a canvas list of the user's contacts grouped under collapsible FileItem headers, followed
 * by a separator, the Buddy entries, a second separator and the service contacts. Connection
 * events arrive in handleEvent, which caches entries through Cloner and calls placeContact or
 * placeGroup to keep the sorted id vectors and the contact-to-header map current. rebuildList then
 * walks those structures and moves, inserts or removes layers so the canvas order matches them.
 * Menu choices come back through onResult as action codes that open forms, change own presence or
 * mood, toggle network accounts or edit the chosen entry. Each batch of changes sits between
 * setAutoRepaint(false) and setAutoRepaint(true), so the rebuild repaints once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Takes three listener roles: canvas commands (commandAction), connection events (handleEvent) and
 * results from the options dialog (onResult).
 */
public final class ContactListScreen extends BaseCanvas implements CommandListener, EventListener, ResultCallback
{
	/**
	 * Set to true at the end of loadContacts; handleEvent kind 2 reads it so contacts load only
	 * once, even when the constructor already loaded them.
	 */
	private boolean initialized = false;
	/**
	 * FileItem headers in display order, kept sorted by compareGroupNames; findOrCreateGroup
	 * inserts into it and removeFromGroup drops headers that become empty.
	 */
	private Vector groups = new Vector();
	/**
	 * Maps jid to the ContactItem layer now on the canvas; a key exists only while its item is
	 * shown, and placeEntry and removeEntry keep the two in step.
	 */
	private Hashtable itemMap = new Hashtable();
	/**
	 * Maps the jid of every grouped contact to the FileItem that holds it, including contacts
	 * currently hidden; its keys back isContact, hasItem and getContacts.
	 */
	private Hashtable contactGroupMap = new Hashtable();
	/**
	 * Jids of Buddy entries, kept sorted by compareByName through placeGroup.
	 */
	private Vector groupIds = new Vector();
	/**
	 * Transport entries keyed by jid, filled by event kind 18 and handed to the account and edit
	 * forms.
	 */
	private Hashtable transports = new Hashtable();
	/**
	 * Jids of contacts flagged isThreeDigitNumber, sorted by name; they bypass the group headers
	 * and are listed last.
	 */
	private Vector serviceContacts = new Vector();
	private StatusItem statusItem;
	private StatusBar statusBar;
	private PredictiveInput typeAhead = new PredictiveInput();
	/**
	 * The open options dialog; onResult reads its contact and owner, so it must stay set until a
	 * result arrives, and it is cleared whenever the dialog closes.
	 */
	private PresenceOptionsScreen dialog;
	/**
	 * Caches the last select label so Navigator.setSelectLabel runs only when the text changes.
	 */
	private String lastTitle = null;
	/**
	 * Slot 0 is always placed after the groups and hint; slot 1 exists only while groupIds is
	 * non-empty.
	 */
	private SeparatorItem2[] separators = new SeparatorItem2[2];
	public Contact ownContact;
	/**
	 * Either an IconRow, shown when there are no group headers, or a HighlightedListItem, shown by
	 * the offline-hint rule in rebuildList; null when neither applies.
	 */
	private Item2 hintItem;
	/**
	 * Each pending flag is set when its network is disconnected, and the next kind 17 event for
	 * that network key saves the credentials it carries and clears the flag.
	 */
	private boolean icqPending = false;
	private boolean msnPending = false;
	private boolean aimPending = false;
	private boolean yahooPending = false;
	private boolean gtalkPending = false;

	public ContactListScreen( int mode )
	{
		// Only mode 1 passes true to the base canvas; any mode other than 0 still builds the
		// status bar footer.
		super( mode == 1 );

		getTheme().background.fillColor = 0xfefbe5;

		// With mode 0 the soft keys arrive as Commands in commandAction; otherwise keys come
		// through onAction, which acts only when statusBar is set.
		if ( mode == 0 )
			setCommandListener( this );
		else
		{
			statusBar = new StatusBar( this );

			ItemStyle style = statusBar.style;
			style.textColor = 0xffffff;
			style.background.tileImage = Patterns.getImage( 3 );
			style.background.fillColor = 0x084664;
			setFooter( statusBar );
		}

		// Registered before any loading so handleEvent gets every later event; onHide removes this
		// registration.
		AppHost.getConnection().addListener( this );
		Navigator.setScreen( this, statusBar, Localization.getString( 183 ), Localization.getString( 175 ) );

		// The own entry comes from the cache under the normalized user name, and its display name
		// is formatted from the stored nickname.
		ownContact = (Contact)Cloner.getContact( TextUtil.normalize( Settings.getUserName() ) );
		ownContact.displayName = Localization.getFormatted( 20, new Object[] { Settings.getNickname() } );
		statusItem = new StatusItem( this, ownContact );
		setHeader( statusItem );

		ImageItem overlay = new ImageItem( this, Patterns.getImage( 6 ), 0 );
		overlay.style.background.tileImage = Patterns.getImage( 5 );
		setOverlay( overlay );

		// When the connection is already authenticated the list loads now; otherwise event kind 2
		// loads it later.
		if ( AppHost.getConnection().authenticated )
		{
			ownContact.statusCode = 0;
			loadContacts();
		}
	}

	public final Display getDisplay()
	{
		return AppHost.getDisplay();
	}

	public final void onLayerFocused( Item2 layer )
	{
		updateTitle( layer );
	}

	public final void onAction( int keyCode )
	{
		// While popups are open, back closes the options dialog, and the left soft key and select
		// key go to the popup as KEY_NUM1 and KEY_NUM3, the same mapping commandAction uses.
		if ( !isShown() )
			return;

		if ( statusBar != null )
		{
			if ( keyCode == Device.getBackKey() )
			{
				if ( dialog != null )
				{
					dialog = null;
					Navigator.closeDialog();
				}
			}
			else
				if ( Navigator.isPopupShown() )
				{
					if ( StatusBar.isLeftSoftKey( keyCode ) )
						Navigator.getPopup().handleEvent( Canvas.KEY_NUM1 );
					else
						if ( statusBar.isSelectKey( keyCode ) )
							Navigator.getPopup().handleEvent( Canvas.KEY_NUM3 );
				}
				else
					if ( StatusBar.isLeftSoftKey( keyCode ) )
						openMenu( false );
					else
						if ( statusBar.isSelectKey( keyCode ) )
							openMenu( true );
		}
	}

	public final void keyPressed( int keyCode )
	{
		// AppHost gets the first chance at every key; a consumed key goes no further.
		if ( AppHost.handleKeyPress( keyCode ) )
			return;

		boolean handled = false;

		if ( !Navigator.isPopupShown() )
		{
			// KEY_NUM0 toggles hiding offline contacts and rebuilds the list; it is never passed
			// to the base canvas.
			if ( keyCode == Canvas.KEY_NUM0 )
			{
				SettingsStore.setOfflineHidden( !SettingsStore.isOfflineHidden() );
				resetView();
				return;
			}

			// press reports whether the type-ahead consumed the key; once it has, the base canvas
			// never sees the key, even when no contact matches.
			handled = typeAhead.press( keyCode );
			if ( handled )
			{
				String letters = typeAhead.currentText;

				// Tries each candidate letter in order and, for each, scans the layers cyclically
				// from the one after the focus; the first Contact whose lowercased initial matches
				// takes focus. Example: with 5 layers and focus at 3, the scan visits 4, 0, 1, 2,
				// because the index wraps by subtracting the count, and the focused layer itself
				// is never checked.
				for ( int n = 0; n < letters.length(); ++n )
				{
					int baseIndex = indexOfLayer( getFocusedLayer() );

					for ( int i = 1; i < getLayerCount(); ++i )
					{
						int index = baseIndex + i;
						if ( index >= getLayerCount() )
							index -= getLayerCount();

						if ( getLayer( index ) instanceof ContactItem )
						{
							Contact2 entry = ((ContactItem)getLayer( index )).contact;
							// Only Contact entries can match; Buddy items are skipped.
							if ( entry instanceof Contact )
							{
								String initial = entry.getDisplayName().substring( 0, 1 );
								if ( initial.toLowerCase().equals( letters.substring( n, n + 1 ) ) )
								{
									setFocus( index );
									return;
								}
							}
						}
					}
				}
			}
		}

		if ( !handled )
			super.keyPressed( keyCode );
	}

	public final void dismissPopup()
	{
		Navigator.closeDialog();
	}

	public final void onLayerSelected( Item2 layer )
	{
		// A contact opens its chat, an IconRow opens the add-contact form, and a header toggles
		// its expansion.
		if ( layer instanceof ContactItem )
		{
			ContactItem item = (ContactItem)layer;
			Contact2 entry = item.contact;
			AppHost.openChat( entry );

			// Unread is cleared after the chat opens, and refreshItem redraws the item while
			// keeping it focused.
			if ( entry.unreadCount > 0 )
			{
				entry.unreadCount = 0;
				refreshItem( entry );
			}
		}
		else
			if ( layer instanceof IconRow )
				AppHost.getDisplay().setCurrent( new ContactEditForm( transports ) );
			else
				if ( layer instanceof FileItem )
				{
					FileItem group = (FileItem)layer;
					// Toggling only flips the flag; rebuildList then inserts or removes the child
					// layers, and updateTitle runs afterwards because the label depends on the new
					// state.
					group.expanded = !group.expanded;
					setAutoRepaint( false );
					rebuildList( null );
					updateTitle( layer );
					setAutoRepaint( true );
				}
	}

	public final void showNotify()
	{
		Navigator.show( this );

		// Moves focus to the next ContactItem with unread messages, scanning cyclically from after
		// the current focus as keyPressed does; focus stays put when none has unread.
		int baseIndex = indexOfLayer( getFocusedLayer() );
		for ( int i = 1; i < getLayerCount(); ++i )
		{
			int index = baseIndex + i;
			if ( index >= getLayerCount() )
				index -= getLayerCount();

			if ( ( getLayer( index ) instanceof ContactItem ) && ( (ContactItem)getLayer( index ) ).contact.unreadCount > 0 )
			{
				setFocus( index );
				return;
			}
		}
	}

	public final void onHide()
	{
		// Within this class only the constructor registers, so after hiding no further events
		// reach handleEvent from this registration.
		AppHost.getConnection().removeListener( this );
	}

	public final void setStatus( int presence )
	{
		// Leaving code 6 first clears invisibility and then sends the new presence with the
		// current mood; entering 6 only turns on invisibility and sends no status; any other
		// change sends status and mood.
		if ( ownContact.statusCode == 6 )
		{
			ownContact.statusCode = presence;
			AppHost.getConnection().setInvisible( 0 );
			AppHost.getConnection().setStatus( presence, ownContact.mood );
		}
		else
			if ( presence == 6 )
			{
				AppHost.getConnection().setInvisible( 1 );
				ownContact.statusCode = presence;
			}
			else
			{
				ownContact.statusCode = presence;
				AppHost.getConnection().setStatus( presence, ownContact.mood );
			}

		statusItem.requestRepaint();
	}

	private void openMenu( boolean select )
	{
		// Select acts on the focused layer as if it were chosen; otherwise the options dialog
		// opens with the header labels, leaving out any that start with "\0".
		if ( select )
		{
			Item2 layer = getFocusedLayer();
			if ( layer != null )
				onLayerSelected( layer );
		}
		else
		{
			Vector groupNames = new Vector();
			for ( int i = 0; i < groups.size(); ++i )
			{
				String name = ( (FileItem)groups.elementAt( i ) ).label;
				if ( !name.startsWith( "\0" ) )
					groupNames.addElement( name );
			}

			dialog = new PresenceOptionsScreen( this, getFocusedLayer(), ownContact, transports, groupNames );
			// Results from the dialog come back to onResult on this screen.
			dialog.listener = this;
			Navigator.showDialog( dialog, Localization.getString( 176 ), Localization.getString( 186 ) );
		}
	}

	private void updateTitle( Item2 layer )
	{
		String title = null;

		// The label text depends on the layer type and, for a header, on whether it is expanded.
		if ( layer instanceof FileItem )
		{
			FileItem item = (FileItem)layer;
			title = item.expanded ? Localization.getString( 176 ) : Localization.getString( 187 );
		}
		else
			if ( layer instanceof IconRow )
				title = Localization.getString( 172 );
			else
				title = Localization.getString( 175 );

		if ( !title.equals( lastTitle ) )
		{
			Navigator.setSelectLabel( this, title );
			lastTitle = title;
		}
	}

	private boolean isFocused( Contact2 entry )
	{
		// True only when the entry has a layer on the canvas and that layer is focused; hidden
		// entries return false.
		if ( itemMap.containsKey( entry.jid ) )
			return itemMap.get( entry.jid ).equals( getFocusedLayer() );
		else
			return false;
	}

	public final void refreshItem( Contact2 entry )
	{
		// Passing the current focus state lets the rebuild put focus back on this entry when it
		// had it.
		updateItem( entry, isFocused( entry ) );
	}

	public final void updateItem( Contact2 entry, boolean focus )
	{
		setAutoRepaint( false );

		// placeContact and placeGroup change only the id vectors; rebuildList applies them to the
		// canvas.
		if ( entry instanceof Contact )
			placeContact( (Contact)entry, focus );
		else
			if ( entry instanceof Buddy )
				placeGroup( (Buddy)entry );

		// With focus true, placeContact also expands the contact's header, so the jid can be found
		// and focused after the rebuild.
		rebuildList( focus ? entry.jid : null );
		setAutoRepaint( true );
	}

	private void resetView()
	{
		setAutoRepaint( false );
		rebuildList( null );
		setAutoRepaint( true );
	}

	public final void updateItems( Contact2[] entries )
	{
		setAutoRepaint( false );

		// Each entry keeps its header expanded if it was focused, but the single rebuild is given
		// no focus id, so focus is not reset to it.
		for ( int i = 0; i < entries.length; ++i )
			if ( entries[i] instanceof Contact )
				placeContact( (Contact)entries[i], isFocused( entries[i] ) );
			else
				if ( entries[i] instanceof Buddy )
					placeGroup( (Buddy)entries[i] );

		rebuildList( null );
		setAutoRepaint( true );
	}

	private void placeContact( Contact contact, boolean expand )
	{
		// Service contacts skip the headers: they go only into serviceContacts, removed first so a
		// changed name is placed again.
		if ( contact.isThreeDigitNumber )
		{
			serviceContacts.removeElement( contact.jid );
			// Insertion sort: the jid goes before the first entry it compares lower than, so equal
			// names land after existing ones. Example: with [Ann, Bob, Dan], Cat compares not
			// lower than Ann and Bob and lower than Dan, so it goes to index 2.
			for ( int i = 0; i < serviceContacts.size(); ++i )
			{
				Contact other = (Contact)Cloner.getContact( (String)serviceContacts.elementAt( i ) );
				if ( contact.compareByName( other ) < 0 )
				{
					serviceContacts.insertElementAt( contact.jid, i );
					return;
				}
			}

			serviceContacts.addElement( contact.jid );
			return;
		}

		// The header is found or created from the contact's current group name before it is
		// compared with the header the contact was in.
		FileItem group = findOrCreateGroup( contact );

		// A contact that moved headers leaves the old one, which may remove that header, and the
		// map is updated; one staying in the same header is taken out so it can be inserted again
		// in sorted order.
		if ( contactGroupMap.containsKey( contact.jid ) )
		{
			FileItem oldGroup = (FileItem)contactGroupMap.get( contact.jid );
			if ( !oldGroup.equals( group ) )
			{
				removeFromGroup( oldGroup, contact );
				contactGroupMap.put( contact.jid, group );
			}
			else
				group.children.removeElement( contact.jid );
		}
		else
			contactGroupMap.put( contact.jid, group );

		// Unread messages or requested focus force the header open so the item becomes visible.
		if ( contact.unreadCount > 0 || expand )
			group.expanded = true;

		// Same insertion-sort rule as for service contacts, applied to the header's children.
		for ( int i = 0; i < group.children.size(); ++i )
		{
			Contact element = (Contact)Cloner.getContact( (String)group.children.elementAt( i ) );
			if ( contact.compareByName( element ) < 0 )
			{
				group.children.insertElementAt( contact.jid, i );
				return;
			}
		}

		group.children.addElement( contact.jid );
	}

	private void placeGroup( Buddy group )
	{
		// Removed first so a Buddy whose name changed is inserted again at its sorted place.
		groupIds.removeElement( group.jid );
		for ( int i = 0; i < groupIds.size(); ++i )
		{
			Buddy element = (Buddy)Cloner.getContact( (String)groupIds.elementAt( i ) );
			if ( group.compareByName( element ) < 0 )
			{
				groupIds.insertElementAt( group.jid, i );
				return;
			}
		}

		groupIds.addElement( group.jid );
	}

	private FileItem findOrCreateGroup( Contact contact )
	{
		String groupName = contact.groupName();
		int index = 0;

		// The scan stops at the first header that sorts after the name, which is where a new
		// header must go to keep groups sorted.
		for ( ; index < groups.size(); ++index )
		{
			FileItem currentGroup = (FileItem)groups.elementAt( index );

			int order = compareGroupNames( groupName, currentGroup.label );
			if ( order == 0 )
				return currentGroup;
			else
				if ( order < 0 )
					break;
		}

		FileItem group = new FileItem( this, groupName );
		// Headers whose label starts with "\0" start collapsed; all others start expanded.
		if ( !groupName.startsWith( "\0" ) )
			group.expanded = true;
		// The layer is appended here; rebuildList later moves it to its display position.
		addLayer( group );

		if ( index < groups.size() )
			groups.insertElementAt( group, index );
		else
			groups.addElement( group );

		return group;
	}

	private static int compareGroupNames( String first, String second )
	{
		// The exact label "\0" sorts first, ordinary labels follow in case-sensitive compareTo
		// order, and other labels starting with "\0" sort last. Example: "\0" < "Friends" <
		// "\0Work".
		if ( first.equals( second ) )
			return 0;

		if ( first.equals( "\0" ) )
			return -1;

		if ( second.equals( "\0" ) )
			return 1;

		if ( second.startsWith( "\0" ) && !first.startsWith( "\0" ) )
			return -1;

		if ( first.startsWith( "\0" ) && !second.startsWith( "\0" ) )
			return 1;

		return first.compareTo( second );
	}

	private void removeFromGroup( FileItem group, Contact2 entry )
	{
		// Only a jid that was really present can empty the header; an emptied header leaves both
		// the canvas and groups, while contactGroupMap is left for the caller to update.
		if ( group.children.removeElement( entry.jid ) )
			if ( group.children.size() == 0 )
			{
				removeLayer( group );
				groups.removeElement( group );
			}
	}

	private void rebuildList( String focusId )
	{
		// top is the next canvas index to fill; each header, item, hint and separator placed in
		// order takes the next index.
		int top = 0;
		int focusIndex = -1;
		// The hint starts out as the hide-offline setting and is cleared by any header that is not
		// the "\0" header with nobody online.
		boolean showOfflineHint = SettingsStore.isOfflineHidden();

		if ( groups.size() > 0 )
		{
			for ( int n = 0; n < groups.size(); ++n )
			{
				FileItem group = (FileItem)groups.elementAt( n );

				// Earlier inserts and removals may have shifted the header, so it is moved to the
				// exact slot it owns in this pass.
				int oldIndex = indexOfLayer( group );
				if ( oldIndex != top )
					moveLayer( oldIndex, top );

				++top;
				group.onlineCount = 0;

				// The first pass removes every child that should not show, so the second pass
				// places into a list holding only kept items. A child shows when its header is
				// expanded or labeled exactly "\0", and it is online, has unread messages, or
				// offline contacts are not hidden.
				for ( int k = 0; k < group.children.size(); ++k )
				{
					Contact contact = (Contact)Cloner.getContact( (String)group.children.elementAt( k ) );
					// Counts as online for status codes 0, 2, 3, 4 and 5 or when isFourDigitNumber
					// is set.
					boolean online = contact.statusCode == 0 || contact.statusCode == 2 || contact.statusCode == 5 || contact.statusCode == 3 || contact.statusCode == 4 || contact.isFourDigitNumber;

					if ( ( group.expanded || group.label.equals( "\0" ) ) && ( online || contact.unreadCount > 0 || !SettingsStore.isOfflineHidden() ) )
						continue;

					removeEntry( contact );
				}

				for ( int k = 0; k < group.children.size(); ++k )
				{
					Contact contact = (Contact)Cloner.getContact( (String)group.children.elementAt( k ) );
					boolean online = contact.statusCode == 0 || contact.statusCode == 2 || contact.statusCode == 5 || contact.statusCode == 3 || contact.statusCode == 4 || contact.isFourDigitNumber;
					// onlineCount covers every child, shown or not.
					if ( online )
						group.onlineCount += 1;

					if ( ( group.expanded || group.label.equals( "\0" ) ) && ( online || contact.unreadCount > 0 || !SettingsStore.isOfflineHidden() ) )
					{
						placeEntry( contact, top );
						if ( contact.jid.equals( focusId ) )
							focusIndex = top;

						++top;
					}
				}

				if ( !( group.onlineCount > 0 ) && group.label.equals( "\0" ) )
					continue;

				showOfflineHint = false;
			}
		}

		// top is still 0 only when groups is empty, so an IconRow is placed at index 0 in place of
		// any other hint kind. When there are headers, the offline hint is placed after the last
		// group item, and any existing hint is removed once neither case holds. Example: header A
		// expanded with two shown contacts and collapsed header B fill 0 to 3, separator 0 goes to
		// 4, one Buddy to 5, separator 1 to 6 and one service contact to 7.
		if ( top == 0 )
		{
			if ( !( hintItem instanceof IconRow ) && hintItem != null )
			{
				removeLayer( hintItem );
				hintItem = null;
			}

			if ( hintItem == null )
			{
				hintItem = new IconRow( this );
				insertLayer( hintItem, 0 );
			}

			++top;
		}
		else
			if ( showOfflineHint )
			{
				if ( !( hintItem instanceof HighlightedListItem ) && hintItem != null )
				{
					removeLayer( hintItem );
					hintItem = null;
				}

				if ( hintItem == null )
				{
					hintItem = new HighlightedListItem( this );
					insertLayer( hintItem, top );
				}

				++top;
			}
			else
				if ( hintItem != null )
				{
					removeLayer( hintItem );
					hintItem = null;
				}

		placeSeparator( 0, top );
		++top;

		// Buddy entries always show, in groupIds order, between the two separators.
		for ( int k = 0; k < groupIds.size(); ++k )
		{
			Buddy group = (Buddy)Cloner.getContact( (String)groupIds.elementAt( k ) );
			placeEntry( group, top );
			if ( group.jid.equals( focusId ) )
				focusIndex = top;

			++top;
		}

		// The second separator exists only when at least one Buddy entry is listed.
		if ( groupIds.size() > 0 )
		{
			placeSeparator( 1, top );
			++top;
		}
		else
			removeSeparator( 1 );

		for ( int n = 0; n < serviceContacts.size(); ++n )
		{
			Contact contact = (Contact)Cloner.getContact( (String)serviceContacts.elementAt( n ) );
			placeEntry( contact, top );
			if ( contact.jid.equals( focusId ) )
				focusIndex = top;

			++top;
		}

		// Focus changes only when the requested jid was placed in this rebuild.
		if ( focusIndex != -1 )
			setFocus( focusIndex );
	}

	private void placeEntry( Contact2 entry, int target )
	{
		// An existing item is reused and moved; since rebuildList fills indices in ascending
		// order, every index below the target is already final.
		if ( itemMap.containsKey( entry.jid ) )
		{
			int oldIndex = indexOfLayer( (Item2)itemMap.get( entry.jid ) );
			if ( oldIndex != target )
				moveLayer( oldIndex, target );
		}
		else
		{
			// A new item is created, inserted at the target index and recorded in itemMap.
			ContactItem contactItem = new ContactItem( this, entry );
			insertLayer( contactItem, target );
			itemMap.put( entry.jid, contactItem );
		}
	}

	private void removeEntry( Contact2 entry )
	{
		if ( itemMap.containsKey( entry.jid ) )
		{
			removeLayer( (Item2)itemMap.get( entry.jid ) );
			itemMap.remove( entry.jid );
		}
	}

	private void placeSeparator( int index, int target )
	{
		// A separator is created lazily at its target the first time; after that it is only moved.
		if ( separators[index] == null )
		{
			separators[index] = new SeparatorItem2( this );
			insertLayer( separators[index], target );
			return;
		}

		int oldIndex = indexOfLayer( separators[index] );
		if ( oldIndex != target )
			moveLayer( oldIndex, target );
	}

	private void removeSeparator( int index )
	{
		if ( separators[index] != null )
		{
			removeLayer( separators[index] );
			separators[index] = null;
		}
	}

	public final void onItemRemoved( Contact2 entry )
	{
		setAutoRepaint( false );

		// A grouped contact leaves its header, which may drop the header, then the canvas, the map
		// and its history; a Buddy leaves the canvas, groupIds and its group history.
		if ( contactGroupMap.containsKey( entry.jid ) )
		{
			FileItem oldGroup = (FileItem)contactGroupMap.get( entry.jid );
			removeFromGroup( oldGroup, entry );
			removeEntry( entry );
			contactGroupMap.remove( entry.jid );
			Cloner.removeHistory( entry.jid );
		}
		else
			if ( groupIds.contains( entry.jid ) )
			{
				removeEntry( entry );
				groupIds.removeElement( entry.jid );
				Cloner.removeGroupHistory( entry.jid );
			}

		// The cache entry is removed for any entry before the rebuild.
		Cloner.removeContact( entry.jid );
		rebuildList( null );
		setAutoRepaint( true );
	}

	public final boolean hasItem( String itemId )
	{
		// Counts grouped contacts and Buddy ids; jids kept only in serviceContacts return false.
		if ( contactGroupMap.containsKey( itemId ) )
			return true;
		else
			return groupIds.contains( itemId );
	}

	public final boolean isContact( Contact contact )
	{
		return contactGroupMap.containsKey( contact.jid );
	}

	public final Contact[] getContacts()
	{
		int index = 0;
		Contact[] contacts = new Contact[contactGroupMap.size()];
		// The order follows the Hashtable key enumeration, not the display order.
		for ( Enumeration keys = contactGroupMap.keys(); keys.hasMoreElements(); ++index )
			contacts[index] = (Contact)Cloner.getContact( (String)keys.nextElement() );

		return contacts;
	}

	public final Buddy[] getGroups()
	{
		Buddy[] groups = new Buddy[groupIds.size()];

		// Returned in the sorted order of groupIds.
		for ( int index = 0; index < groupIds.size(); ++index )
			groups[index] = (Buddy)Cloner.getContact( (String)groupIds.elementAt( index ) );

		return groups;
	}

	private void loadContacts()
	{
		// A null result means nothing is stored, so the list is requested from the connection, and
		// event kind 3 places it when it arrives.
		Contact[] contacts = Cloner.loadUsers();
		if ( ( contacts ) != null )
			updateItems( contacts );
		else
			AppHost.getConnection().requestContacts();

		// Each stored Buddy is synced with the connection before the whole batch is placed.
		Buddy[] groups = Cloner.loadGroups();
		if ( ( groups ) != null )
		{
			for ( int i = 0; i < groups.length; ++i )
				syncGroup( groups[i] );

			updateItems( groups );
		}
		else
			AppHost.getConnection().requestGroups();

		// Two built-in contacts are cached and placed each time this runs; the cache result is
		// what gets placed.
		Contact builtin = new Contact( TextUtil.normalize( "111" ), 0, Localization.getString( 4 ) );
		updateItem( Cloner.cacheUser( builtin ), false );

		builtin = new Contact( TextUtil.normalize( "144" ), 0, Localization.getString( 29 ) );
		updateItem( Cloner.cacheUser( builtin ), false );
		initialized = true;
	}

	public static void syncGroup( Buddy group )
	{
		// The local status is set to 1 for every Buddy; autoJoin ones are updated with mode 0 and
		// their last stored time, and the others are removed through the connection.
		group.statusCode = 1;
		if ( group.autoJoin )
			AppHost.getConnection().updateGroup( group.jid, 0, Cloner.getLastGroupTime( group.jid ) );
		else
			AppHost.getConnection().removeGroup( group.jid );
	}

	public final void commandAction( Command cmd, Displayable param2 )
	{
		// Commands are ignored while the keypad is locked.
		if ( AppHost.isKeypadLocked() )
			return;

		if ( Navigator.isPopupShown() )
		{
			// An OK command goes to the popup as KEY_NUM3 and any other type as KEY_NUM1.
			int key = cmd.getCommandType() == Command.OK ? Canvas.KEY_NUM3 : Canvas.KEY_NUM1;
			Navigator.getPopup().handleEvent( key );
			return;
		}

		// Outside popups, OK acts on the focused layer and other commands open the options dialog.
		openMenu( cmd.getCommandType() == Command.OK );
	}

	public final void onResult( int action, Object param )
	{
		// Cases that break fall through to the end, which clears dialog and closes it; cases that
		// return keep the dialog open and refresh its selection. Codes with no case also close it.
		// Many cases read dialog.contact or dialog.owner, so a result must come while the dialog
		// is set.
		switch ( action )
		{
		case 1:
			AppHost.getDisplay().setCurrent( new ContactEditForm( transports ) );
			break;

		case 2:
			AppHost.showLogin( AccountForm2.MODE_VIEW );
			break;

		case 3:
			AppHost.getDisplay().setCurrent( new ContactDetailForm( (Contact)dialog.contact ) );
			break;

		case 5:
			Navigator.showDialog( new ProfileScreen( this, dialog.contact ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;

		case 6:
			AppHost.getDisplay().setCurrent( new ContactPickForm( null, getContacts(), null ) );
			break;

		case 8:
			AppHost.getDisplay().setCurrent( new ContactSelectForm( (Buddy)dialog.contact, getContacts() ) );
			break;

		case 9:
			Navigator.showDialog( new ProfileScreen( this, dialog.contact ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;

		case 10:
			Navigator.showDialog( new ClearDialog( this ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;

		case 11:
			AppHost.getDisplay().setCurrent( new AboutScreen() );
			break;

		case 12:
			AppHost.getDisplay().setCurrent( new RenameForm( (Buddy)dialog.contact ) );
			break;

		// Status choices keep the dialog open and mark the new status in it.
		case 13:
			setStatus( 0 );
			dialog.selectStatus( ownContact );
			return;
		case 14:
			setStatus( 2 );
			dialog.selectStatus( ownContact );
			return;
		case 15:
			setStatus( 6 );
			dialog.selectStatus( ownContact );
			return;

		case 16:
			AppHost.getDisplay().setCurrent( new AccountForm( "icq", transports ) );
			break;

		case 17:
			AppHost.getDisplay().setCurrent( new AccountForm( "msn", transports ) );
			break;

		case 18:
			AppHost.getConnection().requestInfo( dialog.contact.jid );
			break;

		case 19:
			String body = Localization.getFormatted( 31, new Object[] { Settings.getNickname() } );
			SmsSender.send( dialog.contact.phoneNumber, body, null );
			break;

		case 20:
			AppHost.getDisplay().setCurrent( new OptionsForm2() );
			break;

		// Same toggle as KEY_NUM0, with the dialog's menu item refreshed to match.
		case 21:
			SettingsStore.setOfflineHidden( !SettingsStore.isOfflineHidden() );
			resetView();
			dialog.refreshHideOfflineItem();
			return;
		case 22:
			Navigator.showDialog( new WelcomeScreen( this ), Localization.getString( 176 ), Localization.getString( 186 ) );
			break;

		case 23:
			Navigator.showDialog( new DiagnosticsScreen( this ), Localization.getString( 176 ), Localization.getString( 186 ) );
			break;

		// The mood is always stored but sent only outside code 6; under code 6 only invisibility
		// is used, and setStatus sends the stored mood on leaving it.
		case 24:
			ownContact.mood = 0;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;
		case 25:
			ownContact.mood = 1;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;
		case 26:
			ownContact.mood = 2;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;
		case 27:
			ownContact.mood = 3;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;
		case 28:
			ownContact.mood = 4;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;

		case 29:
			setStatus( 5 );
			dialog.selectStatus( ownContact );
			return;

		case 30:
			setStatus( 3 );
			dialog.selectStatus( ownContact );
			return;

		case 31:
			ownContact.mood = 5;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;
		case 32:
			ownContact.mood = 6;
			if ( ownContact.statusCode != 6 )
				AppHost.getConnection().setStatus( ownContact.statusCode, ownContact.mood );
			dialog.selectMood( ownContact );
			return;

		// 33 and 34 send the same group update with modes 0 and 1 and mirror the choice in the
		// dialog.
		case 33:
		{
			Buddy group = (Buddy)dialog.contact;
			AppHost.getConnection().updateGroup( group.jid, 0, Cloner.getLastGroupTime( group.jid ) );
			dialog.setVisibilityChoice( true );
			return;
		}

		case 34:
		{
			Buddy group = (Buddy)dialog.contact;
			AppHost.getConnection().updateGroup( group.jid, 1, Cloner.getLastGroupTime( group.jid ) );
			dialog.setVisibilityChoice( false );
			return;
		}

		// A saved account string is split on "|" into two parts, so "abc|xyz" gives ["abc","xyz"],
		// and sent as the network account, then the saved copy is cleared; with nothing saved only
		// the network mode is set to 0.
		case 35:
			String icqAccount = Settings.getIcqAccount();
			if ( icqAccount.length() > 0 )
			{
				String[] credentials = TextUtil.split( icqAccount, "|" );
				AppHost.getConnection().setNetworkAccount( "i", credentials[0], credentials[1] );
				Settings.setIcqAccount( "" );
				Settings.save();
			}
			else
				AppHost.getConnection().setNetworkMode( "i", 0 );

			dialog.setIcqChoice( true );
			return;

		// The pending flag makes the next kind 17 event for key "i" save the returned credentials;
		// cases 38, 41, 44 and 47 follow the same pattern for their keys.
		case 36:
			icqPending = true;
			AppHost.getConnection().disconnect( "i" );
			dialog.setIcqChoice( false );
			return;

		case 37:
			String msnAccount = Settings.getMsnAccount();
			if ( msnAccount.length() > 0 )
			{
				String[] credentials = TextUtil.split( msnAccount, "|" );
				AppHost.getConnection().setNetworkAccount( "m", credentials[0], credentials[1] );
				Settings.setMsnAccount( "" );
				Settings.save();
			}
			else
				AppHost.getConnection().setNetworkMode( "m", 0 );

			dialog.setMsnChoice( true );
			return;

		case 38:
			msnPending = true;
			AppHost.getConnection().disconnect( "m" );
			dialog.setMsnChoice( false );
			return;

			// aim login/logoff
		case 39:
			AppHost.getDisplay().setCurrent( new AccountForm( "aim", transports ) );
			break;

		case 40:
			String aimAccount = Settings.getAimAccount();
			if ( aimAccount.length() > 0 )
			{
				String[] credentials = TextUtil.split( aimAccount, "|" );
				AppHost.getConnection().setNetworkAccount( "a", credentials[0], credentials[1] );
				Settings.setAimAccount( "" );
				Settings.save();
			}
			else
				AppHost.getConnection().setNetworkMode( "a", 0 );

			dialog.setAimChoice( true );
			return;

		case 41:
			aimPending = true;
			AppHost.getConnection().disconnect( "a" );
			dialog.setAimChoice( false );
			return;

			// yahoo login/logoff 
		case 42:
			AppHost.getDisplay().setCurrent( new AccountForm( "yahoo", transports ) );
			break;

		case 43:
			String yahooAccount = Settings.getYahooAccount();
			if ( yahooAccount.length() > 0 )
			{
				String[] credentials = TextUtil.split( yahooAccount, "|" );
				AppHost.getConnection().setNetworkAccount( "y", credentials[0], credentials[1] );
				Settings.setYahooAccount( "" );
				Settings.save();
			}
			else
				AppHost.getConnection().setNetworkMode( "y", 0 );

			dialog.setYahooChoice( true );
			return;

		case 44:
			yahooPending = true;
			AppHost.getConnection().disconnect( "y" );
			dialog.setYahooChoice( false );
			return;

			// gtalk login/logoff 
		case 45:
			AppHost.getDisplay().setCurrent( new AccountForm( "gtalk", transports ) );
			break;

		case 46:
			String gtalkAccount = Settings.getGtalkAccount();
			if ( gtalkAccount.length() > 0 )
			{
				String[] credentials = TextUtil.split( gtalkAccount, "|" );
				AppHost.getConnection().setNetworkAccount( "g", credentials[0], credentials[1] );
				Settings.setGtalkAccount( "" );
				Settings.save();
			}
			else
				AppHost.getConnection().setNetworkMode( "g", 0 );

			dialog.setGtalkChoice( true );
			return;

		case 47:
			gtalkPending = true;
			AppHost.getConnection().disconnect( "g" );
			dialog.setGtalkChoice( false );
			return;

		// A Contact param preselects that jid in the picker; a null param preselects nothing.
		case 48:
			Vector selection = null;
			if ( param != null )
			{
				selection = new Vector();
				selection.addElement( ( (Contact)param ).jid );
			}

			AppHost.getDisplay().setCurrent( new ContactPickForm( null, getContacts(), selection ) );
			break;

		// Opens the picker under the header's label with that header's children preselected.
		case 49:
			AppHost.getDisplay().setCurrent( new ContactPickForm( ( (FileItem)dialog.owner ).label, getContacts(), ( (FileItem)dialog.owner ).children ) );
			break;

		// param holds the new group name; refreshItem moves the contact under its new header
		// before the update is sent.
		case 50:
			Contact contact = (Contact)dialog.contact;
			contact.group = (String)param;
			refreshItem( contact );

			AppHost.getConnection().updateContact( contact.jid, contact.displayName, contact.group );
			break;

		case 51:
			AppHost.getDisplay().setCurrent( new OptionsForm() );
			break;

		// Resolves the header's child jids into cached Contacts for the dialog.
		case 52:
		{
			FileItem group = (FileItem)dialog.owner;
			Contact[] contacts = new Contact[group.children.size()];
			for ( int i = 0; i < group.children.size(); ++i )
				contacts[i] = (Contact)Cloner.getContact( (String)group.children.elementAt( i ) );

			Navigator.showDialog( new GroupContactsDialog( this, group.label, contacts ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;
		}

		case 53:
			AppHost.getDisplay().setCurrent( new ProfileForm() );
			break;

		case 54:
			AppHost.getDisplay().setCurrent( new SendMessageForm( (Contact)dialog.contact ) );
			break;
		}

		// Reached only by breaking cases and codes with no case.
		dialog = null;
		Navigator.closeDialog();
	}

	public final void handleEvent( Event event )
	{
		// Kinds with no case return without any change.
		switch ( event.kind )
		{
		// Kind 1 sets the own status to 1 and kind 2 sets it to 0; kind 2 also loads the contacts
		// if they are not loaded yet.
		case 1:
			ownContact.statusCode = 1;
			statusItem.requestRepaint();
			break;

		case 2:
			ownContact.statusCode = 0;
			statusItem.requestRepaint();
			if ( !initialized )
				loadContacts();
			break;

		case 4:
			Contact update = (Contact)event.payload;
			Contact contact = (Contact)Cloner.getContact( update.jid );

			// An incoming subscription of 4 removes a listed contact; unlisted contacts are
			// ignored, and the method returns without a refresh.
			if ( update.subscription == 4 )
			{
				if ( isContact( contact ) )
				{
					String service = null;
					// The alert shows only when the jid has no service name or its first letter is
					// a key in transports; it uses message 54 when the old subscription was 5,
					// message 56 for any value but 4, and none for 4.
					if ( ( ( service = Contact2.getServiceName( update.jid ) ) ) == null || transports.containsKey( service.substring( 0, 1 ) ) )
					{
						if ( contact.subscription == 5 )
							Navigator.showDialog( new TimedAlertScreen( this, Localization.getFormatted( 54, new Object[] { contact.getDisplayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
						else
							if ( contact.subscription != 4 )
								Navigator.showDialog( new TimedAlertScreen( this, Localization.getFormatted( 56, new Object[] { contact.getDisplayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
					}

					// The subscription is reset before removal so the cached object no longer
					// reports the old value.
					contact.subscription = 0;
					onItemRemoved( contact );
				}

				return;
			}

			// A change away from subscription 5 shows an alert before the update is cached and the
			// item refreshed.
			if ( contact.subscription == 5 && update.subscription != 5 )
				Navigator.showDialog( new TimedAlertScreen( this, Localization.getFormatted( 53, new Object[] { contact.getDisplayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );

			contact = (Contact)Cloner.cacheUser( update );
			refreshItem( contact );
			break;

		// A profile for the own jid updates the saved nickname and gender; any other profile is
		// cached and prompts for confirmation when its subscription is 2.
		case 5:
			Contact profile = (Contact)event.payload;
			if ( profile.jid.equals( ownContact.jid ) )
			{
				if ( profile.displayName != null )
					Settings.setNickname( profile.displayName );

				// The gender string is parsed as an int, so it must be numeric.
				if ( profile.gender != null )
					Settings.setGender( Integer.parseInt( profile.gender ) );

				Settings.save();
			}
			else
			{
				contact = (Contact)Cloner.cacheUser( profile );
				if ( contact.subscription == 2 )
					Navigator.showDialog( new ConfirmScreen( this, contact ), Localization.getString( 189 ), Localization.getString( 171 ) );
			}
			break;

		// The item is refreshed only for contacts already listed.
		case 6:
			contact = (Contact)Cloner.cacheUser( (Contact)event.payload );
			if ( isContact( contact ) )
				updateItem( contact, false );
			break;

		// The payload is a Vector of the group jid and a String array of member jids; onlineCount
		// is set to the member count before the selection form opens.
		case 15:
			Vector info = (Vector)event.payload;
			String groupId = (String)info.elementAt( 0 );
			String[] ids = (String[])info.elementAt( 1 );
			Buddy group = (Buddy)Cloner.getContact( groupId );
			group.onlineCount = ids.length;
			Contact[] members = new Contact[ids.length];
			for ( int i = 0; i < ids.length; ++i )
				members[i] = (Contact)Cloner.getContact( ids[i] );

			getDisplay().setCurrent( new ListSelectionForm( group, members ) );
			break;

		// Each Buddy is cached, synced and placed, then one rebuild runs for the batch.
		case 9:
			Buddy[] groups = (Buddy[])event.payload;
			setAutoRepaint( false );

			for ( int i = 0; i < groups.length; ++i )
			{
				group = (Buddy)Cloner.cacheGroup( groups[i] );
				syncGroup( group );
				placeGroup( group );
			}

			rebuildList( null );
			setAutoRepaint( true );
			break;

		// Any subscription except 5, 3 and 2 is marked 2 and then either removed, when there is no
		// display name and isPhone is false, or sent to a confirmation dialog; subscriptions 5, 3
		// and 2 are authorized at once.
		case 7:
			contact = (Contact)Cloner.cacheUser( (Contact)event.payload );
			if ( contact.subscription != 5 && contact.subscription != 3 && contact.subscription != 2 )
			{
				contact.subscription = 2;

				if ( contact.displayName == null && !contact.isPhone )
					AppHost.getConnection().removeContact( contact.jid );
				else
					Navigator.showDialog( new ConfirmScreen( this, contact ), Localization.getString( 189 ), Localization.getString( 171 ) );
			}
			else
				AppHost.getConnection().setAuthorized( contact.jid, 1 );
			break;

		case 20:
			contact = (Contact)event.payload;
			AppHost.getConnection().removeContact( contact.jid );
			break;

		// Known transports only get their status updated; unknown ones are stored unless their
		// status is 1.
		case 18:
			Contact2 transport = (Contact2)event.payload;

			if ( transports.containsKey( transport.jid ) )
				( (Contact2)transports.get( transport.jid ) ).statusCode = transport.statusCode;
			else
				if ( transport.statusCode != 1 )
					transports.put( transport.jid, transport );
			break;

		// The batch is placed with one rebuild, and focus moves to layer 0 when the batch is not
		// empty.
		case 3:
			Contact[] contacts = (Contact[])event.payload;
			setAutoRepaint( false );

			for ( int i = 0; i < contacts.length; ++i )
				placeContact( (Contact)Cloner.cacheUser( contacts[i] ), false );

			rebuildList( null );
			if ( contacts.length > 0 )
				setFocus( 0 );

			setAutoRepaint( true );
			// A storage setting of 2 shows an alert once and is then changed to 1.
			if ( SettingsStore.getOfflineStorage() == 2 )
			{
				Navigator.showDialog( new TimedAlertScreen( this, Localization.getString( 55 ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
				SettingsStore.setOfflineStorage( 1 );
			}
			break;

		case 17:
			Vector params = (Vector)event.payload;

			// The payload is [network key, first value, second value]; it is checked only with
			// more than two elements and then always returns.
			if ( params.size() > 2 )
			{
				// Only the first pending network whose key matches is handled: its account is
				// cleared on the connection, its transport dropped, and the two values saved as
				// "first|second" for the enable case to reuse.
				if ( icqPending && "i".equals( params.elementAt( 0 ) ) )
				{
					AppHost.getConnection().setNetworkAccount( "i", "", "" );
					transports.remove( "i" );

					Settings.setIcqAccount( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
					Settings.save();
					icqPending = false;
				}
				else
					if ( msnPending && "m".equals( params.elementAt( 0 ) ) )
					{
						AppHost.getConnection().setNetworkAccount( "m", "", "" );
						transports.remove( "m" );

						// save msn credentials
						Settings.setMsnAccount( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
						Settings.save();
						msnPending = false;
					}
					else
						if ( aimPending && "a".equals( params.elementAt( 0 ) ) )
						{
							AppHost.getConnection().setNetworkAccount( "a", "", "" );
							transports.remove( "a" );

							// save aim credentials
							Settings.setAimAccount( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
							Settings.save();
							aimPending = false;
						}
						else
							if ( yahooPending && "y".equals( params.elementAt( 0 ) ) )
							{
								AppHost.getConnection().setNetworkAccount( "y", "", "" );
								transports.remove( "y" );

								// save yahoo credentials
								Settings.setYahooAccount( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
								Settings.save();
								yahooPending = false;
							}
							else
								if ( gtalkPending && "g".equals( params.elementAt( 0 ) ) )
								{
									AppHost.getConnection().setNetworkAccount( "g", "", "" );
									transports.remove( "g" );

									// save gtalk credentials
									Settings.setGtalkAccount( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
									Settings.save();
									gtalkPending = false;
								}
				return;
			}
			break;

		// The payload pair holds the contact at 0; kind 22 only alerts.
		case 22:
			Contact2[] pair = (Contact2[])event.payload;
			contact = (Contact)Cloner.cacheUser( (Contact)pair[0] );
			Navigator.showDialog( new TimedAlertScreen( this, contact.getDisplayName() + Localization.getFormatted( 52, new Object[] { contact.getDisplayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
			break;

		// Kind 21 alerts and also removes the Buddy in pair[1] through the connection.
		case 21:
			pair = (Contact2[])event.payload;
			contact = (Contact)Cloner.cacheUser( (Contact)pair[0] );

			Navigator.showDialog( new TimedAlertScreen( this, Localization.getFormatted( 51, new Object[] { contact.getDisplayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
			AppHost.getConnection().removeGroup( pair[1].jid );
			break;

		// Both the Buddy and the contact are cached before the merge dialog opens.
		case 10:
			pair = (Contact2[])event.payload;
			Navigator.showDialog( new MergeDialog( this, (Buddy)Cloner.cacheGroup( (Buddy)pair[1] ), (Contact)Cloner.cacheUser( (Contact)pair[0] ) ), Localization.getString( 189 ), Localization.getString( 171 ) );
			break;

		// A new Buddy is marked with status 0, one online and role 1, shown, and then the full
		// Buddy list is synced with the connection.
		case 11:
			group = (Buddy)Cloner.cacheGroup( (Buddy)event.payload );
			group.statusCode = 0;
			group.onlineCount = 1;
			group.role = 1;
			refreshItem( group );

			AppHost.getConnection().syncGroups( getGroups() );
			break;

		case 13:
			group = (Buddy)Cloner.cacheGroup( (Buddy)event.payload );
			refreshItem( group );
			break;

		default:
			return;
		}
	}
}
