/* 平台替身（host platform stand-in）：进程内调用开放接口 (OpenApiSdkUtil.invoke) 的结果，data 为方法返回的数据对象本身。 */
package kd.bos.openapi.common.result;

public class OpenApiResult {
    private final boolean status;
    private final String message;
    private final Object data;

    public OpenApiResult(boolean status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
