/*
 * Draws one frame at a time from a sheet whose frames are stacked vertically, each frameHeight
 * pixels tall, at a settable position with drawing flags. A frame sequence maps the current index
 * to a row of the sheet. nextFrame advances the index and wraps it, and draw turns the current row
 * into a pixel offset for the sheet's drawRotated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite
{
    /**
     * Shared by every sprite built with the one-argument constructor, which always shows the
     * sheet's top frame.
     */
    private final static byte[] defaultFrames = new byte[] { 0 };
    private Layer sheet = null;
    private int posX = 0, posY = 0;
    private int frameWidth = 0, frameHeight = 0;

	private byte frameIndex = 0;
	private int flags = 0;
    private byte[] frameSequence = null;
	
	public AnimatedSprite(Layer sheet)
	{
        this.sheet = sheet;
        this.frameWidth = sheet.getWidth();
        this.frameHeight = sheet.getHeight();

        this.frameSequence = AnimatedSprite.defaultFrames;
	}
	
	public AnimatedSprite(Layer sheet, int frameWidth, int frameHeight)
	{
		this.sheet = sheet;
	    this.frameWidth = frameWidth;
	    this.frameHeight = frameHeight;
	    
	    // There is one frame for each full frameHeight band of the sheet, in order. A sheet 96
	    // pixels tall with 24-pixel frames gives the sequence 0,1,2,3, and a leftover band shorter
	    // than a frame is dropped.
	    this.frameSequence = new byte[sheet.getHeight() / frameHeight];
	    for (byte i=0; i<frameSequence.length; i++)
	        frameSequence[i] = i;
	}
	
	public final void setPosition(int x, int y)
	{
	    posX = x;
	    posY = y;
	}
	
	public final int getPosX()
	{
	    return posX;
	}

    public final int getPosY()
    {
        return posY;
    }
	
	public final void draw(Graphics g)
	{
	    try {
            // The source offset is the frame number times frameHeight, so frame 2 of 24-pixel
            // frames starts 48 pixels down. Any exception, such as an index set past the sequence,
            // skips the draw and prints the index.
            sheet.drawRotated(g, null, posX, posY, frameHeight * this.frameSequence[frameIndex], frameWidth, frameHeight, flags);
	    }
	    catch (Exception e)
	    {
	        System.out.println("Frame:"+this.frameIndex);
	    }
	}
	
	public final void nextFrame()
	{
	    frameIndex++;
	    if (frameIndex >= frameSequence.length)
	        frameIndex = 0;
	}
	
	public final void setFrameIndex(byte index)
	{
	    frameIndex = index;
	}

	public final void setFrameSequence(byte[] frameSequence) {
    	this.frameSequence = frameSequence;
    	// An index past the end of a shorter sequence starts it again from its first frame.
    	if (frameIndex >= frameSequence.length) frameIndex = 0;
	}
	
	public final int getFrameIndex()
	{
	    return frameIndex;
	}
	
	public final int getFrameCount()
	{
	    return frameSequence.length;
	}
    
	public final void setFlags(int flags)
	{
	    this.flags = flags;
	}
	
	public final int getFrameWidth()
	{
	    return frameWidth;
	}
	
	public final int getFrameHeight()
	{
	    return frameHeight;
	}
	
	public final void setSheet(Layer sheet)
	{
	    this.sheet = sheet;
	}
}
