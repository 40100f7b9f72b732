/*
 * Steps through a fixed array of frames, each an int array; nextFrame and previousFrame wrap
 * around at either end, and getFrame returns the current frame.
 */
package unnamed;

public final class Animation {
    private int[][] frames;
    private int frameIndex;

    public Animation(int frames[][]) {
        frameIndex = 0;
        this.frames = frames;
    }

    public final void nextFrame() {
        frameIndex++;
        if (frameIndex == frames.length) frameIndex = 0;
    }

    public final int[] getFrame() {
        // setFrameIndex does no range check, so an index outside the array makes this print the
        // index and return null.
        try {
            return frames[frameIndex];
        } catch (Exception ex) {
            System.out.println(frameIndex);
            ex.printStackTrace();
            return null;
        }
    }

    public final void previousFrame() {
        frameIndex--;
        if (frameIndex < 0) frameIndex = frames.length - 1;
    }

    public final void setFrameIndex(int index) {
        frameIndex = index;
    }
}
