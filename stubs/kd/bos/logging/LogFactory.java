/* 平台替身（host platform stand-in）：创建写到 stderr 的日志对象，{} 依次填入参数，末尾的异常打印堆栈。 */
package kd.bos.logging;

import java.time.LocalDateTime;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            public void info(String msg, Object... args) {
                write("INFO", name, msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", name, msg, args);
            }

            public void error(String msg, Object... args) {
                write("ERROR", name, msg, args);
            }
        };
    }

    private static void write(String level, String name, String msg, Object[] args) {
        StringBuilder text = new StringBuilder(String.valueOf(msg));
        Throwable error = null;
        for (Object arg : args == null ? new Object[0] : args) {
            int index = text.indexOf("{}");
            if (index >= 0) {
                text.replace(index, index + 2, String.valueOf(arg));
            } else if (arg instanceof Throwable) {
                error = (Throwable) arg;
            }
        }
        System.err.println(LocalDateTime.now() + " " + level + " [" + Thread.currentThread().getName() + "] "
                + name + " - " + text);
        if (error != null) {
            error.printStackTrace();
        }
    }
}
