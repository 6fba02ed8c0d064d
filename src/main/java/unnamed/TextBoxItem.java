/*
 * A one-line text item that shows its value in a bordered box, truncated to fit, and opens a
 * full-screen TextBox on the FIRE action so the value can be edited. The editor reports back
 * through commandAction, which keeps the edited text only for OK and returns the display to the
 * host screen either way.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextBoxItem extends Item2 implements CommandListener {
    private String title;
    public String value;
    /**
     * padding separates the border from the item edge and margin separates the text from the
     * border, so the text area is the width minus 8 pixels.
     */
    private int padding;
    private int margin;
    private int focusColor;
    private boolean focusable;
    public int maxLength;
    private TextBox editor;

    public final boolean isSelectable() {
        return true;
    }

    public TextBoxItem(Screen screen, String titleText, String initialValue) {
        this(screen, titleText, initialValue, 20);
    }

    /**
     * maxChars only sizes the box: the width of maxChars "0" digits plus 8 px of padding and
     * margin, capped by screen.getContentWidth(). The editor itself accepts up to maxLength (400)
     * characters.
     */
    public TextBoxItem(Screen screen, String titleText, String initialValue, int maxChars) {
        super(screen);
        maxLength = 400;
        padding = 2;
        margin = 2;
        focusColor = Palette.colorIron;
        focusable = true;
        title = titleText;
        value = initialValue;
        // The height is the font height plus 8 pixels: two of padding and two of margin at the top
        // and again at the bottom.
        super.height = (Fonts.regularFont.getHeight() + 2 * padding + (2 * margin));
        StringBuffer measureString = new StringBuffer();
        for (int i = 0; i < maxChars; i++) {
            measureString.append("0");
        }
        // With maxChars 20 and a digit 6 pixels wide, the box is 128 pixels wide unless the
        // screen's content width is smaller.
        super.width = Math.min(screen.getContentWidth(), Fonts.regularFont.stringWidth(measureString.toString()) + padding * 2 + 2 * margin);
    }

    public final void handleKey(int keyCode) {
        switch (host.getGameAction(keyCode)) {
            case Canvas.FIRE: {
                // A new TextBox is built each time with the current value. Only the command type
                // is checked later, so the command labels do not affect the result.
                editor = new TextBox(title, value, maxLength, TextField.ANY);
                editor.addCommand(new Command("Ok", Command.OK, 0));
                editor.addCommand(new Command("Cancel", Command.BACK, 1));
                editor.setCommandListener(this);
                host.getDisplay().setCurrent(editor);
                break;
            }
        }
    }

    public final void paint(Graphics gfx, boolean focused) {
        int top = super.y + padding;
        int left = super.x + padding;
        gfx.setFont(Fonts.regularFont);
        gfx.setColor(Palette.colorBlack);
        if (Fonts.regularFont.stringWidth(value) <= super.width - 2 * (padding + margin)) {
            gfx.drawString(value, left + margin, top + margin, Graphics.TOP | Graphics.LEFT);
        } else {
            int strwidth;
            // The prefix shrinks one character at a time until it fits the text area.
            for (strwidth = value.length(); Fonts.regularFont.substringWidth(value, 0, strwidth) > super.width - (2 * (padding + margin)); strwidth--) {
            }
            // When more than 5 characters fit, the last 3 give way to "...", so 12 fitting
            // characters show as 9 plus the dots. Shorter fits are cut with no dots.
            if (strwidth > 5) {
                gfx.drawString(value.substring(0, strwidth - 3) + "...", left + margin, top + margin, Graphics.TOP | Graphics.LEFT);
            } else {
                gfx.drawString(value.substring(0, strwidth), left + margin, top + margin, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The top and left edges use one color and the bottom and right edges another. The focus
        // rectangle is drawn one pixel outside this border.
        gfx.setColor(Palette.colorCharcoal);
        gfx.drawLine(x + padding, y + padding, x + width - padding, y + padding);
        gfx.drawLine(x + padding, y + padding, x + padding, y + height - padding);
        gfx.setColor(Palette.colorSteel);
        gfx.drawLine(x + padding, y + height - padding, x + width - padding, y + height - padding);
        gfx.drawLine(x + width - padding, y + padding, x + width - padding, y + height - padding);
        if (focused && focusable) {
            gfx.setColor(focusColor);
            gfx.drawRect(x + padding - 1, y + padding - 1, width - (2 * (padding - 1)), height - (2 * (padding - 1)));
        }
    }

    public final void commandAction(Command command, Displayable d) {
        // Commands that arrive when no editor is open are ignored.
        if (editor != null) {
            if (command.getCommandType() == Command.OK) {
                value = editor.getString();
            }
            // host is cast to Displayable, so it must be one for control to return to it.
            host.getDisplay().setCurrent((Displayable) host);
            editor = null;
        }
    }
}
