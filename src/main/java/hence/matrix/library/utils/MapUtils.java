package hence.matrix.library.utils;

import java.util.Locale;

/**
 * Positions as people read them.
 */
public class MapUtils {

    /** e.g. "北纬30.2741° 东经120.1551°". */
    public static String formatLocation(double latitude, double longitude) {
        return String.format(Locale.ROOT, "%s%.4f° %s%.4f°", latitude < 0 ? "南纬" : "北纬", Math.abs(latitude),
                longitude < 0 ? "西经" : "东经", Math.abs(longitude));
    }
}
