/*
 * Takes an uploaded resume file, extracts its text with OcrService and uploads the file to
 * FileStorage. It then asks the AI prompt "edu_resume_parse" for structured fields, saves a resume
 * record and returns it as a string map. findResumeById reads a record back through ResumeService.
 * FIELDS is shared by the parse loop and toMap, so the same seven keys go from the AI JSON into
 * entity properties and then out to the response. Every result carries success plus either data or
 * errMsg, the failure shape being built by fail.
 */
package kd.tsc.recru.business.application.edu.resume;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileStorage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.ocr.OcrService;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.tsc.recru.business.domain.edu.EduAiService;
import kd.tsc.recru.business.domain.edu.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 校招简历应用服务：简历上传解析和查询
 */
public class ResumeApp {

    private static final Log LOG = LogFactory.getLog(ResumeApp.class);

    /**
     * Each key is used three ways: as the key read from the AI JSON, as the entity property
     * written, and as the response key in toMap. A new key therefore needs a matching entity
     * property.
     */
    private static final String[] FIELDS = {"name", "phone", "email", "school", "major", "education", "skills"};

    /**
     * 上传并解析简历（PDF 或 DOCX），返回 success、data（简历信息）、errMsg
     */
    public Map<String, Object> uploadAndParseResume(OpenApiFile file, String fileName) {
        // The name carried by the file wins over the parameter, and only this name is checked for
        // an extension. For example, a file named "cv.PDF" lowercases to "cv.pdf" and passes.
        String sourceName = HRStringUtils.isNotBlank(file.getFileName()) ? file.getFileName() : fileName;
        // A null name becomes "", which fails both extension checks and returns the format error.
        String lowerName = sourceName == null ? "" : sourceName.toLowerCase(Locale.ROOT);
        if (!lowerName.endsWith(".pdf") && !lowerName.endsWith(".docx")) {
            return fail(ResManager.loadKDString("仅支持PDF或DOCX格式的简历", "ResumeApp_0", "tsc-recru-business"));
        }
        String text;
        try {
            text = OcrService.extractText(sourceName, file.getFileData());
        } catch (KDBizException e) {
            LOG.warn("简历文本识别失败：{}", e.getMessage());
            return fail(ResManager.loadKDString("简历解析失败：{0}", "ResumeApp_1", "tsc-recru-business", e.getMessage()));
        }
        // Returns before the file is uploaded or any record is created, so an unreadable file
        // leaves nothing stored.
        if (HRStringUtils.isBlank(text)) {
            return fail(ResManager.loadKDString("未识别到简历内容，请检查文件", "ResumeApp_2", "tsc-recru-business"));
        }
        DynamicObject resume = BusinessDataServiceHelper.newDynamicObject(ResumeService.RESUME_ENTITY);
        resume.set("user", RequestContext.get().getCurrUserId());
        // The stored display name prefers the caller's fileName, the reverse of the preference
        // used for sourceName.
        resume.set("file_name", HRStringUtils.isNotBlank(fileName) ? fileName : sourceName);
        resume.set("file_path", FileStorage.upload(sourceName, file.getFileData()));
        resume.set("text", text.trim());
        resume.set("create_time", new Date());
        // The AI gets the untrimmed text, while the record stores the trimmed copy.
        JSONObject info = EduAiService.callJson("edu_resume_parse", Collections.singletonMap("resume", text));
        // A null AI answer still saves the record with status "2" and the seven fields left unset;
        // any non-null answer gives "1", even if some keys are missing.
        resume.set("parse_status", info == null ? "2" : "1");
        if (info != null) {
            for (String field : FIELDS) {
                Object value = info.get(field);
                // JSON arrays are joined with "、", so ["Java","SQL"] is stored as "Java、SQL".
                // Other values are stored as they arrive.
                resume.set(field, value instanceof JSONArray ? String.join("、", ((JSONArray) value).toJavaList(String.class)) : value);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{resume});
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", true);
        result.put("data", toMap(resume));
        return result;
    }

    /**
     * 根据ID查询当前用户的简历信息（含简历文本），未找到返回空表
     */
    public Map<String, String> findResumeById(long resumeId) {
        DynamicObject resume = ResumeService.loadUserResume(resumeId);
        if (resume == null) {
            // The empty map is immutable, so callers must not add entries to a not-found result.
            return Collections.emptyMap();
        }
        Map<String, String> map = toMap(resume);
        // The full text is added only here; the upload response built by toMap leaves it out.
        map.put("text", resume.getString("text"));
        return map;
    }

    /**
     * The LinkedHashMap keeps the order resumeId, fileName, fileUrl, the seven FIELDS, createTime.
     * Blank or missing fields become "" rather than null.
     */
    private static Map<String, String> toMap(DynamicObject resume) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("resumeId", resume.getString("id"));
        map.put("fileName", resume.getString("file_name"));
        map.put("fileUrl", UrlService.getAttachmentDownloadUrl(resume.getString("file_path")));
        for (String field : FIELDS) {
            map.put(field, HRStringUtils.isBlank(resume.getString(field)) ? "" : resume.getString(field));
        }
        map.put("createTime", ResumeService.formatTime(resume.getDate("create_time")));
        return map;
    }

    /**
     * Failure results have no data key, so callers check success before reading data.
     */
    private static Map<String, Object> fail(String errMsg) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", false);
        result.put("errMsg", errMsg);
        return result;
    }
}
