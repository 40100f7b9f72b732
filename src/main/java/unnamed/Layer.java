package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An abstract base class for all extensible layers. 
 */
public abstract class Layer {
	
	/**
	 * The angle is in degrees. sourceY is the first source row to draw.
	 */
	public abstract void drawRotated(Graphics g, ResourceIntArray arr, int destX, int destY, int sourceY, int sourceWidth, int sourceHeight, int angle);
	
	public abstract int getWidth();
	
	public abstract int getHeight();

}
