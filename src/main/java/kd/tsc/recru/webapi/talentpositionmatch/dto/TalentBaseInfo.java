/*
 * Carries a talent's basic profile for the open API model: identity, photo link, demographics,
 * employment date and seniority, contact details, and current position, department and grade.
 * Every field is a string, numbers and dates included, and each setter stores its value unchanged,
 * so parsing and validation sit with the code that fills or reads it.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 人才基本信息
 */
@ApiModel
public class TalentBaseInfo implements Serializable {

    private static final long serialVersionUID = -1549301987251236447L;

    /**
     * The examples are JSON string literals, so even numeric ones such as age are quoted.
     */
    @ApiParam(value = "姓名", example = "\"张三\"")
    private String name;
    @ApiParam(value = "工号", example = "\"E0001\"")
    private String number;
    @ApiParam(value = "头像地址", example = "\"https://example.com/avatar.png\"")
    private String profilePictureUrl;
    /**
     * The example shows the display text from Gender's name rather than a code such as "1", so
     * filling this from Gender.getByValue means reading getName().
     */
    @ApiParam(value = "性别", example = "\"男\"")
    private String gender;
    /**
     * Age, work seniority and company seniority are text counting whole years, per their
     * descriptions, so convert them before any arithmetic.
     */
    @ApiParam(value = "年龄", example = "\"30\"")
    private String age;
    @ApiParam(value = "国家/地区", example = "\"中国\"")
    private String countryRegion;
    @ApiParam(value = "民族", example = "\"汉族\"")
    private String ethnicity;
    /**
     * The employment date example uses yyyy-MM-dd like PositionExperience's dates, but the format
     * is not enforced.
     */
    @ApiParam(value = "入职日期", example = "\"2020-01-01\"")
    private String employmentDate;
    @ApiParam(value = "工龄（年）", example = "\"8\"")
    private String workSeniority;
    /**
     * Company seniority is stored independently of employmentDate, so the two are not
     * cross-checked.
     */
    @ApiParam(value = "司龄（年）", example = "\"3\"")
    private String companySeniority;
    @ApiParam(value = "手机号", example = "\"13800000000\"")
    private String phone;
    @ApiParam(value = "邮箱", example = "\"zhangsan@example.com\"")
    private String email;
    @ApiParam(value = "当前职位", example = "\"高级工程师\"")
    private String position;
    @ApiParam(value = "当前部门", example = "\"研发部\"")
    private String department;
    /**
     * The grade is a free-form level string, like the example's letter-and-number code.
     */
    @ApiParam(value = "当前职级", example = "\"T2-1\"")
    private String grade;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    /**
     * Returns whatever text was set; no mapping to Gender happens here.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getEmploymentDate() {
        return employmentDate;
    }

    public void setEmploymentDate(String employmentDate) {
        this.employmentDate = employmentDate;
    }

    public String getWorkSeniority() {
        return workSeniority;
    }

    public void setWorkSeniority(String workSeniority) {
        this.workSeniority = workSeniority;
    }

    public String getCompanySeniority() {
        return companySeniority;
    }

    public void setCompanySeniority(String companySeniority) {
        this.companySeniority = companySeniority;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
