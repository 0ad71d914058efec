/*
 * Tests the team endpoints through the shared post helper: composing a team with roles, parent
 * links and members in one call, then adding, updating, paging and deleting teams, roles and role
 * members, and ranking match candidates per role. A generic data helper asserts success and casts
 * the payload, unchecked, to whatever type the caller assigns. Membership is checked directly
 * through RoleDomainService, grouped into a map from role id to person ids. The compose helper
 * builds a fixed two-level team whose roles start match tasks, and queryTeamRole later reads those
 * tasks.
 */
package kd.tsc.recru.webapi.team;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.team.RoleDomainService;
import kd.tsc.recru.common.dto.PageDto;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentMatchTaskResult;

/**
 * 团队接口：团队、角色、成员的维护，角色的人岗匹配候选排序与自动选人
 */
class TeamControllerTest {

    @Test
    void composeTeamSavesTeamRolesParentsMembersAndStartsMatches() {
        // Compose links the second role to the first through parentName, so its parentId is the
        // first role's id. Each role gets a match task row, and the only member is placed under
        // the second role.
        Map<String, Object> team = compose("组建团队", "8");
        List<Map<String, Object>> roles = (List<Map<String, Object>>) team.get("roles");
        assertEquals(roles.get(0).get("id"), roles.get(1).get("parentId"));
        roles.forEach(role -> assertNotNull(BusinessDataServiceHelper.loadSingle(role.get("matchTaskId"), "recru_talent_match_task")));
        assertEquals(Map.of(roles.get(1).get("id"), Set.of("8")), members((String) team.get("id")));

        // A member that names a role absent from the request fails the whole call with a message
        // naming that role.
        CustomApiResult<?> badMember = post("/team/composeTeam", params("team", params("name", "坏团队"),
                "teamRole", List.of(params("name", "总账会计")), "roleMember", List.of(params("roleName", "出纳", "personId", "1"))));
        assertEquals("成员所属角色不存在：出纳", badMember.getMessage());
    }

    @Test
    void addTeamNeedsAName() {
        // The description is stored on the saved recru_team row.
        Map<String, Object> team = data(post("/team/addTeam", params("name", "新团队", "description", "说明")));
        assertEquals("说明", BusinessDataServiceHelper.loadSingle(team.get("id"), "recru_team").getString("description"));
        assertEquals("团队名称不能为空", post("/team/addTeam", params("description", "无名")).getMessage());
    }

    @Test
    void updateTeamChangesGivenFields() {
        String teamId = newTeam("改名前");
        // Only the name is sent, and the response echoes the updated team.
        Map<String, Object> updated = data(post("/team/updateTeam", params("id", teamId, "name", "改名后")));
        assertEquals("改名后", updated.get("name"));
        // An unknown team id is refused with a message that ends in that id.
        assertEquals("团队不存在：1", post("/team/updateTeam", params("id", "1", "name", "x")).getMessage());
    }

    @Test
    void queryTeamPagesNewestFirst() {
        String older = newTeam("分页团队甲");
        newTeam("分页团队乙");
        // With two teams matching the name and a page size of 1, page 2 holds the older team, so
        // paging is newest first; total counts every match, not just the page.
        PageDto page = data(post("/team/queryTeam", params("name", "分页团队", "pageNo", 2, "pageSize", 1)));
        assertEquals(2, page.getTotal());
        assertEquals(List.of(older), page.getList().stream().map(m -> m.get("id")).collect(Collectors.toList()));
    }

    @Test
    void deleteTeamReadsTheBodyAndRemovesRolesAndMembers() {
        String teamId = (String) compose("待删团队", "5").get("id");
        // 请求体 {"teamId": ...} 整体作为文本交给 deleteTeam
        assertTrue(post("/team/deleteTeam", params("teamId", teamId)).isStatus());
        // After deletion no role rows or member rows remain for the team, and a second delete
        // reports the team as missing.
        QFilter[] byTeam = {new QFilter("team.id", "=", Long.parseLong(teamId))};
        assertEquals(0, BusinessDataServiceHelper.load("recru_team_role", "id", byTeam).length);
        assertEquals(0, BusinessDataServiceHelper.load("recru_team_member", "id", byTeam).length);
        assertEquals("团队不存在：" + teamId, post("/team/deleteTeam", params("teamId", teamId)).getMessage());
    }

    @Test
    void addTeamRoleStartsAMatchPerRole() {
        String teamId = newTeam("加角色团队");
        // Each role in teamRoleDtoList gets its own match task.
        List<Map<String, Object>> added = data(post("/team/addTeamRole", params("teamRoleDtoList", List.of(
                params("teamId", teamId, "name", "经营分析员", "responsibility", "分析经营数据", "estimatedSize", 1)))));
        assertEquals("分析经营数据", added.get(0).get("responsibility"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(added.get(0).get("matchTaskId"), "recru_talent_match_task"));
        // A role sent without a name rejects the request.
        assertEquals("角色名称不能为空", post("/team/addTeamRole", params("teamRoleDtoList",
                List.of(params("teamId", teamId, "estimatedSize", 1)))).getMessage());
    }

    @Test
    void updateTeamRoleChangesGivenFieldsAndRematchesOnRename() {
        String teamId = newTeam("改角色团队");
        String lead = addRole(teamId, "分析组长");
        List<Map<String, Object>> added = data(post("/team/addTeamRole", params("teamRoleDtoList",
                List.of(params("teamId", teamId, "name", "经营分析员", "responsibility", "分析经营数据")))));
        Map<String, Object> role = added.get(0);
        // The fields sent are applied and the others kept, matchTaskId and responsibility
        // included. List.equals compares element by element, so estimatedSize must come back as
        // Integer 2 and sendRecruit as Boolean true.
        Map<String, Object> edited = data(post("/team/updateTeamRole",
                params("id", role.get("id"), "parentId", lead, "sendRecruit", true, "estimatedSize", 2)));
        assertEquals(List.of(lead, true, 2, role.get("matchTaskId"), "分析经营数据"), List.of(edited.get("parentId"),
                edited.get("sendRecruit"), edited.get("estimatedSize"), edited.get("matchTaskId"), edited.get("responsibility")));
        // Changing only the name starts a new match task, so matchTaskId changes.
        Map<String, Object> renamed = data(post("/team/updateTeamRole", params("id", role.get("id"), "name", "经营分析主管")));
        assertNotEquals(role.get("matchTaskId"), renamed.get("matchTaskId"));
    }

    @Test
    void batchUpdateTeamRoleEditsEachRole() {
        String teamId = newTeam("批改团队");
        String first = addRole(teamId, "分析组长");
        String second = addRole(teamId, "经营分析员");
        // Each row applies the field it carries, and count reports both rows.
        Map<String, Object> result = data(post("/team/batchUpdateTeamRole", params("teamRoleDtoList", List.of(
                params("id", first, "responsible", "王五"), params("id", second, "estimatedSize", 3)))));
        assertEquals(2, result.get("count"));
        assertEquals("王五", BusinessDataServiceHelper.loadSingle(first, "recru_team_role").getString("responsible"));
        assertEquals(3, BusinessDataServiceHelper.loadSingle(second, "recru_team_role").getInt("estimated_size"));
    }

    @Test
    void deleteRoleLiftsChildrenAndRemovesMembers() {
        String teamId = newTeam("删角色团队");
        String lead = addRole(teamId, "分析组长");
        String analyst = addRole(teamId, "经营分析员");
        // The analyst role becomes a child of the lead role, and the lead role gets person 1;
        // deleting the lead must then clear the child's parent and remove that member.
        post("/team/updateTeamRole", params("id", analyst, "parentId", lead));
        post("/team/updateTeamRoleMember", params("teamRoleMemberDtoList", List.of(params("teamRoleId", lead, "personId", "1"))));

        CustomApiResult<?> notNumeric = post("/team/deleteRole", params("teamRoleId", "abc"));
        assertFalse(notNumeric.isStatus());
        // A non-numeric id is passed back with the NumberFormatException message from number
        // parsing.
        assertEquals("For input string: \"abc\"", notNumeric.getMessage());
        assertTrue(post("/team/deleteRole", params("teamRoleId", lead)).isStatus());
        assertNull(BusinessDataServiceHelper.loadSingle(lead, "recru_team_role"));
        // The child role survives with its parent cleared, and the team has no members left.
        assertNull(BusinessDataServiceHelper.loadSingle(analyst, "recru_team_role").getString("parent.id"));
        assertEquals(Map.of(), members(teamId));
    }

    @Test
    void updateTeamRoleMemberReplacesTheMembersOfEachGivenRole() {
        String teamId = newTeam("成员团队");
        String lead = addRole(teamId, "分析组长");
        String analyst = addRole(teamId, "经营分析员");
        // Three entries across two roles give the analyst persons 2 and 5 and give the lead person
        // 1.
        post("/team/updateTeamRoleMember", params("teamRoleMemberDtoList", List.of(params("teamRoleId", analyst, "personId", "2"),
                params("teamRoleId", analyst, "personId", "5"), params("teamRoleId", lead, "personId", "1"))));
        // This call names only the analyst role, so only that role's members are replaced: the
        // analyst ends with {6} and the lead keeps {1}; count comes back as the Long 1.
        Map<String, Object> result = data(post("/team/updateTeamRoleMember",
                params("teamRoleMemberDtoList", List.of(params("teamRoleId", analyst, "personId", "6")))));
        assertEquals(1L, result.get("count"));
        assertEquals(Map.of(analyst, Set.of("6"), lead, Set.of("1")), members(teamId));
        // 人员ID为空只清空该角色
        post("/team/updateTeamRoleMember", params("teamRoleMemberDtoList", List.of(params("teamRoleId", analyst))));
        assertEquals(Map.of(lead, Set.of("1")), members(teamId));
    }

    @Test
    void queryTeamRoleRanksCandidatesPicksMembersAndKeepsTheList() {
        // 两个角色按职责抽取画像后各有候选人；总账会计已带成员 8
        Map<String, Object> team = compose("查询团队", "8");
        String teamId = (String) team.get("id");
        ((List<Map<String, Object>>) team.get("roles")).forEach(role -> await(() -> "C".equals(BusinessDataServiceHelper
                .loadSingle(role.get("matchTaskId"), "recru_talent_match_task").getString("task_status")), 10000));

        // Roles come back in compose order, with taskStatus, responsible and parentName filled in.
        List<Map<String, Object>> first = data(post("/team/queryTeamRole", params("teamId", teamId)));
        Map<String, Object> java = first.get(0);
        assertEquals(List.of("C", "张三", "后端工程师"), List.of(java.get("taskStatus"), java.get("responsible"),
                first.get(1).get("parentName")));
        List<TalentMatchTaskResult> javaList = candidates(java);
        // The first role's candidates are non-empty and number at most 1 + 5 = 6.
        assertTrue(!javaList.isEmpty() && javaList.size() <= 1 + 5);
        for (int i = 1; i < javaList.size(); i++) {
            // Scores are compared as BigDecimal, whose compareTo ignores scale, so 60 and 60.0
            // count as equal; the list must never rise.
            assertTrue(score(javaList.get(i - 1)).compareTo(score(javaList.get(i))) >= 0);
        }
        // 没有成员的角色取前 estimatedSize 名为成员并保存；已有成员的角色不自动选人
        assertEquals(List.of(javaList.get(0)), javaList.stream().filter(TalentMatchTaskResult::isTeamMember).collect(Collectors.toList()));
        Map<String, Set<String>> members = members(teamId);
        // The first role's only member is its top candidate, and the second role keeps only person
        // 8 from compose.
        assertEquals(Map.of(java.get("id"), Set.of(javaList.get(0).getTalentId()), first.get(1).get("id"), Set.of("8")), members);
        // 另一角色已占用的人才不再出现
        Set<String> javaIds = ids(javaList);
        assertTrue(candidates(first.get(1)).stream().noneMatch(r -> javaIds.contains(r.getTalentId())));

        // 再次查询：候选列表固定，成员被标出，不再新增成员
        List<Map<String, Object>> second = data(post("/team/queryTeamRole", params("teamId", teamId)));
        // Both candidate lists repeat as sets, and in the second role only person 8 is flagged as
        // a member.
        assertEquals(javaIds, ids(candidates(second.get(0))));
        assertEquals(ids(candidates(first.get(1))), ids(candidates(second.get(1))));
        candidates(second.get(1)).forEach(r -> assertEquals("8".equals(r.getTalentId()), r.isTeamMember()));
        assertEquals(members, members(teamId));
        // A non-numeric teamId fails with error code -1.
        assertEquals("-1", post("/team/queryTeamRole", params("teamId", "x1")).getErrorCode());
    }

    /** 团队：后端工程师（1人，负责人张三）及其下级角色总账会计（1人，带成员 personId），职责与预置岗位相同 */
    private static Map<String, Object> compose(String name, String personId) {
        // parentName refers to another role in the same request by name, and so does the member's
        // roleName.
        return data(post("/team/composeTeam", params("team", params("name", name),
                "teamRole", List.of(params("name", "后端工程师", "estimatedSize", 1, "responsible", "张三", "responsibility",
                                "1.使用Java和Spring Boot开发后端服务；2.设计MySQL表结构并优化查询；3.使用Redis实现缓存；4.编写单元测试保障代码质量；5.理解微服务架构与分布式系统原理。"),
                        params("name", "总账会计", "estimatedSize", 1, "parentName", "后端工程师", "responsibility",
                                "1.负责会计核算和总账管理；2.编制月度财务报表；3.办理税务申报；4.使用Excel开展财务分析；5.执行企业会计准则。")),
                "roleMember", List.of(params("roleName", "总账会计", "personId", personId)))));
    }

    private static String newTeam(String name) {
        // The explicit type witness is needed because .get is chained on the result, and there
        // Java cannot infer T from an assignment target.
        return (String) TeamControllerTest.<Map<String, Object>>data(post("/team/addTeam", params("name", name))).get("id");
    }

    private static String addRole(String teamId, String name) {
        List<Map<String, Object>> added = data(post("/team/addTeamRole",
                params("teamRoleDtoList", List.of(params("teamId", teamId, "name", name, "estimatedSize", 1)))));
        return (String) added.get(0).get("id");
    }

    private static <T> T data(CustomApiResult<?> result) {
        assertTrue(result.isStatus(), result.getMessage());
        // Because of erasure this cast is not checked here; a wrong type only surfaces as a
        // ClassCastException where the caller uses the value.
        return (T) result.getData();
    }

    private static List<TalentMatchTaskResult> candidates(Map<String, Object> role) {
        // Candidates sit under matchTaskResult as TalentMatchTaskResult objects, not maps.
        return (List<TalentMatchTaskResult>) role.get("matchTaskResult");
    }

    private static BigDecimal score(TalentMatchTaskResult result) {
        // Parses the comprehensive score string; a null or non-numeric score throws.
        return new BigDecimal(result.getComprehensiveScore());
    }

    private static Set<String> ids(List<TalentMatchTaskResult> results) {
        // Talent ids as a set, so order and duplicates are ignored.
        return results.stream().map(TalentMatchTaskResult::getTalentId).collect(Collectors.toSet());
    }

    private static Map<String, Set<String>> members(String teamId) {
        // Groups member rows by role id into sets of person ids; roles without members do not
        // appear, so a team with no members gives an empty map.
        return Arrays.stream(new RoleDomainService().queryTeamMember(Long.parseLong(teamId))).collect(Collectors.groupingBy(
                m -> m.getString("team_role.id"), Collectors.mapping(m -> m.getString("person.id"), Collectors.toSet())));
    }
}
