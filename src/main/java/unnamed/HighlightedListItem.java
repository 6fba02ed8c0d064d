/*
 * Draws one selectable row, as wide as the parent's content area, showing a single localized
 * string; highlighting swaps in a filled pattern background and white text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HighlightedListItem extends Item2 {

	/////////////////////////////////////////////////////////////////
	// public stuff
	/////////////////////////////////////////////////////////////////

	public HighlightedListItem(Screen parent) {
		super(parent);
		// The row is tall enough for either the text or the status icon, plus 2 pixels.
		this.height = Math.max(Fonts.regularFont.getHeight(), Icons.getStatusIconHeight()) + 2;
		this.width = parent.getContentWidth();
		style.background.tileFlags = 1;
	}

	public final boolean isSelectable() {
		return true;
	}

	public final void paint(Graphics g, boolean isHighlighted) {
		g.setFont(Fonts.regularFont);

		// Both branches set fill and tile on each paint, since the style persists between calls
		// and would keep the other state's pattern.
		if (isHighlighted) {
			style.background.fillColor = 0x0c6e8e;
			style.background.tileImage = Patterns.getImage(4);
			style.background.paint(g);
			g.setColor(0xffffff);
		} else {
			style.background.fillColor = 0xff000000;
			style.background.tileImage = null;
			style.background.paint(g);
			g.setColor(0x524848);
		}

		// The text is centred vertically: a 14-pixel font and a 16-pixel icon give height 18 and
		// an offset of 2; anchor 20 is TOP|LEFT.
		g.drawString(Localization.getString(59), x + 2, y + (height - Fonts.regularFont.getHeight()) / 2,
				20);
	}

} // end of class HighlightedListItem
