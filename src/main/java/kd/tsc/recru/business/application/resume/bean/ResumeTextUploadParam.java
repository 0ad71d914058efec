/*
 * Serializable carrier for a text resume upload. It holds the candidate's name, phone and email,
 * the raw resume text, two channel ids and one free-form string for other parameters. Every field
 * starts null and is reached only through its own getter and setter pair. Nothing is validated,
 * trimmed or derived here, so callers must handle missing values themselves.
 */
package kd.tsc.recru.business.application.resume.bean;

import java.io.Serializable;

/**
 * 文本简历上传参数
 */
public class ResumeTextUploadParam implements Serializable {

    /**
     * Fixed serial version. Java serialization rejects a stream whose value differs, so keep it
     * unless the fields change incompatibly.
     */
    private static final long serialVersionUID = 7402116935580732841L;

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
     * 简历文本
     */
    private String resumeText;

    /**
     * 简历渠道ID
     */
    private Long resumeChannelId;

    /**
     * 简历发布渠道ID
     */
    private Long distributeChannelId;

    /**
     * 其它参数
     */
    private String otherParam;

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

    public String getResumeText() {
        return resumeText;
    }

    public void setResumeText(String resumeText) {
        this.resumeText = resumeText;
    }

    public Long getResumeChannelId() {
        return resumeChannelId;
    }

    public void setResumeChannelId(Long resumeChannelId) {
        this.resumeChannelId = resumeChannelId;
    }

    public Long getDistributeChannelId() {
        return distributeChannelId;
    }

    public void setDistributeChannelId(Long distributeChannelId) {
        this.distributeChannelId = distributeChannelId;
    }

    public String getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }
}
