/*
 * Null-safe string checks: isBlank treats whitespace-only text as blank, but isEmpty does not.
 */
package kd.tsc.recru.business.infra.util;

/**
 * 字符串工具
 */
public class HRStringUtils {

    /**
     * 为 null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 为 null 或空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
