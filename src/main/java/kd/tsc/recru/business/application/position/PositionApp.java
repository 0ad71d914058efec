/*
 * Turns uploaded job description files or form text into draft position records and reports
 * position counts. parseByPrompt runs OCR on a file and sends the text to a large model prompt.
 * uploadFileAndParseByOcr returns that answer as it is, while parsePositionFile parses it as JSON
 * fields. newPosition maps request keys onto entity fields through the FIELDS table and sets draft
 * status, the current user and the creation time, leaving the save to the caller. The file-based
 * methods catch failures and report them in a success/errMsg map.
 */
package kd.tsc.recru.business.application.position;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.ocr.OcrService;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.tsc.recru.business.domain.position.PositionParseService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 职位应用服务：职位文件解析、文本新增和统计
 */
public class PositionApp {
    private static final Log LOG = LogFactory.getLog(PositionApp.class);

    /** 把JD抽取为职位各字段的提示词编号 */
    private static final String JD_FIELDS_PROMPT = "jdStructuredPrompt";

    /** 职位字段（新增、编辑接口的参数名）与实体字段的对应 */
    private static final String[][] FIELDS = {{"positionName", "name"}, {"salary", "salary"},
            {"workaddress", "workaddress"}, {"anoposrequirement", "anoposrequirement"}, {"education", "education"},
            {"positionDesc", "description"}, {"workexperience", "workexperience"}};

    /**
     * 上传JD文件并识别解析，返回 success、data（JSONObject：fileName、fileUrl、content 为大模型按提示词整理的结果、
     * parseRecordId）、errMsg
     */
    public static Map<String, Object> uploadFileAndParseByOcr(OpenApiFile file, String promptNumber) {
        // Only KDBizException becomes success false, such as the blank-text error from
        // parseByPrompt; other runtime exceptions reach the caller.
        Map<String, Object> result = new HashMap<>(4);
        try {
            String answer = parseByPrompt(file, promptNumber);
            // The parse record is saved with a null position id because this path creates no
            // position.
            DynamicObject record = PositionParseService.addParseRecord(file, promptNumber, answer, null);
            JSONObject data = new JSONObject();
            data.put("fileName", file.getFileName());
            data.put("fileUrl", UrlService.getAttachmentDownloadUrl(record.getString("file_path")));
            data.put("content", answer);
            data.put("parseRecordId", record.getString("id"));
            result.put("success", true);
            result.put("data", data);
        } catch (KDBizException e) {
            LOG.warn("PositionApp.uploadFileAndParseByOcr file:{}, error:{}", file.getFileName(), e.getMessage());
            result.put("success", false);
            result.put("errMsg", e.getMessage());
        }
        return result;
    }

    /**
     * 按文本新增职位（草稿），返回 positionId
     */
    public Map<String, Object> addPositionByTextPosition(String positionName,
                                                         String salary,
                                                         String workaddress,
                                                         String anoposrequirement,
                                                         String education,
                                                         String positionDesc,
                                                         String workexperience) {
        Map<String, Object> fields = new HashMap<>(8);
        fields.put("positionName", positionName);
        fields.put("salary", salary);
        fields.put("workaddress", workaddress);
        fields.put("anoposrequirement", anoposrequirement);
        fields.put("education", education);
        fields.put("positionDesc", positionDesc);
        fields.put("workexperience", workexperience);
        // newPosition returns an unsaved object, so it is saved before its id is read into the
        // result.
        DynamicObject position = newPosition(fields);
        SaveServiceHelper.save(new DynamicObject[]{position});
        Map<String, Object> result = new HashMap<>(2);
        result.put("positionId", position.getString("id"));
        return result;
    }

    /**
     * 按文本批量新增职位（草稿），每项的键与 addPositionByTextPosition 的参数同名
     */
    public void addPositionsByTextPosition(List<Map<String, Object>> positionTexts) {
        // All positions are built first and then saved in one call; a key missing from an item
        // only leaves that field null.
        List<DynamicObject> positions = new ArrayList<>(positionTexts.size());
        for (Map<String, Object> positionText : positionTexts) {
            positions.add(newPosition(positionText));
        }
        SaveServiceHelper.save(positions.toArray(new DynamicObject[0]));
        LOG.info("PositionApp.addPositionsByTextPosition count:{}", positions.size());
    }

    /**
     * 当前用户已解析的职位文件数
     */
    public int getUploadPositionNumByUser() {
        return PositionParseService.getPositionParseCountByUser();
    }

    /**
     * 解析职位文件：抽取职位各字段，存为草稿职位并记下解析记录；
     * 返回 success，成功时另带 positionId、parseRecordId 和各字段（键同新增接口参数），失败时带 errMsg
     */
    public Map<String, Object> parsePositionFile(OpenApiFile file) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            String answer = parseByPrompt(file, JD_FIELDS_PROMPT);
            // The model may wrap its JSON in a triple-backtick fence, with or without a json tag.
            // Those markers are removed so that parseObject can read the body, and its keys are
            // expected to match the request keys in FIELDS.
            JSONObject fields = JSON.parseObject(answer.replaceAll("```(json)?", "").trim());
            DynamicObject position = newPosition(fields);
            SaveServiceHelper.save(new DynamicObject[]{position});
            // The record is added after the position is saved so that it can store the new
            // position id.
            DynamicObject record = PositionParseService.addParseRecord(file, JD_FIELDS_PROMPT, answer,
                    position.getLong("id"));
            // The returned fields are read back from the entity as strings, so they show the
            // stored values rather than the raw JSON.
            for (String[] field : FIELDS) {
                result.put(field[0], position.getString(field[1]));
            }
            result.put("positionId", position.getString("id"));
            result.put("parseRecordId", record.getString("id"));
            result.put("success", true);
        } catch (RuntimeException e) {
            // 文件无法识别、大模型调用失败或结果不是 JSON
            LOG.warn("PositionApp.parsePositionFile file:{}, error:{}", file.getFileName(), e.getMessage());
            result.put("success", false);
            result.put("errMsg", e.getMessage());
        }
        return result;
    }

    /**
     * 用户创建的职位数
     */
    public Integer getPositionCountByUserId(long userId) {
        return BusinessDataServiceHelper.load(PositionService.POSITION_ENTITY, "id",
                new QFilter[]{new QFilter("creator.id", "=", userId)}).length;
    }

    /**
     * 识别文件文本并按提示词调用大模型，返回大模型的回答；失败抛出 KDBizException
     */
    private static String parseByPrompt(OpenApiFile file, String promptNumber) {
        // Blank OCR text fails early with KDBizException. Otherwise the trimmed text goes to the
        // prompt as jdText, together with the session id from the request context.
        String text = OcrService.extractText(file.getFileName(), file.getFileData());
        if (HRStringUtils.isBlank(text)) {
            throw new KDBizException("未识别到文件内容");
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("jdText", text.trim());
        return AIPromptService.callForText(promptNumber, RequestContext.get().getGlobalSessionId(), params);
    }

    /**
     * 新建当前用户的草稿职位（未保存）
     */
    private static DynamicObject newPosition(Map<String, Object> fields) {
        // Every FIELDS entry is set: a missing or null value is stored as null, and any other
        // value goes through toString, e.g. a numeric salary 8000 becomes the string "8000".
        DynamicObject position = BusinessDataServiceHelper.newDynamicObject(PositionService.POSITION_ENTITY);
        for (String[] field : FIELDS) {
            Object value = fields.get(field[0]);
            position.set(field[1], value == null ? null : value.toString());
        }
        position.set("status", PositionService.STATUS_DRAFT);
        position.set("creator", RequestContext.get().getCurrUserId());
        // session_id is set to an empty string, so positions created here carry no chat session.
        position.set("session_id", "");
        position.set("create_time", new Date());
        return position;
    }
}
