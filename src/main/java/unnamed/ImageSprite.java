/*
 * Wraps an lcdui Image as a Layer, drawn whole or as a rotated region; its width and height come
 * from the image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Layer {
    public Image image;

    public ImageSprite(String str) {
        image = null;

        // If the resource cannot be loaded, the stack trace is printed and image stays null.
        try {
            image = Image.createImage(str);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    public ImageSprite(Image img) {
        image = null;
        this.image = img;
    }

    public final void paintAt(Graphics g, int x, int y) {
        g.drawImage(image, x, y, 0);
    }

    /**
     * Copies a width by height block starting at row indexOffset of the image, passing rotation as
     * the drawRegion transform; anchor 0 means top-left.
     */
    public final void drawRotated(Graphics g, ResourceIntArray palette, int x, int y, int indexOffset, int width, int height, int rotation) {
        g.drawRegion(image, 0, indexOffset, width, height, rotation, x, y, 0);
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }
}
