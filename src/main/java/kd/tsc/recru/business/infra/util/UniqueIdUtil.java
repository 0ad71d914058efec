/*
 * Builds a random ID by stripping the four hyphens from a UUID's text, leaving 32 hex characters.
 */
package kd.tsc.recru.business.infra.util;

import java.util.UUID;

/**
 * 全局唯一编号生成
 */
public class UniqueIdUtil {

    /**
     * 生成 32 位不含连字符的全局唯一编号
     */
    public static String generateGlobalUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
