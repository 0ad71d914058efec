/*
 * Carries the input for creating or editing a team role: its own ID, owning team, name, duties,
 * expected head count, responsible person, parent role, person-position match task and whether
 * recruiting has started. All IDs are strings, and the setters store values unchanged.
 */
package kd.tsc.recru.common.dto;

import java.io.Serializable;

/**
 * 团队角色入参：新增、编辑团队角色时使用
 */
public class TeamRoleDto implements Serializable {

    private static final long serialVersionUID = 8120378815645370192L;

    /**
     * 角色ID，新增时为空
     */
    private String id;

    /**
     * 团队ID
     */
    private String teamId;

    /**
     * 角色名称
     */
    private String name;

    /**
     * 角色职责
     */
    private String responsibility;

    /**
     * 预计人数
     */
    private Integer estimatedSize;

    /**
     * 负责人
     */
    private String responsible;

    /**
     * 上级角色ID
     */
    private String parentId;

    /**
     * 人岗匹配主任务ID
     */
    private String matchTaskId;

    /**
     * 是否已发起招聘
     */
    private Boolean sendRecruit;

    /**
     * Per its field comment, this is empty when a role is being added and set when one is being
     * edited.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }

    /**
     * This is a boxed Integer, so an unset expected size reads as null rather than 0.
     */
    public Integer getEstimatedSize() {
        return estimatedSize;
    }

    public void setEstimatedSize(Integer estimatedSize) {
        this.estimatedSize = estimatedSize;
    }

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    /**
     * Holds the superior role's ID as a string, in the same ID form as getId.
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMatchTaskId() {
        return matchTaskId;
    }

    public void setMatchTaskId(String matchTaskId) {
        this.matchTaskId = matchTaskId;
    }

    /**
     * This is a Boolean object, so besides true and false it can be null when the caller never set
     * it.
     */
    public Boolean getSendRecruit() {
        return sendRecruit;
    }

    public void setSendRecruit(Boolean sendRecruit) {
        this.sendRecruit = sendRecruit;
    }
}
