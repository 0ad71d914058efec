/* 平台替身（host platform stand-in）：日志接口，{} 为占位符，输出到 stderr。 */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);
}
