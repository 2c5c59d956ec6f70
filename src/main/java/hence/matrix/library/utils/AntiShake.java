package hence.matrix.library.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against double clicks: check(id) is true when the same id was let through less than
 * {@link #INTERVAL} ms ago, and the click is then to be ignored.
 */
public class AntiShake {

    public static final long INTERVAL = 1000;

    private final Map<Object, Long> lastClicks = new HashMap<>();

    public boolean check() {
        return check("default");
    }

    public boolean check(Object id) {
        long now = System.currentTimeMillis();
        Long last = lastClicks.get(id);
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        lastClicks.put(id, now);
        return false;
    }
}
