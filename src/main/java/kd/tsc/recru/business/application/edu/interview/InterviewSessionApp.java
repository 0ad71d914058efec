/*
 * Drives a campus interview one turn at a time. Each call loads the current user's interview,
 * rejects ended ones, and acts on seq. start sets running status and returns question 1. A number
 * records the answer to that question, from voice (transcribed and uploaded) or from text, and
 * returns the next question or a prompt to finish. end sets ended status, which InterviewReportApp
 * requires. Normal replies start from interviewId and questionCount; failures carry only code and
 * msg.
 */
package kd.tsc.recru.business.application.edu.interview;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.ai.SpeechService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileStorage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.domain.edu.interview.InterviewControlService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 校招面试会话应用服务：面试中的文本和语音交互。
 * seq 为 start 时开始面试并给出第 1 题；为题号 n 时记录第 n 题的回答（文本或语音）并给出下一题；为 end 时结束面试。
 */
public class InterviewSessionApp {

    private static final Log LOG = LogFactory.getLog(InterviewSessionApp.class);

    private static final String SEQ_START = "start";

    private static final String SEQ_END = "end";

    /**
     * 面试交互，返回下一步（seq、question 等）和提示 tip；失败时含 code、msg
     */
    public Map<String, Object> interviewChat(String interviewId,
                                             String seq,
                                             Map<String, Object> respParams,
                                             OpenApiFile voice) {
        long id;
        try {
            // A non-numeric id returns code "500" instead of throwing.
            id = Long.parseLong(interviewId);
        } catch (NumberFormatException e) {
            return error("500", ResManager.loadKDString("面试流程记录id格式错误", "InterviewSessionApp_0", "tsc-recru-business"));
        }
        DynamicObject interview = InterviewControlService.loadUserInterview(id);
        if (interview == null) {
            return error("-1", ResManager.loadKDString("未查询到该面试记录", "InterviewSessionApp_1", "tsc-recru-business"));
        }
        String status = interview.getString("status");
        if (InterviewControlService.STATUS_ENDED.equals(status)) {
            return error("-1", ResManager.loadKDString("面试已结束", "InterviewSessionApp_2", "tsc-recru-business"));
        }
        DynamicObjectCollection questions = interview.getDynamicObjectCollection("questions");
        // start is accepted from any status other than ended, including running. Repeating it
        // resets start_time and returns question 1 again.
        if (SEQ_START.equals(seq)) {
            interview.set("status", InterviewControlService.STATUS_RUNNING);
            interview.set("start_time", new Date());
            SaveServiceHelper.save(new DynamicObject[]{interview});
            return next(interview, 1, ResManager.loadKDString("面试开始，请回答第1题", "InterviewSessionApp_3", "tsc-recru-business"));
        }
        // Every seq other than start requires running status, so answers and end are refused
        // before the interview has started.
        if (!InterviewControlService.STATUS_RUNNING.equals(status)) {
            return error("-1", ResManager.loadKDString("面试尚未开始", "InterviewSessionApp_4", "tsc-recru-business"));
        }
        if (SEQ_END.equals(seq)) {
            interview.set("status", InterviewControlService.STATUS_ENDED);
            interview.set("end_time", new Date());
            SaveServiceHelper.save(new DynamicObject[]{interview});
            Map<String, Object> result = base(interview);
            result.put("seq", SEQ_END);
            result.put("finished", true);
            // Only non-blank answers are counted, so skipped questions do not add to
            // answeredCount.
            result.put("answeredCount", questions.stream().filter(row -> HRStringUtils.isNotBlank(row.getString("answer"))).count());
            result.put("tip", ResManager.loadKDString("面试已结束，可以生成面试报告", "InterviewSessionApp_5", "tsc-recru-business"));
            return result;
        }
        // Only strings of 1 to 4 digits are parsed; anything else becomes 0. The valid range is 1
        // to the number of questions, so "0", "-3", null and, with 5 questions, "6" are all
        // rejected.
        int number = seq != null && seq.matches("\\d{1,4}") ? Integer.parseInt(seq) : 0;
        if (number < 1 || number > questions.size()) {
            return error("-1", ResManager.loadKDString("面试流程步骤序号错误", "InterviewSessionApp_6", "tsc-recru-business"));
        }
        // Question n is read at index n-1, which relies on the entries being stored in seq order.
        DynamicObject row = questions.get(number - 1);
        // respParams is read for every numbered answer, because message, start and end all come
        // from it.
        String message = (String) respParams.get("message");
        // Non-empty voice data takes priority over text. The stored answer is the transcription,
        // and the upload path of the audio is kept alongside it.
        if (voice != null && voice.getFileData() != null && voice.getFileData().length > 0) {
            row.set("answer", SpeechService.transcribe(voice.getFileName(), voice.getFileData()));
            row.set("answer_type", "voice");
            row.set("voice_path", FileStorage.upload(voice.getFileName(), voice.getFileData()));
        } else if (HRStringUtils.isNotBlank(message)) {
            row.set("answer", message.trim());
            row.set("answer_type", "text");
        } else {
            return error("-1", ResManager.loadKDString("回答内容不能为空", "InterviewSessionApp_7", "tsc-recru-business"));
        }
        Date start = (Date) respParams.get("start");
        Date end = (Date) respParams.get("end");
        row.set("answer_start", start);
        row.set("answer_end", end);
        // Duration is in whole seconds and is 0 when either time is missing. For example, 10:00:00
        // to 10:01:30 gives 90.
        row.set("duration", start == null || end == null ? 0 : (end.getTime() - start.getTime()) / 1000);
        SaveServiceHelper.save(new DynamicObject[]{interview});
        LOG.info("面试 {} 第 {} 题已作答（{}）", id, number, row.getString("answer_type"));
        // After the last question the reply points to end, but finished stays false until seq end
        // is actually sent.
        Map<String, Object> result = number < questions.size()
                ? next(interview, number + 1, ResManager.loadKDString("请回答第{0}题", "InterviewSessionApp_8", "tsc-recru-business", number + 1))
                : endHint(interview);
        // The stored answer is echoed back, which for voice is the transcription.
        result.put("answer", row.getString("answer"));
        return result;
    }

    /** 给出第 number 题 */
    private static Map<String, Object> next(DynamicObject interview, int number, String tip) {
        // Looks up the question by its 1-based number and adds it to the common reply fields.
        DynamicObject row = interview.getDynamicObjectCollection("questions").get(number - 1);
        Map<String, Object> result = base(interview);
        result.put("seq", String.valueOf(number));
        result.put("question", row.getString("question"));
        result.put("questionType", row.getString("type"));
        result.put("questionTypeName", row.getString("type_name"));
        result.put("finished", false);
        result.put("tip", tip);
        return result;
    }

    /** 题目已答完，提示结束面试 */
    private static Map<String, Object> endHint(DynamicObject interview) {
        Map<String, Object> result = base(interview);
        result.put("seq", SEQ_END);
        result.put("finished", false);
        result.put("tip", ResManager.loadKDString("题目已全部回答，请结束面试", "InterviewSessionApp_9", "tsc-recru-business"));
        return result;
    }

    /**
     * Common fields that every non-error reply starts from.
     */
    private static Map<String, Object> base(DynamicObject interview) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("interviewId", interview.getString("id"));
        result.put("questionCount", interview.getDynamicObjectCollection("questions").size());
        return result;
    }

    private static Map<String, Object> error(String code, String msg) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }
}
