/* 平台替身（host platform stand-in）：每个线程的请求上下文（当前用户、会话、登录 IP），网关按请求设置，线程池复制给任务。 */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private String globalSessionId;
    private String loginIP;

    public RequestContext(long currUserId, String globalSessionId, String loginIP) {
        this.currUserId = currUserId;
        this.globalSessionId = globalSessionId;
        this.loginIP = loginIP;
    }

    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext(0L, java.util.UUID.randomUUID().toString(), "127.0.0.1");
            CURRENT.set(context);
        }
        return context;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static void remove() {
        CURRENT.remove();
    }

    public RequestContext copy() {
        return new RequestContext(currUserId, globalSessionId, loginIP);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getLoginIP() {
        return loginIP;
    }
}
