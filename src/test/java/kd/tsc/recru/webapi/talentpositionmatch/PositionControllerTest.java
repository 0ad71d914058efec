/*
 * Drives the position-to-talent matching endpoints under /openapi/position/ from end to end:
 * extracting predefined position profiles, starting single and batch match tasks, polling until
 * they finish, and then checking ranked results, filters, reports, talent profiles and per-skill
 * match detail. A one-time setup extracts the profiles, starts the match for position 1 and stores
 * its task id in a static field that later tests read, so those tests depend on that setup having
 * run. Private helpers assert success, round-trip each payload through fastjson into a JSONObject
 * or JSONArray, and pull out or look up rows by key.
 */
package kd.tsc.recru.webapi.talentpositionmatch;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 人岗匹配接口：预制岗位与画像、匹配任务、结果、报告、人才画像与技能匹配详情
 */
class PositionControllerTest {

    /**
     * Each endpoint path is this prefix plus the action name, for example BASE + "match" gives
     * /openapi/position/match.
     */
    private static final String BASE = "/openapi/position/";

    /** 预制岗位“Java开发工程师”（id 1）的首个匹配任务，只在此处发起 */
    private static String javaTaskId;

    /**
     * JUnit requires this to be static under the default per-method lifecycle. It blocks until the
     * task reaches status C, so every test starts with a finished task.
     */
    @BeforeAll
    static void extractAndMatchJavaPosition() {
        // On success, the extract endpoint returns Boolean true as its payload.
        assertEquals(true, ok(get(BASE + "extract", null)));
        // The match call returns the new main task id as its payload.
        javaTaskId = (String) ok(post(BASE + "match", params("preDefinedPositionId", "1", "positionName", "Java开发工程师")));
        awaitDone(javaTaskId);
    }

    @Test
    void predefinedPositionsAndExtractedProfiles() {
        // The three predefined positions come back in this fixed order.
        JSONArray positions = array(get(BASE + "get", null));
        assertEquals(List.of("Java开发工程师", "数据分析师", "财务会计"), names(positions, "name"));

        get(BASE + "extract", null);
        // The description is a numbered list joined by newlines, and only its start and end are
        // checked.
        JSONObject profile = json(get(BASE + "positionProfile", params("positionId", "1")));
        assertEquals("软件开发工程师", profile.getString("standardPositionName"));
        assertTrue(profile.getString("positionDescription").startsWith("1.使用Java和Spring Boot开发后端服务；\n2."));
        assertTrue(profile.getString("positionDescription").endsWith("分布式系统原理。"));
        // 再次抽取替换原画像而不重复
        assertEquals(List.of("Java", "Spring Boot", "MySQL", "Redis", "单元测试", "微服务架构", "分布式系统"),
                names(profile.getJSONArray("skillList"), "skillName"));
        // Java-serializes the raw payload to prove that the returned objects are Serializable.
        serialize(ok(get(BASE + "positionProfile", params("positionId", "1"))));
        assertEquals("会计", json(get(BASE + "positionProfile", params("positionId", "3"))).getString("standardPositionName"));

        // A blank positionId is refused with error code -1.
        assertFail(get(BASE + "positionProfile", params("positionId", " ")));
    }

    @Test
    void predefinedMatchResultReportAndReuse() {
        // Results are nested per child task under childTaskMap and keyed by child task name, for
        // example talent_match.
        JSONObject result = json(post(BASE + "result", params("taskId", javaTaskId)));
        JSONArray talents = result.getJSONObject("childTaskMap").getJSONObject("talent_match").getJSONArray("taskResultList");
        // 王强技能分 80、知识 0，综合 58.8 未达 60 分
        assertEquals(List.of("刘洋", "张伟", "李娜"), names(talents, "talentName"));
        // The score is serialized as the string 97.5, and tags are plain strings in display order.
        assertEquals("97.5", talents.getJSONObject(0).getString("comprehensiveScore"));
        assertEquals(List.of("S/S/A", "高潜力", "符合意愿"), talents.getJSONObject(0).getJSONArray("tagList").toJavaList(String.class));
        // The profile-extract child task has seven rows, the same count as the extracted profile's
        // skill list.
        assertEquals(7, result.getJSONObject("childTaskMap").getJSONObject("occupation_profile_extract").getJSONArray("taskResultList").size());

        // 筛选：技能分区间、工龄
        assertEquals(List.of("张伟", "李娜"), names(talentList(params("taskId", javaTaskId, "skillScore", "70-90")), "talentName"));
        // The experience filter 8+ leaves two talents, and sortOptions D lists them in a different
        // order from the default ranking.
        assertEquals(List.of("张伟", "刘洋"), names(talentList(params("taskId", javaTaskId, "experience", "8+", "sortOptions", "D")), "talentName"));

        // Reports are fetched by GET, with id set to the main task id.
        JSONObject report = json(get(BASE + "report", params("id", javaTaskId)));
        assertEquals(7, report.getJSONObject("positionInsight").getJSONObject("positionRequirementInsight").getJSONArray("skillList").size());
        // requirementInsight must be prose, not a raw JSON array string.
        assertFalse(report.getJSONObject("positionInsight").getJSONObject("positionRequirementInsight").getString("requirementInsight").startsWith("["));
        JSONObject conclusion = report.getJSONObject("conclusionAndTalentAnalyse");
        // The conclusion ends with the count of qualifying talents and the count recommended,
        // three of three here.
        assertTrue(conclusion.getJSONObject("talentFilterMatchStatistics").getString("conclusion").endsWith("3名符合岗位技能要求的人员中，为您推荐3人。"));
        JSONArray analysed = conclusion.getJSONObject("talentAnalyse").getJSONArray("talentList");
        assertEquals("非常推荐", analysed.getJSONObject(0).getString("recommendLevel"));
        assertTrue(analysed.getJSONObject(0).getString("recommendReason").startsWith("候选人刘洋现任研发中心技术专家"));
        // 推荐理由中的绩效等级、得分、评语按同一年份顺序
        assertTrue(analysed.getJSONObject(0).getString("recommendReason").contains(
                "近三年绩效等级[\"S\",\"S\",\"A\"]，绩效得分[\"95\",\"95\",\"85\"]，绩效评语[\"业绩突出\",\"业绩突出\",\"完成目标\"]"));
        // The report payload must also survive Java serialization.
        serialize(ok(get(BASE + "report", params("id", javaTaskId))));
        // There is one potential-analysis row per matched talent, three in all.
        assertEquals(3, report.getJSONObject("talentMatchDetailAnalyse").getJSONArray("talentPotentialAnalyseList").size());

        // 同一岗位再次匹配：重用已完成任务的结果，并生成自己的报告（潜力取最新一次评估）
        DynamicObject newer = BusinessDataServiceHelper.newDynamicObject("recru_talent_potential");
        newer.set("talent", 4L);
        newer.set("potential_level", "C");
        newer.set("evaluate_date", "2025-12-01");
        SaveServiceHelper.save(new DynamicObject[]{newer});
        String second;
        try {
            // No positionName is sent; the predefined id alone starts the match.
            second = (String) ok(post(BASE + "match", params("preDefinedPositionId", "1")));
            awaitDone(second);
        } finally {
            DeleteServiceHelper.delete("recru_talent_potential", new QFilter[]{new QFilter("id", "=", newer.getLong("id"))});
        }
        // The row is found by talent name, so its place in the list does not matter, and its
        // potentialLevel must be the C from the row saved above.
        assertEquals("C", find(json(get(BASE + "report", params("id", second))).getJSONObject("talentMatchDetailAnalyse")
                .getJSONArray("talentPotentialAnalyseList"), "talentName", "刘洋").getString("potentialLevel"));
        JSONObject reused = json(post(BASE + "result", params("taskId", second)));
        assertEquals(List.of("刘洋", "张伟", "李娜"), names(reused.getJSONObject("childTaskMap")
                .getJSONObject("talent_match").getJSONArray("taskResultList"), "talentName"));
        assertEquals(3, json(get(BASE + "report", params("id", second))).getJSONObject("talentMatchDetailAnalyse")
                .getJSONArray("talentSkillAnalyseList").size());
        // Both tasks appear in the task list as finished (status C) with three matches each.
        JSONArray tasks = array(get(BASE + "task", null));
        for (String id : List.of(javaTaskId, second)) {
            JSONObject task = find(tasks, "mainTaskId", id);
            assertEquals(3, task.getIntValue("matchNumber"));
            assertEquals("C", task.getString("taskStatus"));
        }

        // An empty taskId and a report request for id 1 both fail with error code -1.
        assertFail(post(BASE + "result", params("taskId", "")));
        assertFail(get(BASE + "report", params("id", "1")));
    }

    @Test
    void matchByNameBatchMatchAndBatchResult() {
        // A free-text position name with no predefined id also starts a task.
        String frontEnd = (String) ok(post(BASE + "match", params("positionName", "前端开发工程师")));
        // batchMatch answers with one entry per request in request order; here the first entry
        // starts a task and the second gets a null mainTaskId.
        JSONArray started = array(post(BASE + "batchMatch", params("matchRequestList", List.of(
                params("preDefinedPositionId", "3", "positionName", "财务会计"), params("positionName", "不存在的岗位")))));
        String finance = started.getJSONObject(0).getString("mainTaskId");
        assertNull(started.getJSONObject(1).getString("mainTaskId"));
        awaitDone(frontEnd);
        awaitDone(finance);

        // Rows come back in idList order, and each carries a resultList and a report that may be
        // null.
        JSONArray results = array(post(BASE + "batchMatchResult", params("idList", List.of(frontEnd, finance))));
        assertEquals(List.of("周婷"), names(results.getJSONObject(0).getJSONArray("resultList"), "talentName"));
        // The first task's report is null, while the second task's report analyses both of its
        // talents.
        assertNull(results.getJSONObject(0).get("report"));
        assertEquals(List.of("赵敏", "黄勇"), names(results.getJSONObject(1).getJSONArray("resultList"), "talentName"));
        assertEquals(2, results.getJSONObject(1).getJSONObject("report").getJSONObject("conclusionAndTalentAnalyse")
                .getJSONObject("talentAnalyse").getJSONArray("talentList").size());

        // 预制岗位先按名称匹配，再按预制岗位匹配：报告取重用任务的结果
        String byName = (String) ok(post(BASE + "match", params("positionName", "数据分析师")));
        awaitDone(byName);
        String predefined = (String) ok(post(BASE + "match", params("preDefinedPositionId", "2")));
        awaitDone(predefined);
        // Talent names in the predefined task's report skill rows must equal, in order, the names
        // in the earlier name-based task's result list.
        assertEquals(names(talentList(params("taskId", byName)), "talentName"), names(json(get(BASE + "report",
                params("id", predefined))).getJSONObject("talentMatchDetailAnalyse").getJSONArray("talentSkillAnalyseList"), "talentName"));

        // An empty request list or id list is refused with error code -1.
        assertFail(post(BASE + "batchMatch", params("matchRequestList", List.of())));
        assertFail(post(BASE + "batchMatchResult", params("idList", List.of())));
    }

    @Test
    void talentProfileAndSkillMatchDetail() {
        // The profile for talent id 1 has baseInfo plus a set of list sections, each of which must
        // be non-empty.
        JSONObject profile = json(get(BASE + "talent", params("id", "1")));
        assertEquals("男", profile.getJSONObject("baseInfo").getString("gender"));
        assertEquals("后端开发工程师", profile.getJSONObject("baseInfo").getString("position"));
        for (String section : List.of("tagList", "educationBackgroundList", "positionExperienceList", "workExperienceList",
                "projectExperienceList", "professionalSkillList", "patentList", "qualificationCertificationList",
                "gradeList", "performanceList", "inventoryResultList", "talentPoolList")) {
            assertFalse(profile.getJSONArray(section).isEmpty(), section);
        }
        assertEquals("本科", profile.getJSONArray("educationBackgroundList").getJSONObject(0).getString("qualification"));

        // The match result id taken from this task's result list is the key for matchDetail.
        JSONArray talents = talentList(params("taskId", javaTaskId));
        String liNa = find(talents, "talentName", "李娜").getString("id");
        JSONObject detail = json(get(BASE + "matchDetail", params("matchResultId", liNa)));
        assertEquals(List.of("Java", "Spring Boot", "MySQL"), names(detail.getJSONArray("matchedSkillList"), "skillName"));
        assertEquals(List.of("Redis", "单元测试"), names(detail.getJSONArray("unmatchedSkillList"), "skillName"));
        assertEquals(2, detail.getJSONArray("matchedKnowledgeList").size());
        // markOrigin names the resume section that supplied a matched skill, here project
        // experience.
        assertEquals("项目经历", detail.getJSONArray("matchedSkillList").getJSONObject(0).getString("markOrigin"));

        // An empty id is refused for both the profile lookup and the detail lookup.
        assertFail(get(BASE + "talent", params("id", "")));
        assertFail(get(BASE + "matchDetail", params("matchResultId", "")));
    }

    /**
     * The query may carry filters and sort options besides taskId; only the talent_match child's
     * rows are returned.
     */
    private static JSONArray talentList(java.util.Map<String, Object> query) {
        return json(post(BASE + "result", query)).getJSONObject("childTaskMap").getJSONObject("talent_match")
                .getJSONArray("taskResultList");
    }

    /**
     * Polls the result endpoint until taskStatus equals C, with 10000 as the await limit.
     */
    private static void awaitDone(String mainTaskId) {
        await(() -> "C".equals(json(post(BASE + "result", params("taskId", mainTaskId))).getString("taskStatus")), 10000);
    }

    /**
     * Asserts success, showing the server message on failure, and returns the raw payload.
     */
    private static Object ok(CustomApiResult<?> result) {
        assertTrue(result.isStatus(), result.getMessage());
        return result.getData();
    }

    /**
     * Serializing to a JSON string and parsing it back turns whatever DTO or map the endpoint
     * returned into a JSONObject.
     */
    private static JSONObject json(CustomApiResult<?> result) {
        return JSON.parseObject(JSON.toJSONString(ok(result)));
    }

    /**
     * Same round trip as json, producing a JSONArray for list payloads.
     */
    private static JSONArray array(CustomApiResult<?> result) {
        return JSON.parseArray(JSON.toJSONString(ok(result)));
    }

    /** Java 序列化（缓存、远程传输时） */
    private static void serialize(Object data) {
        // nullOutputStream discards the bytes, so only the ability to serialize is tested; a
        // NotSerializableException is an IOException and becomes an AssertionError.
        try (ObjectOutputStream out = new ObjectOutputStream(OutputStream.nullOutputStream())) {
            out.writeObject(data);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A refusal must have status false and error code -1; the message is not checked.
     */
    private static void assertFail(CustomApiResult<?> result) {
        assertFalse(result.isStatus());
        assertEquals("-1", result.getErrorCode());
    }

    /**
     * Collects one field from each row in order and keeps duplicates, so a comparison with List.of
     * also checks the order.
     */
    private static List<String> names(JSONArray rows, String key) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            names.add(rows.getJSONObject(i).getString(key));
        }
        return names;
    }

    /**
     * Returns the first row whose field equals value; value must not be null because equals is
     * called on it.
     */
    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(key))) {
                return rows.getJSONObject(i);
            }
        }
        // When nothing matches, the test fails with the key and value that were searched for.
        throw new AssertionError(key + "=" + value);
    }
}
