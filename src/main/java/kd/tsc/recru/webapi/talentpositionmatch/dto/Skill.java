/*
 * Describes one standard skill or knowledge item in a position profile: ID, name, type code and
 * description, as strings for the open API model.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 岗位技能：岗位画像中的一项标准技能或知识
 */
@ApiModel
public class Skill implements Serializable {

    private static final long serialVersionUID = -7468830402795101347L;

    @ApiParam(value = "技能id", example = "\"123456\"")
    private String id;
    @ApiParam(value = "技能名称", example = "\"JAVA\"")
    private String name;
    /**
     * The type holds a SkillType value code as text, "A" for skill or "B" for knowledge, but the
     * setter accepts any string.
     */
    @ApiParam(value = "技能类型：A->技能，B->知识", example = "\"A\"")
    private String type;
    @ApiParam(value = "技能描述", example = "\"掌握JAVA编程语言\"")
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compare the result with SkillType.getValue(), not with the constant name.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
