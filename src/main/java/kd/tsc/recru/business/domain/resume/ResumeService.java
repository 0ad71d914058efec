/*
 * Manages resumes and their parsed standard records. Saving or parsing sends the resume text to
 * the resume_parse prompt through callPrompt. buildStandardResume then maps the returned JSON onto
 * a recru_standardresume row linked by resume id, and the resume is saved before that standard
 * row. generateProfile later fills the profile fields from the resume_talent_profile prompt. List
 * values such as skills and tags are stored as one string by join and split back into lists by
 * split, and read methods prefer the standard record's non-blank candidate name over the resume's
 * own name.
 */
package kd.tsc.recru.business.domain.resume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.ResumeSaveDto;
import kd.tsc.recru.common.vo.ResponseVo;
import kd.tsc.recru.common.vo.ResumeVo;

/**
 * 简历领域服务：简历详情、保存、解析、人才画像、列表和删除
 * （recru_resume 为简历库，recru_standardresume 为解析后的标准简历及人才画像）
 */
public class ResumeService {
    private static final Log LOG = LogFactory.getLog(ResumeService.class);

    public static final String RESUME_ENTITY = "recru_resume";

    public static final String STANDARD_RESUME_ENTITY = "recru_standardresume";

    /**
     * 解析状态：未解析、已解析、解析失败
     */
    public static final String PARSE_STATUS_NONE = "0";

    public static final String PARSE_STATUS_DONE = "1";

    public static final String PARSE_STATUS_FAIL = "2";

    private static final String PARSE_PROMPT = "resume_parse";

    private static final String PROFILE_PROMPT = "resume_talent_profile";

    /**
     * Used by join and split; a list item that itself contains this character is read back as two
     * items.
     */
    private static final String SEPARATOR = "、";

    /** 简要信息列表读取的简历字段 */
    private static final String BRIEF_FIELDS = "id, name, file_name, parse_status, create_time";

    /**
     * 获取简历详情：data 为标准简历（standardResume）和人才画像（profile），未解析的简历 data 为空
     */
    public ResponseVo getResumeDetailById(long resumeId) {
        ResponseVo responseVo = new ResponseVo();
        DynamicObject resume = BusinessDataServiceHelper.loadSingle(resumeId, RESUME_ENTITY);
        // The standard resume is looked up only when the resume exists, so both a missing resume
        // and an unparsed one give code 404 with no data.
        DynamicObject standard = resume == null ? null : loadStandardResume(resumeId);
        if (standard == null) {
            responseVo.setCode(404);
            responseVo.setMessage("简历不存在或尚未解析");
            return responseVo;
        }
        Map<String, Object> standardMap = new HashMap<>(16);
        standardMap.put("name", standard.getString("name"));
        standardMap.put("phone", standard.getString("phone"));
        standardMap.put("email", standard.getString("email"));
        standardMap.put("gender", standard.getString("gender"));
        standardMap.put("age", standard.getString("age"));
        standardMap.put("education", standard.getString("education"));
        standardMap.put("school", standard.getString("school"));
        standardMap.put("major", standard.getString("major"));
        standardMap.put("workYears", standard.getString("work_years"));
        standardMap.put("workExperience", standard.getString("work_experience"));
        standardMap.put("projectExperience", standard.getString("project_experience"));
        // Skills, tags and strengths are returned as lists split from their stored strings; a
        // blank value becomes an empty list.
        standardMap.put("skills", split(standard.getString("skills")));
        standardMap.put("fullText", standard.getString("full_text"));

        Map<String, Object> profile = new HashMap<>(4);
        profile.put("summary", standard.getString("profile_summary"));
        profile.put("tags", split(standard.getString("profile_tags")));
        profile.put("strengths", split(standard.getString("profile_strengths")));

        Map<String, Object> data = new HashMap<>(8);
        // IDs are sent as strings, e.g. resumeId 123 becomes "123".
        data.put("resumeId", String.valueOf(resumeId));
        data.put("standardResumeId", standard.getString("id"));
        data.put("fileName", resume.getString("file_name"));
        data.put("parseStatus", resume.getString("parse_status"));
        data.put("standardResume", standardMap);
        data.put("profile", profile);
        responseVo.setCode(200);
        responseVo.setSuccess(true);
        responseVo.setData(data);
        return responseVo;
    }

    /**
     * 保存文本简历：新增（主键取 resumeSaveDto.resumeId）或替换已有简历的文本，并解析为标准简历
     */
    public void saveResumeData(ResumeSaveDto resumeSaveDto, boolean isAddNew) {
        DynamicObject resume;
        if (isAddNew) {
            resume = BusinessDataServiceHelper.newDynamicObject(RESUME_ENTITY);
            // A new resume takes its primary key from the DTO, so the caller must supply an unused
            // id; no standard row exists for it yet, so buildStandardResume creates one.
            resume.set("id", resumeSaveDto.getResumeId());
            resume.set("user", RequestContext.get().getCurrUserId());
            resume.set("create_time", new Date());
        } else {
            // Updating keeps the stored user and create time and replaces only the fields set
            // below.
            resume = BusinessDataServiceHelper.loadSingle(resumeSaveDto.getResumeId(), RESUME_ENTITY);
            if (resume == null) {
                throw new KDBizException("简历不存在：" + resumeSaveDto.getResumeId());
            }
        }
        resume.set("name", resumeSaveDto.getName());
        resume.set("source", "text");
        resume.set("text", resumeSaveDto.getResumeText());
        // Channel ids are stored as text; null becomes an empty string.
        resume.set("channel", toText(resumeSaveDto.getResumeChannelId()));
        resume.set("distribute_channel", toText(resumeSaveDto.getDistributeChannelId()));
        resume.set("generation_type", resumeSaveDto.getGenerationType());

        // The model is called before anything is saved, so a failed prompt call throws and leaves
        // both records unchanged.
        DynamicObject standard = buildStandardResume(resume, resumeSaveDto.getResumeText());
        // Non-blank values from the DTO override what the model extracted, e.g. a DTO phone
        // replaces the parsed phone, while a blank DTO email keeps the parsed one.
        if (HRStringUtils.isNotBlank(resumeSaveDto.getName())) {
            standard.set("name", resumeSaveDto.getName());
        }
        if (HRStringUtils.isNotBlank(resumeSaveDto.getCellPhone())) {
            standard.set("phone", resumeSaveDto.getCellPhone());
        }
        if (HRStringUtils.isNotBlank(resumeSaveDto.getEmail())) {
            standard.set("email", resumeSaveDto.getEmail());
        }
        resume.set("parse_status", PARSE_STATUS_DONE);
        // The resume is saved before the standard row that references it by id.
        SaveServiceHelper.save(new DynamicObject[]{resume});
        SaveServiceHelper.save(new DynamicObject[]{standard});
        LOG.info("saveResumeData resumeId:{}, isAddNew:{}", resume.getLong("id"), isAddNew);
    }

    /**
     * 用解析提示词把简历文本转为标准简历并保存，简历改为已解析（候选人姓名作为简历名称）
     */
    public DynamicObject parseResume(DynamicObject resume, String text) {
        DynamicObject standard = buildStandardResume(resume, text);
        resume.set("parse_status", PARSE_STATUS_DONE);
        // Unlike saveResumeData, the name the model extracted replaces the resume's name, but only
        // when it is non-blank.
        if (HRStringUtils.isNotBlank(standard.getString("name"))) {
            resume.set("name", standard.getString("name"));
        }
        SaveServiceHelper.save(new DynamicObject[]{resume});
        SaveServiceHelper.save(new DynamicObject[]{standard});
        // The returned standard is already saved and carries full_text, so it can be passed
        // straight to generateProfile.
        return standard;
    }

    /**
     * 用人才画像提示词生成标准简历的人才画像（概述、标签、优势）并保存
     */
    public void generateProfile(DynamicObject standard) {
        // Reads the session id through the standard's resume reference and sends full_text, the
        // text stored at parse time, so the standard must have been built by buildStandardResume
        // first.
        JSONObject profile = callPrompt(PROFILE_PROMPT, standard.getString("resume.session_id"), standard.getString("full_text"));
        standard.set("profile_summary", profile.getString("summary"));
        // The tags and strengths arrays are joined into single strings; a missing key stores an
        // empty string.
        standard.set("profile_tags", join(profile, "tags"));
        standard.set("profile_strengths", join(profile, "strengths"));
        SaveServiceHelper.save(new DynamicObject[]{standard});
    }

    /**
     * 简历的标准简历，未解析返回 null
     */
    public DynamicObject loadStandardResume(long resumeId) {
        // Matches on the resume reference; null means the resume has never been parsed.
        return BusinessDataServiceHelper.loadSingle(STANDARD_RESUME_ENTITY,
                new QFilter[]{new QFilter("resume.id", "=", resumeId)});
    }

    /**
     * 已生成人才画像的简历简要信息列表（当前用户）
     */
    public List<ResumeVo> getBriefResumeForProfile() {
        // deleteProfile sets profile_summary to "", so the != "" filter drops cleared profiles
        // from this list.
        DynamicObject[] standards = BusinessDataServiceHelper.load(STANDARD_RESUME_ENTITY, "id, resume, name, phone, email",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                        new QFilter("profile_summary", "!=", "")}, "create_time desc");
        List<ResumeVo> result = new ArrayList<>(standards.length);
        for (DynamicObject standard : standards) {
            // Standards with an empty resume reference are skipped, so the list can be shorter
            // than the query result.
            DynamicObject resume = standard.getDynamicObject("resume");
            if (resume != null) {
                result.add(toResumeVo(resume, standard));
            }
        }
        return result;
    }

    /**
     * 指定简历的简要信息列表
     */
    public List<ResumeVo> getBriefResumeList(List<Long> resumeIds) {
        // Results come back newest first, not in the order of resumeIds, and ids that match no
        // resume are left out.
        return toResumeVoList(BusinessDataServiceHelper.load(RESUME_ENTITY, BRIEF_FIELDS,
                new QFilter[]{new QFilter("id", "in", resumeIds)}, "create_time desc"));
    }

    /**
     * 全部已解析简历的简要信息列表（当前用户）
     */
    public List<ResumeVo> getAllResumeList() {
        // Only the current user's resumes with status PARSE_STATUS_DONE are listed.
        return toResumeVoList(BusinessDataServiceHelper.load(RESUME_ENTITY, BRIEF_FIELDS,
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                        new QFilter("parse_status", "=", PARSE_STATUS_DONE)}, "create_time desc"));
    }

    /**
     * 删除人才画像（清空标准简历的画像），含预置数据时不删除并返回 false
     */
    public boolean deleteProfile(List<Long> resumeIds) {
        // If any requested resume is preset, the whole request is refused and no profile is
        // touched.
        QFilter presetFilter = new QFilter("id", "in", resumeIds).and("preset", "=", true);
        if (BusinessDataServiceHelper.load(RESUME_ENTITY, "id", new QFilter[]{presetFilter}).length > 0) {
            return false;
        }
        // Only the three profile fields are cleared, while the standard resume and its parsed data
        // remain. True is returned even when none of the ids has a standard row.
        DynamicObject[] standards = BusinessDataServiceHelper.load(STANDARD_RESUME_ENTITY,
                "id, profile_summary, profile_tags, profile_strengths", new QFilter[]{new QFilter("resume.id", "in", resumeIds)});
        for (DynamicObject standard : standards) {
            standard.set("profile_summary", "");
            standard.set("profile_tags", "");
            standard.set("profile_strengths", "");
        }
        SaveServiceHelper.save(standards);
        LOG.info("deleteProfile resumeIds:{}, profiles:{}", resumeIds, standards.length);
        return true;
    }

    /**
     * 调用解析提示词，得到（未保存的）标准简历；已有标准简历时在原记录上更新
     */
    private DynamicObject buildStandardResume(DynamicObject resume, String text) {
        // The prompt is called before the existing standard is loaded. Nothing is saved here, so
        // callers own the save.
        JSONObject parsed = callPrompt(PARSE_PROMPT, resume.getString("session_id"), text);
        DynamicObject standard = loadStandardResume(resume.getLong("id"));
        if (standard == null) {
            standard = BusinessDataServiceHelper.newDynamicObject(STANDARD_RESUME_ENTITY);
            // A new standard is linked to the resume by id and gets its own create time.
            standard.set("resume", resume.getLong("id"));
            standard.set("create_time", new Date());
        }
        // The owner is copied from the resume on every build, so a re-parse updates it too.
        standard.set("user", resume.getLong("user"));
        for (String field : Arrays.asList("name", "phone", "email", "gender", "age", "education", "school", "major",
                "work_years", "work_experience", "project_experience")) {
            // Each listed field is taken from the JSON key of the same name, overwriting earlier
            // values. An absent key sets the field to null.
            standard.set(field, parsed.getString(field));
        }
        standard.set("skills", join(parsed, "skills"));
        // full_text keeps the raw input, so generateProfile can work from the standard record
        // alone.
        standard.set("full_text", text);
        return standard;
    }

    private JSONObject callPrompt(String promptNumber, String sessionId, String text) {
        Map<String, String> params = new HashMap<>(2);
        params.put("resumeText", text);
        // Trims the answer, strips a leading ``` or ```json fence and a trailing ``` fence, and
        // trims again. An answer wrapped as ```json ... ``` is thus reduced to the bare JSON
        // object before fastjson parses it.
        String llmValue = AIPromptService.callForText(promptNumber, sessionId, params).trim().replaceAll("^```(json)?|```$", "").trim();
        return JSON.parseObject(llmValue);
    }

    private List<ResumeVo> toResumeVoList(DynamicObject[] resumes) {
        List<ResumeVo> result = new ArrayList<>(resumes.length);
        for (DynamicObject resume : resumes) {
            // Each resume's standard record is loaded separately; a resume without one keeps only
            // resume fields in its VO.
            result.add(toResumeVo(resume, loadStandardResume(resume.getLong("id"))));
        }
        return result;
    }

    private ResumeVo toResumeVo(DynamicObject resume, DynamicObject standard) {
        ResumeVo vo = new ResumeVo();
        vo.setResumeId(resume.getString("id"));
        vo.setFileName(resume.getString("file_name"));
        vo.setParseStatus(resume.getString("parse_status"));
        vo.setName(resume.getString("name"));
        Date createTime = resume.getDate("create_time");
        // create_time is formatted as yyyy-MM-dd HH:mm:ss; a null date leaves the field null.
        vo.setCreateTime(createTime == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime));
        if (standard != null) {
            vo.setStandardResumeId(standard.getString("id"));
            // The parsed candidate name wins over the resume name when it is non-blank.
            if (HRStringUtils.isNotBlank(standard.getString("name"))) {
                vo.setName(standard.getString("name"));
            }
            vo.setCellPhone(standard.getString("phone"));
            vo.setEmail(standard.getString("email"));
        }
        return vo;
    }

    private static String join(JSONObject json, String key) {
        Object value = json.get(key);
        // Array items are joined with SEPARATOR, e.g. ["Java","SQL"] becomes "Java" + SEPARATOR +
        // "SQL". Other values use toString, and a missing key gives "".
        if (value instanceof JSONArray) {
            List<String> items = new ArrayList<>();
            for (Object item : (JSONArray) value) {
                items.add(String.valueOf(item));
            }
            return String.join(SEPARATOR, items);
        }
        return value == null ? "" : value.toString();
    }

    private static List<String> split(String text) {
        return HRStringUtils.isBlank(text) ? Collections.emptyList() : Arrays.asList(text.split(SEPARATOR));
    }

    private static String toText(Long value) {
        return value == null ? "" : String.valueOf(value);
    }
}
