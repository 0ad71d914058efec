/*
 * Maintains teams, their roles and the role members, and ties each role to a talent–position
 * matching task. composeTeam builds a whole team in one call: it checks member role names, builds
 * and validates roles, saves the team and roles, links parents by name, starts a match per role
 * and finally assigns members. The other public methods edit one level at a time. Role edits go
 * through fillRole, which applies only non-null fields, and startMatch, which finds or creates an
 * occupational requirement by role name, extracts its profile if none exists and records the new
 * main task on the role.
 */
package kd.tsc.recru.business.application.team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.pjmatch.TalentJobMatchService;
import kd.tsc.recru.business.domain.team.RoleDomainService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.business.infra.util.UniqueIdUtil;
import kd.tsc.recru.common.dto.PageDto;
import kd.tsc.recru.common.dto.TeamRoleDto;
import kd.tsc.recru.common.dto.TeamRoleMemberDto;
import kd.tsc.recru.webapi.talentpositionmatch.TalentPositionMatchService;
import kd.tsc.recru.webapi.talentpositionmatch.dto.MatchRequest;

/**
 * 团队应用服务：团队、团队角色和角色成员的维护；每个角色按自身的名称与职责发起人岗匹配
 */
public class TeamApp {
    private static final Log LOG = LogFactory.getLog(TeamApp.class);

    private static final String TEAM = RoleDomainService.TEAM_ENTITY;
    private static final String ROLE = RoleDomainService.ROLE_ENTITY;
    private static final String MEMBER = RoleDomainService.MEMBER_ENTITY;
    /** 岗位需求实体：角色匹配所用的需求按角色名称查找，没有时由角色生成 */
    private static final String OCC_REQ = "recru_custom_occ_req";
    /** 岗位画像实体：需求还没有画像时先抽取，匹配按画像中的技能与知识进行 */
    private static final String OCC_PROFILE = "recru_custom_occ_profile";

    private final RoleDomainService roleDomainService = new RoleDomainService();

    /**
     * 创建团队：团队（name、description），角色（TeamRoleDto 的字段，上级角色用 parentName 指本次的角色名称），
     * 成员（roleName 指本次的角色名称，personId 为人才ID）；每个角色发起人岗匹配
     */
    public Map<String, Object> composeTeam(Map<String, Object> team, List<Map> teamRole, List<Map> roleMember) {
        // Null role or member lists are treated as empty, so a team can be created without roles
        // or members.
        List<Map> roleMaps = teamRole == null ? Collections.emptyList() : teamRole;
        List<Map> memberMaps = roleMember == null ? Collections.emptyList() : roleMember;
        List<String> roleNames = new ArrayList<>();
        roleMaps.forEach(item -> roleNames.add((String) item.get("name")));
        // Every member's roleName must be among this call's role names. The check runs before
        // anything is saved, so a bad name leaves no team behind.
        for (Map item : memberMaps) {
            if (!roleNames.contains((String) item.get("roleName"))) {
                throw new KDBizException("成员所属角色不存在：" + item.get("roleName"));
            }
        }

        // Each map is round-tripped through JSON into a TeamRoleDto. Roles are built and validated
        // before addTeam, so a blank role name also throws before the team is saved.
        DynamicObject[] roles = new DynamicObject[roleMaps.size()];
        for (int i = 0; i < roles.length; i++) {
            TeamRoleDto dto = JSON.parseObject(JSON.toJSONString(roleMaps.get(i)), TeamRoleDto.class);
            roles[i] = fillRole(BusinessDataServiceHelper.newDynamicObject(ROLE), dto);
        }
        Map<String, Object> result = addTeam(team);
        String teamId = (String) result.get("id");
        for (DynamicObject role : roles) {
            role.set("team", teamId);
        }
        // Roles are saved here so they have ids, because the parent links below need the ids of
        // sibling roles.
        SaveServiceHelper.save(roles);
        for (int i = 0; i < roles.length; i++) {
            // Parents are resolved by name with indexOf, which finds the first role of that name.
            // A role naming itself, or an unknown name, gets no parent. For roles A and B where
            // B's parentName is A, index 0 is found and B's parent becomes A's id.
            int parent = roleNames.indexOf((String) roleMaps.get(i).get("parentName"));
            if (parent >= 0 && parent != i) {
                roles[i].set("parent", roles[parent].getLong("id"));
            }
            startMatch(roles[i]);
        }
        roleDomainService.updateTeamRole(roles);

        List<TeamRoleMemberDto> members = new ArrayList<>();
        for (Map item : memberMaps) {
            TeamRoleMemberDto member = new TeamRoleMemberDto();
            member.setTeamId(teamId);
            // Members likewise attach to the first role with the given name, and personId is
            // passed on as text.
            member.setTeamRoleId(roles[roleNames.indexOf((String) item.get("roleName"))].getString("id"));
            member.setPersonId(item.get("personId") == null ? null : item.get("personId").toString());
            members.add(member);
        }
        if (!members.isEmpty()) {
            roleDomainService.batchUpdateTeamMemberByRole(members);
        }
        List<Map<String, Object>> roleList = new ArrayList<>();
        for (DynamicObject role : roles) {
            roleList.add(toRoleMap(role));
        }
        result.put("roles", roleList);
        LOG.info("创建团队{}：角色数{}，成员数{}", teamId, roles.length, members.size());
        return result;
    }

    /**
     * 添加团队
     */
    public Map<String, Object> addTeam(Map<String, Object> team) {
        // The creator is set to the current user, which is what queryTeamByPage filters on. A null
        // map becomes empty, and fillTeam then throws because a team name is required.
        DynamicObject teamObj = BusinessDataServiceHelper.newDynamicObject(TEAM);
        Date now = new Date();
        teamObj.set("creator", RequestContext.get().getCurrUserId());
        teamObj.set("create_time", now);
        fillTeam(teamObj, team == null ? Collections.emptyMap() : team, now);
        SaveServiceHelper.save(new DynamicObject[]{teamObj});
        return toTeamMap(teamObj);
    }

    /**
     * 删除团队及其角色、成员；入参是请求体文本 {"teamId": "..."}
     */
    public Map<String, Object> deleteTeam(String teamId) {
        // The argument is JSON text whose teamId field holds the id; loadTeam throws if no team
        // has it.
        String id = JSON.parseObject(teamId).getString("teamId");
        DynamicObject team = loadTeam(id);
        QFilter teamFilter = new QFilter("team.id", "=", team.getLong("id"));
        // Members, then roles, then the team itself are deleted, all keyed by the team's id; only
        // the role count is logged.
        DeleteServiceHelper.delete(MEMBER, new QFilter[]{teamFilter});
        int roleCount = DeleteServiceHelper.delete(ROLE, new QFilter[]{teamFilter});
        DeleteServiceHelper.delete(TEAM, new QFilter[]{new QFilter("id", "=", team.getLong("id"))});
        LOG.info("删除团队{}，角色数{}", id, roleCount);
        Map<String, Object> result = new HashMap<>(2);
        result.put("id", id);
        return result;
    }

    /**
     * 更新团队（id 必填，name、description 有则改）
     */
    public Map<String, Object> updateTeam(Map<String, Object> team) {
        // fillTeam changes only the keys present in the map, and a present but null or blank name
        // throws.
        DynamicObject teamObj = loadTeam(team.get("id") == null ? null : team.get("id").toString());
        fillTeam(teamObj, team, new Date());
        SaveServiceHelper.save(new DynamicObject[]{teamObj});
        return toTeamMap(teamObj);
    }

    /**
     * 分页查询当前用户的团队：pageNo（从1开始，默认1）、pageSize（默认10）、name（模糊匹配），按创建时间倒序
     */
    public PageDto queryTeamByPage(Map<String, Object> team) {
        Map<String, Object> query = team == null ? Collections.emptyMap() : team;
        // Page number and size default to 1 and 10 and are raised to at least 1. A non-numeric
        // value throws from toInt.
        int pageNo = Math.max(toInt(query.get("pageNo"), 1), 1);
        int pageSize = Math.max(toInt(query.get("pageSize"), 10), 1);
        QFilter filter = new QFilter("creator.id", "=", RequestContext.get().getCurrUserId());
        Object name = query.get("name");
        if (name != null && HRStringUtils.isNotBlank(name.toString())) {
            filter.and("name", "like", "%" + name.toString().trim() + "%");
        }
        // All matching teams are loaded and paged in memory. Ordering by id after create_time
        // keeps teams created at the same moment in a fixed order.
        DynamicObject[] teams = BusinessDataServiceHelper.load(TEAM, "name, description, create_time",
                new QFilter[]{filter}, "create_time desc, id desc");
        List<Map<String, Object>> list = new ArrayList<>();
        // For pageNo 2 and pageSize 10 this takes indices 10 to 19, stopping early at the end of
        // the array. The total is the count of all matches, not of this page.
        for (int i = (pageNo - 1) * pageSize; i < teams.length && i < pageNo * pageSize; i++) {
            list.add(toTeamMap(teams[i]));
        }
        PageDto page = new PageDto();
        page.setPageNo(pageNo);
        page.setPageSize(pageSize);
        page.setTotal(teams.length);
        page.setList(list);
        return page;
    }

    /**
     * 删除团队角色及其成员；下级角色改挂到被删角色的上级
     */
    public Map<String, Object> deleteTeamRole(long teamRoleId) {
        // loadRole throws for a missing role before any child is touched.
        DynamicObject role = loadRole(String.valueOf(teamRoleId));
        DynamicObject[] children = roleDomainService.queryTeamRole(new QFilter("parent.id", "=", teamRoleId));
        for (DynamicObject child : children) {
            // Children move to the deleted role's parent, which is null for a top-level role. They
            // are written before the role and its members are deleted.
            child.set("parent", role.get("parent.id"));
        }
        roleDomainService.updateTeamRole(children);
        DeleteServiceHelper.delete(MEMBER, new QFilter[]{new QFilter("team_role.id", "=", teamRoleId)});
        DeleteServiceHelper.delete(ROLE, new QFilter[]{new QFilter("id", "=", teamRoleId)});
        Map<String, Object> result = new HashMap<>(2);
        result.put("id", String.valueOf(teamRoleId));
        return result;
    }

    /**
     * 添加团队角色（teamId 必填），每个角色发起人岗匹配
     */
    public List<Map<String, Object>> addTeamRole(List<TeamRoleDto> teamRoleDtoList) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (TeamRoleDto dto : teamRoleDtoList) {
            // Each role's team must exist. Roles are processed one at a time in list order, and
            // the match starts before the role goes to the domain service.
            loadTeam(dto.getTeamId());
            DynamicObject role = fillRole(BusinessDataServiceHelper.newDynamicObject(ROLE), dto);
            startMatch(role);
            roleDomainService.updateTeamRole(new DynamicObject[]{role});
            result.add(toRoleMap(role));
        }
        return result;
    }

    /**
     * 编辑团队角色：只改入参中给出的字段
     */
    public Map<String, Object> updateTeamRole(TeamRoleDto teamRoleDto) {
        DynamicObject role = updateRole(teamRoleDto);
        roleDomainService.updateTeamRole(new DynamicObject[]{role});
        return toRoleMap(role);
    }

    /**
     * 批量编辑团队角色
     */
    public Map<String, Object> batchUpdateTeamRole(List<TeamRoleDto> teamRoleDtoList) {
        List<DynamicObject> roles = new ArrayList<>();
        for (TeamRoleDto dto : teamRoleDtoList) {
            // All roles are loaded and filled first, then handed to the domain service in one
            // call. A missing role or blank name throws before that call.
            roles.add(updateRole(dto));
        }
        roleDomainService.updateTeamRole(roles.toArray(new DynamicObject[0]));
        Map<String, Object> result = new HashMap<>(2);
        result.put("count", roles.size());
        return result;
    }

    /**
     * 更新团队角色成员：列表中每个角色的成员替换为给出的人员
     */
    public Map<String, Object> batchUpdateTeamMember(List<TeamRoleMemberDto> teamRoleMemberDtoList) {
        roleDomainService.batchUpdateTeamMemberByRole(teamRoleMemberDtoList);
        Map<String, Object> result = new HashMap<>(2);
        // The count is the number of entries with a non-blank personId, not the number of roles
        // touched.
        result.put("count", teamRoleMemberDtoList.stream().filter(m -> HRStringUtils.isNotBlank(m.getPersonId())).count());
        return result;
    }

    /**
     * 按角色名称与职责发起人岗匹配：岗位需求按名称查找，没有时由角色生成，需求还没有画像时抽取画像；主任务记在角色上，
     * 候选列表置为空串（待查询时重新确定；查询按主任务收集候选列表，值不能为 null）
     */
    private void startMatch(DynamicObject role) {
        String name = role.getString("name");
        String responsibility = role.getString("responsibility");
        // The requirement is matched by exact role name, so roles with the same name share one
        // requirement. A new requirement takes the role's responsibility and estimated size, plus
        // a generated number.
        DynamicObject occReq = BusinessDataServiceHelper.loadSingle(OCC_REQ, new QFilter[]{new QFilter("name", "=", name)});
        if (occReq == null) {
            occReq = BusinessDataServiceHelper.newDynamicObject(OCC_REQ);
            occReq.set("name", name);
            occReq.set("number", UniqueIdUtil.generateGlobalUniqueId());
            occReq.set("position_responsibility", responsibility);
            occReq.set("require_number", role.getInt("estimated_size"));
            occReq.set("is_predefined", false);
            SaveServiceHelper.save(new DynamicObject[]{occReq});
        }
        // Profile extraction runs only when the requirement has no profile yet. It is given the
        // requirement's stored responsibility, which for an existing requirement may differ from
        // this role's, and empty task ids.
        if (BusinessDataServiceHelper.loadSingle(OCC_PROFILE,
                new QFilter[]{new QFilter("occ_requirement.id", "=", occReq.getLong("id"))}) == null) {
            Map<String, Object> inputParams = new HashMap<>();
            inputParams.put("original_job", occReq.getString("position_responsibility"));
            inputParams.put("main_task_id", "");
            inputParams.put("child_task_id", "");
            inputParams.put("occ_requirement_id", occReq.getString("id"));
            new TalentJobMatchService().invokeSkillExtractionWorkflow(name, inputParams);
        }
        MatchRequest request = new MatchRequest();
        request.setPositionName(name);
        request.setDescription(responsibility);
        request.setRequireNumber(role.getInt("estimated_size"));
        // Exactly one request is sent, so only the first returned task is read. Its id goes to
        // both match_task and match_task_id.
        String taskId = new TalentPositionMatchService().executeMainTask(Collections.singletonList(request))
                .get(0).getMainTaskId();
        role.set("match_task", taskId);
        role.set("match_task_id", taskId);
        role.set("match_list_tag", "");
        LOG.info("团队角色{}发起人岗匹配，主任务{}", name, taskId);
    }

    private DynamicObject updateRole(TeamRoleDto dto) {
        DynamicObject role = loadRole(dto.getId());
        String oldName = role.getString("name");
        fillRole(role, dto);
        // 改名后原匹配的岗位需求不再对应，重新匹配（入参给了主任务时以入参为准）
        if (!role.getString("name").equals(oldName) && HRStringUtils.isBlank(dto.getMatchTaskId())) {
            startMatch(role);
        }
        return role;
    }

    /**
     * Only non-null dto fields are applied, so the same method fills a new role and patches an
     * existing one. The name is trimmed and must be non-blank afterwards, so an update without a
     * name keeps the stored one.
     */
    private static DynamicObject fillRole(DynamicObject role, TeamRoleDto dto) {
        if (dto.getTeamId() != null) {
            role.set("team", dto.getTeamId());
        }
        if (dto.getName() != null) {
            role.set("name", dto.getName().trim());
        }
        if (HRStringUtils.isBlank(role.getString("name"))) {
            throw new KDBizException("角色名称不能为空");
        }
        if (dto.getResponsibility() != null) {
            role.set("responsibility", dto.getResponsibility());
        }
        if (dto.getEstimatedSize() != null) {
            role.set("estimated_size", dto.getEstimatedSize());
        }
        if (dto.getResponsible() != null) {
            role.set("responsible", dto.getResponsible());
        }
        if (dto.getParentId() != null) {
            role.set("parent", dto.getParentId());
        }
        if (dto.getSendRecruit() != null) {
            role.set("send_recruit", dto.getSendRecruit());
        }
        String matchTaskId = dto.getMatchTaskId();
        // A given match task id replaces the stored one only when it differs. In that case the
        // candidate list tag is reset to an empty string, as in startMatch.
        if (HRStringUtils.isNotBlank(matchTaskId) && !matchTaskId.equals(role.getString("match_task_id"))) {
            role.set("match_task", matchTaskId);
            role.set("match_task_id", matchTaskId);
            role.set("match_list_tag", "");
        }
        return role;
    }

    private static void fillTeam(DynamicObject teamObj, Map<String, Object> team, Date now) {
        // Only keys present in the map are applied: a present null clears the field, and an absent
        // key leaves it unchanged. The name must end up non-blank, after which modify_time is set
        // to the given time.
        if (team.containsKey("name")) {
            teamObj.set("name", team.get("name") == null ? null : team.get("name").toString().trim());
        }
        if (team.containsKey("description")) {
            teamObj.set("description", team.get("description"));
        }
        if (HRStringUtils.isBlank(teamObj.getString("name"))) {
            throw new KDBizException("团队名称不能为空");
        }
        teamObj.set("modify_time", now);
    }

    private static DynamicObject loadTeam(String teamId) {
        // Throws a business exception naming the id when no team is found, so callers can rely on
        // a non-null result.
        DynamicObject team = BusinessDataServiceHelper.loadSingle(teamId, TEAM);
        if (team == null) {
            throw new KDBizException("团队不存在：" + teamId);
        }
        return team;
    }

    private static DynamicObject loadRole(String roleId) {
        DynamicObject role = BusinessDataServiceHelper.loadSingle(roleId, ROLE);
        if (role == null) {
            throw new KDBizException("团队角色不存在：" + roleId);
        }
        return role;
    }

    private static Map<String, Object> toTeamMap(DynamicObject team) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", team.getString("id"));
        map.put("name", team.getString("name"));
        map.put("description", team.getString("description"));
        map.put("createTime", team.getDate("create_time"));
        return map;
    }

    private static Map<String, Object> toRoleMap(DynamicObject role) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", role.getString("id"));
        map.put("teamId", role.getString("team.id"));
        map.put("name", role.getString("name"));
        map.put("responsibility", role.getString("responsibility"));
        map.put("estimatedSize", role.getInt("estimated_size"));
        map.put("responsible", role.getString("responsible"));
        map.put("parentId", role.getString("parent.id"));
        map.put("matchTaskId", role.getString("match_task_id"));
        map.put("sendRecruit", role.getBoolean("send_recruit"));
        return map;
    }

    private static int toInt(Object value, int defaultValue) {
        // Null or blank gives the default. Any other text must parse as an integer after trimming,
        // or NumberFormatException propagates.
        return value == null || HRStringUtils.isBlank(value.toString()) ? defaultValue : Integer.parseInt(value.toString().trim());
    }
}
