/*
 * Tests campus resume upload and resume optimization. Uploads go through EduFiles; optimization
 * runs in the background, so each test starts it, then polls the detail endpoint with await until
 * status is "1" before checking results. An optimization can start from a free-text job
 * description, which also yields an externalJdId used for matching, or from a preset job id, and
 * both list endpoints are checked for paging with the newest first.
 */
package kd.tsc.recru.webapi.edu;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 校招简历与简历优化接口
 */
class EduResumeControllerTest {

    @Test
    void uploadPdfAndDocxThenReadInfo() throws Exception {
        byte[] pdf = EduFiles.pdf("Name: Zhang Wei", "Phone: 13712345678", "Skills: Java, MySQL");
        CustomApiResult<?> uploaded = post("/edu/resumes/upload_file", params("file", EduFiles.file("cv.pdf", pdf)));
        // The server message is the assertion message, so a failed upload shows its reason.
        assertTrue(uploaded.isStatus(), uploaded.getMessage());
        Map<?, ?> data = (Map<?, ?>) uploaded.getData();
        assertEquals("13712345678", data.get("phone"));

        // The resume info carries the uploaded file name and the text extracted from the PDF.
        Map<?, ?> info = (Map<?, ?>) get("/edu/resumes/info", params("resumeId", data.get("resumeId"))).getData();
        assertEquals("cv.pdf", info.get("fileName"));
        assertTrue(((String) info.get("text")).contains("Skills: Java, MySQL"));

        String docxId = EduFiles.uploadResume();
        Map<?, ?> docx = (Map<?, ?>) get("/edu/resumes/info", params("resumeId", docxId)).getData();
        // The stored file name is the outer fileName param, not cv.docx from the file map, and the
        // name is parsed from the DOCX text.
        assertEquals("王芳简历.docx", docx.get("fileName"));
        assertEquals("王芳", docx.get("name"));

        // A non-numeric id gets the format message, an unknown numeric one the not-found message.
        assertEquals("参数格式错误", get("/edu/resumes/info", params("resumeId", "abc")).getMessage());
        assertEquals("未查询到该简历信息", get("/edu/resumes/info", params("resumeId", "42")).getMessage());
    }

    @Test
    void uploadRejectsEmptyOversizeAndOtherTypes() {
        assertEquals("上传文件内容为空，请检查；cv.pdf",
                post("/edu/resumes/upload_file", params("file", EduFiles.file("cv.pdf", new byte[0]))).getMessage());
        // The limit is 10 MiB: 10 * 1024 * 1024 + 1 = 10485761 bytes is one byte over it.
        assertEquals("超出简历大小上限（10M），请调整后重试", post("/edu/resumes/upload_file",
                params("file", EduFiles.file("big.pdf", new byte[10 * 1024 * 1024 + 1]))).getMessage());
        assertEquals("仅支持PDF或DOCX格式的简历",
                post("/edu/resumes/upload_file", params("file", EduFiles.file("cv.txt", "hi".getBytes()))).getMessage());
        // The text "hi" named .pdf passes the type check by extension but fails parsing.
        CustomApiResult<?> broken = post("/edu/resumes/upload_file", params("file", EduFiles.file("cv.pdf", "hi".getBytes())));
        assertFalse(broken.isStatus());
        assertTrue(broken.getMessage().startsWith("简历解析失败"));
    }

    @Test
    void optimizeForExternalJdAndPresetJob() throws Exception {
        String resumeId = EduFiles.uploadResume();
        CustomApiResult<?> started = post("/edu/resume_opt/start", params("jobName", "Java开发实习生",
                "jd", "负责后端接口开发，要求熟悉 Java、Spring Boot、MySQL。", "resumeId", resumeId));
        Map<?, ?> start = (Map<?, ?>) started.getData();
        String optId = (String) start.get("optId");
        // Optimization runs in the background, so detail is polled until status is "1" for up to 5
        // seconds.
        await(() -> "1".equals(detail(optId).get("status")), 5000);
        Map<?, ?> detail = detail(optId);
        assertEquals("Java开发实习生", detail.get("jobName"));
        assertFalse(((List<?>) detail.get("suggestions")).isEmpty());

        // Matching needs the externalJdId returned by start; id 1 is not a known external
        // description even though preset job 1 exists, and an empty id is a format error.
        Map<?, ?> match = (Map<?, ?>) get("/edu/resumes/match",
                params("externalJdId", start.get("externalJdId"), "resumeId", resumeId)).getData();
        assertTrue((Integer) match.get("score") > 0);
        assertEquals("未查询到该岗位信息", get("/edu/resumes/match", params("externalJdId", "1", "resumeId", resumeId)).getMessage());
        assertEquals("参数格式错误", get("/edu/resumes/match", params("externalJdId", "", "resumeId", resumeId)).getMessage());

        String rec = startByJob("1", resumeId);
        await(() -> "1".equals(detail(rec).get("status")), 5000);
        assertEquals("1", detail(rec).get("jobId"));
        // Each bad input is checked: empty jobId or jd, non-numeric jobId, unknown job 99, unknown
        // resume 7 and unknown optimization 7.
        assertEquals("参数不能为空", get("/edu/resume_opt/rec_start", params("jobId", "", "resumeId", resumeId)).getMessage());
        assertEquals("参数格式错误", get("/edu/resume_opt/rec_start", params("jobId", "q", "resumeId", resumeId)).getMessage());
        assertEquals("未查询到该岗位信息", get("/edu/resume_opt/rec_start", params("jobId", "99", "resumeId", resumeId)).getMessage());
        assertEquals("参数不能为空", post("/edu/resume_opt/start", params("jobName", "x", "jd", "", "resumeId", resumeId)).getMessage());
        assertEquals("未查询到该简历信息", post("/edu/resume_opt/start", params("jobName", "x", "jd", "y", "resumeId", "7")).getMessage());
        assertEquals("未查询到该优化记录", get("/edu/resume_opt/detail", params("optId", "7")).getMessage());
    }

    @Test
    void optimizedListsArePagedNewestFirst() throws Exception {
        String resumeId = EduFiles.uploadResume();
        // Older is started before newer and both are awaited, so with page size 1 page 1 must hold
        // newer and page 2 older on both list endpoints; isThisWeek true covers both because they
        // were just created.
        String older = startByJob("2", resumeId);
        String newer = startByJob("3", resumeId);
        await(() -> "1".equals(detail(older).get("status")) && "1".equals(detail(newer).get("status")), 5000);

        assertEquals(newer, firstOptId(get("/edu/resume_opt/list", params("isThisWeek", "true", "pageNo", "1", "pageSize", "1"))));
        assertEquals(older, firstOptId(get("/edu/resume_opt/list", params("isThisWeek", "true", "pageNo", "2", "pageSize", "1"))));
        assertEquals(newer, firstOptId(get("/edu/resumes/optimized_list", params("pageNo", "1", "pageSize", "1"))));
        assertEquals(older, firstOptId(get("/edu/resumes/optimized_list", params("pageNo", "2", "pageSize", "1"))));

        // Page number 0 is rejected on both list endpoints.
        assertEquals("当前页必须大于0", get("/edu/resumes/optimized_list", params("pageNo", "0")).getMessage());
        assertEquals("当前页必须大于0", get("/edu/resume_opt/list", params("isThisWeek", "false", "pageNo", "0")).getMessage());
    }

    private static String startByJob(String jobId, String resumeId) {
        return (String) ((Map<?, ?>) get("/edu/resume_opt/rec_start", params("jobId", jobId, "resumeId", resumeId)).getData()).get("optId");
    }

    /**
     * Takes optId from the first row of a page's list data.
     */
    private static Object firstOptId(CustomApiResult<?> page) {
        return ((Map<?, ?>) ((List<?>) page.getData()).get(0)).get("optId");
    }

    private static Map<?, ?> detail(String optId) {
        return (Map<?, ?>) get("/edu/resume_opt/detail", params("optId", optId)).getData();
    }
}
