package com.hs.tribuntv1;

import java.util.ArrayList;
import java.util.Map;

public class MapUtil {
    // Adds every key of the map to the list, in the map's own order.
    public static void collectKeys(Map<String, Object> map, ArrayList<String> keys) {
        for (String key : map.keySet()) {
            keys.add(key);
        }
    }
}
