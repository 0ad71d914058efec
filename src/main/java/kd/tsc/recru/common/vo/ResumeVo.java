/*
 * Carries one row of a resume list: library and standard resume IDs, name, phone, email, file
 * name, parse status and creation time, all as strings with plain accessors.
 */
package kd.tsc.recru.common.vo;

import java.io.Serializable;

/**
 * 简历简要信息：简历列表中的一条
 */
public class ResumeVo implements Serializable {

    private static final long serialVersionUID = -3351950267380613894L;

    /**
     * 简历库ID
     */
    private String resumeId;

    /**
     * 标准简历ID
     */
    private String standardResumeId;

    /**
     * 姓名
     */
    private String name;

    /**
     * 手机号
     */
    private String cellPhone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 简历文件名
     */
    private String fileName;

    /**
     * 解析状态
     */
    private String parseStatus;

    /**
     * 创建时间，yyyy-MM-dd HH:mm:ss
     */
    private String createTime;

    /**
     * The resume ID is a String here, while ResumeSaveDto uses a Long, so moving between the two
     * needs a conversion.
     */
    public String getResumeId() {
        return resumeId;
    }

    public void setResumeId(String resumeId) {
        this.resumeId = resumeId;
    }

    /**
     * This is separate from getResumeId; per the field comments, one identifies the library entry
     * and the other the standard resume.
     */
    public String getStandardResumeId() {
        return standardResumeId;
    }

    public void setStandardResumeId(String standardResumeId) {
        this.standardResumeId = standardResumeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The parse status is free text, and no enum in this code constrains its values.
     */
    public String getParseStatus() {
        return parseStatus;
    }

    public void setParseStatus(String parseStatus) {
        this.parseStatus = parseStatus;
    }

    /**
     * Uses the same yyyy-MM-dd HH:mm:ss text format as MessageVo.createTime.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
