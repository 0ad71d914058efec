package kd.tsc.recru.business.domain.team;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.common.dto.TeamRoleMemberDto;

/**
 * 团队角色领域服务：角色和成员的查询与保存
 */
public class RoleDomainService {
    /**
     * 查询团队角色
     */
    public DynamicObject[] queryTeamRole(QFilter filter) {
        throw new KDBizException("GAP J");
    }

    /**
     * 查询团队成员（team_role、person）
     */
    public DynamicObject[] queryTeamMember(long teamId) {
        throw new KDBizException("GAP J");
    }

    /**
     * 保存团队角色
     */
    public void updateTeamRole(DynamicObject[] teamRoles) {
        throw new KDBizException("GAP J");
    }

    /**
     * 按角色保存团队成员
     */
    public void batchUpdateTeamMemberByRole(List<TeamRoleMemberDto> memberList) {
        throw new KDBizException("GAP J");
    }
}
