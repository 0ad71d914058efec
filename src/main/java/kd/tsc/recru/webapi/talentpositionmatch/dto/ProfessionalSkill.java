/*
 * Records one professional skill from a candidate's profile: its name, proficiency level,
 * description and how long it has been mastered. All four are free text with plain accessors and
 * no checks.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ProfessionalSkill implements Serializable {
    private static final long serialVersionUID = 7876617874985830329L;

    @ApiParam(value = "专业技能名称",example = "\"Java\"")
    private String name;
    @ApiParam(value = "技能熟练程度",example = "\"熟悉\"")
    private String level;
    @ApiParam(value = "技能描述",example = "\"Java开发\"")
    private String description;
    /**
     * Mastery time is a number of years kept as a string, as the example "1" shows. Callers must
     * parse it before comparing or adding values, and text that is not a number is not rejected
     * here.
     */
    @ApiParam(value = "技能掌握时长（年）",example = "\"1\"")
    private String masterTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMasterTime() {
        return masterTime;
    }

    public void setMasterTime(String masterTime) {
        this.masterTime = masterTime;
    }
}
