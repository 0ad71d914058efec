/*
 * Drives the resume endpoints and checks their effects both in the API responses and by loading
 * stored rows directly with BusinessDataServiceHelper. upload posts files and maps the returned
 * fileName and resumeId pairs back into the order the files were given. standard, resume and
 * applyRecord load the matching recru_standardresume, recru_resume and recru_apply_record rows,
 * and save writes raw rows to set up data without the API. Fixture files come from ResumeFiles.
 * Resume 5001 is relied on as an existing preset and 42 as an absent id. Changed configuration
 * limits are restored in finally blocks, and results of background work are polled with await.
 */
package kd.tsc.recru.webapi.newapi.resume;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.setConfig;
import static kd.tsc.recru.webapi.newapi.resume.ResumeFiles.docx;
import static kd.tsc.recru.webapi.newapi.resume.ResumeFiles.file;
import static kd.tsc.recru.webapi.newapi.resume.ResumeFiles.pdf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileStorage;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.common.vo.ResponseVo;
import kd.tsc.recru.common.vo.ResumeVo;

/**
 * 简历接口：上传、解析、人才画像、列表、投递和共享文件
 */
@SuppressWarnings("unchecked")
class ResumeControllerTest {

    /**
     * Built once per class; the PDF text is English because the generator uses a standard font,
     * while the DOCX carries Chinese text.
     */
    private static final byte[] PDF = pdf("Name: Li Ming", "Phone: 13712345678", "Email: liming@example.com",
            "Work experience: 2019-2024 Java developer.", "Skills: Java, Kafka");

    private static final byte[] DOCX = docx("姓名：张伟", "手机：13698765432", "邮箱：zhangwei@example.com",
            "工作经历：2020-2024 销售经理。", "技能：渠道拓展、客户谈判");

    @Test
    void uploadFileStoresResumesAndRejectsEmptyOrOversizeFiles() {
        // A fresh upload is stored with parse_status "0", and the stored file bytes equal the
        // uploaded ones exactly.
        List<String> ids = upload(file("cv.pdf", PDF), file("cv.docx", DOCX));
        DynamicObject resume = resume(ids.get(0));
        assertEquals("0", resume.getString("parse_status"));
        assertArrayEquals(PDF, FileStorage.download(resume.getString("file_path")));
        assertEquals("cv.docx", resume(ids.get(1)).getString("file_name"));

        // An empty file list is refused. With the size limit set to "1", a file of 1048577 bytes,
        // one byte over 1 MB, gets the resume size message.
        assertEquals("上传文件为空", post("/resumes/upload_file", params("file", List.of())).getMessage());
        String old = setConfig("maxUploadFileSize", "1");
        try {
            assertEquals("超出简历大小上限（1M），请缩小后重试",
                    post("/resumes/upload_file", params("file", List.of(file("big.pdf", new byte[1024 * 1024 + 1])))).getMessage());
        } finally {
            setConfig("maxUploadFileSize", old);
        }
    }

    @Test
    void parseSplitsParsedAndUnreadableFilesAndStopsAtTrialLimit() {
        // The PNG cannot be read, so parse splits the ids into successIds and failIds as Long
        // values in upload order.
        List<String> ids = upload(file("cv.pdf", PDF), file("cv.docx", DOCX), file("photo.png", new byte[]{1, 2}));
        Map<String, List<Long>> result = (Map<String, List<Long>>) post("/resumes/parse", params("resumeIds", ids)).getData();
        assertEquals(List.of(Long.valueOf(ids.get(0)), Long.valueOf(ids.get(1))), result.get("successIds"));
        assertEquals(List.of(Long.valueOf(ids.get(2))), result.get("failIds"));

        // Parsing fills recru_standardresume from each file: the PDF email and the DOCX name are
        // read back from the stored rows, and the unreadable file's row gets parse_status "2".
        assertEquals("liming@example.com", standard(ids.get(0)).getString("email"));
        assertEquals("张伟", standard(ids.get(1)).getString("name"));
        assertEquals("2", resume(ids.get(2)).getString("parse_status"));

        // A limit of "0" makes parse refuse the batch with the trial-limit message.
        String old = setConfig("maxUploadResumeNum", "0");
        try {
            assertEquals("超出可体验简历解析次数，请联系销售人员", post("/resumes/parse", params("resumeIds", ids)).getMessage());
        } finally {
            setConfig("maxUploadResumeNum", old);
        }
    }

    @Test
    void generateProfileWritesProfilesOfParsedResumesOnly() {
        // Only the first upload is parsed, so generate_profile succeeds for it, lists the unparsed
        // one in failIds, and writes a non-blank profile_summary to the standard row.
        List<String> ids = upload(file("cv.docx", DOCX), file("later.pdf", PDF));
        post("/resumes/parse", params("resumeIds", ids.subList(0, 1)));
        Map<String, Object> result = (Map<String, Object>) post("/resumes/generate_profile", params("resumeIds", ids)).getData();
        assertEquals(List.of(Long.valueOf(ids.get(0))), result.get("successIds"));
        assertEquals(List.of(Long.valueOf(ids.get(1))), result.get("failIds"));
        assertFalse(standard(ids.get(0)).getString("profile_summary").isBlank());
    }

    @Test
    void profileHoldsStandardResumeAndProfileAndChecksId() {
        // The data is a ResponseVo whose own data map holds standardResume and profile; 5001 is a
        // preset resume with a known name and tags.
        ResponseVo vo = (ResponseVo) get("/resumes/profile", params("resumeId", "5001")).getData();
        Map<String, Object> data = (Map<String, Object>) vo.getData();
        assertEquals("陈思远", ((Map<String, Object>) data.get("standardResume")).get("name"));
        assertEquals(List.of("Java后端", "订单系统", "高并发"), ((Map<String, Object>) data.get("profile")).get("tags"));

        // A non-numeric id is refused with a message that names standerResumeId as it stands, and
        // an unknown numeric id gives error code 404.
        assertEquals("param【standerResumeId】must be numeric", get("/resumes/profile", params("resumeId", "5001a")).getMessage());
        assertEquals("404", get("/resumes/profile", params("resumeId", "42")).getErrorCode());
    }

    @Test
    void briefListGivesProfilesOrTheGivenResumes() {
        // With no resumeIds, the brief list returns only resumes that have profiles, so a fresh
        // unparsed upload is absent; with ids given, it returns exactly those ids, parsed or not,
        // compared as a set.
        String unparsed = upload(file("new.pdf", PDF)).get(0);
        List<String> profiles = resumeIds(post("/resumes", params()));
        assertTrue(profiles.contains("5001") && !profiles.contains(unparsed));
        assertEquals(Set.of("5001", unparsed), Set.copyOf(resumeIds(post("/resumes", params("resumeIds", List.of(unparsed, "5001"))))));
    }

    @Test
    void parsedListHoldsOnlyParsedResumes() {
        String unparsed = upload(file("new.pdf", PDF)).get(0);
        // The parsed list includes the preset 5001 and excludes the fresh upload.
        List<String> ids = resumeIds(get("/resumes/list", null));
        assertTrue(ids.contains("5001") && !ids.contains(unparsed));
    }

    @Test
    void interviewListHoldsResumesAppliedToOwnPositions() {
        // Both resumes belong to user 1 but apply to positions created by users 1 and 2; only the
        // application to creator 1's position may appear in the interview list.
        long resume = save("recru_resume", "user", 1L, "name", "投递人甲");
        long foreign = save("recru_resume", "user", 1L, "name", "投递人乙");
        save("recru_apply_record", "openid", "o-1", "resume", resume, "position", save("recru_position", "name", "Java开发", "creator", 1L));
        save("recru_apply_record", "openid", "o-2", "resume", foreign, "position", save("recru_position", "name", "销售经理", "creator", 2L));

        List<Map<String, Object>> list = (List<Map<String, Object>>) get("/resumes/interview", null).getData();
        // resumeId is compared as a String, and orElseThrow fails the test if the application to
        // the user's own position is missing.
        Map<String, Object> item = list.stream().filter(m -> String.valueOf(resume).equals(m.get("resumeId"))).findFirst().orElseThrow();
        assertEquals("Java开发", item.get("positionName"));
        assertTrue(list.stream().noneMatch(m -> String.valueOf(foreign).equals(m.get("resumeId"))));
    }

    @Test
    void applyTextAddsOrReplacesTextResume() {
        // nanoTime makes the openId unique, so applyRecord finds only this run's record.
        String openId = "open-" + System.nanoTime();
        Map<String, Object> apply = params("resumeText", Map.of("name", "王芳", "phone", "13511112222", "email", "wf@example.com"),
                "resumeChannelId", 1010L, "openId", openId, "isAddNew", true,
                "positionId", String.valueOf(save("recru_position", "name", "数据分析师", "creator", 1L)));
        assertTrue(post("/resumes/apply_text", apply).isStatus());
        // Polls until the apply record exists; its resume.id then leads to the standard resume.
        await(() -> applyRecord(openId) != null, 5000);
        String resumeId = applyRecord(openId).getString("resume.id");
        assertEquals("王芳", standard(resumeId).getString("name"));

        // The same mutable map is reused: with isAddNew false and no resumeId the call is refused,
        // and adding resumeId with a new phone turns it into an update, seen by polling the phone
        // on the standard row.
        apply.put("isAddNew", false);
        assertEquals("update data, the resumeId is empty", post("/resumes/apply_text", apply).getMessage());
        apply.put("resumeId", resumeId);
        apply.put("resumeText", Map.of("name", "王芳", "phone", "13599998888", "email", "wf@example.com"));
        post("/resumes/apply_text", apply);
        await(() -> "13599998888".equals(standard(resumeId).getString("phone")), 5000);
    }

    @Test
    void deleteProfileRefusesPresetResumesAndClearsOthers() {
        // The upload is parsed and profiled first so that delete_profile has a profile to clear.
        List<String> ids = upload(file("cv.docx", DOCX));
        post("/resumes/parse", params("resumeIds", ids));
        post("/resumes/generate_profile", params("resumeIds", ids));
        // A batch that mixes a user resume with preset 5001 is refused as a whole, so the user's
        // profile is still listed afterward.
        assertEquals("预置数据暂不支持删除，请联系管理员操作",
                post("/resumes/delete_profile", params("resumeIds", List.of(ids.get(0), "5001"))).getMessage());
        assertTrue(resumeIds(post("/resumes", params())).contains(ids.get(0)));

        // Deleting only user ids succeeds, removes that profile from the brief list and leaves the
        // preset.
        assertTrue(post("/resumes/delete_profile", params("resumeIds", ids)).isStatus());
        List<String> profiles = resumeIds(post("/resumes", params()));
        assertFalse(profiles.contains(ids.get(0)));
        assertTrue(profiles.contains("5001"));
    }

    @Test
    void sharedFileUrlDownloadsTheSameBytes() {
        String resumeId = upload(file("cv.pdf", PDF)).get(0);
        // The returned URL must not carry access_token; its path query value is cut out with a
        // regex, URL-decoded as UTF-8 and downloaded to prove it holds the exact DOCX bytes. The
        // unknown resume id 42 makes the upload fail.
        String url = (String) post("/resumes/upload_shared_file", params("resumeId", resumeId, "file", file("offer.docx", DOCX))).getData();
        assertFalse(url.contains("access_token"));
        String path = URLDecoder.decode(url.replaceAll(".*[?&]path=([^&]*).*", "$1"), StandardCharsets.UTF_8);
        assertArrayEquals(DOCX, FileStorage.download(path));
        assertEquals("Failed to upload shared file",
                post("/resumes/upload_shared_file", params("resumeId", "42", "file", file("a.txt", new byte[]{1}))).getMessage());
    }

    /**
     * The returned ids follow the argument order. Results are keyed by fileName, and toMap throws
     * on a duplicate key, so callers must pass distinct file names.
     */
    private static List<String> upload(Map<String, Object>... files) {
        Map<String, String> ids = ((List<Map<String, String>>) post("/resumes/upload_file", params("file", List.of(files))).getData())
                .stream().collect(Collectors.toMap(m -> m.get("fileName"), m -> m.get("resumeId")));
        return Arrays.stream(files).map(f -> ids.get((String) f.get("fileName"))).collect(Collectors.toList());
    }

    private static List<String> resumeIds(CustomApiResult<?> result) {
        // Casts the data to a ResumeVo list and keeps only the resume ids for membership checks.
        return ((List<ResumeVo>) result.getData()).stream().map(ResumeVo::getResumeId).collect(Collectors.toList());
    }

    private static DynamicObject standard(String resumeId) {
        // Finds the standard row by its resume.id reference; a non-numeric id makes Long.parseLong
        // throw NumberFormatException.
        return BusinessDataServiceHelper.loadSingle("recru_standardresume", new QFilter[]{new QFilter("resume.id", "=", Long.parseLong(resumeId))});
    }

    private static DynamicObject resume(String resumeId) {
        // Loads the row by primary key, passing the id string first and the entity name second.
        return BusinessDataServiceHelper.loadSingle(resumeId, "recru_resume");
    }

    private static DynamicObject applyRecord(String openId) {
        return BusinessDataServiceHelper.loadSingle("recru_apply_record", new QFilter[]{new QFilter("openid", "=", openId)});
    }

    /**
     * keyValues alternate field name and value, so an odd count reads past the end of the array.
     * create_time is always set to now, and the id assigned on save is returned.
     */
    private static long save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        obj.set("create_time", new Date());
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj.getLong("id");
    }
}
