package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ContactListScreen extends BaseCanvas implements CommandListener, EventListener, SyncListener
{
	private boolean initialized = false;
	private Vector groups = new Vector();
	private Hashtable itemMap = new Hashtable();
	private Hashtable contactGroupMap = new Hashtable();
	private Vector rootItems = new Vector();
	private Hashtable contactsById = new Hashtable();
	private Vector sortedContacts = new Vector();
	private ListView listView;
	private StatusBar keyHandler;
	private PredictiveInput typeAhead = new PredictiveInput();
	private ActionDialog dialog;
	private String lastTitle = null;
	private FooterItem[] footerItems = new FooterItem[2];
	public Contact ownContact;
	private Item2 headerItem;
	private boolean icqPending = false;
	private boolean msnPending = false;
	private boolean aimPending = false;
	private boolean yahooPending = false;
	private boolean gtalkPending = false;

	public ContactListScreen( int mode )
	{
		super( mode == 1 );

		Style scheme = getTheme();
		scheme.palette.accent = 0xfefbe5;

		if ( mode == 0 )
			setCommandListener( this );
		else
		{
			keyHandler = new StatusBar( this );

			Appearance style = keyHandler.appearance;
			style.backgroundColor = 0xffffff;
			style.style.font = Patterns.getPattern( 3 );
			style.style.textColor = 0x084664;
			updateLayer( keyHandler );
		}

		AppHost.getSync().addListener( this );
		Navigator.setScreen( this, keyHandler, Localization.getString( 183 ), Localization.getString( 175 ) );

		ownContact = (Contact)Cloner.resolve( TextUtil.normalize( Settings.getUserName() ) );
		ownContact.label = Localization.getFormatted( 20, new Object[] { Settings.getEmail() } );
		listView = new ListView( this, ownContact );
		dropLayer( listView );

		Overlay overlay = new Overlay( this );
		overlay.appearance.style.font = Patterns.getPattern( 5 );
		overlay.setText( Patterns.getPattern( 6 ) );
		setOverlay( overlay );

		if ( AppHost.getSync().loaded )
		{
			ownContact.presence = 0;
			loadContacts();
		}
	}

	public final Display getDisplay()
	{
		return AppHost.getDisplay();
	}

	public final void onLayerReady( Item2 layer )
	{
		updateTitle( layer );
	}

	public final void onAction( int keyCode )
	{
		if ( !isShown() )
			return;

		if ( keyHandler != null )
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
						Navigator.getPopup().dispatch( 49 );
					else
						if ( keyHandler.isSelectKey( keyCode ) )
							Navigator.getPopup().dispatch( 51 );
				}
				else
					if ( StatusBar.isLeftSoftKey( keyCode ) )
						openMenu( false );
					else
						if ( keyHandler.isSelectKey( keyCode ) )
							openMenu( true );
		}
	}

	public final void keyPressed( int keyCode )
	{
		if ( AppHost.consumeKey( keyCode ) )
			return;

		boolean handled = false;

		if ( !Navigator.isPopupShown() )
		{
			if ( keyCode == 48 )
			{
				Preferences.setShowOffline( !Preferences.isShowOffline() );
				resetView();
				return;
			}

			handled = typeAhead.press( keyCode );
			if ( handled )
			{
				String code = typeAhead.currentText;

				for ( int n = 0; n < code.length(); ++n )
				{
					int baseIndex = indexOfLayer( getTopLayer() );

					for ( int i = 1; i < getLayerTop(); ++i )
					{
						int index = baseIndex + i;
						if ( index >= getLayerTop() )
							index -= getLayerTop();

						if ( getLayer( index ) instanceof ContactItem )
						{
							ListEntry entry = ((ContactItem)getLayer( index )).entry;
							if ( entry instanceof Contact )
							{
								String keyword = entry.displayName().substring( 0, 1 );
								if ( keyword.toLowerCase().equals( code.substring( n, n + 1 ) ) )
								{
									setInputMode( index );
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
		if ( layer instanceof ContactItem )
		{
			ContactItem item = (ContactItem)layer;
			ListEntry entry = item.entry;
			AppHost.openEntry( entry );

			if ( entry.unreadCount > 0 )
			{
				entry.unreadCount = 0;
				selectItem( entry );
			}
		}
		else
			if ( layer instanceof IconRow )
				AppHost.getDisplay().setCurrent( new ContactEditForm( contactsById ) );
			else
				if ( layer instanceof FileItem )
				{
					FileItem group = (FileItem)layer;
					group.expanded = !group.expanded;
					setAutoRepaint( false );
					rebuildList( (String)null );
					updateTitle( layer );
					setAutoRepaint( true );
				}
	}

	public final void showNotify()
	{
		Navigator.show( this );

		int baseIndex = indexOfLayer( getTopLayer() );
		for ( int i = 1; i < getLayerTop(); ++i )
		{
			int index = baseIndex + i;
			if ( index >= getLayerTop() )
				index -= getLayerTop();

			if ( ( getLayer( index ) instanceof ContactItem ) && ( (ContactItem)getLayer( index ) ).entry.unreadCount > 0 )
			{
				setInputMode( index );
				return;
			}
		}
	}

	public final void onHide()
	{
		AppHost.getSync().removeListener( this );
	}

	public final void setStatus( int presence )
	{
		if ( ownContact.presence == 6 )
		{
			ownContact.presence = presence;
			AppHost.getSync().setPresenceOverride( 0 );
			AppHost.getSync().setStatus( presence, ownContact.statusCode );
		}
		else
			if ( presence == 6 )
			{
				AppHost.getSync().setPresenceOverride( 1 );
				ownContact.presence = presence;
			}
			else
			{
				ownContact.presence = presence;
				AppHost.getSync().setStatus( presence, ownContact.statusCode );
			}

		listView.refresh();
	}

	private void openMenu( boolean option )
	{
		if ( option )
		{
			Item2 layer = getTopLayer();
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

			dialog = new ActionDialog( this, getTopLayer(), ownContact, contactsById, groupNames );
			dialog.listener = this;
			Navigator.showDialog( dialog, Localization.getString( 176 ), Localization.getString( 186 ) );
		}
	}

	private void updateTitle( Item2 layer )
	{
		String title = null;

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
			Navigator.setTitle( this, title );
			lastTitle = title;
		}
	}

	private boolean isSelected( ListEntry entry )
	{
		if ( itemMap.containsKey( entry.id ) )
			return ( (Item2)itemMap.get( entry.id ) ).equals( getTopLayer() );
		else
			return false;
	}

	public final void selectItem( ListEntry entry )
	{
		updateItem( entry, isSelected( entry ) );
	}

	public final void updateItem( ListEntry entry, boolean selected )
	{
		setAutoRepaint( false );

		if ( entry instanceof Contact )
			placeContact( (Contact)entry, selected );
		else
			if ( entry instanceof Group )
				placeGroup( (Group)entry );

		rebuildList( selected ? entry.id : null );
		setAutoRepaint( true );
	}

	private void resetView()
	{
		setAutoRepaint( false );
		rebuildList( (String)null );
		setAutoRepaint( true );
	}

	public final void updateItems( ListEntry[] entries )
	{
		setAutoRepaint( false );

		for ( int i = 0; i < entries.length; ++i )
			if ( entries[i] instanceof Contact )
				placeContact( (Contact)entries[i], isSelected( entries[i] ) );
			else
				if ( entries[i] instanceof Group )
					placeGroup( (Group)entries[i] );

		rebuildList( (String)null );
		setAutoRepaint( true );
	}

	private void placeContact( Contact contact, boolean expand )
	{
		if ( contact.pinned )
		{
			sortedContacts.removeElement( contact.id );
			for ( int i = 0; i < sortedContacts.size(); ++i )
			{
				Contact group = (Contact)Cloner.resolve( (String)sortedContacts.elementAt( i ) );
				if ( contact.compareTo( group ) < 0 )
				{
					sortedContacts.insertElementAt( contact.id, i );
					return;
				}
			}

			sortedContacts.addElement( contact.id );
			return;
		}

		FileItem group = null;
		group = findOrCreateGroup( contact );

		if ( contactGroupMap.containsKey( contact.id ) )
		{
			FileItem oldGroup = (FileItem)contactGroupMap.get( contact.id );
			if ( !oldGroup.equals( group ) )
			{
				removeFromGroup( oldGroup, contact );
				contactGroupMap.put( contact.id, group );
			}
			else
				group.children.removeElement( contact.id );
		}
		else
			contactGroupMap.put( contact.id, group );

		if ( contact.unreadCount > 0 || expand )
			group.expanded = true;

		for ( int i = 0; i < group.children.size(); ++i )
		{
			Contact element = (Contact)Cloner.resolve( (String)group.children.elementAt( i ) );
			if ( contact.compareTo( element ) < 0 )
			{
				group.children.insertElementAt( contact.id, i );
				return;
			}
		}

		group.children.addElement( contact.id );
	}

	private void placeGroup( Group group )
	{
		rootItems.removeElement( group.id );
		for ( int i = 0; i < rootItems.size(); ++i )
		{
			Group element = (Group)Cloner.resolve( (String)rootItems.elementAt( i ) );
			if ( group.compareTo( element ) < 0 )
			{
				rootItems.insertElementAt( group.id, i );
				return;
			}
		}

		rootItems.addElement( group.id );
	}

	private FileItem findOrCreateGroup( Contact contact )
	{
		String groupName = contact.groupName();
		int index = 0;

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
		if ( !groupName.startsWith( "\0" ) )
			group.expanded = true;
		addLayer( group );

		if ( index < groups.size() )
			groups.insertElementAt( group, index );
		else
			groups.addElement( group );

		return group;
	}

	private static int compareGroupNames( String first, String second )
	{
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

	private void removeFromGroup( FileItem group, ListEntry entry )
	{
		if ( group.children.removeElement( entry.id ) )
			if ( group.children.size() == 0 )
			{
				showLayer( (Item2)group );
				groups.removeElement( group );
			}
	}

	private void rebuildList( String focusId )
	{
		int top = 0;
		int inputIndex = -1;
		boolean hintMode = Preferences.isShowOffline();

		if ( groups.size() > 0 )
		{
			for ( int n = 0; n < groups.size(); ++n )
			{
				FileItem group = (FileItem)groups.elementAt( n );

				int oldIndex = indexOfLayer( group );
				if ( oldIndex != top )
					setScroll( oldIndex, top );

				++top;
				group.selectedCount = 0;

				for ( int k = 0; k < group.children.size(); ++k )
				{
					Contact contact = (Contact)Cloner.resolve( (String)group.children.elementAt( k ) );
					boolean online = contact.presence == 0 || contact.presence == 2 || contact.presence == 5 || contact.presence == 3 || contact.presence == 4 || contact.locked;

					if ( ( group.expanded || group.label.equals( "\0" ) ) && ( online || contact.unreadCount > 0 || !Preferences.isShowOffline() ) )
						continue;

					removeEntry( contact );
				}

				for ( int k = 0; k < group.children.size(); ++k )
				{
					Contact contact = (Contact)Cloner.resolve( (String)group.children.elementAt( k ) );
					boolean online = contact.presence == 0 || contact.presence == 2 || contact.presence == 5 || contact.presence == 3 || contact.presence == 4 || contact.locked;
					if ( online )
						group.selectedCount += 1;

					if ( ( group.expanded || group.label.equals( "\0" ) ) && ( online || contact.unreadCount > 0 || !Preferences.isShowOffline() ) )
					{
						placeEntry( contact, top );
						if ( contact.id.equals( focusId ) )
							inputIndex = top;

						++top;
					}
				}

				if ( !( group.selectedCount > 0 ) && group.label.equals( "\0" ) )
					continue;

				hintMode = false;
			}
		}

		if ( top == 0 )
		{
			if ( !( headerItem instanceof IconRow ) && headerItem != null )
			{
				showLayer( headerItem );
				headerItem = null;
			}

			if ( headerItem == null )
			{
				headerItem = new IconRow( this );
				insertLayer( headerItem, 0 );
			}

			++top;
		}
		else
			if ( hintMode )
			{
				if ( !( headerItem instanceof HighlightedListItem ) && headerItem != null )
				{
					showLayer( headerItem );
					headerItem = null;
				}

				if ( headerItem == null )
				{
					headerItem = new HighlightedListItem( this );
					insertLayer( headerItem, top );
				}

				++top;
			}
			else
				if ( headerItem != null )
				{
					showLayer( headerItem );
					headerItem = null;
				}

		placeFooter( 0, top );
		++top;

		for ( int k = 0; k < rootItems.size(); ++k )
		{
			Group group = (Group)Cloner.resolve( (String)rootItems.elementAt( k ) );
			placeEntry( group, top );
			if ( group.id.equals( focusId ) )
				inputIndex = top;

			++top;
		}

		if ( rootItems.size() > 0 )
		{
			placeFooter( 1, top );
			++top;
		}
		else
			removeFooter( 1 );

		for ( int n = 0; n < sortedContacts.size(); ++n )
		{
			Contact contact = (Contact)Cloner.resolve( (String)sortedContacts.elementAt( n ) );
			placeEntry( contact, top );
			if ( contact.id.equals( focusId ) )
				inputIndex = top;

			++top;
		}

		if ( inputIndex != -1 )
			setInputMode( inputIndex );
	}

	private void placeEntry( ListEntry entry, int target )
	{
		if ( itemMap.containsKey( entry.id ) )
		{
			int oldIndex = indexOfLayer( (Item2)itemMap.get( entry.id ) );
			if ( oldIndex != target )
				setScroll( oldIndex, target );
		}
		else
		{
			ContactItem contactItem = new ContactItem( this, entry );
			insertLayer( contactItem, target );
			itemMap.put( entry.id, contactItem );
		}
	}

	private void removeEntry( ListEntry entry )
	{
		if ( itemMap.containsKey( entry.id ) )
		{
			showLayer( (Item2)itemMap.get( entry.id ) );
			itemMap.remove( entry.id );
		}
	}

	private void placeFooter( int index, int target )
	{
		if ( footerItems[index] == null )
		{
			footerItems[index] = new FooterItem( this );
			insertLayer( footerItems[index], target );
			return;
		}

		int oldIndex = indexOfLayer( footerItems[index] );
		if ( oldIndex != target )
			setScroll( oldIndex, target );
	}

	private void removeFooter( int index )
	{
		if ( footerItems[index] != null )
		{
			showLayer( footerItems[index] );
			footerItems[index] = null;
		}
	}

	public final void onItemRemoved( ListEntry entry )
	{
		setAutoRepaint( false );

		if ( contactGroupMap.containsKey( entry.id ) )
		{
			FileItem oldGroup = (FileItem)contactGroupMap.get( entry.id );
			removeFromGroup( oldGroup, entry );
			removeEntry( entry );
			contactGroupMap.remove( entry.id );
			Cloner.remove( entry.id );
		}
		else
			if ( rootItems.contains( entry.id ) )
			{
				removeEntry( entry );
				rootItems.removeElement( entry.id );
				Cloner.removeGroup( entry.id );
			}

		Cloner.forget( entry.id );
		rebuildList( (String)null );
		setAutoRepaint( true );
	}

	public final boolean hasItem( String itemId )
	{
		if ( contactGroupMap.containsKey( itemId ) )
			return true;
		else
			return rootItems.contains( itemId );
	}

	public final boolean isContact( Contact contact )
	{
		return contactGroupMap.containsKey( contact.id );
	}

	public final Contact[] getContacts()
	{
		int index = 0;
		Contact[] contacts = new Contact[contactGroupMap.size()];
		for ( Enumeration keys = contactGroupMap.keys(); keys.hasMoreElements(); ++index )
			contacts[index] = (Contact)Cloner.resolve( (String)keys.nextElement() );

		return contacts;
	}

	public final Group[] getGroups()
	{
		Group[] groups = new Group[rootItems.size()];

		for ( int index = 0; index < rootItems.size(); ++index )
			groups[index] = (Group)Cloner.resolve( (String)rootItems.elementAt( index ) );

		return groups;
	}

	private void loadContacts()
	{
		Contact[] contacts = Cloner.getStoredContacts();
		if ( ( contacts ) != null )
			updateItems( (ListEntry[])contacts );
		else
			AppHost.getSync().requestContacts();

		Group[] groups = Cloner.getStoredGroups();
		if ( ( groups ) != null )
		{
			for ( int i = 0; i < groups.length; ++i )
				syncGroup( groups[i] );

			updateItems( (ListEntry[])groups );
		}
		else
			AppHost.getSync().requestGroups();

		Contact builtin = new Contact( TextUtil.normalize( "111" ), 0, Localization.getString( 4 ) );
		updateItem( Cloner.resolve( builtin ), false );

		builtin = new Contact( TextUtil.normalize( "144" ), 0, Localization.getString( 29 ) );
		updateItem( Cloner.resolve( builtin ), false );
		initialized = true;
	}

	private static void syncGroup( Group group )
	{
		group.presence = 1;
		if ( group.subscribed )
			AppHost.getSync().updateGroup( group.id, 0, Cloner.getMeta( group.id ) );
		else
			AppHost.getSync().removeGroup( group.id );
	}

	public final void commandAction( Command cmd, Displayable param2 )
	{
		if ( AppHost.isBusy() )
			return;

		if ( Navigator.isPopupShown() )
		{
			int key = cmd.getCommandType() == 4 ? 51 : 49;
			Navigator.getPopup().dispatch( key );
			return;
		}

		openMenu( cmd.getCommandType() == 4 );
	}

	public final void handleAction( int action, Object param )
	{
		switch ( action )
		{
		case 1:
			AppHost.getDisplay().setCurrent( new ContactEditForm( contactsById ) );
			break;

		case 2:
			AppHost.navigateMode( AccountForm2.MODE_VIEW );
			break;

		case 3:
			AppHost.getDisplay().setCurrent( new ContactDetailForm( (Contact)dialog.subject ) );
			break;

		case 5:
			Navigator.showDialog( new RemoveDialog( this, dialog.subject ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;

		case 6:
			AppHost.getDisplay().setCurrent( new ContactPickerForm( getContacts() ) );
			break;

		case 8:
			AppHost.getDisplay().setCurrent( new GroupInviteForm( (Group)dialog.subject, getContacts() ) );
			break;

		case 9:
			Navigator.showDialog( new RemoveDialog( this, dialog.subject ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;

		case 10:
			Navigator.showDialog( new ClearDialog( this ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;

		case 11:
			AppHost.getDisplay().setCurrent( new AboutForm() );
			break;

		case 12:
			AppHost.getDisplay().setCurrent( new GroupEditForm( (Group)dialog.subject ) );
			break;

		case 13:
			setStatus( 0 );
			dialog.applyContact( ownContact );
			return;
		case 14:
			setStatus( 2 );
			dialog.applyContact( ownContact );
			return;
		case 15:
			setStatus( 6 );
			dialog.applyContact( ownContact );
			return;

		case 16:
			AppHost.getDisplay().setCurrent( new AccountForm( "icq", contactsById ) );
			break;

		case 17:
			AppHost.getDisplay().setCurrent( new AccountForm( "msn", contactsById ) );
			break;

		case 18:
			AppHost.getSync().requestStatus( dialog.subject.id );
			break;

		case 19:
			String body = Localization.getFormatted( 31, new Object[] { Settings.getEmail() } );
			SmsSender.send( dialog.subject.phone, body, null );
			break;

		case 20:
			AppHost.getDisplay().setCurrent( new InfoForm() );
			break;

		case 21:
			Preferences.setShowOffline( !Preferences.isShowOffline() );
			resetView();
			dialog.refresh();
			return;
		case 22:
			Navigator.showDialog( new ConfirmDialog( this ), Localization.getString( 176 ), Localization.getString( 186 ) );
			break;

		case 23:
			Navigator.showDialog( new DiagnosticsScreen( this ), Localization.getString( 176 ), Localization.getString( 186 ) );
			break;

		case 24:
			ownContact.statusCode = 0;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;
		case 25:
			ownContact.statusCode = 1;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;
		case 26:
			ownContact.statusCode = 2;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;
		case 27:
			ownContact.statusCode = 3;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;
		case 28:
			ownContact.statusCode = 4;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;

		case 29:
			setStatus( 5 );
			dialog.applyContact( ownContact );
			return;

		case 30:
			setStatus( 3 );
			dialog.applyContact( ownContact );
			return;

		case 31:
			ownContact.statusCode = 5;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;
		case 32:
			ownContact.statusCode = 6;
			if ( ownContact.presence != 6 )
				AppHost.getSync().setStatus( ownContact.presence, ownContact.statusCode );
			dialog.updateContact( ownContact );
			return;

		case 33:
		{
			Group group = (Group)dialog.subject;
			AppHost.getSync().updateGroup( group.id, 0, Cloner.getMeta( group.id ) );
			dialog.setNotifyEnabled( true );
			return;
		}

		case 34:
		{
			Group group = (Group)dialog.subject;
			AppHost.getSync().updateGroup( group.id, 1, Cloner.getMeta( group.id ) );
			dialog.setNotifyEnabled( false );
			return;
		}

		case 35:
			String qq = Settings.getCity();
			if ( qq.length() > 0 )
			{
				String[] credentials = TextUtil.split( qq, "|" );
				AppHost.getSync().setNetworkAccount( "i", credentials[0], credentials[1] );
				Settings.setCity( "" );
				Settings.save();
			}
			else
				AppHost.getSync().setNetworkMode( "i", 0 );

			dialog.setIcqEnabled( true );
			return;

		case 36:
			icqPending = true;
			AppHost.getSync().disconnect( "i" );
			dialog.setIcqEnabled( false );
			return;

		case 37:
			String ms = Settings.getRegion();
			if ( ms.length() > 0 )
			{
				String[] credentials = TextUtil.split( ms, "|" );
				AppHost.getSync().setNetworkAccount( "m", credentials[0], credentials[1] );
				Settings.setRegion( "" );
				Settings.save();
			}
			else
				AppHost.getSync().setNetworkMode( "m", 0 );

			dialog.setMsnEnabled( true );
			return;

		case 38:
			msnPending = true;
			AppHost.getSync().disconnect( "m" );
			dialog.setMsnEnabled( false );
			return;

			// aim login/logoff
		case 39:
			AppHost.getDisplay().setCurrent( new AccountForm( "aim", contactsById ) );
			break;

		case 40:
			String aim = Settings.getPhone();
			if ( aim.length() > 0 )
			{
				String[] credentials = TextUtil.split( aim, "|" );
				AppHost.getSync().setNetworkAccount( "a", credentials[0], credentials[1] );
				Settings.setPhone( "" );
				Settings.save();
			}
			else
				AppHost.getSync().setNetworkMode( "a", 0 );

			dialog.setAimEnabled( true );
			return;

		case 41:
			aimPending = true;
			AppHost.getSync().disconnect( "a" );
			dialog.setAimEnabled( false );
			return;

			// yahoo login/logoff 
		case 42:
			AppHost.getDisplay().setCurrent( new AccountForm( "yahoo", contactsById ) );
			break;

		case 43:
			String yahoo = Settings.getWebsite();
			if ( yahoo.length() > 0 )
			{
				String[] credentials = TextUtil.split( yahoo, "|" );
				AppHost.getSync().setNetworkAccount( "y", credentials[0], credentials[1] );
				Settings.setWebsite( "" );
				Settings.save();
			}
			else
				AppHost.getSync().setNetworkMode( "y", 0 );

			dialog.setYahooEnabled( true );
			return;

		case 44:
			yahooPending = true;
			AppHost.getSync().disconnect( "y" );
			dialog.setYahooEnabled( false );
			return;

			// gtalk login/logoff 
		case 45:
			AppHost.getDisplay().setCurrent( new AccountForm( "gtalk", contactsById ) );
			break;

		case 46:
			String gtalk = Settings.getBio();
			if ( gtalk.length() > 0 )
			{
				String[] credentials = TextUtil.split( gtalk, "|" );
				AppHost.getSync().setNetworkAccount( "g", credentials[0], credentials[1] );
				Settings.setBio( "" );
				Settings.save();
			}
			else
				AppHost.getSync().setNetworkMode( "g", 0 );

			dialog.setGtalkEnabled( true );
			return;

		case 47:
			gtalkPending = true;
			AppHost.getSync().disconnect( "g" );
			dialog.setGtalkEnabled( false );
			return;

		case 48:
			Vector selection = null;
			if ( param != null )
			{
				selection = new Vector();
				selection.addElement( ( (Contact)param ).id );
			}

			AppHost.getDisplay().setCurrent( new ContactSelectionForm( null, getContacts(), selection ) );
			break;

		case 49:
			AppHost.getDisplay().setCurrent( new ContactSelectionForm( ( (FileItem)dialog.group ).label, getContacts(), ( (FileItem)dialog.group ).children ) );
			break;

		case 50:
			Contact sender = (Contact)dialog.subject;
			sender.note = (String)param;
			selectItem( sender );

			AppHost.getSync().updateContact( sender.id, sender.label, sender.note );
			break;

		case 51:
			AppHost.getDisplay().setCurrent( new OptionsForm() );
			break;

		case 52:
		{
			FileItem group = (FileItem)dialog.group;
			Contact[] contacts = new Contact[group.children.size()];
			for ( int i = 0; i < group.children.size(); ++i )
				contacts[i] = (Contact)Cloner.resolve( (String)group.children.elementAt( i ) );

			Navigator.showDialog( new GroupContactsDialog( this, group.label, contacts ), Localization.getString( 184 ), Localization.getString( 194 ) );
			break;
		}

		case 53:
			AppHost.getDisplay().setCurrent( new HelpForm() );
			break;

		case 54:
			AppHost.getDisplay().setCurrent( new ContactInfoForm( (Contact)dialog.subject ) );
			break;
		}

		dialog = null;
		Navigator.closeDialog();
	}

	public final void handleEvent( Event event )
	{
		switch ( event.kind )
		{
		case 1:
			ownContact.presence = 1;
			listView.refresh();
			break;

		case 2:
			ownContact.presence = 0;
			listView.refresh();
			if ( !initialized )
				loadContacts();
			break;

		case 4:
			Contact update = (Contact)event.payload;
			Contact contact = (Contact)Cloner.resolve( update.id );

			if ( update.state == 4 )
			{
				if ( isContact( contact ) )
				{
					String group = null;
					if ( ( ( group = Contact.groupLetter( update.id ) ) ) == null || contactsById.containsKey( group.substring( 0, 1 ) ) )
					{
						if ( contact.state == 5 )
							Navigator.showDialog( new MessageDialog( this, Localization.getFormatted( 54, new Object[] { contact.displayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
						else
							if ( contact.state != 4 )
								Navigator.showDialog( new MessageDialog( this, Localization.getFormatted( 56, new Object[] { contact.displayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
					}

					contact.state = 0;
					onItemRemoved( (ListEntry)contact );
				}

				return;
			}

			if ( contact.state == 5 && update.state != 5 )
				Navigator.showDialog( new MessageDialog( this, Localization.getFormatted( 53, new Object[] { contact.displayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );

			contact = (Contact)Cloner.resolve( update );
			selectItem( contact );
			break;

		case 5:
			Contact account = (Contact)event.payload;
			if ( account.id.equals( ownContact.id ) )
			{
				if ( account.email != null )
					Settings.setEmail( account.email );

				if ( account.coins != null )
					Settings.setCoins( Integer.parseInt( account.coins ) );

				Settings.save();
			}
			else
			{
				contact = (Contact)Cloner.resolve( (ListEntry)account );
				if ( contact.state == 2 )
					Navigator.showDialog( new ConflictDialog( this, contact ), Localization.getString( 189 ), Localization.getString( 171 ) );
			}
			break;

		case 6:
			contact = (Contact)Cloner.resolve( (Contact)event.payload );
			if ( isContact( contact ) )
				updateItem( (ListEntry)contact, false );
			break;

		case 15:
			Vector info = (Vector)event.payload;
			String groupId = (String)info.elementAt( 0 );
			String[] ids = (String[])info.elementAt( 1 );
			Group group = (Group)Cloner.resolve( groupId );
			group.state = ids.length;
			Contact[] targetList = new Contact[ids.length];
			for ( int i = 0; i < ids.length; ++i )
				targetList[i] = (Contact)Cloner.resolve( ids[i] );

			getDisplay().setCurrent( new ListSelectionForm( group, targetList ) );
			break;

		case 9:
			Group[] groups = (Group[])event.payload;
			setAutoRepaint( false );

			for ( int i = 0; i < groups.length; ++i )
			{
				group = (Group)Cloner.resolve( (Group)groups[i] );
				syncGroup( group );
				placeGroup( group );
			}

			rebuildList( (String)null );
			setAutoRepaint( true );
			break;

		case 7:
			contact = (Contact)Cloner.resolve( (Contact)event.payload );
			if ( contact.state != 5 && contact.state != 3 && contact.state != 2 )
			{
				contact.state = 2;

				if ( contact.email == null && contact.remote )
					AppHost.getSync().deleteContact( contact.id );
				else
					Navigator.showDialog( new ConflictDialog( this, contact ), Localization.getString( 189 ), Localization.getString( 171 ) );
			}
			else
				AppHost.getSync().setContactState( contact.id, 1 );
			break;

		case 20:
			contact = (Contact)event.payload;
			AppHost.getSync().removeContact( contact.id );
			break;

		case 18:
			ListEntry peer = (ListEntry)event.payload;

			if ( contactsById.containsKey( peer.id ) )
				( (ListEntry)contactsById.get( peer.id ) ).presence = peer.presence;
			else
				if ( peer.presence != 1 )
					contactsById.put( peer.id, peer );
			break;

		case 3:
			Contact[] contacts = (Contact[])event.payload;
			setAutoRepaint( false );

			for ( int i = 0; i < contacts.length; ++i )
				placeContact( (Contact)Cloner.resolve( contacts[i] ), false );

			rebuildList( (String)null );
			if ( contacts.length > 0 )
				setInputMode( 0 );

			setAutoRepaint( true );
			if ( Preferences.getMode() == 2 )
			{
				Navigator.showDialog( new MessageDialog( this, Localization.getString( 55 ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
				Preferences.setMode( 1 );
			}
			break;

		case 17:
			Vector params = (Vector)event.payload;

			if ( params.size() > 2 )
			{
				if ( icqPending && "i".equals( (String)params.elementAt( 0 ) ) )
				{
					AppHost.getSync().setNetworkAccount( "i", "", "" );
					contactsById.remove( "i" );

					Settings.setCity( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
					Settings.save();
					icqPending = false;
				}
				else
					if ( msnPending && "m".equals( (String)params.elementAt( 0 ) ) )
					{
						AppHost.getSync().setNetworkAccount( "m", "", "" );
						contactsById.remove( "m" );

						// save msn credentials
						Settings.setRegion( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
						Settings.save();
						msnPending = false;
					}
					else
						if ( aimPending && "a".equals( (String)params.elementAt( 0 ) ) )
						{
							AppHost.getSync().setNetworkAccount( "a", "", "" );
							contactsById.remove( "a" );

							// save aim credentials
							Settings.setPhone( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
							Settings.save();
							aimPending = false;
						}
						else
							if ( yahooPending && "y".equals( (String)params.elementAt( 0 ) ) )
							{
								AppHost.getSync().setNetworkAccount( "y", "", "" );
								contactsById.remove( "y" );

								// save yahoo credentials
								Settings.setWebsite( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
								Settings.save();
								yahooPending = false;
							}
							else
								if ( gtalkPending && "g".equals( (String)params.elementAt( 0 ) ) )
								{
									AppHost.getSync().setNetworkAccount( "g", "", "" );
									contactsById.remove( "g" );

									// save gtalk credentials
									Settings.setBio( (String)params.elementAt( 1 ) + "|" + (String)params.elementAt( 2 ) );
									Settings.save();
									gtalkPending = false;
								}
				return;
			}
			break;

		case 22:
			ListEntry[] pair = (ListEntry[])event.payload;
			contact = (Contact)Cloner.resolve( (Contact)pair[0] );
			Navigator.showDialog( new MessageDialog( this, contact.displayName() + Localization.getFormatted( 52, new Object[] { contact.displayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
			break;

		case 21:
			pair = (ListEntry[])event.payload;
			contact = (Contact)Cloner.resolve( (Contact)pair[0] );

			Navigator.showDialog( new MessageDialog( this, Localization.getFormatted( 51, new Object[] { contact.displayName() } ) ), Localization.getString( 176 ), Localization.getString( 186 ) );
			AppHost.getSync().removeGroup( pair[1].id );
			break;

		case 10:
			pair = (ListEntry[])event.payload;
			Navigator.showDialog( new MergeDialog( this, (Group)Cloner.resolve( (Group)pair[1] ), (Contact)Cloner.resolve( (Contact)pair[0] ) ), Localization.getString( 189 ), Localization.getString( 171 ) );
			break;

		case 11:
			group = (Group)Cloner.resolve( (Group)event.payload );
			group.presence = 0;
			group.state = 1;
			group.role = 1;
			selectItem( (ListEntry)group );

			AppHost.getSync().syncGroups( getGroups() );
			break;

		case 13:
			group = (Group)Cloner.resolve( (Group)event.payload );
			selectItem( (ListEntry)group );
			break;

		default:
			return;
		}
	}
}
