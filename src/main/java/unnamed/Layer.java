package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An abstract base class for all extensible layers. 
 */
public abstract class Layer {
	
	/**
	 * The angle is a transform code of Sprite, 0 to 7, as AnimatedSprite's flags hold it. sourceY
	 * is the first source row to draw.
	 */
	public abstract void drawRotated(Graphics g, ResourceIntArray arr, int destX, int destY, int sourceY, int sourceWidth, int sourceHeight, int angle);
	
	public abstract int getWidth();
	
	public abstract int getHeight();

}
