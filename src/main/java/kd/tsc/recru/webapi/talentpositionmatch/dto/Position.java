/*
 * Describes a predefined position: its id, name, code, owning organization's name, number of
 * people to hire and its responsibilities. It is a serializable bean with annotated samples and
 * plain accessors.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class Position implements Serializable {
    private static final long serialVersionUID = 3393113776415525987L;

    /**
     * Position id as a string, the same type MatchRequest uses for preDefinedPositionId, so the
     * value can be passed between them without conversion.
     */
    @ApiParam(value = "预制岗位id", example = "\"12345\"")
    private String id;
    @ApiParam(value = "预制岗位名称", example = "\"销售\"")
    private String name;
    @ApiParam(value = "岗位编码", example = "\"AXE2210\"")
    private String number;
    @ApiParam(value = "组织名称", example = "\"销售部\"")
    private String orgName;

    /**
     * Headcount is text here, for example "1", whereas MatchRequest holds its required count as an
     * int, so moving a value between them needs conversion.
     */
    @ApiParam(value = "招聘人数", example = "\"1\"")
    private String talentNumber;
    @ApiParam(value = "岗位职责", example = "\"销售商品\"")
    private String responsibility;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getTalentNumber() {
        return talentNumber;
    }

    public void setTalentNumber(String talentNumber) {
        this.talentNumber = talentNumber;
    }

    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }
}
