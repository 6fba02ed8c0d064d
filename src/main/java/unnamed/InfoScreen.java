/*
 * Full-screen notice for a connection problem: a centred background image, a bold heading, a
 * message chosen by type and optional error text. commandAction tells its commands apart by type
 * and priority: the priority-0 OK (type 0 only) opens a configuration page through the platform,
 * the priority-1 OK (every type but 1) closes the screen, and Back shuts the application down.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class InfoScreen extends BaseCanvas implements CommandListener {
  private int mode;

  public InfoScreen(int type, String error) {
    super(false);

    mode = type;

    Image icon = Patterns.getImage(8);

    Style content = getTheme();

    content.paddings[2] = content.paddings[0] = 2;
    content.paddings[3] = content.paddings[1] = 5;

    content.background.tileImage = icon;
    content.background.tileFlags = 3;

    // The margins centre the image, e.g. a 176-pixel screen with a 100-pixel image gets 38 on each
    // side; a larger image gives 0.
    content.margins[0] = content.margins[2] = Math.max(0, (getWidth() - icon.getWidth()) / 2);
    content.margins[1] = content.margins[3] = Math.max(0, (getHeight() - icon.getHeight()) / 2);

    Label text = new Label(this, 0x524848);
    text.addText(Localization.getString(92), 1, Fonts.boldFont);
    text.addText(" ");

    if (type == 2)
      text.addText(Localization.getString(91));
    else if (type == 1)
      text.addText(Localization.getString(90));
    else {
      text.addText(Localization.getString(89));
      addCommand(new Command(Localization.getString(178), Command.OK, 0));
    }

    if (error != null) {
      text.addText("");
      text.addText(Localization.getString(316) + "\n" + error);
    }

    addLayer(text);

    if (type != 1) addCommand(new Command(Localization.getString(190), Command.OK, 1));

    addCommand(new Command(Localization.getString(188), Command.BACK, 2));
    setCommandListener(this);
  }

  public final Display getDisplay() {
    return AppHost.getDisplay();
  }

  public final void onAction(int action) {
  }

  public final void onLayerSelected(Item2 layer) {
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command.getCommandType() == Command.OK) {
      if (command.getPriority() == 0) {
        try {
          AppHost.getMidlet().platformRequest("http://wap.messenger.example/?config");
        }
        catch (Exception e) {
        }
      }
      else {
		    // For type 0 the stored connection type is reset to -1 before closing.
		    if (mode == 0) Settings.setConnectionType(-1);
	
		    AppHost.closeScreen(this);
      }
    }
    else AppHost.shutdown();
  }
}
