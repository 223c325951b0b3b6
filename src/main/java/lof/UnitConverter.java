package lof;

/**
 * Formats numbers for the page XML: thousandths become decimal centimetres or points, and colours
 * become #RRGGBB.
 */
public class UnitConverter {

    public static String getCentimeter(int mcm) { // mcm: 1/1000 cm
        return getFixedPointLimited(mcm) + "cm";
    }

    public static String getPoints(float p) {
        // For values of zero or more, this rounds to the nearest thousandth: 12.5 becomes 12500,
        // which is written as "12.5pt".
        return getFixedPointLimited((int)(p * 1000.0 + 0.5)) + "pt";
    }
    
    public static String getColor(int rgb) {
        return String.format("#%06X", rgb);
    }
    
    /**
     * Writes the integer part, then up to three fraction digits, and stops once the remainder is
     * zero. 12050 gives "12.05", 12000 gives "12" and -1500 gives "-1.5".
     */
    private static String getFixedPointLimited(int value) {
        if (value < 0)
            return "-" + getFixedPointLimited(-value);
        String res = Integer.toString(value / 1000);
        if (value % 1000 != 0) {
            res += ".";
            value %= 1000;
            res += Integer.toString(value / 100);
            if (value % 100 != 0) {
                value %= 100;
                res += Integer.toString(value / 10);
                if (value % 10 != 0) {
                    res += Integer.toString(value % 10);
                }
            }
        }
        return res;
    }
}
