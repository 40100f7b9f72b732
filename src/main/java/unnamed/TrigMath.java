package unnamed;

public final class TrigMath {

    private static int[] sin_lookup = new int[] {0, 87, 174, 259, 342, 423, 500, 574, 643, 707, 766, 819, 866, 906, 940, 966, 985, 996, 1000};

    /**
     * Returns NaN outside [-1, 1]. Otherwise the result is in [0, pi], and the endpoints give
     * exactly pi (x = -1) and 0 (x = 1).
     */
    public static double acos(double x) {
        if (x < -1.0 || x > 1.0) {
            return Double.NaN;
        }

        // arcsin(x), turned into arccos(x) at the end
        double answer;

        // Exact values at the ends of the range
        if(x == -1.0) {
            answer = (-Math.PI / 2.0);
        } else if(x == 1.0) {
            answer = (Math.PI / 2.0);
        } else {
            // Convert x to:
            //  arcsin(x) = arctan(x / sqrt(1 - x^2))
            double temp = x / Math.sqrt(1 - x * x);
            // Example: x = 0.5 gives temp = 0.5 / sqrt(0.75) ≈ 0.577 = tan(pi/6), so the result is
            // pi/2 - pi/6 = pi/3.
            boolean isNeg = false;
            boolean isLarge = false;
            int n = 0;

            // If temp < 0, make it positive
            if(temp < 0) {
                isNeg = true;
                temp = -temp;
            }

            // If temp > 1, calculate: arctan(1/temp) use:
            //  arctan(x) = (Math.PI / 2.0) - arctan(1 / x) for calculations
            if(temp > 1.0) {
                isLarge = true;
                temp = 1.0 / temp;
            }

            // Range Reduction
            while(temp > 0.2617993877991494) {
                n++;
                // Uses arctan(t) = pi/6 + arctan((sqrt(3)t - 1) / (t + sqrt(3))). Here 0.2617...
                // is pi/12, 1.7320... is sqrt(3), and n counts the pi/6 steps added back below.
                temp = (temp * 1.7320508075688772 - 1.0) * (1.0 / (temp + 1.7320508075688772));
            }

            // Approximation of arctan on the reduced range
            double temp2 = temp * temp;
            // Only reached once temp is at most pi/12.
            answer = ((0.55913709 / (temp2 + 1.4087812) + 0.60310579 - temp2 * 0.05160454) * temp);

            // Undo range reductions
            while (n>0) {
                // 0.5235987755982988 is pi/6, one step per reduction pass.
                answer += 0.5235987755982988;
                n--;
            }

            // If temp was >1
            if(isLarge)
                answer = (Math.PI / 2.0) - answer;
            // If x was negative
            if(isNeg)
                answer = -answer;
        }

        if(answer == Double.NaN) {
            return answer;
        } else {
            // arccos(x) = pi/2 - arcsin(x)
            return (Math.PI / 2.0) - answer;
        }
    }
}
