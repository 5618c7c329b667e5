package net.pribedor.java;

import java.util.Locale;

public class PribedorLibrary {

    public static class Utils {

        /**
         * Maps x linearly from [inMin, inMax] onto [outMin, outMax]. With clamp the result stays
         * between outMin and outMax, whichever of the two is larger.
         */
        public static double mapdouble(double x, double inMin, double inMax, double outMin, double outMax, boolean clamp) {
            double value = outMin + (x - inMin) * (outMax - outMin) / (inMax - inMin);
            if (clamp) {
                value = Math.max(Math.min(outMin, outMax), Math.min(Math.max(outMin, outMax), value));
            }
            return value;
        }

        /**
         * The value with exactly the given number of decimals after a '.', whatever the default
         * Locale, since the text is copied and put into links.
         */
        public static String doubleToStr(double value, int decimals) {
            return String.format(Locale.ROOT, "%." + decimals + "f", value);
        }
    }
}
