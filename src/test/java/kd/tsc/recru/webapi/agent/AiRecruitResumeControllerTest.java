/*
 * Tests the agent resume endpoints: quota-gated upload and parsing of a PDF resume, saving a
 * resume sent as text, and reading resume data by standard-resume id. The upload test uses
 * withTalentPurchase to create exactly one unit of talent quota and await because the download
 * record appears only after background parsing. Results are checked through the API response and
 * also by loading recru_resume, recru_standardresume and recru_resume_download rows directly.
 */
package kd.tsc.recru.webapi.agent;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.load;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.withTalentPurchase;
import static kd.tsc.recru.webapi.newapi.resume.ResumeFiles.file;
import static kd.tsc.recru.webapi.newapi.resume.ResumeFiles.pdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.application.resume.bean.ResumeResponseVo;
import kd.tsc.recru.common.vo.ResponseVo;
import kd.tsc.recru.webapi.newapi.chat.vo.ResumeResultData;

/**
 * 智能体简历接口：额度内上传解析、文本简历、按标准简历取详情
 */
@SuppressWarnings("unchecked")
class AiRecruitResumeControllerTest {

    @Test
    void uploadParseResumeNeedsPurchasedTalentQuota() {
        // A nanoTime-based session id keeps this run's records apart from older ones in the shared
        // database, since every lookup below goes by session_id.
        String sessionId = "h-" + System.nanoTime();
        Map<String, Object> params = params("file", file("cv.pdf", pdf("Name: Li Ming", "Phone: 13712345678",
                "Skills: Java, Kafka")), "sessionId", sessionId, "channelId", "88", "downLoadType", "plugin");
        // With no purchase recorded, the upload is refused with the not-purchased message.
        assertEquals("未购买人才额度，请联系销售人员购买", post("/agent/resume/uploadParseResume", params).getMessage());

        // Quantity 1 means the first upload uses up the single unit, so the last upload in this
        // block gets the used-up message.
        withTalentPurchase(1, () -> {
            assertTrue(post("/agent/resume/uploadParseResume", params).isStatus());
            // The download record appears only once background parsing is done; the wait is capped
            // at 5 seconds before parse status and standard resume fields are checked.
            await(() -> load("recru_resume_download", "session_id", sessionId) != null, 5000);
            DynamicObject resume = load("recru_resume", "session_id", sessionId);
            assertEquals("1", resume.getString("parse_status"));
            DynamicObject standard = load("recru_standardresume", "resume.id", resume.getLong("id"));
            assertEquals("13712345678", standard.getString("phone"));
            assertTrue(standard.getString("profile_summary").length() > 0);
            assertEquals(1, load("recru_resume_download", "session_id", sessionId).getInt("count"));

            assertEquals("人才额度已用完，请联系销售人员购买", post("/agent/resume/uploadParseResume", params).getMessage());
        });
    }

    @Test
    void uploadTextResumeSavesParsedTextResume() {
        CustomApiResult<?> result = post("/agent/resume/uploadTextResume", params("name", "孙丽", "cellPhone", "13600001111",
                "email", "sunli@example.com", "resumeText", "姓名：孙丽\n工作经历：2018-2024 招聘专员。\n技能：招聘、面试",
                "resumeChannelId", 1010L));
        ResumeResponseVo vo = (ResumeResponseVo) result.getData();
        assertEquals(200, vo.getCode());
        long resumeId = ((ResumeResultData) vo.getData()).getResumeId();
        // The channel is sent as the long 1010 but is stored and read back as the string "1010".
        assertEquals("1010", BusinessDataServiceHelper.loadSingle(resumeId, "recru_resume").getString("channel"));
        assertEquals("13600001111", load("recru_standardresume", "resume.id", resumeId).getString("phone"));
    }

    @Test
    void getResumeDataFindsResumeByStandardResumeId() {
        // Preset standard resume 5001 gives data whose resumeId is "5001"; a non-numeric id gets
        // the validation message and the unknown numeric id 42 gets error code 404.
        ResponseVo vo = (ResponseVo) post("/agent/resume/getResumeData", params("standerResumeId", "5001")).getData();
        assertEquals("5001", ((Map<String, Object>) vo.getData()).get("resumeId"));
        assertEquals("param【standerResumeId】must be numeric", post("/agent/resume/getResumeData", params("standerResumeId", "x1")).getMessage());
        assertEquals("404", post("/agent/resume/getResumeData", params("standerResumeId", "42")).getErrorCode());
    }
}
