package com.veldavio.common.utils;

import java.util.Collection;

public class CollectionUtil {

    /**
     * True for null and for a collection without elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
