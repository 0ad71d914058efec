/*
 * Exposes the talent-position matching operations under /openapi/position, handing each request to
 * a newly created TalentPositionMatchService and wrapping what it returns in
 * CustomApiResult.success. Matching is asynchronous by task: batchMatch and match start main tasks
 * through executeMainTask and return their main task ids. Callers then pass those ids to
 * batchMatchResult, report or result to read status and outcomes. No state is shared between
 * handlers, since each call builds its own service instance. Only the two batch endpoints check
 * their input; they reject a missing body or an empty list with code "-1".
 */
package kd.tsc.recru.webapi.talentpositionmatch;

import java.util.Collections;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchGetMatchResultRequest;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchMatchRequest;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchMatchResultResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchMatchTaskResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.GetResultRequest;
import kd.tsc.recru.webapi.talentpositionmatch.dto.MatchRequest;
import kd.tsc.recru.webapi.talentpositionmatch.dto.MatchTaskResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Position;
import kd.tsc.recru.webapi.talentpositionmatch.dto.PositionProfileDetail;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Report;
import kd.tsc.recru.webapi.talentpositionmatch.dto.SkillMatchDetail;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentProfile;

/**
 * 人岗匹配接口
 */
@ApiController(
        value = "positionController",
        desc = "人岗匹配接口"
)
@ApiMapping("/openapi/position")
public class PositionController {


    /**
     * Runs the service's extractPrePositionProfile and always answers true, because that call
     * returns nothing to inspect; a failure can only reach the caller as an exception.
     */
    @ApiGetMapping("extract")
    public CustomApiResult<Boolean> extract() {
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        matchService.extractPrePositionProfile();
        return CustomApiResult.success(true);
    }


    /**
     * Returns the service's task list unchanged, with one BatchMatchTaskResponse per listed task.
     */
    @ApiGetMapping("task")
    public CustomApiResult<List<BatchMatchTaskResponse>> task() {
        TalentPositionMatchService matchService = new TalentPositionMatchService();

        return CustomApiResult.success(matchService.getTaskList());
    }


    /**
     * Starts one main task per entry of the request list through the same executeMainTask path
     * that match uses.
     */
    @ApiPostMapping("batchMatch")
    public CustomApiResult<List<BatchMatchTaskResponse>> batchMatch(
            @ApiRequestBody("人岗匹配请求参数列表") BatchMatchRequest batchMatchRequest) {
        // A missing body and a missing or empty list get the same failure code and message, and no
        // service is created in either case, so executeMainTask never receives an empty list.
        if (batchMatchRequest == null) {
            return CustomApiResult.fail("-1", "参数不能为空");
        }
        List<MatchRequest> requestList = batchMatchRequest.getMatchRequestList();
        if (requestList == null || requestList.isEmpty()) {
            return CustomApiResult.fail("-1", "参数不能为空");
        }

        TalentPositionMatchService matchService = new TalentPositionMatchService();

        // The mainTaskId of each returned response is the id that batchMatchResult and report
        // expect.
        List<BatchMatchTaskResponse> responseList = matchService.executeMainTask(requestList);
        return CustomApiResult.success(responseList);
    }

    /**
     * Looks up several main tasks at once by id, using the same validation as batchMatch.
     */
    @ApiPostMapping("batchMatchResult")
    public CustomApiResult<List<BatchMatchResultResponse>> batchMatchResult(@ApiRequestBody("主任务id列表") BatchGetMatchResultRequest request) {
        if (request == null) {
            return CustomApiResult.fail("-1", "参数不能为空");
        }
        List<String> idList = request.getIdList();
        // A null or empty id list is rejected here, so the service always receives at least one
        // id.
        if (idList == null || idList.isEmpty()) {
            return CustomApiResult.fail("-1", "参数不能为空");
        }
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        List<BatchMatchResultResponse> result = matchService.batchGetTalentMatchTaskResult(idList);
        return CustomApiResult.success(result);
    }


    /**
     * The id is passed to getReport as given, with no check for null or blank.
     */
    @ApiGetMapping("report")
    public CustomApiResult<Report> getReport(@ApiParam("主任务id") String id) {
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        Report result = matchService.getReport(id);
        return CustomApiResult.success(result);
    }


    /**
     * Returns the service's getPrePositions list as it is.
     */
    @ApiGetMapping("get")
    public CustomApiResult<List<Position>> getPositions() {
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        List<Position> result = matchService.getPrePositions();
        return CustomApiResult.success(result);
    }

    /**
     * 发起人才岗位匹配
     *
     * @param param 匹配请求参数
     * @return 主任务id
     */
    @ApiPostMapping("match")
    public CustomApiResult<String> match(@ApiRequestBody("人岗匹配请求参数") MatchRequest param) {
        // Wraps the single request in a one-element list so that it reuses the batch path.
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        List<BatchMatchTaskResponse> responseList = matchService.executeMainTask(Collections.singletonList(param));
        // Only the first response's main task id is returned; the single-element input makes that
        // the one task started here.
        return CustomApiResult.success(responseList.get(0).getMainTaskId());
    }


    /**
     * 查询匹配任务结果
     *
     * @param req 查询参数
     * @return 匹配任务结果
     */
    @ApiPostMapping("result")
    public CustomApiResult<MatchTaskResponse> getTaskResult(
            @ApiRequestBody("人岗匹配结果查询参数") GetResultRequest req) {
        // The query object goes straight to getMatchTaskResult with no null check, unlike the
        // batch endpoints.
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        MatchTaskResponse result = matchService.getMatchTaskResult(req);
        return CustomApiResult.success(result);
    }


    /**
     * 查询人才画像
     *
     * @param id 人才id
     * @return 人才画像
     */
    @ApiGetMapping("talent")
    public CustomApiResult<TalentProfile> getTalentProfile(
            @ApiParam("人才id") String id) {
        // The talent id is forwarded as given.
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        TalentProfile result = matchService.getTalentProfile(id);
        return CustomApiResult.success(result);
    }


    /**
     * 查询推荐候选人的技能匹配详情
     *
     * @param matchResultId 人才匹配任务结果id
     * @return 人才-岗位技能匹配详情
     */
    @ApiGetMapping("matchDetail")
    public CustomApiResult<SkillMatchDetail> getMatchDetail(
            @ApiParam("人才匹配结果id") String matchResultId) {
        // The match result id is forwarded as given.
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        SkillMatchDetail result = matchService.getSkillMatchDetail(matchResultId);
        return CustomApiResult.success(result);
    }


    /**
     * 查询岗位画像
     *
     * @param positionId 岗位需求id
     * @return 岗位画像详情
     */
    @ApiGetMapping("positionProfile")
    public CustomApiResult<PositionProfileDetail> getPositionProfile(
            @ApiParam("岗位需求id") String positionId) {
        TalentPositionMatchService matchService = new TalentPositionMatchService();
        // The position requirement id is forwarded as given.
        PositionProfileDetail result = matchService.getPositionProfileDetail(positionId);
        return CustomApiResult.success(result);
    }
}
