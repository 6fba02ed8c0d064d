/*
 * Shows a static about page: a bold title and two text blocks in a label layer over a tiled
 * pattern, with a footer status bar carrying one select label. Every action the canvas reports
 * closes the screen through AppHost.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends BaseCanvas {

	/////////////////////////////////////////////////////////////////
	// public stuff
	/////////////////////////////////////////////////////////////////

	public AboutScreen() {
		super(true);

		Image patternImage = Patterns.getImage(8);

		Style t = getTheme();
		t.paddings[0] = t.paddings[2] = 2;
		t.paddings[1] = t.paddings[3] = 5;
		t.background.tileImage = patternImage;
		t.background.tileFlags = 3;
		// Margins at indexes 0 and 2 take half the spare width and those at 1 and 3 half the spare
		// height, so a 176-pixel pattern on a 240-pixel screen leaves 32 on each side; an image
		// larger than the screen gives 0 rather than a negative margin.
		t.margins[0] = t.margins[2] = Math.max(0, (getWidth() - patternImage.getWidth()) / 2);
		t.margins[1] = t.margins[3] = Math.max(0, (getHeight() - patternImage.getHeight()) / 2);

		// create title and about texts
		Label label = new Label(this, 0x524848);
		label.addText(Localization.getString(169), 1, Fonts.boldFont);
		label.addText(" ");
		label.addText(Localization.getString(168));
		label.addText(" ");
		label.addText(Localization.getString(322));
		addLayer(label);

		// create status bar item
		StatusBar statusBar = new StatusBar(this);
		statusBar.setSelectText(Localization.getString(167));
		statusBar.style.textColor = 0xffffff;
		statusBar.style.background.tileImage = Patterns.getImage(3);
		statusBar.style.background.fillColor = 0x084664;
		setFooter(statusBar);
	}

	public final Display getDisplay() {
		return AppHost.getDisplay();
	}

	/////////////////////////////////////////////////////////////////
	// interface implementations
	/////////////////////////////////////////////////////////////////

	public final void onLayerSelected(Item2 item) {
	}

	public final void onAction(int actionId) {
		AppHost.closeScreen(this);
	}

} // end of class AboutScreen
