/*
 * Handles the resume flow: storing uploaded files or text as resume records, extracting text by
 * OCR and passing it to ResumeService for parsing, generating talent profiles from parsed resumes,
 * and answering count and list queries for a user. Uploads create records with parse status none.
 * parseResumeByOcr hands the text of each resume to ResumeService.parseResume and marks failures,
 * and generateTalentProfile needs the standard resume that parsing produces. The batch methods
 * handle each resume on its own and collect failures. Queries about applicants go through
 * loadAppliedResumes, which keeps the latest application per resume.
 */
package kd.tsc.recru.business.application.resume;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileStorage;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.ocr.OcrService;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.application.resume.bean.ResumeResponseVo;
import kd.tsc.recru.business.application.resume.bean.ResumeTextUploadParam;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.ResumeSaveDto;
import kd.tsc.recru.common.enums.airecruit.agent.GenerationTypeEnum;
import kd.tsc.recru.webapi.newapi.chat.vo.ResumeResultData;

/**
 * 简历应用服务：简历上传、解析、人才画像生成和查询
 */
public class ResumeApp {
    private static final Log LOG = LogFactory.getLog(ResumeApp.class);

    /**
     * Application records link a resume to a position; they are used to find the resumes that
     * applied to a user's positions.
     */
    private static final String APPLY_RECORD_ENTITY = "recru_apply_record";

    /**
     * Shared by the parse, profile, list and text upload methods of this instance.
     */
    private final ResumeService resumeService = new ResumeService();

    /**
     * 上传简历文件，返回 success 和 data（简历库ID -> 文件名）；params 可带 sessionId、channelID、downLoadType、resumeChannelUrl
     */
    public Map<String, Object> uploadResumes(List<OpenApiFile> files, Map<String, Object> params) {
        HashMap<Long, String> data = new HashMap<>(files.size());
        // success turns false if any single file fails, but the loop goes on, so the other files
        // are still stored and listed in data.
        boolean success = true;
        for (OpenApiFile file : files) {
            try {
                String path = FileStorage.upload(file.getFileName(), file.getFileData());
                DynamicObject resume = BusinessDataServiceHelper.newDynamicObject(ResumeService.RESUME_ENTITY);
                resume.set("user", RequestContext.get().getCurrUserId());
                resume.set("name", file.getFileName());
                resume.set("file_name", file.getFileName());
                resume.set("file_path", path);
                resume.set("source", "file");
                // A missing param or a null params map gives an empty string through param.
                resume.set("session_id", param(params, "sessionId"));
                resume.set("distribute_channel", param(params, "channelID"));
                resume.set("download_type", param(params, "downLoadType"));
                resume.set("channel_url", param(params, "resumeChannelUrl"));
                resume.set("parse_status", ResumeService.PARSE_STATUS_NONE);
                resume.set("create_time", new Date());
                SaveServiceHelper.save(new DynamicObject[]{resume});
                // The id is read after the save and used as the key in data, e.g. two stored files
                // give two entries.
                data.put(resume.getLong("id"), file.getFileName());
            } catch (RuntimeException e) {
                LOG.error("uploadResumes: fail to store {}: {}", file.getFileName(), e.getMessage());
                success = false;
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        // An empty file list gives success false even though nothing failed, because data stays
        // empty.
        result.put("success", success && !data.isEmpty());
        result.put("data", data);
        return result;
    }

    /**
     * 识别并解析简历，successData 为解析成功的简历（简历库ID -> 候选人姓名），failData 为失败的简历（简历库ID -> 原因）
     */
    public Map<String, Map<Long, String>> parseResumeByOcr(List<Long> resumeIds) {
        Map<Long, String> successData = new LinkedHashMap<>();
        Map<Long, String> failData = new LinkedHashMap<>();
        for (Long resumeId : resumeIds) {
            // A missing resume is reported in failData without touching file storage or OCR.
            DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, ResumeService.RESUME_ENTITY);
            if (resume == null) {
                failData.put(resumeId, "简历不存在");
                continue;
            }
            try {
                // Text-sourced resumes use their stored text; file resumes are downloaded and run
                // through OCR with their file name.
                String text = "text".equals(resume.getString("source")) ? resume.getString("text")
                        : OcrService.extractText(resume.getString("file_name"), FileStorage.download(resume.getString("file_path")));
                if (HRStringUtils.isBlank(text)) {
                    throw new KDBizException("简历内容为空");
                }
                // successData stores the candidate name taken from the standard resume that
                // parseResume returns.
                DynamicObject standard = resumeService.parseResume(resume, text);
                successData.put(resumeId, standard.getString("name"));
            } catch (RuntimeException e) {
                LOG.warn("parseResumeByOcr: resume {} fail: {}", resumeId, e.getMessage());
                // Any runtime failure, including blank text, marks the resume as failed and saves
                // it; the exception message goes into failData under the resume id.
                resume.set("parse_status", ResumeService.PARSE_STATUS_FAIL);
                SaveServiceHelper.save(new DynamicObject[]{resume});
                failData.put(resumeId, e.getMessage());
            }
        }
        Map<String, Map<Long, String>> result = new HashMap<>(4);
        result.put("successData", successData);
        result.put("failData", failData);
        return result;
    }

    /**
     * 根据已解析的简历生成人才画像，返回 successIds、failIds
     */
    public Map<String, Object> generateTalentProfile(List<Long> resumeIds, Map<String, Object> params) {
        List<Long> successIds = new ArrayList<>();
        List<Long> failIds = new ArrayList<>();
        for (Long resumeId : resumeIds) {
            // A resume without a standard resume has not been parsed, so it is counted as failed
            // without calling generateProfile.
            DynamicObject standard = resumeService.loadStandardResume(resumeId);
            if (standard == null) {
                LOG.warn("generateTalentProfile: resume {} is not parsed", resumeId);
                failIds.add(resumeId);
                continue;
            }
            try {
                resumeService.generateProfile(standard);
                successIds.add(resumeId);
            } catch (RuntimeException e) {
                LOG.warn("generateTalentProfile: resume {} fail: {}", resumeId, e.getMessage());
                failIds.add(resumeId);
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("successIds", successIds);
        result.put("failIds", failIds);
        return result;
    }

    /**
     * 当前用户已解析的简历数（不含预置数据）
     */
    public int getUploadResumeNumByUser() {
        // Counts only the current user's resumes with parse status done and preset false; the
        // count is the length of the loaded id array.
        return BusinessDataServiceHelper.load(ResumeService.RESUME_ENTITY, "id", new QFilter[]{
                new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                new QFilter("parse_status", "=", ResumeService.PARSE_STATUS_DONE),
                new QFilter("preset", "=", false)}).length;
    }

    /**
     * 用户发布职位下的简历数（申请过该用户职位的不同简历）
     */
    public Integer getResumeCountByPositionUserId(long userId) {
        // Counts distinct resume ids, because loadAppliedResumes keeps one record per resume and
        // leaves out applications without a resume.
        return loadAppliedResumes(userId).size();
    }

    /**
     * 用户可邀约面试的简历列表：申请过该用户职位的简历（resumeId、standardResumeId、name、phone、email、positionId、positionName、applyTime）
     */
    public List<Map<String, Object>> getResumeListForInterview(long userId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject record : loadAppliedResumes(userId).values()) {
            // Guards against an application record whose resume object is not available.
            DynamicObject resume = record.getDynamicObject("resume");
            if (resume == null) {
                continue;
            }
            DynamicObject standard = resumeService.loadStandardResume(resume.getLong("id"));
            Map<String, Object> item = new HashMap<>(16);
            item.put("resumeId", resume.getString("id"));
            item.put("standardResumeId", standard == null ? null : standard.getString("id"));
            // The name falls back to the resume record's own name when there is no standard resume
            // or its name is blank; for uploaded files that name is the file name.
            item.put("name", standard == null || HRStringUtils.isBlank(standard.getString("name"))
                    ? resume.getString("name") : standard.getString("name"));
            item.put("phone", standard == null ? null : standard.getString("phone"));
            item.put("email", standard == null ? null : standard.getString("email"));
            item.put("positionId", record.getString("position.id"));
            item.put("positionName", record.getString("position.name"));
            // applyTime is the create time of the latest application, because the records are
            // ordered newest first.
            item.put("applyTime", record.getDate("create_time"));
            result.add(item);
        }
        return result;
    }

    /**
     * 上传文本简历（新增或按 resumeId 替换），返回的 data 为 ResumeResultData（简历库ID、入参）
     */
    public ResumeResponseVo uploadTextResume(String name,
                                             String cellPhone,
                                             String email,
                                             String resumeText,
                                             Long resumeChannelId,
                                             Long distributeChannelId,
                                             String otherParam,
                                             long resumeId,
                                             Boolean isAddNew) {
        ResumeTextUploadParam uploadParam = new ResumeTextUploadParam();
        uploadParam.setName(name);
        uploadParam.setCellPhone(cellPhone);
        uploadParam.setEmail(email);
        uploadParam.setResumeText(resumeText);
        uploadParam.setResumeChannelId(resumeChannelId);
        uploadParam.setDistributeChannelId(distributeChannelId);
        uploadParam.setOtherParam(otherParam);

        // A null isAddNew counts as false, so the given resumeId is replaced; when it is true, a
        // new id from ID.genLongId is used and the resumeId argument is ignored.
        boolean addNew = Boolean.TRUE.equals(isAddNew);
        ResumeSaveDto resumeSaveDto = new ResumeSaveDto();
        resumeSaveDto.setResumeId(addNew ? ID.genLongId() : resumeId);
        resumeSaveDto.setName(name);
        resumeSaveDto.setCellPhone(cellPhone);
        resumeSaveDto.setEmail(email);
        resumeSaveDto.setResumeText(resumeText);
        resumeSaveDto.setGenerationType(GenerationTypeEnum.API.getCode());
        resumeSaveDto.setResumeChannelId(resumeChannelId);
        resumeSaveDto.setDistributeChannelId(distributeChannelId);
        // The id chosen above is the one returned in ResumeResultData.
        resumeService.saveResumeData(resumeSaveDto, addNew);

        ResumeResponseVo resumeResponseVo = new ResumeResponseVo();
        // The response is built as code 200 with success true; a failure inside saveResumeData
        // reaches the caller only as an exception.
        resumeResponseVo.setCode(200);
        resumeResponseVo.setSuccess(true);
        resumeResponseVo.setTimeStamp(System.currentTimeMillis());
        resumeResponseVo.setData(new ResumeResultData(resumeSaveDto.getResumeId(), uploadParam));
        return resumeResponseVo;
    }

    /**
     * 上传简历共享文件，返回文件存储路径；简历不存在返回 null
     */
    public String uploadSharedFile(long resumeId, OpenApiFile file) {
        DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, ResumeService.RESUME_ENTITY);
        if (resume == null) {
            LOG.warn("uploadSharedFile: resume {} does not exist", resumeId);
            return null;
        }
        // The file is uploaded only once the resume is known to exist, and its path is saved in
        // shared_file_path.
        String path = FileStorage.upload(file.getFileName(), file.getFileData());
        resume.set("shared_file_path", path);
        SaveServiceHelper.save(new DynamicObject[]{resume});
        return path;
    }

    /**
     * 申请过该用户职位的申请记录，每份简历取最近一条（简历库ID -> 申请记录）
     */
    private Map<Long, DynamicObject> loadAppliedResumes(long userId) {
        // Records are sorted newest first, so putIfAbsent keeps the latest application per resume;
        // e.g. a resume that applied twice keeps the later record. A resume id of 0 means there is
        // no resume reference, and such records are skipped.
        DynamicObject[] records = BusinessDataServiceHelper.load(APPLY_RECORD_ENTITY, "id, position, resume, create_time",
                new QFilter[]{new QFilter("position.creator", "=", userId)}, "create_time desc");
        // The LinkedHashMap keeps the newest-first order for the lists built from it.
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            long resumeId = record.getLong("resume.id");
            if (resumeId != 0L) {
                result.putIfAbsent(resumeId, record);
            }
        }
        return result;
    }

    /**
     * Converts a param to a string, giving an empty string for a null map or a missing key.
     */
    private static String param(Map<String, Object> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? "" : value.toString();
    }
}
