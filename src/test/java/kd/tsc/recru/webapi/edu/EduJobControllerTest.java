/*
 * Tests the campus job endpoints against the preset jobs: the list of five, one job's details by
 * id, and a job's raw text. Each endpoint is also checked for its message on an empty, malformed
 * or unknown id.
 */
package kd.tsc.recru.webapi.edu;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 校招岗位接口：岗位列表、岗位详情、岗位原始文本
 */
class EduJobControllerTest {

    @Test
    void jobListAndJobDetail() {
        List<?> jobs = (List<?>) get("/edu_interview/jobs_list", null).getData();
        assertEquals(5, jobs.size());
        assertEquals("Java后端开发工程师（校招）", ((Map<?, ?>) jobs.get(0)).get("name"));

        // Preset job 3 is the data analyst post.
        CustomApiResult<?> job = get("/edu_interview/jobs", params("jobId", "3"));
        assertTrue(job.isStatus());
        assertEquals("数据分析师（校招）", ((Map<?, ?>) job.getData()).get("name"));

        // An empty jobId and an unknown one give different messages, the latter with status false.
        assertEquals("The jobId is empty", get("/edu_interview/jobs", params("jobId", "")).getMessage());
        CustomApiResult<?> unknown = get("/edu_interview/jobs", params("jobId", "999"));
        assertFalse(unknown.isStatus());
        assertEquals("The jobInfo is empty", unknown.getMessage());
    }

    @Test
    void jobRawText() {
        CustomApiResult<?> info = get("/edu/jobs/info", params("jobId", "1"));
        assertTrue(info.isStatus());
        // The raw text for job 1 must contain its requirements section.
        assertTrue(((String) info.getData()).contains("任职要求"));

        // The raw-text endpoint tells a non-numeric id apart from an unknown numeric one.
        assertEquals("参数格式错误", get("/edu/jobs/info", params("jobId", "1x")).getMessage());
        assertEquals("未查询到该岗位信息", get("/edu/jobs/info", params("jobId", "999")).getMessage());
    }
}
