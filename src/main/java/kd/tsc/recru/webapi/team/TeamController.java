/*
 * Serves the team open API under "/team", where most endpoints hand their input to one shared
 * TeamApp and wrap its return in a success result. Any exception is logged as a warning and turned
 * into a fail result with code "-1" and the exception message. queryTeamRole does its own work: it
 * loads a team's roles and members and fetches match results for the roles' match tasks from
 * another open API. It then builds one map per role, listing ranked candidates. Finally it writes
 * chosen candidate ids back onto the roles and saves any members it picked automatically.
 */
package kd.tsc.recru.webapi.team;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.OpenApiSdkUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tsc.recru.business.application.team.TeamApp;
import kd.tsc.recru.business.domain.team.RoleDomainService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.PageDto;
import kd.tsc.recru.common.dto.TeamRoleDto;
import kd.tsc.recru.common.dto.TeamRoleMemberDto;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchMatchResultResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentMatchTaskResult;

import org.apache.commons.lang3.ObjectUtils;

@ApiController(value = "TeamController", desc = "团队接口")
@ApiMapping("/team")
public class TeamController {

    /**
     * Shared by every endpoint; it only records failures at warn level and the request parameter
     * of queryTeamRole at info level.
     */
    private static final Log logger = LogFactory.getLog(TeamController.class);

    /**
     * The single TeamApp every delegating endpoint uses; the controller keeps no other instance
     * state.
     */
    private TeamApp teamApp = new TeamApp();

    /**
     * 创建团队接口
     *
     * @param team
     * @param teamRole
     * @param roleMember
     * @return
     */
    @ApiPostMapping("/composeTeam")
    public CustomApiResult<Map<String, Object>> composeTeam(@ApiParam("团队") Map<String, Object> team,
                                                      @ApiParam("团队角色") List<Map> teamRole,
                                                      @ApiParam("团队角色成员") List<Map> roleMember) {
        // The three arguments go to TeamApp unchanged, so any checks on them happen there; a
        // thrown exception reaches the caller as a "-1" fail result, not as an HTTP error.
        try {
            return CustomApiResult.success(teamApp.composeTeam(team, teamRole, roleMember));
        } catch (Exception e) {
            logger.warn("composeTeam exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 添加团队接口
     *
     * @param team
     * @return
     */
    @ApiPostMapping("/addTeam")
    public CustomApiResult<Map<String, Object>> addTeam(@ApiRequestBody("团队") Map<String, Object> team) {
        try {
            return CustomApiResult.success(teamApp.addTeam(team));
        } catch (Exception e) {
            logger.warn("addTeam exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 删除团队接口
     *
     * @param teamId
     * @return
     */
    @ApiPostMapping("/deleteTeam")
    public CustomApiResult<Map<String, Object>> deleteTeam(@ApiRequestBody("团队") String teamId) {
        // The team id is passed on as a string without parsing here, unlike deleteRole, which
        // converts its id itself.
        try {
            return CustomApiResult.success(teamApp.deleteTeam(teamId));
        } catch (Exception e) {
            logger.warn("deleteTeam exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 更新团队接口
     *
     * @param team
     * @return
     */
    @ApiPostMapping("/updateTeam")
    public CustomApiResult<Map<String, Object>> updateTeam(@ApiRequestBody("团队") Map<String, Object> team) {
        try {
            return CustomApiResult.success(teamApp.updateTeam(team));
        } catch (Exception e) {
            logger.warn("updateTeam exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 分页查询团队接口
     *
     * @param team
     * @return
     */
    @ApiPostMapping("/queryTeam")
    public CustomApiResult<PageDto> queryTeam(@ApiRequestBody("团队") Map<String, Object> team) {
        try {
            return CustomApiResult.success(teamApp.queryTeamByPage(team));
        } catch (Exception e) {
            logger.warn("queryTeam exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 删除团队角色
     *
     * @param teamRoleId
     * @return
     */
    @ApiPostMapping("/deleteRole")
    public CustomApiResult<Map> deleteRole(@ApiParam("团队角色ID") String teamRoleId) {
        try {
            // A null or non-numeric id makes Long.parseLong throw NumberFormatException, which the
            // catch below returns as a fail result carrying that message.
            return CustomApiResult.success(teamApp.deleteTeamRole(Long.parseLong(teamRoleId)));
        } catch (Exception e) {
            logger.warn("deleteRole exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 查看团队角色及匹配结果接口
     *
     * @param teamId
     * @return
     */
    @ApiPostMapping("/queryTeamRole")
    public CustomApiResult<List<Map<String, Object>>> queryTeamRole(@ApiParam("团队ID") String teamId) {
        try {
            logger.info("queryTeamRole param:" + teamId);
            RoleDomainService roleDomainService = new RoleDomainService();
            // A non-numeric teamId fails here, before any query runs, and the whole call returns a
            // fail result.
            QFilter qFilter = new QFilter("team", "=", Long.parseLong(teamId));
            DynamicObject[] teamRoles = roleDomainService.queryTeamRole(qFilter);
            // Roles without a match task map to null, and toSet keeps one null entry, so it is
            // removed next to keep it out of the id list sent to the batch match API.
            Set<String> matchTaskIds = Arrays.stream(teamRoles)
                    .map(role -> (role.get("match_task") != null) ? role.get("match_task.id").toString() : null)
                    .collect(Collectors.toSet());
            matchTaskIds.remove(null);

            DynamicObject[] memberArray = roleDomainService.queryTeamMember(Long.parseLong(teamId));
            // Groups current members by role id into sets of person ids; a role with no members
            // has no key, which later signals that members may be auto-picked for it.
            Map<String, Set<String>> membersMap = Arrays.stream(memberArray)
                    .collect(Collectors.groupingBy(
                            dynamicObject -> dynamicObject.getString("team_role.id"),
                            Collectors.mapping(dynamicObject -> dynamicObject.getString("person.id"), Collectors.toSet())
                    ));

            List<Map<String, Object>> resultList = new ArrayList<>(teamRoles.length);

            // The batch match API is called even when no role has a match task, in which case
            // idList is empty.
            Map<String, Object> params = new HashMap<>(10);
            List<String> data = new ArrayList<>(20);
            data.addAll(matchTaskIds);
            params.put("idList", data);
            OpenApiResult apiResult = OpenApiSdkUtil.invoke("/v2/recru/openapi/position/batchMatchResult", params);
            Map<String, List<TalentMatchTaskResult>> talentMatchTaskResults = new HashMap<>(20);
            Map<String, BatchMatchResultResponse> responseTaskMap = new HashMap<>();

            // If the call fails or returns no data, both maps stay empty. No role then gets a
            // taskStatus, and roles with a task skip the continue below without any
            // matchTaskResult key.
            if (apiResult.isStatus() && (apiResult.getData() != null)) {
                List<BatchMatchResultResponse> matchTaskResponseList = (List<BatchMatchResultResponse>) apiResult.getData();
                // On a repeated main task id, toMap keeps the first response here, while the loop
                // below puts each result list in turn, so the last one is what remains.
                responseTaskMap.putAll(matchTaskResponseList.stream().collect(
                        Collectors.toMap(BatchMatchResultResponse::getMainTaskId, response -> response, (v1, v2) -> v1)));
                for (BatchMatchResultResponse batchMatchResultResponse : matchTaskResponseList) {
                    talentMatchTaskResults.put(batchMatchResultResponse.getMainTaskId(), batchMatchResultResponse.getResultList());
                }
            }
            // Collects every talent id already stored in any role's match_list_tag, so a freshly
            // ranked list for one role leaves out talents another role has claimed.
            Set<String> seen = new HashSet<>();
            Arrays.stream(teamRoles).forEach(teamRole -> {
                String matchListTag = teamRole.getString("match_list_tag");
                if (HRStringUtils.isBlank(matchListTag)) {
                    return;
                }
                List<String> ids = JSON.parseArray(matchListTag, String.class);
                seen.addAll(ids);
            });
            List<TeamRoleMemberDto> memberList = new ArrayList<>();
            // Maps each role's match task id to its stored tag; with no merge function, two roles
            // sharing a match task id make toMap throw, and the whole request fails.
            Map<String, String> matchTaskToMatchIdListMap = Arrays.stream(teamRoles).filter(teamRole -> teamRole.getString("match_task") != null).collect(Collectors.toMap(
                teamRole -> teamRole.getString("match_task.id"), teamRole -> teamRole.getString("match_list_tag")));
            for (DynamicObject teamRole : teamRoles) {
                Map<String, Object> result = new HashMap<>(10);
                // Null when the role has no match task, which sends it to the branch that sets
                // matchTaskResult to null.
                String matchTaskId = teamRole.getString("match_task.id");
                result.put("id", teamRole.getString("id"));
                result.put("name", teamRole.getString("name"));
                result.put("responsibility", teamRole.getString("responsibility"));
                result.put("estimatedSize", teamRole.get("estimated_size"));
                result.put("responsible", teamRole.get("responsible"));
                result.put("parentName", teamRole.getString("parent.name"));
                result.put("parentId", teamRole.getString("parent.id"));
                result.put("matchTaskId", teamRole.getString("match_task_id"));
                result.put("sendRecruit", teamRole.getBoolean("send_recruit")); //是否已发起招聘

                // taskStatus is added only when the batch API returned a response for this role's
                // task.
                BatchMatchResultResponse batchMatchResultResponse = responseTaskMap.get(matchTaskId);
                if (null != batchMatchResultResponse) {
                    result.put("taskStatus", batchMatchResultResponse.getTaskStatus());  //匹配任务状态
                }
                // The map is added before the match handling, so the matchTaskResult put
                // afterwards still shows up in the returned entry.
                resultList.add(result);
                if (matchTaskId != null) {
                    List<TalentMatchTaskResult> talentMatchTaskResultList = talentMatchTaskResults.get(matchTaskId);
                    if (null == talentMatchTaskResultList) {
                        continue;
                    }

                    // Keyed by talent id; two results with the same talent id in one task make
                    // toMap throw.
                    Map<String, TalentMatchTaskResult> talentIdToMatchResultMap =
                            talentMatchTaskResultList.stream().collect(Collectors.toMap(
                                    TalentMatchTaskResult::getTalentId, matchResult -> matchResult));

                    // Person ids already assigned to this role, or null if none.
                    Set<String> ids = membersMap.get(teamRole.getString("id"));
                    String matchListStr = matchTaskToMatchIdListMap.get(matchTaskId);
                    // A blank stored tag means no candidate list is stored for this task yet, so
                    // one is ranked now, other roles' talents are removed, and members may be
                    // auto-picked.
                    if (HRStringUtils.isBlank(matchListStr)) {
                        List<TalentMatchTaskResult> sortTalentMatchResultList = sortMatchResult(talentIdToMatchResultMap);
                        sortTalentMatchResultList.removeIf(item -> seen.contains(item.getTalentId()));
                        // Auto-picking happens only when the role has no members yet and
                        // candidates remain after removal.
                        if ((ids == null || ids.isEmpty()) && !CollectionUtils.isEmpty(sortTalentMatchResultList)) {
                            int size = sortTalentMatchResultList.size();
                            int estimatedSize = teamRole.getInt("estimated_size");
                            // The list is capped at five more than the planned size. With
                            // estimated_size 3 and 12 candidates, 8 are kept, the top 3 are marked
                            // as team members and queued for saving, and 5 stay as alternates.
                            // With only 2 candidates, both are kept and both become members.
                            int needNum = estimatedSize + 5;
                            sortTalentMatchResultList = sortTalentMatchResultList.subList(0, Math.min(size, needNum));
                            size = sortTalentMatchResultList.size();
                            for (int i = 0; i < Math.min(estimatedSize, size); i++) {
                                TalentMatchTaskResult talentMatchTaskResult = sortTalentMatchResultList.get(i);
                                if (null != talentMatchTaskResult) {
                                    talentMatchTaskResult.setTeamMember(true);
                                    TeamRoleMemberDto memberDto = new TeamRoleMemberDto();
                                    memberDto.setTeamId(teamId);
                                    memberDto.setTeamRoleId(teamRole.getString("id"));
                                    memberDto.setPersonId(talentMatchTaskResult.getTalentId());
                                    memberList.add(memberDto);
                                }
                            }
                        }
                        List<String> talentIdList = sortTalentMatchResultList.stream().map(TalentMatchTaskResult::getTalentId).collect(Collectors.toList());
                        // Storing the ids on the role entity makes the next call take the
                        // stored-tag branch, so the candidate list stays fixed. When the role
                        // already had members, the list is stored without the cap above.
                        teamRole.set("match_list_tag", JSONObject.toJSONString(talentIdList));
                        // Later roles in this same loop now skip these talents as well.
                        seen.addAll(talentIdList);
                        result.put("matchTaskResult", sortTalentMatchResultList);
                    } else {
                        // Only talents in the stored list are shown. Their stored order is not
                        // kept, because they are re-sorted by score below, and talents already
                        // assigned to this role are flagged as members.
                        List<String> personIdList = JSON.parseArray(matchListStr, String.class);
                        Map<String, TalentMatchTaskResult> afterRemoveMap = talentIdToMatchResultMap.entrySet().stream()
                                .filter(entry -> {
                                    TalentMatchTaskResult value = entry.getValue();
                                    String talentId = value.getTalentId();
                                    return (talentId != null && personIdList.contains(talentId));
                                })
                                // 收集符合条件的值
                                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                        afterRemoveMap.values().forEach(talentMatchTaskResult ->{
                            if (ObjectUtils.isNotEmpty(ids) && ids.contains(talentMatchTaskResult.getTalentId())) {
                                talentMatchTaskResult.setTeamMember(true);
                            }
                        });
                        seen.addAll(personIdList);
                        result.put("matchTaskResult", sortMatchResult(afterRemoveMap));
                    }
                } else {
                    result.put("matchTaskResult", null);
                }
            }
            // Saves every role, including any match_list_tag set above; members are saved only
            // when some were auto-picked in this call.
            roleDomainService.updateTeamRole(teamRoles);
            if (!memberList.isEmpty()) {
                roleDomainService.batchUpdateTeamMemberByRole(memberList);
            }
            // Entries follow the order in which roles were returned by queryTeamRole, and that
            // order also decides which role claims a shared talent first.
            return CustomApiResult.success(resultList);
        } catch (Exception e) {
            logger.warn("queryTeamRole exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 添加团队角色接口
     *
     * @param teamRoleDtoList
     * @return
     */
    @ApiPostMapping("/addTeamRole")
    public CustomApiResult<List<Map<String, Object>>> addTeamRole(@ApiParam("角色列表") List<TeamRoleDto> teamRoleDtoList) {
        try {
            return CustomApiResult.success(teamApp.addTeamRole(teamRoleDtoList));
        } catch (Exception e) {
            logger.warn("addTeamRole exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 编辑角色
     *
     * @param teamRoleDto
     * @return
     */
    @ApiPostMapping("/updateTeamRole")
    public CustomApiResult<Map<String, Object>> updateTeamRole(@ApiRequestBody("团队角色") TeamRoleDto teamRoleDto) {
        try {
            return CustomApiResult.success(teamApp.updateTeamRole(teamRoleDto));
        } catch (Exception e) {
            logger.warn("updateTeamRole exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 批量编辑角色
     *
     * @param teamRoleDtoList
     * @return
     */
    @ApiPostMapping("/batchUpdateTeamRole")
    public CustomApiResult<Map<String, Object>> batchUpdateTeamRole(@ApiParam("团队角色") List<TeamRoleDto> teamRoleDtoList) {
        try {
            return CustomApiResult.success(teamApp.batchUpdateTeamRole(teamRoleDtoList));
        } catch (Exception e) {
            logger.warn("batchUpdateTeamRole exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * 更新角色成员
     *
     * @param teamRoleMemberDtoList
     * @return
     */
    @ApiPostMapping("/updateTeamRoleMember")
    public CustomApiResult<Map<String, Object>> updateTeamRoleMember(@ApiParam("成员") List<TeamRoleMemberDto> teamRoleMemberDtoList) {
        try {
            return CustomApiResult.success(teamApp.batchUpdateTeamMember(teamRoleMemberDtoList));
        } catch (Exception e) {
            logger.warn("updateTeamRoleMember exception:", e);
            return CustomApiResult.fail("-1", e.getMessage());
        }
    }

    /**
     * Results with a null or blank comprehensive score are dropped. The rest are sorted by score,
     * highest first, with ties broken by talent id compared as strings in descending order.
     * Example: ("a", 90), ("b", 85.5), ("c", 90) sort to c, a, b. A score that is not a valid
     * number makes new BigDecimal throw NumberFormatException, which fails the whole request.
     */
    private List<TalentMatchTaskResult> sortMatchResult(Map<String, TalentMatchTaskResult> talentIdToMatchResultMap) {
        return talentIdToMatchResultMap.values().stream()
                .filter(
                        matchTaskResult -> matchTaskResult.getComprehensiveScore() != null && !matchTaskResult.getComprehensiveScore().trim().isEmpty())
                .sorted((r1, r2) -> {
                    BigDecimal score1 = new BigDecimal(r1.getComprehensiveScore().trim());
                    BigDecimal score2 = new BigDecimal(r2.getComprehensiveScore().trim());
                    // 先降序排列
                    int scoreCompare = score2.compareTo(score1);
                    if (scoreCompare != 0) {
                        return scoreCompare;
                    }
                    // 同分时按talent降序排列
                    return r2.getTalentId().compareTo(r1.getTalentId());
                })
                .collect(Collectors.toList());
    }
}
