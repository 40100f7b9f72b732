/*
 * Builds the pixel points of a straight line between the centers of two 24-pixel grid cells with
 * integer Bresenham stepping, and stores them from start to end in points as (x, y) short pairs.
 * The static directionOf separately turns the vector between two points into a direction 0-7,
 * using its angle to the positive y axis as computed with TrigMath.acos.
 */
package unnamed;

import java.util.Vector;

public final class BresenhamLine {
    public short[][] points;
    public BresenhamLine(int startCellX, int startCellY, int endCellX, int endCellY) {
        Vector points = new Vector();

        // Bresenham algorithm
        short x, y, endX, endY, dx;
        int dy, incx, incy, pdx, pdy, es, el, err;
        // Cell 3 gives center 3 * 24 + 12 = 84; cell indexes must stay at or below 1364 for the
        // short cast to hold the value.
        x = (short) (startCellX * 24 + 12);
        endX = (short) (endCellX * 24 + 12);
        y = (short) (startCellY * 24 + 12);
        endY = (short) (endCellY * 24 + 12);
        dx = (short) (endX - x);
        dy = endY - y;
        incx = 0; // how much to step in x direction for error reduction
        incy = 0; // how much to step in y direction for error reduction
        pdx = 0; // how much to step in x direction for pixel calculation
        pdy = 0; // how much to step in y direction for pixel calculation

        if (dx < 0) incx = -1;
        else if (dx > 0) incx = 1;

        if (dy < 0) incy = -1;
        else if (dy > 0) incy = 1;

        if (dx < 0) pdx = -1;
        else if (dx > 0) pdx = 1;

        es = Math.abs(dx);
        el = Math.abs(dy);

        // When y spans at least as far as x, es and el swap so that es is the long span, and the
        // plain step then moves only along y.
        if (es <= el) {
            es = Math.abs(dy);
            el = Math.abs(dx);
            if (dy < 0) pdy = -1;
            else if (dy > 0) pdy = 1;
            pdx = 0;
        }

        // Starting at half of es centers the rounding. Example: cells (0,0) to (1,0) give es 24
        // and el 0; err stays at 12, so each step adds pdx and x runs from 12 to 36 in 25 points.
        err = (es >> 1); // bitwise division of error term by 2

        // Equal start and end cells give es 0 and a single point.
        for (int t = 0; t <= es; t++) // t<=es to include endpoints
        {
            points.addElement(new short[]{(short) x, (short) y});

            err += el;
            if (err >= es) {
                err -= es;
                x += incx;
                y += incy;
            } else {
                x += pdx;
                y += pdy;
            }
        }


        try {
            this.points = new short[points.size()][2];

            for (int i = 0; i < points.size(); ++i) {
                short[] cell = (short[]) points.elementAt(i);
                this.points[i][0] = cell[0];
                this.points[i][1] = cell[1];
            }
        } catch (Exception e) {
        }
    }

    public BresenhamLine() {

    }

    public static int directionOf(int x1, int y1, int x2, int y2) {
        float angle = 0.0f;
        int angleDeg;
        try {

            // The reference vector is (0, 100), so dot / lp reduces to p2y / |p2| and angleDeg
            // runs from 0 to 180.
            int sy = y1 + 100;

            // reference vector straight down from (x1, y1)
            int p1x = 0;
            int p1y = sy - y1;

            // vector from (x1, y1) towards (x2, y2)
            int p2x = x2 - x1;
            int p2y = y2 - y1;

            int dot = p1x * p2x + p1y * p2y;
            // If the two points coincide, lp is 0 and acos gets NaN, so angleDeg becomes 0. No
            // test then matches, angle wraps to 16 and the method returns 2.
            double lp = Math.sqrt((double) (p1x * p1x + p1y * p1y) * (p2x * p2x + p2y * p2y));

            angleDeg = (int) Math.toDegrees(TrigMath.acos(dot / lp));

            if (x2 == x1 && y2 > y1) return 4;

        } catch (Exception e) {
            e.printStackTrace();
            return (int) (angle / 8);
        }
        if (x2 == x1 && y2 < y1) return 0;
        if (x2 > x1 && y2 == y1) return 2;
        if (x2 < x1 && y2 == y1) return 6;

        // degrees between 0 - 360
        if (x2 > x1 && y2 < y1) angle = angleDeg / 22.5f;
        if (x2 < x1 && y2 < y1) angle = (360 - angleDeg) / 22.5f;
        if (x2 > x1 && y2 > y1) angle = (180 - angleDeg) / 22.5f;
        if (x2 < x1 && y2 > y1) angle = (180 + angleDeg) / 22.5f;

        // normalizuji
        if (angle <= 0) angle += 16;
        if (angle > 16) angle -= 16;

        if ((angle > 0 && angle < 1) || (angle > 15 && angle < 16)) return 0;
        if (angle > 1 && angle < 3) return 1;
        if (angle > 3 && angle < 5) return 2;
        // Diagonal inputs land between 4 and 12, and some bands serve two quadrants, so coordinate
        // tests choose the result: 0 for smaller y, 2 for larger x, 4 for larger y, 6 for smaller
        // x, and odd values between them. Example: dx 1, dy -1 gives angleDeg about 135 and angle
        // about 6, which is direction 1.
        if (angle > 5 && angle < 7) {
            if (x2 > x1 && y2 < y1) return 1;
            return 3;
        }
        if (angle > 7 && angle < 9) {
            if (y1 > y2) return 0;
            return 4;
        }
        if (angle > 9 && angle < 11) {
            if (x2 < x1 && y2 < y1) return 7;
            return 5;
        }
        if (angle > 11 && angle < 13) return 6;
        if (angle > 13 && angle < 15) return 7;

        return (int) (angle / 8);
    }


}
