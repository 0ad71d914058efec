/*
 * Carries one education entry for a candidate: the school, its logo address and tags, the
 * qualification, the major, the study period and whether this is the highest qualification. It is
 * a serializable bean whose fields are read and written only through plain getters and setters.
 * The @ApiModel and @ApiParam annotations give each field a description and a sample value for the
 * open-API layer, and no method validates or converts anything.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class EducationBackground implements Serializable {
    /**
     * Fixed version stamp for Java serialization; changing it makes instances serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = -5864793415792540540L;

    @ApiParam(value = "学校名称", example = "\"XX大学\"")
    private String universityName;
    @ApiParam(value = "学校logo",example = "\"https://xxxx.com/xxxx.png\"")
    private String universityLogoUrl;
    /**
     * The setter stores the caller's list reference as it is, so later changes to that list show
     * through this object.
     */
    @ApiParam(value = "学校标签",example = "[\"985\",\"211\"]")
    private List<String> tagList;
    @ApiParam(value = "学历",example = "\"本科\"")
    private String qualification;
    @ApiParam(value = "专业",example = "\"计算机科学与技术\"")
    private String major;
    /**
     * Both dates stay as text in the sample form yyyy-MM-dd, and nothing here parses or orders
     * them.
     */
    @ApiParam(value = "入学时间",example = "\"2018-09-01\"")
    private String enrollDate;
    @ApiParam(value = "毕业时间",example = "\"2022-06-01\"")
    private String graduateDate;
    /**
     * Primitive, so an entry that was never set reads false rather than null.
     */
    @ApiParam(value = "是否最高学历",example = "true")
    private boolean highestQualification;

    public String getUniversityName() {
        return universityName;
    }

    public void setUniversityName(String universityName) {
        this.universityName = universityName;
    }

    public String getUniversityLogoUrl() {
        return universityLogoUrl;
    }

    public void setUniversityLogoUrl(String universityLogoUrl) {
        this.universityLogoUrl = universityLogoUrl;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getEnrollDate() {
        return enrollDate;
    }

    public void setEnrollDate(String enrollDate) {
        this.enrollDate = enrollDate;
    }

    public String getGraduateDate() {
        return graduateDate;
    }

    public void setGraduateDate(String graduateDate) {
        this.graduateDate = graduateDate;
    }

    public boolean isHighestQualification() {
        return highestQualification;
    }

    public void setHighestQualification(boolean highestQualification) {
        this.highestQualification = highestQualification;
    }
}
