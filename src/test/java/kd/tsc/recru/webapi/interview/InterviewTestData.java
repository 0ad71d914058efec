/*
 * Builds interview fixtures by saving records directly through the platform service helpers, then
 * issues invitations through the real invite route. A test creates a position, then a resume
 * against it, then invites that resume, and each step returns the id the next step needs. The
 * shared save helper takes alternating field names and values, so every caller passes key, value,
 * key, value.
 */
package kd.tsc.recru.webapi.interview;

import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 面试测试数据：职位、投递的简历（含解析结果和投递记录），以及经接口邀约的面试
 */
public final class InterviewTestData {

    private InterviewTestData() {
    }

    /**
     * Returns the new position id; creator sets which user owns the position, and session_id is
     * "s-" plus the name.
     */
    public static long position(long creator, String name) {
        return save("recru_position", "name", name, "creator", creator, "status", "1", "session_id", "s-" + name,
                "description", "负责" + name + "相关系统的设计与开发", "anoposrequirement", "熟悉Java、Spring，三年以上开发经验",
                "create_time", new Date());
    }

    /** 投递了职位的简历，返回简历库id */
    public static long resume(long positionId, String name, String openId) {
        // Saves three records in order: the resume with parse_status "1", a standard resume whose
        // full_text mentions Java, Spring and a payment system, and an apply record linking
        // openId, position and resume.
        long resumeId = save("recru_resume", "user", 1L, "name", name, "source", "text", "parse_status", "1",
                "position", positionId, "text", "姓名：" + name, "create_time", new Date());
        save("recru_standardresume", "resume", resumeId, "user", 1L, "name", name, "phone", "13900001111",
                "email", "cand@example.com", "full_text", "姓名：" + name + "\n五年Java开发经验，熟悉Spring，负责过支付系统项目。",
                "create_time", new Date());
        save("recru_apply_record", "openid", openId, "position", positionId, "resume", resumeId, "create_time", new Date());
        return resumeId;
    }

    /** 经 /interview/invite 邀约，返回面试信息（interviewId、account、password ...） */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> invite(long resumeId) {
        CustomApiResult<?> result = post("/interview/invite", params("resumeIds", List.of(String.valueOf(resumeId))));
        // Takes the first successList entry; if the invite failed, that list is empty and get(0)
        // throws, which fails the calling test.
        return ((List<Map<String, Object>>) ((Map<String, Object>) result.getData()).get("successList")).get(0);
    }

    public static String encode(String text) {
        // Base64 of the UTF-8 bytes, the form the login routes are given for account and password.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static DynamicObject load(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    private static long save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Steps two at a time over name/value pairs; an odd-length array throws at keyValues[i +
        // 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        // The id is read from the object after it has been saved.
        return obj.getLong("id");
    }
}
