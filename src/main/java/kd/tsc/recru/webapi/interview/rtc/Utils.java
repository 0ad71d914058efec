/*
 * Gives the current Unix time in whole seconds by truncating milliseconds, so 5,999 ms becomes 5.
 */
package kd.tsc.recru.webapi.interview.rtc;

/**
 * RTC令牌工具
 */
public class Utils {

    /**
     * 当前时间戳（秒）
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }
}
