/*
 * Carries the data for saving a text resume into the resume library: identity, contact details,
 * the raw resume text, how it was generated and the two channel IDs. It is a plain holder whose
 * setters store values unchanged, so any required-field checks happen in whoever consumes it.
 */
package kd.tsc.recru.common.dto;

import java.io.Serializable;

/**
 * 简历保存入参：文本简历保存为简历库数据时使用
 */
public class ResumeSaveDto implements Serializable {

    private static final long serialVersionUID = 3049185527781806604L;

    /**
     * 简历ID
     */
    private Long resumeId;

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
     * 生成方式，见 GenerationTypeEnum
     */
    private String generationType;

    /**
     * 简历渠道ID
     */
    private Long resumeChannelId;

    /**
     * 简历发布渠道ID
     */
    private Long distributeChannelId;

    /**
     * The resume ID and both channel IDs are boxed Longs, so an unset value comes back as null,
     * and unboxing it into a long throws.
     */
    public Long getResumeId() {
        return resumeId;
    }

    public void setResumeId(Long resumeId) {
        this.resumeId = resumeId;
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

    public String getResumeText() {
        return resumeText;
    }

    public void setResumeText(String resumeText) {
        this.resumeText = resumeText;
    }

    /**
     * Returns the stored code string, not the enum. Compare it with
     * GenerationTypeEnum.API.getCode(), which is "api", rather than with the constant's name.
     */
    public String getGenerationType() {
        return generationType;
    }

    public void setGenerationType(String generationType) {
        this.generationType = generationType;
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
}
