/* 平台替身（host platform stand-in）：生成长整型主键，按时间递增且进程内唯一。 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genLongId() {
        return LAST.incrementAndGet();
    }
}
