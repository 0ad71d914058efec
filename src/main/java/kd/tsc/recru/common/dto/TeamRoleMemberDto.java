/*
 * Links one person to one role within one team. It holds the team, team-role and person IDs as
 * strings, with plain getters and setters and no check that the role belongs to the team.
 */
package kd.tsc.recru.common.dto;

import java.io.Serializable;

/**
 * 团队角色成员：某个团队角色下的一名人员
 */
public class TeamRoleMemberDto implements Serializable {

    private static final long serialVersionUID = -5587921130874120347L;

    /**
     * 团队ID
     */
    private String teamId;

    /**
     * 团队角色ID
     */
    private String teamRoleId;

    /**
     * 人员（人才）ID
     */
    private String personId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamRoleId() {
        return teamRoleId;
    }

    public void setTeamRoleId(String teamRoleId) {
        this.teamRoleId = teamRoleId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
