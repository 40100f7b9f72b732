/*
 * Reads a grid of byte tile indexes from a resource and paints it pixel by pixel with drawRGB,
 * turning each index into a color through a ResourceIntArray. drawRotated takes each destination
 * pixel back to the source cell it comes from, after a rotation by an angle in degrees about the
 * region's centre. Sine and cosine come from a ten-entry table scaled by 1000.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The <code>TileLayer</code> holds a grid of tile indexes read from a resource
 * and draws it, optionally rotated.
 */
public final class TileLayer extends Layer{

	/**
	 * Row-major, one byte per cell in file order: cell (x, y) is at y * width + x.
	 */
	private byte[] tiles;
	public int width;
	public int height;
	private int[] sineTable;
	
	public TileLayer(String path)
	{
		int[] inputTable = new int[] {0, 10, 20, 30, 40, 50, 60, 70, 80, 90};
		this.sineTable = new int[] {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
		try
		{
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
			this.width = in.readInt();
			this.height = in.readInt();
			this.tiles = new byte[width * height];
			for(int i = 0; i < this.width * this.height; i++)
			{
				this.tiles[i] = in.readByte();
			}
			in.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
	
	public final void draw(Graphics g, ResourceIntArray arr, int x, int y)
	{
		this.drawRotated(g, arr, x, y, 0, this.width, this.height, 0);
	}
	
	public final void drawRotated(Graphics g, ResourceIntArray arr, int destX, int destY, int sourceY, int sourceWidth, int sourceHeight, int angle)
	{
		// Pixels skipped below stay 0, which drawRGB with processAlpha true draws as fully
		// transparent.
		int[] rgbData = new int[sourceWidth * sourceHeight];
		for(int cy = 0; cy < sourceHeight; cy++)
		{
			for(int cx = 0; cx < sourceWidth; cx++)
			{
				int rotX = cx;
				int rotY = cy;
				
				if(angle == 0)
				{
					rotX = cx;
					rotY = cy;
				}else{
					// Sine is odd, so a negative angle is made positive and its sign kept in ss;
					// for example, -30 gives a = 30, ss = -1 and sinVal = -500.
					int a = angle % 360;
					int ss = 1;
					if (a < 0)
					{
						a = -a;
						ss = -1;
					}
					int sinVal = 0;
					if (a <= 90)
					{
						sinVal = ss * this.sine(a);
					}
					else if (a <= 180)
					{
						sinVal = ss * this.sine(180 - a);
					}
					else if (a <= 270)
					{
						sinVal = -ss * this.sine(a - 180);
					}
					else
					{
						sinVal = -ss * this.sine(360 - a);
					}
					// Cosine is even, so the sign is dropped; for example, a = 120 gives -sine(30)
					// = -500.
					a = angle % 360;
					if (a < 0)
					{
						a = -a;
					}
					int cosVal = 0;
					if (a <= 90)
					{
						cosVal = this.sine(90 - a);
					}
					else if (a <= 180){
						cosVal = -this.sine(a - 90);
					}
					else if (a <= 270){
						cosVal = -this.sine(270 - a);
					}
					else
					{
						cosVal = this.sine(a - 270);
					}
					// Rotates the offset from the centre and divides by 1000 to undo the table
					// scale; at 90 degrees, rotX = cy - h/2 + w/2.
					rotX = (cosVal*(cx - sourceWidth/2) + sinVal*(cy - sourceHeight/2))/1000 + sourceWidth/2;
					rotY = -(sinVal*(cx - sourceWidth/2) - cosVal*(cy - sourceHeight/2))/1000 + sourceHeight/2;		
				}
				if(rotX < 0 || rotX >= sourceWidth || rotY < 0 || rotY >= sourceHeight)
					continue;
				rgbData[cy * sourceWidth + cx] = arr.values[this.tiles[(sourceY + rotY) * this.width + rotX]];
			}
		}
		g.drawRGB(rgbData, 0, sourceWidth, destX, destY, sourceWidth, sourceHeight, true);
		rgbData = null; System.gc();
	}
	
	/**
	 * Get width of the tile map
	 * @return width
	 */
	public final int getWidth(){
		return this.width;
	}
	/**
	 * Get height of the tile map
	 * @return height
	 */
	public final int getHeight(){
		return this.height;
	}
	/**
	 * Returns the sine of an angle in degrees (0 to 90) scaled by 1000,
	 * interpolated linearly from the sineTable
	 */
	private int sine(int a){
		int res = 0;
		// For example, a = 35 gives i = 3, r = 5 and 500 + 5 * 143 / 10 = 571; when r is 0, i + 1
		// is never read, so a = 90 stays inside the table.
		int i = a /10;
		int r = a % 10;
		if (r == 0)
		{
			res = this.sineTable[i];
		}
		else
		{
			res = this.sineTable[i] + r * (this.sineTable[i + 1] - this.sineTable[i])/10;
		}
		return res;
	}

}
