/*
 * Builds a job-requirement profile. The job title and flattened duty text go to a prompt-based LLM
 * call, and the skills and knowledge lists are parsed from the JSON in its answer. Every standard
 * skill whose label occurs inside any extracted item is kept. One standard occupation is chosen by
 * character overlap with the title. The requirement's old profile rows are then deleted, and one
 * row is saved per matched skill, each with that occupation and the task ids from inputParams.
 * Parsing the answer and the requirement id both happen before the delete, so a failure there
 * leaves the old profile untouched.
 */
package kd.tsc.recru.business.domain.pjmatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 人岗匹配领域服务：岗位技能与知识的画像抽取
 */
public class TalentJobMatchService {

    private static final Log LOG = LogFactory.getLog(TalentJobMatchService.class);

    private static final String SKILL_EXTRACT_PROMPT = "position_skill_extract_prompt";

    /**
     * 抽取岗位的技能与知识，写入岗位画像（recru_custom_occ_profile）：
     * 大模型从岗位名称和职责中提取技能与知识，名称中含有的标准技能（recru_skill）即为岗位技能；
     * 标准职业（recru_occupation）取名称与岗位名称最接近的一个。岗位需求原有的画像被替换。
     *
     * @param positionName 岗位名称
     * @param inputParams  original_job（岗位职责）、occ_requirement_id（岗位需求id）、main_task_id、child_task_id
     */
    public void invokeSkillExtractionWorkflow(String positionName, Map<String, Object> inputParams) {
        // String.valueOf turns a missing id into "null". Long.parseLong then throws below, before
        // anything is deleted.
        String requirementId = String.valueOf(inputParams.get("occ_requirement_id"));
        Object duty = inputParams.get("original_job");
        Map<String, String> params = new HashMap<>();
        params.put("job_title", positionName);
        // Runs of whitespace, including line breaks, collapse to one space. A missing duty becomes
        // an empty string.
        params.put("job_duty", duty == null ? "" : duty.toString().replaceAll("\\s+", " ").trim());

        String llmValue = AIPromptService.callForText(SKILL_EXTRACT_PROMPT, "", params);
        LOG.info("岗位{}技能抽取结果：{}", positionName, llmValue);
        List<String> items = extractedItems(llmValue);

        List<DynamicObject> skills = new ArrayList<>();
        // All skills are loaded and matched in memory. The trimmed, lowercased label must be a
        // substring of some lowercased item, e.g. label "Java" matches item "java development".
        // Each skill is added at most once, however many items contain it.
        for (DynamicObject skill : BusinessDataServiceHelper.load("recru_skill", "preferred_label_zh, type", null, "id")) {
            String name = skill.getString("preferred_label_zh");
            if (HRStringUtils.isNotBlank(name)
                    && items.stream().anyMatch(item -> item.toLowerCase().contains(name.trim().toLowerCase()))) {
                skills.add(skill);
            }
        }
        // May be null when no occupations exist. The same value goes on every saved row.
        DynamicObject occupation = closestOccupation(positionName);

        long reqId = Long.parseLong(requirementId);
        // The delete runs before the save. If no skill matched, the requirement is left with no
        // profile rows.
        DeleteServiceHelper.delete("recru_custom_occ_profile", new QFilter[]{new QFilter("occ_requirement.id", "=", reqId)});
        List<DynamicObject> profiles = new ArrayList<>(skills.size());
        for (DynamicObject skill : skills) {
            DynamicObject profile = BusinessDataServiceHelper.newDynamicObject("recru_custom_occ_profile");
            profile.set("occ_requirement", reqId);
            profile.set("occupation", occupation);
            profile.set("skill", skill);
            profile.set("main_task", inputParams.get("main_task_id"));
            profile.set("child_task", inputParams.get("child_task_id"));
            profiles.add(profile);
        }
        SaveServiceHelper.save(profiles.toArray(new DynamicObject[0]));
        LOG.info("岗位{}画像写入{}项技能与知识", positionName, profiles.size());
    }

    /**
     * 大模型答复中 skills 与 knowledge 两个列表的各项（答复可能包在 markdown 代码块中）
     */
    private List<String> extractedItems(String llmValue) {
        // Taking the text from the first '{' to the last '}' drops markdown fences and any prose
        // around the JSON object.
        int start = llmValue.indexOf('{');
        int end = llmValue.lastIndexOf('}');
        // end < start also rejects an answer whose only '}' comes before its first '{'.
        if (start < 0 || end < start) {
            throw new KDBizException("岗位画像抽取失败：大模型未返回技能");
        }
        // Malformed JSON between the braces makes fastjson throw, and that exception propagates to
        // the caller.
        JSONObject answer = JSON.parseObject(llmValue.substring(start, end + 1));
        List<String> items = new ArrayList<>();
        for (String key : new String[]{"skills", "knowledge"}) {
            JSONArray list = answer.getJSONArray(key);
            // A missing key is skipped. String.valueOf turns non-string entries into text, and
            // null entries into "null".
            if (list != null) {
                list.forEach(item -> items.add(String.valueOf(item)));
            }
        }
        return items;
    }

    /**
     * 与岗位名称共有字符最多的标准职业，同分取先者
     */
    private DynamicObject closestOccupation(String positionName) {
        DynamicObject best = null;
        long bestScore = -1;
        for (DynamicObject occupation : BusinessDataServiceHelper.load("recru_occupation", "preferred_label_zh", null, "id")) {
            String label = occupation.getString("preferred_label_zh");
            // Counts the distinct label characters that also occur in the title, e.g. label
            // "软件工程师" against title "Java工程师" scores 3 for 工, 程, 师. A null label scores 0.
            long score = label == null ? 0 : label.chars().distinct().filter(c -> positionName.indexOf(c) >= 0).count();
            // The strict comparison keeps the earlier occupation in id order on ties. Starting
            // from -1 means the first occupation is taken even at score 0.
            if (score > bestScore) {
                best = occupation;
                bestScore = score;
            }
        }
        return best;
    }
}
