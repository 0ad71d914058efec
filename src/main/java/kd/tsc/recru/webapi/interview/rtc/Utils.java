package kd.tsc.recru.webapi.interview.rtc;

import kd.bos.exception.KDBizException;

/**
 * RTC令牌工具
 */
public class Utils {

    /**
     * 当前时间戳（秒）
     */
    public static long getTimestamp() {
        throw new KDBizException("GAP C");
    }
}
