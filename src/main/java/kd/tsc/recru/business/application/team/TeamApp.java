package kd.tsc.recru.business.application.team;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.common.dto.PageDto;
import kd.tsc.recru.common.dto.TeamRoleDto;
import kd.tsc.recru.common.dto.TeamRoleMemberDto;

/**
 * 团队应用服务：团队、团队角色和角色成员的维护
 */
public class TeamApp {
    /**
     * 创建团队
     */
    public Map<String, Object> composeTeam(Map<String, Object> team, List<Map> teamRole, List<Map> roleMember) {
        throw new KDBizException("GAP J");
    }

    /**
     * 添加团队
     */
    public Map<String, Object> addTeam(Map<String, Object> team) {
        throw new KDBizException("GAP J");
    }

    /**
     * 删除团队
     */
    public Map<String, Object> deleteTeam(String teamId) {
        throw new KDBizException("GAP J");
    }

    /**
     * 更新团队
     */
    public Map<String, Object> updateTeam(Map<String, Object> team) {
        throw new KDBizException("GAP J");
    }

    /**
     * 分页查询团队
     */
    public PageDto queryTeamByPage(Map<String, Object> team) {
        throw new KDBizException("GAP J");
    }

    /**
     * 删除团队角色
     */
    public Map<String, Object> deleteTeamRole(long teamRoleId) {
        throw new KDBizException("GAP J");
    }

    /**
     * 添加团队角色
     */
    public List<Map<String, Object>> addTeamRole(List<TeamRoleDto> teamRoleDtoList) {
        throw new KDBizException("GAP J");
    }

    /**
     * 编辑团队角色
     */
    public Map<String, Object> updateTeamRole(TeamRoleDto teamRoleDto) {
        throw new KDBizException("GAP J");
    }

    /**
     * 批量编辑团队角色
     */
    public Map<String, Object> batchUpdateTeamRole(List<TeamRoleDto> teamRoleDtoList) {
        throw new KDBizException("GAP J");
    }

    /**
     * 更新团队角色成员
     */
    public Map<String, Object> batchUpdateTeamMember(List<TeamRoleMemberDto> teamRoleMemberDtoList) {
        throw new KDBizException("GAP J");
    }
}
