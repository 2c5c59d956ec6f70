package hence.matrix.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on hours and amounts (no binary floating-point error).
 */
public class Arith {

    /** v1 / v2, rounded half up to scale decimals. */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double sub(String v1, double v2) {
        return new BigDecimal(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** The first number less each of the others, all given and answered as text. */
    public static String subStr(String v1, String... others) {
        BigDecimal result = new BigDecimal(v1);
        for (String other : others) result = result.subtract(new BigDecimal(other));
        return result.toPlainString();
    }
}
