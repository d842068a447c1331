/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

import java.util.HashMap;
import java.util.Map;

/** The SDK's values, kept for the process. */
public class PrefsManager {
    private static final PrefsManager instance = new PrefsManager();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static PrefsManager getInstance() {
        return instance;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
