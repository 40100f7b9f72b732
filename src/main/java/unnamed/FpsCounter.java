/*
 * Counts tick calls in one-second windows and stores the count in fps when a tick arrives after
 * the window has run 1000 ms. fps stays 0 until the first window closes.
 */
package unnamed;

public final class FpsCounter
{
    public int fps;
    
    private int frameCount;
    private long windowStart = 0L;
    
    public final void tick()
    {
        if (windowStart == 0L)
            windowStart = System.currentTimeMillis();
        
        if ((System.currentTimeMillis() - windowStart) < 1000L) {         
            frameCount++;
        } else {
            fps = frameCount;
            frameCount = 0;
            windowStart = System.currentTimeMillis();
        }
    }
}
