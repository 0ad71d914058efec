/*
 * Mirrors the reply of a large-language-model call. It holds a top-level status, error code and
 * message, a request id and a callback flag, plus a nested Data block with the model's output
 * text, token counts, task id, and reference and citation info. Every value except the two flags
 * is a String, token counts included, so callers must parse them before doing arithmetic. Unlike
 * the sibling DTOs it carries no open-API annotations.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

public class LLMResponse implements Serializable {
    private String errMsg;
    /**
     * Its accessors are isCallback and setCallback, so under JavaBeans naming the property is
     * exposed as callback, not isCallback.
     */
    private boolean isCallback;
    private String requestId;
    private String errCode;
    /**
     * Primitive, so a response whose status was never set reads false.
     */
    private boolean status;
    private Data data;



    /**
     * Static nested, so a Data can be built or deserialized without an enclosing LLMResponse.
     */
    public static class Data {
        private String citationInfos;
        private String promptTokens;
        /**
         * Holds the model's generated text; the token fields beside it are kept as text, not
         * numbers.
         */
        private String llmValue;
        private String totalTokens;
        private String referenceInfos;
        private String taskId;
        private String completionTokens;

        public String getCitationInfos() {
            return citationInfos;
        }

        public void setCitationInfos(String citationInfos) {
            this.citationInfos = citationInfos;
        }

        public String getPromptTokens() {
            return promptTokens;
        }

        public void setPromptTokens(String promptTokens) {
            this.promptTokens = promptTokens;
        }

        public String getLlmValue() {
            return llmValue;
        }

        public void setLlmValue(String llmValue) {
            this.llmValue = llmValue;
        }

        public String getTotalTokens() {
            return totalTokens;
        }

        public void setTotalTokens(String totalTokens) {
            this.totalTokens = totalTokens;
        }

        public String getReferenceInfos() {
            return referenceInfos;
        }

        public void setReferenceInfos(String referenceInfos) {
            this.referenceInfos = referenceInfos;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getCompletionTokens() {
            return completionTokens;
        }

        public void setCompletionTokens(String completionTokens) {
            this.completionTokens = completionTokens;
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public void setCallback(boolean callback) {
        isCallback = callback;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
