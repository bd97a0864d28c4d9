package cn.obvetro.speedtest.stsdk.util;

import java.util.Collection;

/**
 * Static helpers that accept null where a collection is expected.
 */
public class CollectionUtils {

    /**
     * True for null as well as for an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
