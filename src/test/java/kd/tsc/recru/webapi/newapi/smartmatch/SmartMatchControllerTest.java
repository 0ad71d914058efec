/*
 * Tests smart matching of resumes against a position description and the reports that matching
 * leaves behind. parsedResume writes a recru_resume marked as parsed, plus its
 * recru_standardresume with full_text, directly to storage so matching can run without the parse
 * step. match posts to /smart/match, and reports reads the report list with search and sort
 * options. Position and resume names carry a random UUID or tag, so searches see only this test's
 * reports.
 */
package kd.tsc.recru.webapi.newapi.smartmatch;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 智能匹配：匹配、报告列表、报告详情、删除
 */
class SmartMatchControllerTest {

    private static final String POSITION_INFO = "负责Java后端服务开发，熟悉Spring Boot、MySQL、Redis，有微服务经验。";

    /** 直接写入一份已解析的简历，返回简历ID */
    private static String parsedResume(String name, String fullText) {
        // The resume is saved first because its generated id is needed as the standard row's
        // resume reference. parse_status is "1" even when fullText is empty, yet match still
        // treats such a resume as not parsed.
        DynamicObject resume = new DynamicObject("recru_resume");
        resume.set("user", 1L);
        resume.set("name", name);
        resume.set("source", "text");
        resume.set("parse_status", "1");
        resume.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{resume});
        DynamicObject standard = new DynamicObject("recru_standardresume");
        standard.set("resume", resume.getLong("id"));
        standard.set("user", 1L);
        standard.set("name", name);
        standard.set("full_text", fullText);
        SaveServiceHelper.save(new DynamicObject[]{standard});
        return resume.getString("id");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> match(String positionName, String... resumeIds) {
        CustomApiResult<?> result = post("/smart/match", params("positionName", positionName,
                "positionInfo", POSITION_INFO, "resumeIds", List.of(resumeIds)));
        assertTrue(result.isStatus(), result.getMessage());
        return (List<Map<String, Object>>) result.getData();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> reports(String search, String sortByMatch, String sortByTime) {
        return (List<Map<String, String>>) get("/smart/reports_list",
                params("search", search, "sortByMatch", sortByMatch, "sortByTime", sortByTime)).getData();
    }

    @Test
    void testMatchScoresEachResumeAndKeepsOneReport() {
        // Results come back in score order: the Java resume comes first and outscores the finance
        // one, with matched points and a summary.
        String position = "Java后端工程师-" + UUID.randomUUID();
        String java = parsedResume("张伟", "张伟，5年Java后端开发经验。\n\n熟悉Spring Boot、MySQL、Redis，做过微服务项目。");
        String finance = parsedResume("李娜", "李娜，会计专业，3年财务核算经验，熟悉用友与税务申报。");
        List<Map<String, Object>> data = match(position, java, finance);
        assertEquals(2, data.size());
        assertEquals(java, data.get(0).get("resumeId"));
        assertEquals("张伟", data.get(0).get("name"));
        assertTrue((Integer) data.get(0).get("score") > (Integer) data.get(1).get("score"), data.toString());
        assertFalse(((List<?>) data.get(0).get("matchedPoints")).isEmpty());
        assertFalse(data.get(0).get("summary").toString().isEmpty());

        // Matching the same position and resume again returns the same report id, and the list
        // still holds two reports, so a repeat match keeps one report per resume.
        assertEquals(data.get(0).get("id"), match(position, java).get(0).get("id"));
        assertEquals(2, reports(position, null, null).size());

        // Leaving out any one of positionInfo, positionName or resumeIds gives the generic
        // parameter error.
        for (Map<String, Object> param : List.of(params("positionInfo", "x", "resumeIds", List.of(java)),
                params("positionName", "x", "resumeIds", List.of(java)), params("positionName", "x", "positionInfo", "x"))) {
            assertEquals("参数异常。", post("/smart/match", param).getMessage());
        }
        // A resume with empty full text is refused with a message that names the resume.
        CustomApiResult<?> unparsed = post("/smart/match", params("positionName", position, "positionInfo", POSITION_INFO,
                "resumeIds", List.of(parsedResume("王磊", ""))));
        assertFalse(unparsed.isStatus());
        assertEquals("简历尚未解析完成：王磊", unparsed.getMessage());
    }

    @Test
    void testReportsListFiltersAndSorts() throws InterruptedException {
        // An 8-character tag limits the search to this test's two resumes and their reports.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String high = parsedResume("陈晨" + tag, "陈晨，Java后端开发，熟悉Spring Boot、MySQL、Redis和微服务。");
        String low = parsedResume("赵敏" + tag, "赵敏，行政助理，负责会议安排和档案管理。");
        match("后端开发" + tag, low);
        Thread.sleep(5); // 两份报告的生成时间不同，按时间排序才确定
        match("后端开发" + tag, high);

        // The default order is newest first (high, then low); sortByTime asc reverses it,
        // sortByMatch desc puts the higher score first, and when both are given, sortByMatch asc
        // decides, giving low, then high.
        List<Map<String, String>> byTime = reports(tag, null, null);
        assertEquals(List.of(high, low), byTime.stream().map(r -> r.get("resumeId")).toList());
        assertEquals(List.of(low, high), reports(tag, null, "asc").stream().map(r -> r.get("resumeId")).toList());
        assertEquals(List.of(high, low), reports(tag, "desc", null).stream().map(r -> r.get("resumeId")).toList());
        assertEquals(List.of(low, high), reports(tag, "asc", "desc").stream().map(r -> r.get("resumeId")).toList());
        // Search also matches resume names: the low resume's name finds its single report.
        List<Map<String, String>> byName = reports("赵敏" + tag, null, null);
        assertEquals(1, byName.size());
        assertEquals("后端开发" + tag, byName.get(0).get("positionName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void testDetailAndDelete() {
        String resumeId = parsedResume("周杰", "周杰，Java开发，熟悉MySQL。");
        // The report id is read from the match result and converted to text for the query.
        String id = match("Java开发-" + UUID.randomUUID(), resumeId).get(0).get("id").toString();
        Map<String, Object> detail = (Map<String, Object>) get("/smart/get_detail_report", params("id", id)).getData();
        assertEquals(resumeId, detail.get("resumeId"));
        assertEquals(POSITION_INFO, detail.get("positionInfo"));
        assertTrue(detail.get("missingPoints") instanceof List);

        // Delete uses GET; a second delete of the same id fails with the delete-failed message,
        // and the detail can no longer be found.
        assertTrue(get("/smart/delete", params("id", id)).isStatus());
        CustomApiResult<?> again = get("/smart/delete", params("id", id));
        assertFalse(again.isStatus());
        assertEquals("删除失败。", again.getMessage());
        assertFalse(get("/smart/get_detail_report", params("id", id)).isStatus());
    }

    @Test
    void testApplyTextWritesReportForPositionCreator() {
        // A published position (status "1") created by user 1 is saved directly; applying to it
        // with a text resume must produce a report with a positive score.
        DynamicObject position = new DynamicObject("recru_position");
        position.set("name", "Java工程师-" + UUID.randomUUID());
        position.set("description", POSITION_INFO);
        position.set("status", "1");
        position.set("creator", 1L);
        SaveServiceHelper.save(new DynamicObject[]{position});
        assertTrue(post("/resumes/apply_text", params("resumeText", Map.of("name", "孙悦", "phone", "13700002222",
                        "email", "sy@example.com", "skills", "Java、Spring Boot、MySQL、Redis"), "resumeChannelId", 1L,
                "openId", "op-test", "positionId", position.getString("id"), "isAddNew", true)).isStatus());
        // Polls until a report under the position's name appears.
        await(() -> !reports(position.getString("name"), null, null).isEmpty(), 5000);
        Map<String, String> report = reports(position.getString("name"), null, null).get(0);
        assertEquals("孙悦", report.get("name"));
        assertTrue(Integer.parseInt(report.get("score")) > 0, report.toString());
    }
}
