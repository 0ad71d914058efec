/*
 * Wraps a business-layer result as a numeric code, a success flag, a message and an untyped data
 * payload.
 */
package kd.tsc.recru.common.vo;

import java.io.Serializable;

/**
 * 通用响应对象：业务层返回的结果码、提示信息和数据
 */
public class ResponseVo implements Serializable {

    private static final long serialVersionUID = -694481372017535620L;

    /**
     * 结果码
     */
    private int code;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 数据
     */
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The success flag and the code are set independently; nothing here derives one from the
     * other.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Data is an Object, so readers must cast it to the type the producer stored.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
