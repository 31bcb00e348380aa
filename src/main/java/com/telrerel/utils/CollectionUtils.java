/*
 * Null-safe emptiness check: a null or an empty collection gives true.
 */
package com.telrerel.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public class CollectionUtils {

    /**
     * 判断一个collection对象是否为空
     */
    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

}
