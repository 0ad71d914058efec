/*
 * Gathers the full profile of one talent for the API: a base info object, a tag list, a report URL
 * and one list per record kind, covering education, position and work history, projects, skills,
 * patents, certifications, grades, performance, review results and talent pool memberships. Every
 * field is only stored and returned, so setters and getters can be called in any order, and any
 * field left unset is null. It reuses Performance, as
 * TalentMatchDetailAnalyse.TalentPerformanceAnalyse does, and holds TalentPool entries for pool
 * memberships.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class TalentProfile implements Serializable {

    /**
     * Changing this value breaks deserialization of instances serialized with the current one.
     */
    private static final long serialVersionUID = 1032700259901034494L;
    @ApiParam(value = "基本信息")
    private TalentBaseInfo baseInfo;
    /**
     * Tags are free text, for example 高潜 or Python, and they keep the order of the list that was
     * set.
     */
    @ApiParam(value = "标签", example = "[\"高潜\", \"Python\"]")
    private List<String> tagList;
    @ApiParam(value = "教育背景")
    private List<EducationBackground> educationBackgroundList;
    @ApiParam(value = "任职经历")
    private List<PositionExperience> positionExperienceList;
    @ApiParam(value = "工作经历")
    private List<WorkExperience> workExperienceList;
    @ApiParam(value = "项目经历")
    private List<ProjectExperience> projectExperienceList;
    @ApiParam(value = "专业技能")
    private List<ProfessionalSkill> professionalSkillList;
    @ApiParam(value = "专利发明")
    private List<Patent> patentList;
    @ApiParam(value = "任职资格认证")
    private List<QualificationCertification> qualificationCertificationList;
    @ApiParam(value = "职级评定")
    private List<Grade> gradeList;
    /**
     * Labelled as the last three years, but no count or date filter is applied here.
     */
    @ApiParam(value = "绩效（近三年）")
    private List<Performance> performanceList;
    @ApiParam(value = "盘点结果")
    private List<InventoryResult> inventoryResultList;
    /**
     * Each TalentPool entry carries its own inPool flag, so both past and current memberships can
     * appear in this list.
     */
    @ApiParam(value = "人才池培养")
    private List<TalentPool> talentPoolList;
    /**
     * The report location is plain text and is not validated as a URL.
     */
    @ApiParam(value = "人才画像报告地址", example = "\"http://www.baidu.com\"")
    private String talentProfileReportUrl;

    public String getTalentProfileReportUrl() {
        return talentProfileReportUrl;
    }

    public void setTalentProfileReportUrl(String talentProfileReportUrl) {
        this.talentProfileReportUrl = talentProfileReportUrl;
    }

    /**
     * Returns the same TalentBaseInfo instance that was set, so changes made to it through the
     * getter affect this profile.
     */
    public TalentBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(TalentBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    /**
     * All list getters return the stored list itself, so callers share it with this object.
     */
    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public List<EducationBackground> getEducationBackgroundList() {
        return educationBackgroundList;
    }

    public void setEducationBackgroundList(List<EducationBackground> educationBackgroundList) {
        this.educationBackgroundList = educationBackgroundList;
    }

    public List<PositionExperience> getPositionExperienceList() {
        return positionExperienceList;
    }

    public void setPositionExperienceList(List<PositionExperience> positionExperienceList) {
        this.positionExperienceList = positionExperienceList;
    }

    public List<WorkExperience> getWorkExperienceList() {
        return workExperienceList;
    }

    public void setWorkExperienceList(List<WorkExperience> workExperienceList) {
        this.workExperienceList = workExperienceList;
    }

    public List<ProjectExperience> getProjectExperienceList() {
        return projectExperienceList;
    }

    public void setProjectExperienceList(List<ProjectExperience> projectExperienceList) {
        this.projectExperienceList = projectExperienceList;
    }

    public List<ProfessionalSkill> getProfessionalSkillList() {
        return professionalSkillList;
    }

    public void setProfessionalSkillList(List<ProfessionalSkill> professionalSkillList) {
        this.professionalSkillList = professionalSkillList;
    }

    public List<Patent> getPatentList() {
        return patentList;
    }

    public void setPatentList(List<Patent> patentList) {
        this.patentList = patentList;
    }

    public List<QualificationCertification> getQualificationCertificationList() {
        return qualificationCertificationList;
    }

    public void setQualificationCertificationList(List<QualificationCertification> qualificationCertificationList) {
        this.qualificationCertificationList = qualificationCertificationList;
    }

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }

    public List<Performance> getPerformanceList() {
        return performanceList;
    }

    public void setPerformanceList(List<Performance> performanceList) {
        this.performanceList = performanceList;
    }

    public List<InventoryResult> getInventoryResultList() {
        return inventoryResultList;
    }

    public void setInventoryResultList(List<InventoryResult> inventoryResultList) {
        this.inventoryResultList = inventoryResultList;
    }

    public List<TalentPool> getTalentPoolList() {
        return talentPoolList;
    }

    public void setTalentPoolList(List<TalentPool> talentPoolList) {
        this.talentPoolList = talentPoolList;
    }
}
