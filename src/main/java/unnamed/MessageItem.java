/*
 * Builds one chat message as a label: the sender name, the time in brackets, any attached images,
 * and then the text with emoticon codes turned into images.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

public final class MessageItem extends Label {
    private void appendMessage(ContactInfo msg, boolean isGroupChat) {
        if (msg.sender == null) {
            // A null sender marks the user's own message, shown under the nickname or, when that
            // is empty, a fallback string.
            addTextLines(Settings.getNickname().length() > 0 ? Settings.getNickname() : Localization.getString(20),
                    0, Fonts.regularFont, 0x017EA8, false);
        } else {
            // In group chats each sender gets a colour from Buddy.colorOf; otherwise a fixed
            // colour is used.
            addTextLines(Cloner.getContact(msg.sender).displayName != null ? Cloner.getContact(msg.sender).displayName : msg.sender, 0, Fonts.regularFont,
                    isGroupChat ? Buddy.colorOf(msg.sender) : 0xff9900, false);
        }

        addTextLines(" (" + TimeFormat.formatTime(msg.time) + "): ", 0, Fonts.regularFont, 0x999999, false);
        if (msg.type == 2) {
            addText("\n");
            // Type 2 carries images, each scaled to the content width less 2.
            for (int i = 0; i < msg.images.length; i++) {
                Image img = Image.createImage(msg.images[i], 0, msg.images[i].length);
                img = ImageSlicer.scaleWidth(img, this.host.getContentWidth() - 2);
                addItem(new ImageItem(this.host, img, 1), false);
            }
        }

        // Emoticon codes found in the text are replaced by their images
        String remainingText = msg.text;
        Enumeration codes = Emoticons.getCodes();

        // Each code is searched once in the upper-cased remaining text, so only its first
        // occurrence is replaced. With code ":)", the text "hi :) ok :)" gives "hi ", an image,
        // then " ok :)" as plain text. Text before a match is emitted right away, so later codes
        // search only what follows.
        while (codes.hasMoreElements()) {
            String code = (String) codes.nextElement();
            int codePosition = remainingText.toUpperCase().indexOf(code);
            if (codePosition != -1) {
                addTextLines(remainingText.substring(0, codePosition), 0, Fonts.regularFont, 0x524848, false);
                addItem(new ImageItem(this.host, Emoticons.getEmoticon(code),
                        1), false);
                remainingText = remainingText.substring(code.length() + codePosition);
            }
        }

        if (remainingText.length() > 0) {
            addTextLines(remainingText, 0, Fonts.regularFont, 0x524848, false);
        }
    }

    public MessageItem(Screen parentScreen, ContactInfo msg, boolean isGroupChat) {
        super(parentScreen, 0x524848);
        width = parentScreen.getContentWidth();
        appendMessage(msg, isGroupChat);
    }
}
