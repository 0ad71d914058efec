/*
 * Serializable response holder for resume uploads that carries a result code, success flag,
 * millisecond timestamp, payload and message through plain getters and setters;
 * ResumeApp.uploadTextResume fills in code, success, timestamp and data but leaves message unset.
 */
package kd.tsc.recru.business.application.resume.bean;

import java.io.Serializable;

/**
 * 简历上传响应对象：结果码、是否成功、时间戳、数据和提示信息
 */
public class ResumeResponseVo implements Serializable {

    /**
     * A fixed serial version keeps serialized forms compatible as long as the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = -8850213412273561094L;

    /**
     * 结果码，200 成功
     */
    private int code;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 响应时间戳（毫秒）
     */
    private long timeStamp;

    /**
     * 数据，一般为 ResumeResultData
     */
    private Object data;

    /**
     * 提示信息
     */
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
