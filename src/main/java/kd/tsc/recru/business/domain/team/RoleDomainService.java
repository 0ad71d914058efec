/*
 * Reads team roles and members from recru_team_role and recru_team_member and writes them back.
 * queryTeamRole takes any caller filter, queryTeamMember filters by team, and both sort by id.
 * batchUpdateTeamMemberByRole replaces each listed role's members by deleting its rows and
 * inserting new ones. Roles absent from its input keep their members.
 */
package kd.tsc.recru.business.domain.team;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.TeamRoleMemberDto;

/**
 * 团队角色领域服务：角色和成员的查询与保存
 */
public class RoleDomainService {
    private static final Log LOG = LogFactory.getLog(RoleDomainService.class);

    /** 团队实体：name、description、creator、create_time、modify_time */
    public static final String TEAM_ENTITY = "recru_team";
    /**
     * 团队角色实体：team、name、responsibility、estimated_size、responsible（负责人姓名）、parent（上级角色）、
     * match_task（人岗匹配主任务）、match_task_id、match_list_tag（已定的候选人才ID列表 JSON）、send_recruit（是否已发起招聘）
     */
    public static final String ROLE_ENTITY = "recru_team_role";
    /** 团队成员实体：team、team_role、person（人才） */
    public static final String MEMBER_ENTITY = "recru_team_member";

    /**
     * Field list shared by queryTeamRole; fields not named here are not selected.
     */
    private static final String ROLE_FIELDS = "team, name, responsibility, estimated_size, responsible, parent, "
            + "match_task, match_task_id, match_list_tag, send_recruit";

    /**
     * 查询团队角色，按创建顺序
     */
    public DynamicObject[] queryTeamRole(QFilter filter) {
        return BusinessDataServiceHelper.load(ROLE_ENTITY, ROLE_FIELDS, new QFilter[]{filter}, "id");
    }

    /**
     * 查询团队成员（team_role、person）
     */
    public DynamicObject[] queryTeamMember(long teamId) {
        return BusinessDataServiceHelper.load(MEMBER_ENTITY, "team, team_role, person",
                new QFilter[]{new QFilter("team.id", "=", teamId)}, "id");
    }

    /**
     * 保存团队角色
     */
    public void updateTeamRole(DynamicObject[] teamRoles) {
        SaveServiceHelper.save(teamRoles);
    }

    /**
     * 按角色保存团队成员：列表中出现的每个角色的成员替换为列表给出的人员；人员ID为空的项只清空该角色
     */
    public void batchUpdateTeamMemberByRole(List<TeamRoleMemberDto> memberList) {
        // Groups person IDs by role. LinkedHashMap keeps roles in input order and LinkedHashSet
        // drops repeated persons, so input (r1,p1),(r1,p1),(r2,blank) yields r1 with {p1} and r2
        // with an empty set.
        Map<String, Set<String>> personsByRole = new LinkedHashMap<>();
        for (TeamRoleMemberDto member : memberList) {
            Set<String> persons = personsByRole.computeIfAbsent(member.getTeamRoleId(), k -> new LinkedHashSet<>());
            if (HRStringUtils.isNotBlank(member.getPersonId())) {
                persons.add(member.getPersonId());
            }
        }
        List<DynamicObject> members = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : personsByRole.entrySet()) {
            // An unknown role ID throws KDBizException. Roles earlier in the input have had their
            // members deleted by then, but no new members are saved because the save runs after
            // the loop.
            DynamicObject role = BusinessDataServiceHelper.loadSingle(entry.getKey(), ROLE_ENTITY);
            if (role == null) {
                throw new KDBizException("团队角色不存在：" + entry.getKey());
            }
            // Removes every existing member of the role, so an empty person set leaves the role
            // with no members.
            DeleteServiceHelper.delete(MEMBER_ENTITY, new QFilter[]{new QFilter("team_role.id", "=", role.getLong("id"))});
            for (String personId : entry.getValue()) {
                DynamicObject member = BusinessDataServiceHelper.newDynamicObject(MEMBER_ENTITY);
                // The team is taken from the role record, so callers supply only role and person
                // IDs.
                member.set("team", role.get("team.id"));
                member.set("team_role", role.getLong("id"));
                member.set("person", personId);
                members.add(member);
            }
        }
        // All new members are saved in one call after every listed role has been cleared.
        SaveServiceHelper.save(members.toArray(new DynamicObject[0]));
        LOG.info("保存团队成员：角色数{}，成员数{}", personsByRole.size(), members.size());
    }
}
