/*
 * Runs and reads talent-to-position matching. executeMainTask saves one main task per requested
 * position and hands the work to a shared thread pool. On the pool, child tasks are created and
 * doMatch runs, then createReport for predefined positions, while the main task status moves from
 * not started to in progress and then to completed or failed. doMatch scores every talent against
 * the position's skill profile, and report sections come from large-model prompt calls whose
 * failures are replaced by fixed texts. The read methods load tasks, results and reports back; for
 * a task with is_reuse set they read an earlier completed, non-reused task's results for the same
 * requirement.
 */
package kd.tsc.recru.webapi.talentpositionmatch;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tsc.recru.business.domain.pjmatch.TalentJobMatchService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.infra.aiplatform.AIPromptService;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.business.infra.util.UniqueIdUtil;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchMatchResultResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.BatchMatchTaskResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.ChildTask;
import kd.tsc.recru.webapi.talentpositionmatch.dto.ConclusionAndTalentAnalyse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.EduQualification;
import kd.tsc.recru.webapi.talentpositionmatch.dto.EducationBackground;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Gender;
import kd.tsc.recru.webapi.talentpositionmatch.dto.GetResultRequest;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Grade;
import kd.tsc.recru.webapi.talentpositionmatch.dto.InventoryResult;
import kd.tsc.recru.webapi.talentpositionmatch.dto.LLMResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.MatchRequest;
import kd.tsc.recru.webapi.talentpositionmatch.dto.MatchTaskResponse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.OccupationProfileExtractResult;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Patent;
import kd.tsc.recru.webapi.talentpositionmatch.dto.PatentType;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Performance;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Position;
import kd.tsc.recru.webapi.talentpositionmatch.dto.PositionExperience;
import kd.tsc.recru.webapi.talentpositionmatch.dto.PositionInsight;
import kd.tsc.recru.webapi.talentpositionmatch.dto.PositionProfileDetail;
import kd.tsc.recru.webapi.talentpositionmatch.dto.ProfessionalSkill;
import kd.tsc.recru.webapi.talentpositionmatch.dto.ProjectExperience;
import kd.tsc.recru.webapi.talentpositionmatch.dto.QualificationCertification;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Report;
import kd.tsc.recru.webapi.talentpositionmatch.dto.Skill;
import kd.tsc.recru.webapi.talentpositionmatch.dto.SkillMatchDetail;
import kd.tsc.recru.webapi.talentpositionmatch.dto.SkillMatchResult;
import kd.tsc.recru.webapi.talentpositionmatch.dto.SkillType;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentBaseInfo;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentMatchDetailAnalyse;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentMatchTaskResult;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentPool;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TalentProfile;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TaskResult;
import kd.tsc.recru.webapi.talentpositionmatch.dto.TaskStatus;
import kd.tsc.recru.webapi.talentpositionmatch.dto.WorkExperience;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances hold only the conclusion template. The thread pool is static, so every instance
 * submits to the same pool, and work started by one request keeps running after that request has
 * returned its response.
 */
public class TalentPositionMatchService {

    private static final Log LOG = LogFactory.getLog(TalentPositionMatchService.class);

    /**
     * getConclusion fills the four placeholders in order: the position name, the traits joined by
     * "、", the number of distinct talents passing any of the skill, performance or intention
     * checks, and the number recommended. For example, a position with traits A and B, 12 distinct
     * talents passing a check and 5 recommended yields a sentence naming the position, quoting
     * "A、B", and giving 12 and then 5.
     */
    private String conclusionTextTemplate = "围绕%s“%s”的特质，经多维度匹配分析，%s名符合岗位技能要求的人员中，为您推荐%s人。";

    /**
     * Created once when the class loads, with the name shown and a size argument of 128, and
     * shared by every call of executeMainTask. Each requested position submits one job here.
     */
    private static final ExecutorService executorService = ThreadPools.newExecutorService("talent_position_match_pool", 128);

    /**
     * Runs the profile-extraction workflow once for each predefined position requirement, one
     * after another. Main and child task ids are passed blank because no match task exists for
     * this extraction. An exception thrown for one position ends the loop, so later positions are
     * not processed in that call.
     */
    public void extractPrePositionProfile() {
        // 获取所有预制岗位
        QFilter preFilter = new QFilter("is_predefined", "=", true);
        DynamicObject[] prePositions = BusinessDataServiceHelper.load(
                "recru_custom_occ_req",
                "name, position_responsibility, is_predefined",
                new QFilter[]{preFilter});

        for (DynamicObject prePosition : prePositions) {
            String name = prePosition.getString("name");
            String positionResponsibility = prePosition.getString("position_responsibility");
            String id = prePosition.getString("id");
            // The requirement id, name and responsibility text are the only position data the
            // workflow receives; profileExtract packs them into its input map.
            profileExtract("", "", id, name, positionResponsibility);
        }
    }

    /**
     * 获取任务列表（根据开始时间倒排，返回最近100条任务）
     *
     * @return BatchMatchTaskResponse
     */
    public List<BatchMatchTaskResponse> getTaskList() {
        // Only tasks that the current user created and that are flagged as predefined-position
        // tasks are listed, newest start time first, capped at 100 rows by the load call. Tasks
        // started for positions found by name are never flagged, so they do not appear here.
        LOG.info("获取任务列表");
        long currUserId = RequestContext.get().getCurrUserId();

        QFilter preFilter = new QFilter("is_pre_position", "=", true).and("creator", "=", currUserId);
        DynamicObject[] tasks = BusinessDataServiceHelper.load(
                "recru_talent_match_task",
                "is_reuse, occ_req, is_pre_position, task_status, start_time",
                new QFilter[]{preFilter},
                "start_time desc",
                100);

        List<BatchMatchTaskResponse> result = new ArrayList<>(tasks.length);
        for (DynamicObject task : tasks) {
            BatchMatchTaskResponse taskResponse = new BatchMatchTaskResponse();
            String taskId = task.getString("id");
            taskResponse.setMainTaskId(taskId);
            taskResponse.setTaskStatus(task.getString("task_status"));

            Date startTime = task.getDate("start_time");
            // A local formatter is used for each task because SimpleDateFormat keeps mutable
            // state. A null start time becomes an empty string instead of reaching format.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            taskResponse.setStartTime(startTime == null ? StringUtils.EMPTY : simpleDateFormat.format(startTime));

            // 岗位数据
            DynamicObject occReq = task.getDynamicObject("occ_req");
            // occ_req is read without a null check, so each listed task must reference a
            // requirement. The name, responsibility text and required head count are copied
            // straight from it.
            taskResponse.setPositionName(occReq.getString("name"));
            taskResponse.setPositionDescription(occReq.getString("position_responsibility"));
            taskResponse.setRequireNumber(occReq.getInt("require_number"));

            // 结果数量
            DynamicObject[] matchResults;
            // Results are counted on the task that produced them. A reused task saved no rows of
            // its own, so its count comes from the non-reused task recorded for the same
            // requirement.
            boolean isReuse = task.getBoolean("is_reuse");
            if (!isReuse) {
                QFilter taskResultFilter = new QFilter("main_task.id", "=", Long.parseLong(taskId));
                matchResults = BusinessDataServiceHelper.load(
                        "recru_talent_match_result",
                        "main_task, score",
                        new QFilter[]{taskResultFilter});
            } else {
                // 如果是重用
                long requirementId = task.getDynamicObject("occ_req").getLong("id");
                // Unlike the reuse lookups in doMatch and the report methods, this filter does not
                // require a completed status, so any non-reused task on the requirement qualifies.
                // loadSingle yields one record.
                QFilter mainTaskFilter = new QFilter("occ_req.id", "=", requirementId)
                        .and("is_reuse", "!=", true);
                DynamicObject reuseMainTask = BusinessDataServiceHelper.loadSingle(
                        "recru_talent_match_task",
                        "id",
                        new QFilter[]{mainTaskFilter});
                long reuseMainTaskId = reuseMainTask.getLong("id");
                QFilter taskResultFilter = new QFilter("main_task.id", "=", reuseMainTaskId);
                matchResults = BusinessDataServiceHelper.load(
                        "recru_talent_match_result",
                        "main_task, score",
                        new QFilter[]{taskResultFilter});
            }
            // The match number is the count of saved result rows. doMatch writes a row only for
            // talents whose comprehensive score is at least 60, so this is the number of talents
            // over that bar, not the number examined.
            taskResponse.setMatchNumber(matchResults.length);
            result.add(taskResponse);
        }

        return result;
    }

    /**
     * 获取岗位画像详情
     *
     * @param positionId 岗位需求 Id
     * @return 岗位画像详情
     */
    public PositionProfileDetail getPositionProfileDetail(String positionId) {
        // Each recru_custom_occ_profile row pairs the requirement with one standard skill. The
        // first row supplies the requirement and standard occupation, and every row contributes a
        // skill to the list.
        LOG.info("获取岗位画像详情: {}", positionId);

        // 1. 参数校验
        if (StringUtils.isBlank(positionId)) {
            throw new KDBizException("参数不能为空");
        }

        // 2. 获取岗位画像及其技能
        PositionProfileDetail result = new PositionProfileDetail();
        // Long.parseLong throws NumberFormatException for a non-numeric id. This exception is not
        // caught here, so a non-numeric id surfaces as that exception rather than as a business
        // error.
        QFilter profileFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(positionId));
        DynamicObject[] positionProfiles = BusinessDataServiceHelper.load(
                "recru_custom_occ_profile",
                "occ_requirement, occupation, skill",
                new QFilter[]{profileFilter});
        LOG.info("查询到的岗位画像数量：{}", positionProfiles.length);

        // With no profile rows, the position and standard occupation names and descriptions stay
        // unset, and the skill list built below comes back empty.
        if (positionProfiles.length > 0) {
            DynamicObject positionRequirement = positionProfiles[0].getDynamicObject("occ_requirement");
            // Only the first row's occupation is read. If rows of one requirement pointed at
            // different occupations, the others would not be shown.
            String standardPositionId = positionProfiles[0].getDynamicObject("occupation").getString("id");
            DynamicObject standardPosition = BusinessDataServiceHelper.loadSingle(standardPositionId, "recru_occupation");
            result.setPositionName(positionRequirement.getString("name"));
            String positionResponsibility = positionRequirement.getString("position_responsibility");
            if (StringUtils.isNotBlank(positionResponsibility)) {
                // The string returned by splitNumberedItems loses its final character whenever it
                // is longer than one character. A one-character result is kept whole.
                // getPositionInsight applies the same trimming.
                String responsibilityLines = PositionService.splitNumberedItems(positionResponsibility);
                result.setPositionDescription(responsibilityLines.length() > 1 ? responsibilityLines.substring(0, responsibilityLines.length() - 1) : responsibilityLines);
            }
            result.setStandardPositionName(standardPosition.getString("preferred_label_zh"));
            result.setStandardPositionDescription(standardPosition.getString("description_zh_tag"));
        }


        // 3. 获取岗位画像技能对应的标准技能
        List<PositionProfileDetail.Skill> skillList = new ArrayList<>();
        // Ids are gathered into a set so that one query fetches each distinct standard skill once,
        // even when several profile rows point at the same skill.
        Set<String> skillIdSet = Arrays.stream(positionProfiles)
                .map(positionProfile -> positionProfile.getDynamicObject("skill").getString("id"))
                .collect(Collectors.toSet());
        LOG.info("查询到的岗位画像技能：{}", JSON.toJSONString(skillIdSet));

        DynamicObject[] standardSkills = BusinessDataServiceHelper.load(
                "recru_skill",
                "preferred_label_zh, description_zh, description_zh_tag, type",
                new QFilter[]{new QFilter("id", "in", skillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()))});

        // The loop runs over profile rows rather than over the loaded skills. This keeps the
        // profile row order and repeats a skill once for each row that references it. A row whose
        // skill was not found in recru_skill adds nothing.
        for (DynamicObject positionProfile : positionProfiles) {
            String standardSkillId = positionProfile.getDynamicObject("skill").getString("id");
            Arrays.stream(standardSkills).filter(skill -> skill.getString("id").equals(standardSkillId))
                    .findFirst()
                    .ifPresent(standardSkill -> {
                        PositionProfileDetail.Skill skill = new PositionProfileDetail.Skill();
                        skill.setSkillName(standardSkill.getString("preferred_label_zh"));
                        skill.setSkillType(standardSkill.getString("type"));
                        skill.setSkillDescription(standardSkill.getString("description_zh_tag"));
                        skillList.add(skill);
                    });
        }
        result.setSkillList(skillList);
        LOG.info("获取岗位画像详情成功: {}", JSON.toJSONString(skillList));
        return result;
    }

    /**
     * 获取技能匹配结果详情
     *
     * @param matchResultId 匹配结果id
     * @return SkillMatchDetail
     */
    public SkillMatchDetail getSkillMatchDetail(String matchResultId) {
        // Sorts every skill of the result's position into four lists: matched skills, unmatched
        // skills, matched knowledge and unmatched knowledge. The split depends on whether this
        // result recorded the talent as matching the skill, and on whether its type is the SKILL
        // value.
        LOG.info("获取技能匹配结果详情: {}", matchResultId);

        // 1. 空值检查
        if (StringUtils.isBlank(matchResultId)) {
            throw new KDBizException("参数不能为空");
        }

        // 2. 获取匹配结果
        DynamicObject matchResult = BusinessDataServiceHelper.loadSingle(
                matchResultId,
                "recru_talent_match_result");
        if (matchResult == null) {
            LOG.warn("匹配结果不存在: {}", matchResultId);
            throw new KDBizException("匹配结果不存在");
        }

        // 3. 获取岗位信息
        SkillMatchDetail result = new SkillMatchDetail();
        // occ_req and talent are read without null checks, so the match result must reference both
        // a requirement and a talent.
        DynamicObject occReq = matchResult.getDynamicObject("occ_req");
        result.setPositionName(occReq.getString("name"));

        // 4. 获取候选人信息
        DynamicObject talent = matchResult.getDynamicObject("talent");
        result.setTalentName(talent.getString("name"));
        result.setNumber(talent.getString("number"));
        String avatar = talent.getString("avatar");
        // The picture link is the full image URL from CommonUtils with the caller's global session
        // id appended as an access_token query parameter. The link therefore carries the session
        // of whoever requested the detail. With no avatar, the picture URL stays unset.
        if (HRStringUtils.isNotBlank(avatar)) {
            String imageUrl = CommonUtils.getImageFullUrl(avatar);
            LOG.info("imageFullUrl:{}", imageUrl);
            String imageFullUrl = imageUrl + "?access_token=" + RequestContext.get().getGlobalSessionId();
            result.setProfilePictureUrl(imageFullUrl);
        }

        // 5. 准备结果列表
        List<SkillMatchResult> matchedSkillList = new ArrayList<>(); // 匹配的技能
        List<SkillMatchResult> unmatchedSkillList = new ArrayList<>(); // 未匹配的技能
        List<SkillMatchResult> matchedKnowledgeList = new ArrayList<>(); // 匹配的知识
        List<SkillMatchResult> unmatchedKnowledgeList = new ArrayList<>(); // 未匹配的知识
        // The four lists are attached to the result before they are filled. The stream further
        // down appends to these same list objects, so the returned result sees every entry.
        result.setMatchedSkillList(matchedSkillList);
        result.setUnmatchedSkillList(unmatchedSkillList);
        result.setMatchedKnowledgeList(matchedKnowledgeList);
        result.setUnmatchedKnowledgeList(unmatchedKnowledgeList);

        String talentId = talent.getString("id");

        // 6. 获取当前匹配记录中的候选人技能
        DynamicObjectCollection matchedSkillEntryEntity = matchResult.getDynamicObjectCollection("match_skill_entryentity");
        // Matched ids come from this result's match_skill_entryentity rows. doMatch filled those
        // rows with the talent's skills that also appear in the position profile, so each id here
        // is a profile skill.
        Set<String> matchedSkillIdSet = matchedSkillEntryEntity.stream()
                .map(matchedSkillEntry -> matchedSkillEntry.getDynamicObject("talent_match_skill").getString("id"))
                .collect(Collectors.toSet());

        // 7. 获取岗位技能
        QFilter positionSkillFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(occReq.getString("id")));
        DynamicObject[] positionProfiles = BusinessDataServiceHelper.load(
                "recru_custom_occ_profile",
                "occ_requirement, skill, main_task",
                new QFilter[]{positionSkillFilter});

        // 8. 获取岗位技能信息
        Set<String> positionSkillIdSet = Arrays.stream(positionProfiles)
                .map(positionSkillDetail -> positionSkillDetail.getDynamicObject("skill").getString("id"))
                .collect(Collectors.toSet());

        QFilter skillFilter = new QFilter("id", "in", positionSkillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()));
        DynamicObject[] skills = BusinessDataServiceHelper.load("recru_skill", "type, preferred_label_zh, preferred_label_zh_tag, description_zh, description_zh_tag", new QFilter[]{skillFilter});

        // 9. 获取匹配的技能信息
        QFilter matchedTalentSkillFilter = new QFilter("talent.id", "=", Long.parseLong(talentId))
                .and("skill.id", "in", matchedSkillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()));
        DynamicObject[] matchedSkillDetails = BusinessDataServiceHelper.load(
                "recru_match_skill_origin",
                "talent, skill, mark_origin, mark_reason",
                new QFilter[]{matchedTalentSkillFilter});

        // 10. 对于每一项技能，结果存到对应列表中
        Arrays.stream(positionProfiles).forEach(positionProfile -> {
            String skillId = positionProfile.getDynamicObject("skill").getString("id");
            Arrays.stream(skills)
                    .filter(skill -> skill.getString("id").equals(skillId))
                    .findFirst().ifPresent(skill -> {
                        String positionSkillId = skill.getString("id");
                        String skillType = skill.getString("type");
                        SkillMatchResult skillMatchResult = new SkillMatchResult();
                        skillMatchResult.setSkillType(skillType);
                        skillMatchResult.setSkillName(skill.getString("preferred_label_zh"));
                        skillMatchResult.setSkillDescription(skill.getString("description_zh_tag"));

                        // 判断是否匹配
                        if (matchedSkillIdSet.contains(positionSkillId)) {
                            skillMatchResult.setMatch(true);

                            // 获取标记来源和原因
                            Arrays.stream(matchedSkillDetails)
                                    .filter(matchedSkillDetail -> matchedSkillDetail.getDynamicObject("skill").getString("id").equals(positionSkillId))
                                    .findFirst().ifPresent(matchedSkillDetail -> {
                                        skillMatchResult.setMarkOrigin(matchedSkillDetail.getString("mark_origin"));
                                        skillMatchResult.setMarkReason(matchedSkillDetail.getString("mark_reason"));
                                    });

                            // Any type other than the SKILL value is filed as knowledge, both here
                            // and in the unmatched branch.
                            if (SkillType.SKILL.getValue().equals(skillType)) {
                                matchedSkillList.add(skillMatchResult);
                            } else {
                                matchedKnowledgeList.add(skillMatchResult);
                            }
                        } else {
                            skillMatchResult.setMatch(false);
                            if (SkillType.SKILL.getValue().equals(skillType)) {
                                unmatchedSkillList.add(skillMatchResult);
                            } else {
                                unmatchedKnowledgeList.add(skillMatchResult);
                            }
                        }
                    });
        });

        LOG.info("获取技能匹配结果详情成功: {}", matchResultId);
        return result;
    }

    /**
     * 获取候选人的人才画像
     *
     * @param id talent id
     * @return TalentProfile
     */
    public TalentProfile getTalentProfile(String id) {
        // Builds the talent profile with a separate query for each section. The id serves both as
        // the primary key of recru_talent_base_info and as the talent.id value in every section
        // table.
        LOG.info("开始获取候选人{}的人才画像", id);

        // 1. 空值检查
        if (StringUtils.isBlank(id)) {
            LOG.warn("获取候选人的人才画像失败：参数为空");
            throw new KDBizException("参数不能为空");
        }

        // 2. 准备结果对象
        TalentProfile result = new TalentProfile();
        // This filter is used by the tag, education, job history, project, skill, patent,
        // certification, grade, performance, inventory and talent pool queries below. The
        // current-job query builds its own filter with an extra condition.
        QFilter talentFilter = new QFilter("talent.id", "=", Long.parseLong(id));

        // 3. 获取基本信息
        LOG.info("开始获取候选人{}基本信息", id);
        DynamicObject baseInfo = BusinessDataServiceHelper.loadSingle(id, "recru_talent_base_info");
        if (baseInfo == null) {
            LOG.warn("候选人不存在: {}", id);
            throw new KDBizException("候选人不存在");
        }

        // One day-precision formatter serves every date in the profile. Each null date is written
        // as an empty string instead of being formatted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TalentBaseInfo talentBaseInfo = new TalentBaseInfo();
        talentBaseInfo.setName(baseInfo.getString("name"));
        talentBaseInfo.setNumber(baseInfo.getString("number"));
        // Set first from the profile_picture field, then replaced by the avatar-based link with
        // the session token when an avatar is present.
        talentBaseInfo.setProfilePictureUrl(baseInfo.getString("profile_picture"));

        String avatar = baseInfo.getString("avatar");
        if (HRStringUtils.isNotBlank(avatar)) {
            String imageUrl = CommonUtils.getImageFullUrl(avatar);
            LOG.info("imageFullUrl:{}", imageUrl);
            String imageFullUrl = imageUrl + "?access_token=" + RequestContext.get().getGlobalSessionId();
            talentBaseInfo.setProfilePictureUrl(imageFullUrl);
        }

        talentBaseInfo.setGender(Gender.getByValue(baseInfo.getString("gender")).getName());
        talentBaseInfo.setAge(baseInfo.getString("age"));
        talentBaseInfo.setCountryRegion(baseInfo.getString("country_region"));
        talentBaseInfo.setEthnicity(baseInfo.getString("ethnicity"));
        Date dateOfEmployment = baseInfo.getDate("date_of_employment");
        talentBaseInfo.setEmploymentDate(dateOfEmployment == null ? StringUtils.EMPTY : simpleDateFormat.format(dateOfEmployment));
        talentBaseInfo.setWorkSeniority(baseInfo.getString("work_seniority"));
        talentBaseInfo.setCompanySeniority(baseInfo.getString("company_seniority"));
        talentBaseInfo.setPhone(baseInfo.getString("phone"));
        talentBaseInfo.setEmail(baseInfo.getString("email"));

        // 获取当前任职信息
        QFilter currentlyEmployedFilter = new QFilter("talent.id", "=", Long.parseLong(id))
                .and("currently_employed", "=", true);
        // Only the latest row flagged currently_employed, by start date, is read. It supplies
        // position, department and grade. With no such row, those three fields stay unset.
        DynamicObject[] currentJobs = BusinessDataServiceHelper.load("recru_previous_job",
                "position, department, grade, currently_employed, start_date",
                new QFilter[]{currentlyEmployedFilter},
                "start_date desc",
                1);
        if (currentJobs.length > 0) {
            DynamicObject currentJob = currentJobs[0];
            talentBaseInfo.setPosition(currentJob.getString("position"));
            talentBaseInfo.setDepartment(currentJob.getString("department"));
            talentBaseInfo.setGrade(currentJob.getString("grade"));
        }

        result.setBaseInfo(talentBaseInfo);

        // 4. 获取标签信息
        LOG.info("开始获取候选人{}标签信息", id);
        DynamicObject[] tags = BusinessDataServiceHelper.load(
                "recru_talent_tag",
                "name",
                new QFilter[]{talentFilter});
        List<String> tagList = Arrays.stream(tags).map(tag -> tag.getString("name")).collect(Collectors.toList());
        result.setTagList(tagList);

        // 5. 获取教育背景信息
        LOG.info("开始获取候选人{}教育背景信息", id);
        DynamicObject[] educations = BusinessDataServiceHelper.load(
                "recru_edu_background",
                "university, university_logo, tag, edu_qualification, major, enroll_date, graduate_date, is_highest_edu_qua",
                new QFilter[]{talentFilter},
                "enroll_date desc");
        List<EducationBackground> educationBackgroundList = Arrays.stream(educations).map(education -> {
            EducationBackground educationBackground = new EducationBackground();
            educationBackground.setUniversityName(education.getString("university"));
            educationBackground.setUniversityLogoUrl(education.getString("university_logo"));
            // Tags are stored as one comma-separated string and split into a list. For example,
            // "a,b" becomes the list a, b. The same splitting is applied to project types below.
            educationBackground.setTagList(Arrays.asList(education.getString("tag").split(",")));
            educationBackground.setQualification(EduQualification.getEnum(education.getString("edu_qualification")).getName());
            educationBackground.setMajor(education.getString("major"));

            Date enrollDate = education.getDate("enroll_date");
            Date graduateDate = education.getDate("graduate_date");
            educationBackground.setEnrollDate(enrollDate == null ? StringUtils.EMPTY : simpleDateFormat.format(enrollDate));
            educationBackground.setGraduateDate(graduateDate == null ? StringUtils.EMPTY : simpleDateFormat.format(graduateDate));

            educationBackground.setHighestQualification(education.getBoolean("is_highest_edu_qua"));
            return educationBackground;
        }).collect(Collectors.toList());
        result.setEducationBackgroundList(educationBackgroundList);

        // 6. 获取任职经历信息
        LOG.info("开始获取候选人{}任职经历信息", id);
        // Rows are loaded oldest first by start date. The same array feeds both the
        // current-position list and the previous-work list, split by the currently_employed flag.
        DynamicObject[] positionExperiences = BusinessDataServiceHelper.load(
                "recru_previous_job",
                "previous_boss_name, job_responsibility, industry, company_type, company_name, job_title, department, tenure, start_date, currently_employed, end_date",
                new QFilter[]{talentFilter},
                "start_date");

        // Only rows flagged currently_employed go into the position-experience list. This list can
        // hold several entries when more than one job is flagged current, and it stays in
        // ascending start-date order.
        List<PositionExperience> positionExperienceList = Arrays.stream(positionExperiences)
                .filter(positionExperienceData -> positionExperienceData.getBoolean("currently_employed"))
                .map(positionExperienceData -> {
                    PositionExperience positionExperience = new PositionExperience();
                    positionExperience.setCompanyName(positionExperienceData.getString("previous_boss_name"));
                    positionExperience.setTitle(positionExperienceData.getString("job_title"));
                    positionExperience.setDepartment(positionExperienceData.getString("department"));
                    positionExperience.setTenure(positionExperienceData.getString("tenure"));

                    Date startDate = positionExperienceData.getDate("start_date");
                    Date endDate = positionExperienceData.getDate("end_date");
                    positionExperience.setStartDate(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                    positionExperience.setCurrent(positionExperienceData.getBoolean("currently_employed"));
                    positionExperience.setEndDate(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));
                    return positionExperience;
                }).collect(Collectors.toList());
        result.setPositionExperienceList(positionExperienceList);

        // 7. 获取非当前任职经历信息
        LOG.info("开始获取候选人{}前工作经历", id);
        // Rows not flagged current become work experience. Industry and company type become tags
        // only when non-blank, so a job may have zero, one or two tags.
        List<WorkExperience> workExperienceList = Arrays.stream(positionExperiences)
                .filter(exp -> !exp.getBoolean("currently_employed"))
                .map(exp -> {
                    WorkExperience workExperience = new WorkExperience();
                    workExperience.setCompanyName(exp.getString("previous_boss_name"));
                    workExperience.setTitle(exp.getString("job_title"));
                    workExperience.setResponsibility(exp.getString("job_responsibility"));
                    String industry = exp.getString("industry");
                    String companyType = exp.getString("company_type");
                    List<String> companyTagList = new ArrayList<>();
                    if (StringUtils.isNotBlank(industry)) {
                        companyTagList.add(industry);
                    }
                    if (StringUtils.isNotBlank(companyType)) {
                        companyTagList.add(companyType);
                    }
                    workExperience.setTagList(companyTagList);

                    Date startDate = exp.getDate("start_date");
                    Date endDate = exp.getDate("end_date");
                    workExperience.setStartDate(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                    workExperience.setEndDate(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));

                    return workExperience;
                }).collect(Collectors.toList());
        // The rows were loaded in ascending start date, so reversing the list puts the most recent
        // previous job first.
        Collections.reverse(workExperienceList);
        result.setWorkExperienceList(workExperienceList);

        // 8. 获取项目经历
        LOG.info("开始获取候选人{}项目经历信息", id);
        DynamicObject[] projectExperiences = BusinessDataServiceHelper.load(
                "recru_previous_project",
                "project_name, project_responsibility, role, project_type, start_date, end_date",
                new QFilter[]{talentFilter},
                "start_date desc");
        List<ProjectExperience> projectExperienceList = Arrays.stream(projectExperiences)
                .map(projectExperienceData -> {
                    ProjectExperience projectExperience = new ProjectExperience();
                    projectExperience.setProjectName(projectExperienceData.getString("project_name"));
                    projectExperience.setProjectContent(projectExperienceData.getString("project_responsibility"));
                    projectExperience.setRole(projectExperienceData.getString("role"));
                    projectExperience.setTagList(Arrays.asList(projectExperienceData.getString("project_type").split(",")));

                    Date startDate = projectExperienceData.getDate("start_date");
                    Date endDate = projectExperienceData.getDate("end_date");
                    projectExperience.setStartTime(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                    projectExperience.setEndTime(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));

                    return projectExperience;
                }).collect(Collectors.toList());
        result.setProjectExperienceList(projectExperienceList);

        // 9. 获取专业技能信息
        LOG.info("开始获取候选人{}专业技能信息", id);
        DynamicObject[] skills = BusinessDataServiceHelper.load(
                "recru_talent_skill",
                "name, master_time, skill_level",
                new QFilter[]{talentFilter});
        // Only name and mastery time are copied into each professional skill. The rows come back
        // in the order the query returns them, since no sort is requested.
        List<ProfessionalSkill> skillList = Arrays.stream(skills).map(skillData -> {
            ProfessionalSkill skill = new ProfessionalSkill();
            skill.setName(skillData.getString("name"));
            skill.setMasterTime(skillData.getString("master_time"));
            return skill;
        }).collect(Collectors.toList());
        result.setProfessionalSkillList(skillList);

        // 10. 获取专利信息
        LOG.info("开始获取候选人{}专利信息", id);
        DynamicObject[] patents = BusinessDataServiceHelper.load(
                "recru_talent_patent",
                "name, type, patent_code",
                new QFilter[]{talentFilter});
        List<Patent> patentList = Arrays.stream(patents).map(patentData -> {
            Patent patent = new Patent();
            patent.setName(patentData.getString("name"));
            // The stored patent type is turned into a display name through PatentType before being
            // returned.
            patent.setType(PatentType.getByValue(patentData.getString("type")).getName());
            patent.setNumber(patentData.getString("patent_code"));
            return patent;
        }).collect(Collectors.toList());
        result.setPatentList(patentList);

        // 11. 获取任职资格信息
        LOG.info("开始获取候选人{}任职资格认证信息", id);
        DynamicObject[] qualifyAuthResults = BusinessDataServiceHelper.load(
                "recru_qualify_auth_result",
                "start_date, end_date, standard, skill_name, skill_level",
                new QFilter[]{talentFilter},
                "start_date desc");

        List<QualificationCertification> qualificationCertificationList = new ArrayList<>();
        // Rows are grouped into one certification per standard. Rows arrive newest start date
        // first, so the first row of a standard creates the entry, and each later, older row adds
        // its skill and level and overwrites the dates. Example: rows (standard X, skill P, newer)
        // then (standard X, skill Q, older) give one entry with P and Q and the older row's dates.
        Arrays.stream(qualifyAuthResults).forEach(qualifyAuthResult -> {
            String standard = qualifyAuthResult.getString("standard");
            String skillName = qualifyAuthResult.getString("skill_name");
            String skillLevel = qualifyAuthResult.getString("skill_level");
            Date startDate = qualifyAuthResult.getDate("start_date");
            Date endDate = qualifyAuthResult.getDate("end_date");

            Optional<QualificationCertification> find = qualificationCertificationList.stream()
                    .filter(existingCertification -> existingCertification.getCertificationStandard().equals(standard))
                    .findFirst();
            if (find.isPresent()) {
                QualificationCertification qualificationCertification = find.get();
                Map<String, String> ability = qualificationCertification.getAbility();
                // A skill name already present under the same standard takes the level from the
                // later, older row, because put replaces the earlier value.
                ability.put(skillName, skillLevel);
                qualificationCertification.setStartDate(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                qualificationCertification.setEndDate(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));
            } else {
                QualificationCertification qualificationCertification = new QualificationCertification();
                qualificationCertification.setCertificationStandard(standard);
                Map<String, String> ability = new HashMap<>();
                ability.put(skillName, skillLevel);
                qualificationCertification.setAbility(ability);

                qualificationCertification.setStartDate(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                qualificationCertification.setEndDate(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));
                qualificationCertificationList.add(qualificationCertification);
            }
        });
        result.setQualificationCertificationList(qualificationCertificationList);


        // 12. 获取职级评定信息
        LOG.info("开始获取候选人{}职级评定信息", id);
        DynamicObject[] ranks = BusinessDataServiceHelper.load(
                "recru_grade_auth_res",
                "grade_standard, skill_name, skill_level, start_date, end_date",
                new QFilter[]{talentFilter},
                "start_date desc");

        List<Grade> gradeList = new ArrayList<>();
        // Grade results are grouped by grade standard in the same way as certifications. Older
        // rows add their skills to the existing entry and overwrite its dates, so each entry ends
        // up with the dates of its oldest row.
        Arrays.stream(ranks).forEach(rank -> {
            String gradeStandard = rank.getString("grade_standard");
            String skillName = rank.getString("skill_name");
            String skillLevel = rank.getString("skill_level");
            Date startDate = rank.getDate("start_date");
            Date endDate = rank.getDate("end_date");

            Optional<Grade> find = gradeList.stream()
                    .filter(existingGrade -> existingGrade.getGradeStandard().equals(gradeStandard))
                    .findFirst();
            if (find.isPresent()) {
                Grade grade = find.get();
                Map<String, String> ability = grade.getAbility();
                ability.put(skillName, skillLevel);
                grade.setStartDate(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                grade.setEndDate(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));
            } else {
                Grade grade = new Grade();
                grade.setGradeStandard(gradeStandard);
                Map<String, String> ability = new HashMap<>();
                ability.put(skillName, skillLevel);
                grade.setAbility(ability);

                grade.setStartDate(startDate == null ? StringUtils.EMPTY : simpleDateFormat.format(startDate));
                grade.setEndDate(endDate == null ? StringUtils.EMPTY : simpleDateFormat.format(endDate));
                gradeList.add(grade);
            }
        });
        result.setGradeList(gradeList);

        // 13. 获取绩效评估信息
        LOG.info("开始获取候选人{}绩效信息", id);
        // At most the three latest evaluation years are read, newest first, and then reversed so
        // the list runs from oldest to newest. Each level is remapped by switchPerformance; for
        // example, a stored B is shown as A.
        DynamicObject[] performances = BusinessDataServiceHelper.load(
                "recru_history_performance",
                "evaluation_year, performance_level, performance_score",
                new QFilter[]{talentFilter},
                "evaluation_year desc", 3);
        List<Performance> performanceList = Arrays.stream(performances).map(performanceData -> {
            Performance performance = new Performance();
            String performanceLevel = performanceData.getString("performance_level");
            performance.setEvaluationYear(performanceData.getString("evaluation_year"));
            performance.setPerformanceLevel(switchPerformance(performanceLevel));
            performance.setPerformanceScore(performanceData.getString("performance_score"));
            return performance;
        }).collect(Collectors.toList());
        Collections.reverse(performanceList);
        result.setPerformanceList(performanceList);

        // 14. 获取盘点信息
        LOG.info("开始获取候选人{}盘点结果信息", id);
        // One inventory entry is produced per stock result row, in query order, because no sort is
        // requested. Only the result text is copied.
        DynamicObject[] checkResults = BusinessDataServiceHelper.load(
                "recru_stock_result",
                "result",
                new QFilter[]{talentFilter});
        List<InventoryResult> inventoryResultList = Arrays.stream(checkResults).map(checkResultData -> {
            InventoryResult inventoryResult = new InventoryResult();
            inventoryResult.setResult(checkResultData.getString("result"));
            return inventoryResult;
        }).collect(Collectors.toList());
        result.setInventoryResultList(inventoryResultList);

        // 15. 获取人才池信息
        LOG.info("开始获取候选人{}人才池数据", id);
        // Pool memberships are listed most recent entry first. A null entry or exit date becomes
        // an empty string, and is_in_pool is copied as stored.
        DynamicObject[] pools = BusinessDataServiceHelper.load(
                "recru_talent_pool",
                "pool_name, enter_date, exit_date, is_in_pool",
                new QFilter[]{talentFilter},
                "enter_date desc");
        List<TalentPool> talentPoolList = Arrays.stream(pools).map(poolData -> {
            TalentPool talentPool = new TalentPool();
            talentPool.setPoolName(poolData.getString("pool_name"));

            Date enterDate = poolData.getDate("enter_date");
            Date exitDate = poolData.getDate("exit_date");
            talentPool.setEnterDate(enterDate == null ? StringUtils.EMPTY : simpleDateFormat.format(enterDate));
            talentPool.setExitDate(exitDate == null ? StringUtils.EMPTY : simpleDateFormat.format(exitDate));
            talentPool.setInPool(poolData.getBoolean("is_in_pool"));
            return talentPool;
        }).collect(Collectors.toList());
        result.setTalentPoolList(talentPoolList);

        LOG.info("获取候选人{}人才画像成功", id);
        return result;
    }

    /**
     * 获取预制岗位列表
     *
     * @return Position
     */
    public List<Position> getPrePositions() {
        // Lists every predefined requirement. require_number is returned as text in talentNumber,
        // and org as whatever string value the org field yields.
        LOG.info("开始获取预制岗位数据");
        QFilter preFilter = new QFilter("is_predefined", "=", true);
        DynamicObject[] predefinedPositions = BusinessDataServiceHelper.load(
                "recru_custom_occ_req",
                "name, number, require_number, org, position_responsibility",
                new QFilter[]{preFilter});

        List<Position> result = new ArrayList<>(predefinedPositions.length);
        for (DynamicObject predefinedPosition : predefinedPositions) {
            Position position = new Position();
            position.setId(predefinedPosition.getString("id"));
            position.setName(predefinedPosition.getString("name"));
            position.setNumber(predefinedPosition.getString("number"));
            position.setOrgName(predefinedPosition.getString("org"));
            position.setTalentNumber(predefinedPosition.getString("require_number"));
            position.setResponsibility(predefinedPosition.getString("position_responsibility"));
            result.add(position);
        }
        LOG.info("获取预制岗位数据成功");
        return result;
    }

    /**
     * 获取人岗匹配的报告
     *
     * @param mainTaskId 主任务 id
     * @return Report
     */
    public Report getReport(String mainTaskId) {
        // Only a null id is rejected here. A blank id goes on to loadSingle and to Long.parseLong
        // below.
        LOG.info("开始获取人岗匹配任务{}的报告", mainTaskId);
        if (mainTaskId == null) {
            throw new KDBizException("参数不能为空");
        }
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "recru_talent_match_task");
        if (mainTask == null) {
            LOG.warn("获取主任务{}的报告失败：主任务不存在", mainTaskId);
            throw new KDBizException("主任务不存在");
        }

        QFilter taskFilter = new QFilter("main_task.id", "=", Long.parseLong(mainTaskId));
        // The report is found by main task id. Only the three *_tag fields are parsed. Each holds
        // the JSON that createReport stored for one section.
        DynamicObject report = BusinessDataServiceHelper.loadSingle("recru_match_report",
                "main_task, position_insight, position_insight_tag, report_conclusion, report_conclusion_tag, talent_analyse, talent_analyse_tag",
                new QFilter[]{taskFilter});
        if (report == null) {
            LOG.warn("获取主任务{}的报告失败：报告不存在", mainTaskId);
            throw new KDBizException("未找到该任务对应的报告");
        }

        // createReport writes the three sections one after another, so a report read while
        // generation is still running can have its later sections empty.
        Report result = new Report();
        String positionInsight = report.getString("position_insight_tag");
        String reportConclusion = report.getString("report_conclusion_tag");
        String talentAnalyse = report.getString("talent_analyse_tag");

        result.setPositionInsight(JSON.parseObject(positionInsight, PositionInsight.class));
        result.setConclusionAndTalentAnalyse(JSON.parseObject(reportConclusion, ConclusionAndTalentAnalyse.class));
        result.setTalentMatchDetailAnalyse(JSON.parseObject(talentAnalyse, TalentMatchDetailAnalyse.class));

        LOG.info("获取人岗匹配任务{}的报告成功", mainTaskId);
        return result;
    }

    /**
     * 获取岗位核心洞察
     *
     * @param mainTaskId 主任务 id
     * @return PositionInsight
     */
    private PositionInsight getPositionInsight(String mainTaskId) {
        // Builds the position insight for a main task from three parts: the original name and
        // responsibility, the skills in the requirement's profile, and a large-model reading of
        // the position. The main task and its occ_req are read without null checks.
        LOG.info("开始获取人岗匹配任务{}报告的岗位核心洞察", mainTaskId);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "recru_talent_match_task");
        PositionInsight result = new PositionInsight();

        // 获取岗位原始要求
        PositionInsight.PositionOriginalRequirement positionOriginalRequirement = new PositionInsight.PositionOriginalRequirement();
        DynamicObject positionRequirement = mainTask.getDynamicObject("occ_req");
        String positionReqId = positionRequirement.getString("id");
        String positionName = positionRequirement.getString("name");
        String positionResponsibility = positionRequirement.getString("position_responsibility");
        // Same trimming as in getPositionProfileDetail. The last character of the split text is
        // dropped when the text is longer than one character. A blank responsibility leaves the
        // description unset.
        if (StringUtils.isNotBlank(positionResponsibility)) {
            String responsibilityLines = PositionService.splitNumberedItems(positionResponsibility);
            positionOriginalRequirement.setPositionDescription(responsibilityLines.length() > 1 ? responsibilityLines.substring(0, responsibilityLines.length() - 1) : responsibilityLines);
        }
        positionOriginalRequirement.setPositionName(positionName);
        result.setPositionOriginalRequirement(positionOriginalRequirement);

        // 获取岗位解析
        PositionInsight.PositionRequirementInsight positionRequirementInsight = new PositionInsight.PositionRequirementInsight();
        QFilter positionFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(positionReqId));
        DynamicObject[] profiles = BusinessDataServiceHelper.load(
                "recru_custom_occ_profile",
                "skill",
                new QFilter[]{positionFilter});

        // 岗位对应的技能集合
        Set<String> skillIdSet = Arrays.stream(profiles)
                .map(profile -> profile.getDynamicObject("skill").getString("id"))
                .collect(Collectors.toSet());
        DynamicObject[] skills = BusinessDataServiceHelper.load(
                "recru_skill",
                "preferred_label_zh, description_zh, description_zh_tag, type",
                new QFilter[]{new QFilter("id", "in",
                        skillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()))});

        // Produces one Skill per profile row, with the id always set. Name, type and description
        // stay unset when the standard skill was not found among the loaded rows.
        List<Skill> skillList = Arrays.stream(profiles).map(profile -> {
            Skill skill = new Skill();
            String standardSkillId = profile.getDynamicObject("skill").getString("id");
            skill.setId(standardSkillId);
            Arrays.stream(skills).filter(skillDyn -> skillDyn.getString("id").equals(standardSkillId))
                    .findFirst().ifPresent(skillDyn -> {
                        skill.setName(skillDyn.getString("preferred_label_zh"));
                        skill.setType(skillDyn.getString("type"));
                        skill.setDescription(skillDyn.getString("description_zh_tag"));
                    });
            return skill;
        }).collect(Collectors.toList());

        try {
            LOG.info("调用大模型生成岗位解析");
            // The prompt receives the title, the raw responsibility text and the skill list as
            // JSON. A false status leaves the insight text unset. Any exception sets the fixed
            // failure text instead, including the NullPointerException raised when the status key
            // is absent and the cast unboxes null.
            long promptId = AIPromptService.getPromptId("position_analyze_prompt");
            Map<String, String> param = new HashMap<>();
            param.put("job_title", positionName);
            param.put("job_duty", positionResponsibility);
            param.put("skills", JSON.toJSONString(skillList));
            LOG.info("大模型生成岗位解析参数：{}", JSON.toJSONString(param));
            Map<String, Object> llmResult = AIPromptService.syncCall(promptId, StringUtils.EMPTY, param);
            LOG.info("大模型生成岗位解析结果：{}", JSON.toJSONString(llmResult));
            boolean status = (boolean) llmResult.get("status");
            if (status) {
                // The raw result map is turned into an LLMResponse through a JSON round trip. The
                // interpretation text is data.llmValue.
                LLMResponse llmResponse = JSON.parseObject(JSON.toJSONString(llmResult), LLMResponse.class);
                positionRequirementInsight.setRequirementInsight(llmResponse.getData().getLlmValue());
            }
        } catch (Exception e) {
            LOG.warn("调用大模型生成岗位解析失败", e);
            positionRequirementInsight.setRequirementInsight("岗位解析失败");
        }
        // The skill list is attached even when the model call failed, so the insight always
        // carries the profile's skills.
        positionRequirementInsight.setSkillList(skillList);
        result.setPositionRequirementInsight(positionRequirementInsight);
        LOG.info("获取人岗匹配任务{}报告的岗位核心洞察成功", mainTaskId);
        return result;
    }

    /**
     * 候选人详细匹配分析
     *
     * @param mainTaskId 主任务id
     * @return TalentMatchDetailAnalyse
     */
    public TalentMatchDetailAnalyse getTalentAnalyze(String mainTaskId, String requirementId) {
        // Produces four lists (skill, performance, intention and potential) with one entry per
        // recommended talent, all in the same order. Index i in each list therefore describes the
        // same talent, ranked by comprehensive score.
        LOG.info("开始获取人岗匹配任务{}报告的候选人详细匹配分析", mainTaskId);

        // 1. 获取所有的匹配结果
        QFilter taskFilter = new QFilter("main_task.id", "=", Long.parseLong(mainTaskId));
        TalentMatchDetailAnalyse result = new TalentMatchDetailAnalyse();

        List<TalentMatchDetailAnalyse.TalentSkillAnalyse> talentSkillAnalyseList = new ArrayList<>(10);
        List<TalentMatchDetailAnalyse.TalentPerformanceAnalyse> talentPerformanceAnalyseList = new ArrayList<>(10);
        List<TalentMatchDetailAnalyse.TalentIntentionAnalyse> talentIntentionAnalyseList = new ArrayList<>(10);
        List<TalentMatchDetailAnalyse.TalentPotentialAnalyse> talentPotentialAnalyseList = new ArrayList<>(10);
        result.setTalentSkillAnalyseList(talentSkillAnalyseList);
        result.setTalentPerformanceAnalyseList(talentPerformanceAnalyseList);
        result.setTalentIntentionAnalyseList(talentIntentionAnalyseList);
        result.setTalentPotentialAnalyseList(talentPotentialAnalyseList);

        // 判断是重用原来的任务还是当前任务的
        DynamicObject[] matchResults;
        // 查询是否存在已完成的匹配任务
        QFilter mainTaskFilter = new QFilter("occ_req.id", "=", Long.parseLong(requirementId))
                .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                .and("is_reuse", "!=", true);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(
                "recru_talent_match_task",
                "id",
                new QFilter[]{mainTaskFilter});

        if (mainTask != null) {
            Long reuseMainTaskId = mainTask.getLong("id");
            QFilter reuseTaskFilter = new QFilter("main_task.id", "=", reuseMainTaskId);
            matchResults =  BusinessDataServiceHelper.load("recru_talent_match_result",
                    "talent, score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill," +
                            " match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                    new QFilter[]{reuseTaskFilter}, "comprehensive_score desc");
        } else {
            matchResults = BusinessDataServiceHelper.load("recru_talent_match_result",
                    "talent, score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill," +
                            " match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                    new QFilter[]{taskFilter}, "comprehensive_score desc");
        }

        // 综合推荐候选人（综合得分不低于85分，不足五人时取综合得分前五）
        List<DynamicObject> matchedTalentResultList = Arrays.stream(matchResults)
                .filter(matchResult -> matchResult.getBigDecimal("comprehensive_score").compareTo(new BigDecimal("85")) >= 0)
                .collect(Collectors.toList());

        // The results are already sorted by comprehensive score descending, so limit(5) takes the
        // five highest. With fewer than five results in total, all of them are taken.
        if (matchedTalentResultList.size() < 5) {
            matchedTalentResultList = Arrays.stream(matchResults).limit(5).collect(Collectors.toList());
        }

        Set<Long> comprehensiveMatchedTalentSet = matchedTalentResultList
                .stream()
                .map(matchResult -> matchResult.getDynamicObject("talent").getLong("id"))
                .collect(Collectors.toSet());
        // Performance, intention and potential rows for all recommended talents are loaded in one
        // query per table. Each talent's rows are then picked out by id inside the loop.
        QFilter matchedTalentFilter = new QFilter("talent.id", "in", comprehensiveMatchedTalentSet);

        DynamicObject[] talentPerformances = BusinessDataServiceHelper.load("recru_history_performance",
                        "talent, evaluation_year, performance_level, performance_score",
                        new QFilter[]{matchedTalentFilter}, "evaluation_year desc");

        DynamicObject[] talentIntentions = BusinessDataServiceHelper.load("recru_develop_intention",
                "talent, intention_level", new QFilter[]{matchedTalentFilter});

        DynamicObject[] talentPotentials = BusinessDataServiceHelper.load("recru_talent_potential",
                "talent, is_high_potential, potential_level", new QFilter[]{matchedTalentFilter}, "evaluate_date desc");

        for (DynamicObject matchResult : matchedTalentResultList) {
            // 候选人详细技能分析
            TalentMatchDetailAnalyse.TalentSkillAnalyse talentSkillAnalyse = new TalentMatchDetailAnalyse.TalentSkillAnalyse();
            DynamicObject talent = matchResult.getDynamicObject("talent");
            String talentName = talent.getString("name");
            String talentId = talent.getString("id");
            talentSkillAnalyse.setTalentId(talentId);
            talentSkillAnalyse.setTalentName(talentName);

            // 候选人匹配技能与知识的数量
            DynamicObjectCollection matchSkillEntryEntity = matchResult.getDynamicObjectCollection("match_skill_entryentity");
            // Counts compare the entry skill's type exactly with the SKILL and KNOWLEDGE values. A
            // type equal to neither value is counted in no total.
            long talentMatchedSkillCount = matchSkillEntryEntity.stream()
                    .filter(matchSkillEntry -> matchSkillEntry.getDynamicObject("talent_match_skill").getString("type").equals(SkillType.SKILL.getValue()))
                    .count();
            long talentMatchedKnowledgeCount = matchSkillEntryEntity.stream()
                    .filter(matchSkillEntry -> matchSkillEntry.getDynamicObject("talent_match_skill").getString("type").equals(SkillType.KNOWLEDGE.getValue()))
                    .count();

            // 岗位包含的技能与知识的数量
            DynamicObjectCollection occSkillEntryEntity = matchResult.getDynamicObjectCollection("occ_skill_entryentity");
            long totalSkillNumber = occSkillEntryEntity.stream()
                    .filter(occSkillEntry -> occSkillEntry.getDynamicObject("occ_skill").getString("type").equals(SkillType.SKILL.getValue()))
                    .count();
            long totalKnowledgeNumber = occSkillEntryEntity.stream()
                    .filter(occSkillEntry -> occSkillEntry.getDynamicObject("occ_skill").getString("type").equals(SkillType.KNOWLEDGE.getValue()))
                    .count();

            talentSkillAnalyse.setTalentSkillNumber((int) talentMatchedSkillCount);
            talentSkillAnalyse.setTalentKnowledgeNumber((int) talentMatchedKnowledgeCount);
            talentSkillAnalyse.setTotalSkillNumber((int) totalSkillNumber);
            talentSkillAnalyse.setTotalKnowledgeNumber((int) totalKnowledgeNumber);

            talentSkillAnalyse.setMatchResultId(matchResult.getString("id"));
            // The skill score is shown with one decimal, rounded half up. For example, a stored
            // 66.67 is shown as 66.7.
            talentSkillAnalyse.setSkillScore(matchResult.getBigDecimal("score").setScale(1, RoundingMode.HALF_UP).toString());
            talentSkillAnalyseList.add(talentSkillAnalyse);

            // 候选人绩效分析
            TalentMatchDetailAnalyse.TalentPerformanceAnalyse talentPerformanceAnalyse = new TalentMatchDetailAnalyse.TalentPerformanceAnalyse();
            talentPerformanceAnalyse.setTalentId(talentId);
            talentPerformanceAnalyse.setTalentName(talentName);

            // Performance rows are sorted newest year first across all talents. Filtering by
            // talent and then applying limit(3) keeps this talent's three latest years. The list
            // is then reversed to run oldest first.
            List<Performance> performanceList = Arrays.stream(talentPerformances)
                    .filter(talentPerformance -> talentPerformance.getDynamicObject("talent").getString("id").equals(talentId))
                    .limit(3)
                    .map(talentPerformance -> {
                        Performance performance = new Performance();
                        String performanceLevel = talentPerformance.getString("performance_level");
                        performance.setPerformanceLevel(switchPerformance(performanceLevel));
                        performance.setPerformanceScore(talentPerformance.getString("performance_score"));
                        performance.setEvaluationYear(talentPerformance.getString("evaluation_year"));
                        return performance;
                    }).collect(Collectors.toList());

            Collections.reverse(performanceList);
            talentPerformanceAnalyse.setPerformanceList(performanceList);
            talentPerformanceAnalyseList.add(talentPerformanceAnalyse);

            // 候选人意愿分析
            TalentMatchDetailAnalyse.TalentIntentionAnalyse talentIntentionAnalyse = new TalentMatchDetailAnalyse.TalentIntentionAnalyse();
            talentIntentionAnalyse.setTalentId(talentId);
            talentIntentionAnalyse.setTalentName(talentName);

            // Intention rows are not sorted, so the first row returned for the talent is used.
            // With none, the intention level stays unset but the entry is still added.
            Arrays.stream(talentIntentions).filter(talentIntention ->
                    talentIntention.getDynamicObject("talent").getString("id").equals(talentId))
                    .findFirst().ifPresent(talentIntention -> talentIntentionAnalyse.setIntentionLevel(talentIntention.getString("intention_level")));
            talentIntentionAnalyseList.add(talentIntentionAnalyse);

            // 候选人潜力分析
            TalentMatchDetailAnalyse.TalentPotentialAnalyse talentPotentialAnalyse = new TalentMatchDetailAnalyse.TalentPotentialAnalyse();
            talentPotentialAnalyse.setTalentId(talentId);
            talentPotentialAnalyse.setTalentName(talentName);
            // Potential rows are sorted by evaluate_date descending, so the first match is the
            // latest evaluation. It supplies both the level and the high-potential flag.
            Arrays.stream(talentPotentials)
                    .filter(talentPotential -> talentPotential.getDynamicObject("talent").getString("id").equals(talentId))
                    .findFirst().ifPresent(talentPotential -> {
                        talentPotentialAnalyse.setPotentialLevel(talentPotential.getString("potential_level"));
                        talentPotentialAnalyse.setHighPotential(talentPotential.getBoolean("is_high_potential"));
                    });
            talentPotentialAnalyseList.add(talentPotentialAnalyse);
        }

        LOG.info("获取人岗匹配任务{}报告的候选人详细匹配分析成功", mainTaskId);
        return result;
    }

    /**
     * 获取核心结论与候选人深度匹配分析
     *
     * @param mainTaskId 主任务id
     * @return ConclusionAndTalentAnalyse
     */
    public ConclusionAndTalentAnalyse getConclusion(String mainTaskId, String requirementId) {
        // Builds the statistics and deep-analysis section. It counts talents passing the skill,
        // performance and intention checks, and selects recommended talents as getTalentAnalyze
        // does. It then asks the model for position traits to write the conclusion, and once more
        // for each recommended talent to get a recommendation reason.
        LOG.info("开始获取人岗匹配任务{}报告的核心结论与候选人深度匹配分析", mainTaskId);

        // 1. 获取所有的匹配结果
        QFilter taskFilter = new QFilter("main_task.id", "=", Long.parseLong(mainTaskId));
        ConclusionAndTalentAnalyse result = new ConclusionAndTalentAnalyse();

        // 2. 人才筛选匹配统计
        ConclusionAndTalentAnalyse.TalentFilterMatchStatistics talentFilterMatchStatistics = new ConclusionAndTalentAnalyse.TalentFilterMatchStatistics();
        result.setTalentFilterMatchStatistics(talentFilterMatchStatistics);

        // 判断是重用原来的任务还是当前任务的
        DynamicObject[] matchResults;
        // 查询是否存在已完成的匹配任务
        QFilter mainTaskFilter = new QFilter("occ_req.id", "=", Long.parseLong(requirementId))
                .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                .and("is_reuse", "!=", true);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(
                "recru_talent_match_task",
                "id",
                new QFilter[]{mainTaskFilter});

        if (mainTask != null) {
            Long reuseMainTaskId = mainTask.getLong("id");
            QFilter reuseTaskFilter = new QFilter("main_task.id", "=", reuseMainTaskId);
            matchResults =  BusinessDataServiceHelper.load("recru_talent_match_result",
                    "talent, score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill," +
                            " match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                    new QFilter[]{reuseTaskFilter}, "comprehensive_score desc");
        } else {
            matchResults = BusinessDataServiceHelper.load("recru_talent_match_result",
                    "talent, score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill," +
                            " match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                    new QFilter[]{taskFilter}, "comprehensive_score desc");
        }

        // 2.1 技能维度：技能与知识匹配得分大于等于 60分（边界包含，下同）
        Set<String> skillMatchedTalents = findSkillMatchedTalents(matchResults);
        talentFilterMatchStatistics.setSkillMatchCount(skillMatchedTalents.size());

        // 2.2 绩效维度：最近三年绩效等级中不含 C、D 的员工
        Set<String> performanceMatchedTalents = findPerformanceMatchedTalents(matchResults);
        talentFilterMatchStatistics.setPerformanceMatchCount(performanceMatchedTalents.size());

        // 2.3 意愿维度：意愿等级为 4 及以上的员工
        Set<String> intentionMatchedTalents = findIntentionMatchedTalents(matchResults);
        talentFilterMatchStatistics.setIntentionMatchCount(intentionMatchedTalents.size());

        // 3. 候选人深度匹配分析
        ConclusionAndTalentAnalyse.TalentAnalyse talentAnalyse = new ConclusionAndTalentAnalyse.TalentAnalyse();
        // The selection rule is the same as in getTalentAnalyze: comprehensive score 85 or above,
        // otherwise the top five. The comprehensive match count is the size of this list.
        List<DynamicObject> matchedTalentResultList = Arrays.stream(matchResults)
                .filter(matchResult -> matchResult.getBigDecimal("comprehensive_score").compareTo(new BigDecimal("85")) >= 0)
                .collect(Collectors.toList());
        if (matchedTalentResultList.size() < 5) {
            matchedTalentResultList = Arrays.stream(matchResults).limit(5).collect(Collectors.toList());
        }
        talentFilterMatchStatistics.setComprehensiveMatchCount(matchedTalentResultList.size());

        // 3.0. 生成核心结论，围绕 X岗位名“特质词”（符合技能占比）
        DynamicObject currentMainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "recru_talent_match_task");
        DynamicObject positionRequirement = currentMainTask.getDynamicObject("occ_req");
        String positionName = positionRequirement.getString("name");

        // Everything in this block shares one catch. A missing report row, a model answer that is
        // not the expected JSON, or a missing trait list all end with the conclusion set to the
        // failure text. The counts already set above are kept.
        try {
            String positionResponsibility = positionRequirement.getString("position_responsibility");
            long promptId = AIPromptService.getPromptId("position_feature_prompt");
            Map<String, String> param = new HashMap<>();
            param.put("job_title", positionName);
            param.put("job_duty", positionResponsibility);
            // 获取岗位核心洞察
            DynamicObject report = BusinessDataServiceHelper.loadSingle("recru_match_report",
                    "position_insight, position_insight_tag", new QFilter[]{taskFilter});
            String positionInsight = report.getString("position_insight_tag");
            if (StringUtils.isNotBlank(positionInsight)) {
                PositionInsight positionInsightObj = JSON.parseObject(positionInsight, PositionInsight.class);
                String requirementInsight = positionInsightObj.getPositionRequirementInsight().getRequirementInsight();
                List<Skill> skillList = positionInsightObj.getPositionRequirementInsight().getSkillList();
                param.put("job_interpret", requirementInsight);
                param.put("job_skill", JSON.toJSONString(skillList));
            }

            // The three sets are merged, so a talent passing several checks is counted once.
            // Example: skill set {a,b}, performance set {b,c} and intention set {c} give a count
            // of 3.
            Set<String> allMatchedTalentSet = new HashSet<>(skillMatchedTalents);
            allMatchedTalentSet.addAll(performanceMatchedTalents);
            allMatchedTalentSet.addAll(intentionMatchedTalents);

            LOG.info("开始调用大模型生成岗位特质描述，参数：{}", JSON.toJSONString(param));
            Map<String, Object> llmResult = AIPromptService.syncCall(promptId, StringUtils.EMPTY, param);
            LOG.info("调用大模型生成岗位特质描述成功，结果：{}", JSON.toJSONString(llmResult));
            boolean status = (boolean) llmResult.get("status");
            if (status) {
                LOG.info("大模型返回正常，开始设置结论");
                LLMResponse llmResponse = JSON.parseObject(JSON.toJSONString(llmResult), LLMResponse.class);
                // The model's llmValue must itself parse as a JSON object with a trait array. The
                // array's items are joined with 、 in the order given.
                Map resMap = JSON.parseObject(llmResponse.getData().getLlmValue(), Map.class);
                List<String> traitList = (List<String>) resMap.get("trait");
                LOG.info("traitList: {}", JSON.toJSONString(traitList));
                String traitStr = String.join("、", traitList);
                LOG.info("traitStr: {}", traitStr);
                // Example: position P, traits [A, B], 12 distinct talents from the union and 5
                // recommended fill the template with P, "A、B", 12 and 5. A false status leaves the
                // conclusion unset rather than setting the failure text.
                String conclusion = String.format(conclusionTextTemplate, positionName, traitStr, allMatchedTalentSet.size(), matchedTalentResultList.size());
                LOG.info("结论是: {}", conclusion);
                talentFilterMatchStatistics.setConclusion(conclusion);
            }
        } catch (Exception e) {
            LOG.warn("调用大模型生成生成结论失败", e);
            talentFilterMatchStatistics.setConclusion("生成结论失败");
        }

        Set<Long> comprehensiveMatchedTalentSet = matchedTalentResultList
                .stream()
                .map(matchResult -> matchResult.getDynamicObject("talent").getLong("id"))
                .collect(Collectors.toSet());

        QFilter matchedTalentFilter = new QFilter("talent.id", "in", comprehensiveMatchedTalentSet);

        // 批量加载匹配人才的信息
        List<ConclusionAndTalentAnalyse.TalentMatchDetail> talentList = new ArrayList<>(matchedTalentResultList.size());
        DynamicObject[] performances = BusinessDataServiceHelper.load(
                "recru_history_performance",
                "talent, evaluation_year, performance_level, performance_score, performance_comment",
                new QFilter[]{matchedTalentFilter}, "evaluation_year desc");

        DynamicObject[] potentials = BusinessDataServiceHelper.load(
                "recru_talent_potential",
                "talent, is_high_potential, potential_level",
                new QFilter[]{matchedTalentFilter}, "evaluate_date desc");

        DynamicObject[] intentions = BusinessDataServiceHelper.load(
                "recru_develop_intention",
                "talent, intention_level",
                new QFilter[]{matchedTalentFilter});

        // Job rows are not limited to current jobs, and they are sorted newest start date first.
        // The first row for a talent is therefore the latest job by start date, whether current or
        // not.
        DynamicObject[] jobExps = BusinessDataServiceHelper.load(
                "recru_previous_job",
                "talent, job_title, position, department, currently_employed",
                new QFilter[]{matchedTalentFilter}, "start_date desc");

        for (DynamicObject matchResult : matchedTalentResultList) {
            // 候选人基本信息和标签
            DynamicObject talent = matchResult.getDynamicObject("talent");

            ConclusionAndTalentAnalyse.TalentMatchDetail talentMatchDetail = new ConclusionAndTalentAnalyse.TalentMatchDetail();
            String talentId = talent.getString("id");
            String talentName = talent.getString("name");
            BigDecimal skillScore = matchResult.getBigDecimal("score");
            BigDecimal comprehensiveScore = matchResult.getBigDecimal("comprehensive_score");

            talentMatchDetail.setComprehensiveScore(comprehensiveScore.toString());
            // Example: 86.0 gives 非常推荐, 72.3 gives 比较推荐 and 65.0 gives 一般推荐. The thresholds are
            // inclusive, so exactly 70 is 比较推荐.
            if (comprehensiveScore.compareTo(new BigDecimal("85")) >= 0) {
                talentMatchDetail.setRecommendLevel("非常推荐");
            } else if (comprehensiveScore.compareTo(new BigDecimal("70")) >= 0) {
                talentMatchDetail.setRecommendLevel("比较推荐");
            } else {
                talentMatchDetail.setRecommendLevel("一般推荐");
            }

            talentMatchDetail.setId(talentId);
            talentMatchDetail.setName(talentName);
            talentMatchDetail.setScore(skillScore.setScale(1, RoundingMode.HALF_UP).toString());

            List<String> performanceList = new ArrayList<>();
            List<String> performanceScoreList = new ArrayList<>();
            List<String> performanceCommentList = new ArrayList<>();
            // The three lists are filled together from the same three rows and reversed together.
            // Index i in each list therefore refers to the same evaluation year, oldest first,
            // which is how the prompt receives them.
            Arrays.stream(performances)
                    .filter(performance -> performance.getDynamicObject("talent").getString("id").equals(talentId))
                    .limit(3)
                    .forEach(performance -> {
                        String performanceLevel = performance.getString("performance_level");
                        performanceList.add(switchPerformance(performanceLevel));
                        performanceScoreList.add(performance.getString("performance_score"));
                        performanceCommentList.add(performance.getString("performance_comment"));
                    });

            Collections.reverse(performanceList);
            Collections.reverse(performanceScoreList);
            Collections.reverse(performanceCommentList);
            talentMatchDetail.setPerformanceList(performanceList);

            Arrays.stream(potentials)
                    .filter(potential -> potential.getDynamicObject("talent").getString("id").equals(talentId))
                    .findFirst().ifPresent(potential -> talentMatchDetail.setPotentialLevel(potential.getString("potential_level")));

            Arrays.stream(intentions)
                    .filter(intention -> intention.getDynamicObject("talent").getString("id").equals(talentId))
                    .findFirst().ifPresent(intention -> talentMatchDetail.setIntention(intention.getString("intention_level")));

            // Department and position default to empty strings when the talent has no job rows, so
            // the prompt still gets both keys.
            String department = "";
            String position = "";
            Optional<DynamicObject> find = Arrays.stream(jobExps)
                    .filter(jobExp -> jobExp.getDynamicObject("talent").getString("id").equals(talentId))
                    .findFirst();
            if (find.isPresent()) {
                department = find.get().getString("department");
                position = find.get().getString("position");
            }

            // A failure for one talent only replaces that talent's reason with the failure text.
            // The loop goes on, so the other talents keep their generated reasons.
            try {
                // 岗位所需技能
                DynamicObjectCollection occSkillEntryEntity = matchResult.getDynamicObjectCollection("occ_skill_entryentity");
                // Each skill becomes a one-entry map from its Chinese label to its description.
                // The prompt therefore receives a JSON list of single-key objects, one per skill.
                List<Map<String, String>> occSkillList = occSkillEntryEntity.stream().map(occSkillEntry -> {
                    DynamicObject occSkill = occSkillEntry.getDynamicObject("occ_skill");
                    Map<String, String> skillMap = new HashMap<>();
                    skillMap.put(occSkill.getString("preferred_label_zh"), occSkill.getString("description_zh"));
                    return skillMap;
                }).collect(Collectors.toList());

                // 人才对应技能
                DynamicObjectCollection matchSkillEntryEntity = matchResult.getDynamicObjectCollection("match_skill_entryentity");
                List<Map<String, String>> matchSkillList = matchSkillEntryEntity.stream().map(matchSkillEntry -> {
                    DynamicObject matchSkill = matchSkillEntry.getDynamicObject("talent_match_skill");
                    Map<String, String> skillMap = new HashMap<>();
                    skillMap.put(matchSkill.getString("preferred_label_zh"), matchSkill.getString("description_zh"));
                    return skillMap;
                }).collect(Collectors.toList());

                // One synchronous model call is made per recommended talent, one after another.
                // The report's generation time grows with the number of recommended talents.
                String recommendReason = getRecommendReason(talentName, department, position, positionName, skillScore.toString(),
                        performanceList, performanceScoreList, performanceCommentList, occSkillList, matchSkillList,
                        talentMatchDetail.getPotentialLevel(), talentMatchDetail.getIntention());
                talentMatchDetail.setRecommendReason(recommendReason);
            } catch (Exception e) {
                LOG.warn("调用大模型生成推荐理由失败", e);
                talentMatchDetail.setRecommendReason("生成推荐理由失败");
            }

            talentList.add(talentMatchDetail);
        }

        talentAnalyse.setTalentList(talentList);
        result.setTalentAnalyse(talentAnalyse);

        LOG.info("获取人岗匹配任务{}报告的核心结论与候选人深度匹配分析成功", mainTaskId);
        return result;
    }

    /**
     * 获取候选人推荐理由
     *
     * @param name            候选人姓名
     * @param department      部门
     * @param position        岗位
     * @param recommendJob    推荐岗位
     * @param skillScore      能力得分
     * @param performanceList 绩效等级
     * @param performanceScoreList 绩效得分
     * @param performanceCommentList 绩效评语
     * @param positionSkills  岗位技能
     * @param candidateSkills 候选人技能
     * @param potentialLevel  潜力等级
     * @param intentionLevel  意愿等级
     * @return String
     */
    private String getRecommendReason(String name, String department, String position, String recommendJob, String skillScore,
                                      List<String> performanceList, List<String> performanceScoreList,
                                      List<String> performanceCommentList, List<Map<String, String>> positionSkills,
                                      List<Map<String, String>> candidateSkills, String potentialLevel, String intentionLevel) {
        // Sends one prompt with the talent's facts, with list and map arguments turned into JSON
        // strings. Returns the model text when status is true and an empty string otherwise.
        // Exceptions, including a missing status key, go to the caller.
        LOG.info("开始调用大模型生成候选人{}的推荐理由", name);
        long promptId = AIPromptService.getPromptId("recommend_reason_prompt");
        Map<String, String> param = new HashMap<>();
        param.put("name", name);
        param.put("department", department);
        param.put("job_title", position);
        param.put("recommend_job", recommendJob);
        param.put("skill_score", skillScore);
        param.put("hipo_level", potentialLevel);
        param.put("willingness_level", intentionLevel);
        param.put("perf_grades", JSON.toJSONString(performanceList));
        param.put("perf_scores", JSON.toJSONString(performanceScoreList));
        param.put("perf_comment", JSON.toJSONString(performanceCommentList));
        param.put("position_skills", JSON.toJSONString(positionSkills));
        param.put("candidate_skills", JSON.toJSONString(candidateSkills));
        LOG.info("调用大模型生成候选人{}的推荐理由，参数为{}", name, JSON.toJSONString(param));
        Map<String, Object> llmResult = AIPromptService.syncCall(promptId, StringUtils.EMPTY, param);
        LOG.info("调用大模型生成候选人{}的推荐理由成功，结果：{}", name, JSON.toJSONString(llmResult));
        boolean status = (boolean) llmResult.get("status");
        if (status) {
            LLMResponse llmResponse = JSON.parseObject(JSON.toJSONString(llmResult), LLMResponse.class);
            return llmResponse.getData().getLlmValue();
        }
        return StringUtils.EMPTY;
    }

    /**
     * Returns the ids of talents among the results that have an intention row at level 4 or 5,
     * found with a single query. Levels are matched as the exact strings "4" and "5".
     */
    private Set<String> findIntentionMatchedTalents(DynamicObject[] matchResults) {
        // 2.3 意愿维度，意愿等级为 4及以上的人员
        Set<String> talentIdSet = Arrays.stream(matchResults)
                .map(matchResult -> matchResult.getDynamicObject("talent").getString("id"))
                .collect(Collectors.toSet());
        Set<String> matchedIntentionLevelSet = new HashSet<>();
        matchedIntentionLevelSet.add("5");
        matchedIntentionLevelSet.add("4");
        QFilter intentionFilter = new QFilter("talent.id", "in", talentIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()))
                .and("intention_level", "in", matchedIntentionLevelSet);
        DynamicObject[] matchedIntentions = BusinessDataServiceHelper.load("recru_develop_intention",
                "talent, intention_level", new QFilter[]{intentionFilter});

        Set<String> intentionMatchedTalentSet = new HashSet<>(matchedIntentions.length);
        for (DynamicObject matchedIntention : matchedIntentions) {
            DynamicObject talent = matchedIntention.getDynamicObject("talent");
            intentionMatchedTalentSet.add(talent.getString("id"));
        }
        return intentionMatchedTalentSet;
    }

    /**
     * Makes one query per result for the talent's three latest evaluation years. The talent is
     * kept when none of those stored levels is C or D. The check uses the stored letters before
     * switchPerformance remapping. A talent with no performance rows passes, because an empty list
     * contains neither letter.
     */
    private Set<String> findPerformanceMatchedTalents(DynamicObject[] matchResults) {
        Set<String> result = new HashSet<>();
        for (DynamicObject matchResult : matchResults) {
            DynamicObject talent = matchResult.getDynamicObject("talent");
            String talentId = talent.getString("id");
            QFilter talentFilter = new QFilter("talent.id", "=", Long.parseLong(talentId));
            DynamicObject[] performances = BusinessDataServiceHelper.load(
                    "recru_history_performance",
                    "evaluation_year, performance_level, talent",
                    new QFilter[]{talentFilter},
                    "evaluation_year desc",
                    3);
            List<String> performanceLevelList = Arrays.stream(performances).map(performance -> performance.getString("performance_level")).collect(Collectors.toList());
            if (!performanceLevelList.contains("C") && !performanceLevelList.contains("D")) {
                result.add(talentId);
            }
        }
        return result;
    }

    /**
     * Uses the skill score field, not the comprehensive score. The bound is inclusive, so 60.00
     * passes and 59.99 does not.
     */
    private Set<String> findSkillMatchedTalents(DynamicObject[] matchResults) {
        // 2.1 技能维度
        return Arrays.stream(matchResults)
                .filter(matchResult -> {
                    BigDecimal score = matchResult.getBigDecimal("score");
                    return score.compareTo(new BigDecimal("60")) >= 0;
                })
                .map(matchResult -> matchResult.getDynamicObject("talent").getString("id"))
                .collect(Collectors.toSet());
    }


    /**
     * 执行主任务：接收前端请求，创建主任务，并异步执行人才匹配、岗位画像提取、报告生成子任务
     *
     * @param paramList 前端请求参数
     * @return 各岗位的任务信息
     */
    public List<BatchMatchTaskResponse> executeMainTask(List<MatchRequest> paramList) {
        // Handles the requested positions one by one and returns as soon as each task is saved and
        // submitted. The response carries ids the caller can poll with getMatchTaskResult.
        LOG.info("开始人岗匹配主流程：{}", JSON.toJSONString(paramList));
        if (paramList == null || paramList.isEmpty()) {
            LOG.warn("人岗匹配启动失败：请求参数为空");
            throw new KDBizException("参数不能为空");
        }

        long currUserId = RequestContext.get().getCurrUserId();
        List<BatchMatchTaskResponse> result = new ArrayList<>(paramList.size());
        for (MatchRequest param : paramList) {
            BatchMatchTaskResponse batchMatchTaskResponse = new BatchMatchTaskResponse();
            batchMatchTaskResponse.setPositionName(param.getPositionName());
            batchMatchTaskResponse.setPositionDescription(param.getDescription());
            batchMatchTaskResponse.setRequireNumber(param.getRequireNumber());
            // The response is added before the position is resolved. A request whose position name
            // is not found therefore stays in the returned list, without a main task id.
            result.add(batchMatchTaskResponse);

            // 判断是否是预制岗位
            String preDefinedPositionId = param.getPreDefinedPositionId();
            String requirementId;
            boolean isPreDefinedPosition = false;
            // A predefined id is loaded directly. Otherwise the requirement is looked up by exact
            // name, and a name with no match skips this request without failing the rest of the
            // batch.
            if (StringUtils.isNotBlank(preDefinedPositionId)) {
                DynamicObject occupationRequirement = BusinessDataServiceHelper.loadSingle(preDefinedPositionId, "recru_custom_occ_req");
                requirementId = occupationRequirement.getString("id");
                isPreDefinedPosition = true;
            } else {
                // 如果岗位id为空，根据岗位名称查找岗位需求
                String positionName = param.getPositionName();
                QFilter nameFilter = new QFilter("name", "=", positionName);
                DynamicObject occReq = BusinessDataServiceHelper.loadSingle(
                        "recru_custom_occ_req",
                        new QFilter[]{nameFilter});
                if (occReq == null) {
                    LOG.warn("组织智能体人岗匹配启动失败：岗位需求不存在: {}", positionName);
                    continue;
                }
                requirementId = occReq.getString("id");
            }

            // 创建主任务，子任务异步执行
            DynamicObject mainTask = BusinessDataServiceHelper.newDynamicObject("recru_talent_match_task");
            mainTask.set("occ_req", requirementId);
            mainTask.set("task_status", TaskStatus.NOT_STARTED.getValue());
            // The start time is stored as the current epoch milliseconds. getTaskList sorts on
            // this field and formats it to seconds.
            mainTask.set("start_time", System.currentTimeMillis());
            mainTask.set("is_pre_position", isPreDefinedPosition);

            String taskNumber = UniqueIdUtil.generateGlobalUniqueId();
            mainTask.set("number", taskNumber);
            mainTask.set("name", taskNumber);
            mainTask.set("status", "C");
            mainTask.set("enable", "1");
            mainTask.set("creator", currUserId);

            // A save that returns nothing throws, which ends the whole call. Tasks already
            // submitted for earlier requests keep running on the pool.
            Object[] taskSavedResults = SaveServiceHelper.save(new DynamicObject[]{mainTask});
            if (taskSavedResults == null || taskSavedResults.length == 0) {
                LOG.warn("人岗匹配启动失败：创建人岗匹配主任务失败: {}", JSON.toJSONString(param));
                throw new KDBizException("创建人岗匹配任务失败");
            }

            String taskId = ((DynamicObject) taskSavedResults[0]).getString("id");
            batchMatchTaskResponse.setMainTaskId(taskId);

            // The job captures mainTask, taskId, requirementId and preDefinedPositionId. mainTask
            // is the same in-memory object saved above, and this thread saves it again at each
            // status change.
            executorService.execute(() -> {
                // 执行子任务
                try {
                    LOG.info("开始异步执行人岗匹配子任务");
                    // 创建人才匹配子任务
                    DynamicObject matchTask = createChildTask(taskId, "人才匹配", "talent_match");
                    // The task is marked in progress before doMatch runs. This keeps it out of
                    // doMatch's search for completed tasks on the requirement, and it lets
                    // getMatchTaskResult start listing child tasks.
                    mainTask.set("task_status", TaskStatus.IN_PROGRESS.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{mainTask});

                    // 岗位画像提取子任务直接标记为完成
                    DynamicObject extractTask = createChildTask(taskId, "岗位画像提取", "occupation_profile_extract");
                    extractTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{extractTask});

                    // 执行人才匹配
                    doMatch(taskId, matchTask.getString("id"), requirementId, preDefinedPositionId);
                    // doMatch saved is_reuse through its own loaded copy of the task. Reloading
                    // the flag into this object means the later saves made from it carry the value
                    // doMatch stored.
                    mainTask.set("is_reuse", BusinessDataServiceHelper.loadSingle(taskId, "recru_talent_match_task").getBoolean("is_reuse"));

                    // 如果岗位是预制岗位，生成匹配报告
                    if (StringUtils.isNotBlank(preDefinedPositionId)) {
                        // 创建报告生成子任务
                        DynamicObject reportCreateTask = createChildTask(taskId, "报告生成", "report_create");
                        createReport(taskId, reportCreateTask.getString("id"), requirementId);
                    }

                    mainTask.set("task_status", TaskStatus.COMPLETED.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{mainTask});
                    LOG.info("人岗匹配任务结束");
                } catch (Exception e) {
                    LOG.warn("人岗匹配任务失败", e);
                    mainTask.set("task_status", TaskStatus.FAILED.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{mainTask});
                    throw new KDBizException("人岗匹配任务失败");
                }
            });
        }
        return result;
    }

    /**
     * Packs the position text and the task and requirement ids into one input map, then starts the
     * extraction workflow once. Nothing is returned to the caller.
     */
    private void profileExtract(String mainTaskId, String childTaskId, String requirementId, String positionName, String positionDesc) {
        LOG.info("开始调用岗位画像抽取工作流，主任务：{}, 子任务：{}, 岗位名称：{}, 岗位描述：{}", mainTaskId, childTaskId, positionName, positionDesc);
        TalentJobMatchService talentJobMatchService = new TalentJobMatchService();

        Map<String, Object> inputParams = new HashMap<>();
        inputParams.put("original_job_title", positionName);
        inputParams.put("original_job", positionDesc);
        inputParams.put("main_task_id", mainTaskId);
        inputParams.put("child_task_id", childTaskId);
        inputParams.put("occ_requirement_id", requirementId);

        // 调用岗位画像抽取工作流
        talentJobMatchService.invokeSkillExtractionWorkflow(positionName, inputParams);
        LOG.info("调用岗位画像抽取工作流成功，主任务：{}, 子任务：{}, 岗位名称：{}, 岗位描述：{}", mainTaskId, childTaskId, positionName, positionDesc);
    }

    private void talentMatch(String mainTaskId, String matchTaskId, String requirementId, String extractTaskId, String preDefinedPositionId) throws InterruptedException {
        LOG.info("开始执行人才匹配，主任务：{}，子任务：{}，岗位画像抽取子任务：{}", mainTaskId, matchTaskId, extractTaskId);
        doMatch(mainTaskId, matchTaskId, requirementId, preDefinedPositionId);
        LOG.info("人才匹配子任务成功，主任务：{}，子任务：{}，岗位画像抽取子任务：{}", mainTaskId, matchTaskId, extractTaskId);
    }

    /**
     * Creates the report record first, then fills and saves three sections in turn: position
     * insight, conclusion, talent analysis. The order matters because getConclusion reads the
     * saved position insight from this report.
     */
    private void createReport(String mainTaskId, String childTaskId, String requirementId) {
        LOG.info("开始执行报告生成，主任务：{}，子任务：{}", mainTaskId, childTaskId);
        // The child task is loaded at the start and saved only at the end, as completed on success
        // or as failed when the first save returns nothing.
        DynamicObject childTask = BusinessDataServiceHelper.loadSingle(childTaskId, "recru_match_child_task");
        DynamicObject matchReport = BusinessDataServiceHelper.newDynamicObject("recru_match_report");
        matchReport.set("main_task", mainTaskId);
        matchReport.set("child_task", childTaskId);
        matchReport.set("occ_req", requirementId);

        String reportNumber = UniqueIdUtil.generateGlobalUniqueId();
        matchReport.set("number", reportNumber);
        matchReport.set("name", reportNumber);
        matchReport.set("status", "C");
        matchReport.set("enable", "1");

        // 初始化人岗匹配报告，写入报告的各个字段的值
        Object[] results = SaveServiceHelper.save(new DynamicObject[]{matchReport});
        if (results != null && results.length != 0) {
            // The copy returned by the first save is used for the later updates of the report.
            matchReport = (DynamicObject) results[0];

            // 获取岗位核心洞察
            PositionInsight positionInsight = getPositionInsight(mainTaskId);
            matchReport.set("position_insight_tag", JSON.toJSONString(positionInsight));
            SaveServiceHelper.save(new DynamicObject[]{matchReport});

            // 获取核心结论与候选人分析
            ConclusionAndTalentAnalyse conclusion = getConclusion(mainTaskId, requirementId);
            matchReport.set("report_conclusion_tag", JSON.toJSONString(conclusion));
            SaveServiceHelper.save(new DynamicObject[]{matchReport});

            // 获取候选人匹配详细分析
            TalentMatchDetailAnalyse talentAnalyze = getTalentAnalyze(mainTaskId, requirementId);
            matchReport.set("talent_analyse_tag", JSON.toJSONString(talentAnalyze));
            SaveServiceHelper.save(new DynamicObject[]{matchReport});

            // 更新子任务状态为完成
            childTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{childTask});
            LOG.info("报告生成成功，主任务：{}，子任务：{}", mainTaskId, childTaskId);
        } else {
            LOG.warn("人岗匹配报告内容写入失败：{}, {}, {}", mainTaskId, childTaskId, requirementId);
            childTask.set("child_task_status", TaskStatus.FAILED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{childTask});
            throw new KDBizException("初始化人岗匹配报告失败");
        }
    }

    /**
     * Every child task starts in progress with a fresh global number and the current time. Callers
     * set it to completed themselves. The saved object is returned so that callers can read its
     * id.
     */
    private DynamicObject createChildTask(String mainTaskId, String taskName, String taskCode) {
        LOG.info("开始创建{}子任务", taskName);
        DynamicObject childTask = BusinessDataServiceHelper.newDynamicObject("recru_match_child_task");
        // 提供名称和编码
        childTask.set("name", taskName);
        childTask.set("child_task_code", taskCode);
        // 提供任务状态
        childTask.set("child_task_status", TaskStatus.IN_PROGRESS.getValue());
        // 关联主任务id
        childTask.set("main_task", mainTaskId);
        // 提供开始时间
        childTask.set("start_time", System.currentTimeMillis());
        // 设置编号、状态
        childTask.set("number", UniqueIdUtil.generateGlobalUniqueId());
        childTask.set("status", "C");
        childTask.set("enable", "1");
        // 保存子任务
        Object[] results = SaveServiceHelper.save(new DynamicObject[]{childTask});
        if (results != null && results.length != 0) {
            LOG.info("创建{}子任务成功", taskName);
            return (DynamicObject) results[0];
        }
        LOG.warn("创建子任务失败：{}, {}, {}", mainTaskId, taskName, taskCode);
        throw new KDBizException("创建子任务失败");
    }

    /**
     * 获取人岗匹配的任务完成情况、人才匹配结果或者报告内容
     *
     * @param req 参数
     * @return 任务完成情况
     */
    public MatchTaskResponse getMatchTaskResult(GetResultRequest req) {
        // Besides the task id, req carries the filters and sort options. They only affect the
        // results returned for the talent-match child task.
        String id = req.getTaskId();
        LOG.info("开始获取人岗匹配结果：{}", id);
        if (StringUtils.isBlank(id)) {
            LOG.warn("获取人岗匹配结果失败：参数为空");
            throw new KDBizException("参数不能为空");
        }

        MatchTaskResponse result = new MatchTaskResponse();
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(id, "recru_talent_match_task");
        if (mainTask == null) {
            LOG.warn("获取人岗匹配结果失败：主任务{}不存在", id);
            throw new KDBizException("任务不存在");
        }

        String taskStatus = mainTask.getString("task_status");
        result.setTaskId(id);
        result.setTaskStatus(taskStatus);

        // 如果任务开始执行，则返回子任务完成情况和子任务结果
        if (TaskStatus.IN_PROGRESS.getValue().equals(taskStatus) || TaskStatus.COMPLETED.getValue().equals(taskStatus)) {
            QFilter mainTaskFilter = new QFilter("main_task.id", "=", Long.parseLong(id));
            DynamicObject[] childTasks = BusinessDataServiceHelper.load("recru_match_child_task", "name, child_task_code, child_task_status", new QFilter[]{mainTaskFilter});
            Map<String, ChildTask> childTaskMap = new HashMap<>(childTasks.length);
            for (DynamicObject childTask : childTasks) {
                String childTaskStatus = childTask.getString("child_task_status");
                String childTaskId = childTask.getString("id");
                String childTaskCode = childTask.getString("child_task_code");

                ChildTask childTaskObj = new ChildTask();
                childTaskObj.setMainTaskId(id);
                childTaskObj.setCode(childTaskCode);
                childTaskObj.setId(childTaskId);
                childTaskObj.setTaskStatus(childTaskStatus);
                childTaskObj.setName(childTask.getString("name"));

                // 设置子任务结果
                List<TaskResult> taskResultList = new ArrayList<>();
                childTaskObj.setTaskResultList(taskResultList);

                // Results are attached only to completed child tasks. A child task still in
                // progress appears with an empty result list.
                if (TaskStatus.COMPLETED.getValue().equals(childTaskStatus)) {
                    // 当子任务执行完毕时，获取子任务的执行结果
                    if ("talent_match".equals(childTaskCode)) {
                        List<TalentMatchTaskResult> talentMatchTaskResults = handleTalentMatchChildTaskResult(id, childTaskId, req);
                        taskResultList.addAll(talentMatchTaskResults);
                    } else if ("occupation_profile_extract".equals(childTaskCode)) {
                        List<OccupationProfileExtractResult> occupationProfileExtractResults = handleOccupationProfileExtractChildTaskResult(id, childTaskId);
                        taskResultList.addAll(occupationProfileExtractResults);
                    } else if ("report_create".equals(childTaskCode)) {
                        List<Report> reports = handleReportCreateChildTaskResult(id, childTaskId);
                        taskResultList.addAll(reports);
                    }
                }
                // The map is keyed by child task code. If two child tasks shared a code, the one
                // read later would replace the earlier one.
                childTaskMap.put(childTaskCode, childTaskObj);
            }

            result.setChildTaskMap(childTaskMap);
        }
        LOG.info("获取人岗匹配结果成功：{}", id);
        return result;
    }

    /**
     * 批量获取人岗匹配的结果
     *
     * @param mainTaskIdList 主任务 id 列表
     * @return 人岗匹配的结果
     */
    public List<BatchMatchResultResponse> batchGetTalentMatchTaskResult(List<String> mainTaskIdList) {
        // Three queries load all listed main tasks, plus their completed talent-match and report
        // child tasks. One response is then assembled per id, in the order of the input list.
        LOG.info("开始批量获取人岗匹配的结果：{}", JSON.toJSONString(mainTaskIdList));
        List<BatchMatchResultResponse> result = new ArrayList<>(10);
        DynamicObject[] mainTasks = BusinessDataServiceHelper.load(
                "recru_talent_match_task",
                "task_status",
                new QFilter[]{new QFilter("id", "in", mainTaskIdList.stream().map(Long::parseLong).collect(Collectors.toSet()))}
        );
        QFilter mainTaskFilter = new QFilter("main_task.id", "in", mainTaskIdList.stream().map(Long::parseLong).collect(Collectors.toSet()));
        QFilter matchChildTaskFilter = new QFilter("child_task_code", "=", "talent_match");
        QFilter taskStatusFilter = new QFilter("child_task_status", "=", TaskStatus.COMPLETED.getValue());
        DynamicObject[] talentMatchChildTasks = BusinessDataServiceHelper.load("recru_match_child_task",
                "child_task_code, main_task, child_task_status", new QFilter[]{mainTaskFilter, matchChildTaskFilter, taskStatusFilter});

        QFilter reportChildTaskFilter = new QFilter("child_task_code", "=", "report_create");
        DynamicObject[] reportChildTasks = BusinessDataServiceHelper.load("recru_match_child_task",
                "child_task_code, main_task, child_task_status", new QFilter[]{mainTaskFilter, reportChildTaskFilter, taskStatusFilter});

        for (String mainTaskId : mainTaskIdList) {
            LOG.info("开始获取主任务{}的结果", mainTaskId);
            BatchMatchResultResponse batchMatchResultResponse = new BatchMatchResultResponse();
            batchMatchResultResponse.setMainTaskId(mainTaskId);
            DynamicObject mainTask = Arrays.stream(mainTasks)
                    .filter(task -> task.getString("id").equals(mainTaskId))
                    .findFirst()
                    .orElse(null);
            // An id with no task record is reported with the failed status rather than being
            // skipped.
            batchMatchResultResponse.setTaskStatus(mainTask == null ? TaskStatus.FAILED.getValue() : mainTask.getString("task_status"));

            // 人才匹配结果
            Arrays.stream(talentMatchChildTasks)
                    .filter(talentMatchChildTask -> talentMatchChildTask.getDynamicObject("main_task").getString("id").equals(mainTaskId))
                    .findFirst().ifPresent(childTask -> {
                        String childTaskId = childTask.getString("id");
                        // No request is passed, so no filters apply and the results keep the
                        // default comprehensive-score order.
                        List<TalentMatchTaskResult> talentMatchTaskResults = handleTalentMatchChildTaskResult(mainTaskId, childTaskId, null);
                        batchMatchResultResponse.setResultList(talentMatchTaskResults);
                    });

            // 报告内容
            Arrays.stream(reportChildTasks)
                    .filter(reportChildTask -> reportChildTask.getDynamicObject("main_task").getString("id").equals(mainTaskId))
                    .findFirst()
                    .ifPresent(childTask -> {
                        String childTaskId = childTask.getString("id");
                        List<Report> reports = handleReportCreateChildTaskResult(mainTaskId, childTaskId);
                        // handleReportCreateChildTaskResult always returns a one-element list, so
                        // get(0) is its report.
                        batchMatchResultResponse.setReport(reports.get(0));
                    });
            result.add(batchMatchResultResponse);
        }

        LOG.info("批量获取人岗匹配的结果成功：{}，结果数量：{}", JSON.toJSONString(mainTaskIdList), result.size());
        return result;
    }

    /**
     * 获取人岗匹配报告子任务的结果数据
     *
     * @param mainTaskId  主任务 id
     * @param childTaskId 子任务 id
     * @return Report
     */
    private List<Report> handleReportCreateChildTaskResult(String mainTaskId, String childTaskId) {
        // Finds the report by its child task id rather than by main task id. The three stored JSON
        // sections are parsed into the Report. The report row must exist, because it is read
        // without a null check.
        LOG.info("开始获取主任务{}的人岗匹配报告子任务{}的结果", mainTaskId, childTaskId);
        Report result = new Report();
        QFilter childTaskFilter = new QFilter("child_task.id", "=", Long.parseLong(childTaskId));

        DynamicObject report = BusinessDataServiceHelper.loadSingle("recru_match_report",
                "position_insight, position_insight_tag, report_conclusion, report_conclusion_tag, talent_analyse, talent_analyse_tag",
                new QFilter[]{childTaskFilter});
        result.setMainTaskId(mainTaskId);
        result.setChildTaskId(childTaskId);

        String positionInsight = report.getString("position_insight_tag");
        String reportConclusion = report.getString("report_conclusion_tag");
        String talentAnalyse = report.getString("talent_analyse_tag");

        result.setPositionInsight(JSON.parseObject(positionInsight, PositionInsight.class));
        result.setConclusionAndTalentAnalyse(JSON.parseObject(reportConclusion, ConclusionAndTalentAnalyse.class));
        result.setTalentMatchDetailAnalyse(JSON.parseObject(talentAnalyse, TalentMatchDetailAnalyse.class));

        LOG.info("获取主任务{}的人岗匹配报告子任务{}结果结束，结果：{}", mainTaskId, childTaskId, JSON.toJSONString(result));
        return Collections.singletonList(result);
    }

    /**
     * 获取人岗匹配岗位画像抽取子任务的结果数据
     *
     * @param mainTaskId  主任务 id
     * @param childTaskId 子任务 id
     * @return OccupationProfileExtractResult
     */
    private List<OccupationProfileExtractResult> handleOccupationProfileExtractChildTaskResult(String mainTaskId, String childTaskId) {
        // For a predefined position, the requirement's stored profile is returned, since no
        // extraction ran for it. Otherwise, rows tied to this child task id are read. Each profile
        // row yields one result combining its skill, standard occupation and requirement text.
        LOG.info("开始获取主任务{}的岗位画像抽取子任务{}的结果", mainTaskId, childTaskId);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "recru_talent_match_task");
        boolean isPredefined = mainTask.getBoolean("is_pre_position");
        List<OccupationProfileExtractResult> result = new ArrayList<>(10);
        DynamicObject[] results;
        if (isPredefined) {
            // 如果是预制岗位，获取预制岗位画像
            DynamicObject occReq = mainTask.getDynamicObject("occ_req");
            String id = occReq.getString("id");
            QFilter profileFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(id));
            results = BusinessDataServiceHelper.load(
                    "recru_custom_occ_profile",
                    "occ_requirement, occupation, skill",
                    new QFilter[]{profileFilter});
        } else {
            // 如果不是预制岗位，获取子任务生成的岗位画像
            QFilter childTaskFilter = new QFilter("child_task.id", "=", Long.parseLong(childTaskId));
            results = BusinessDataServiceHelper.load(
                    "recru_custom_occ_profile",
                    "occ_requirement, occupation, skill",
                    new QFilter[]{childTaskFilter});
        }

        for (DynamicObject occupationProfile : results) {
            OccupationProfileExtractResult childTaskResult = new OccupationProfileExtractResult();
            childTaskResult.setId(occupationProfile.getString("id"));
            childTaskResult.setMainTaskId(mainTaskId);
            childTaskResult.setChildTaskId(childTaskId);

            DynamicObject skill = occupationProfile.getDynamicObject("skill");
            childTaskResult.setSkillId(skill.getString("id"));
            childTaskResult.setSkillName(skill.getString("preferred_label_zh"));
            childTaskResult.setSkillDescription(skill.getString("description_zh"));
            childTaskResult.setSkillType(skill.getString("type"));

            DynamicObject occupation = occupationProfile.getDynamicObject("occupation");
            childTaskResult.setStandardOccupationId(occupation.getString("id"));
            childTaskResult.setStandardOccupationName(occupation.getString("preferred_label_zh"));
            childTaskResult.setStandardOccupationDescription(occupation.getString("description_zh"));

            DynamicObject occRequirement = occupationProfile.getDynamicObject("occ_requirement");
            childTaskResult.setOccupationName(occRequirement.getString("name"));
            childTaskResult.setOccupationDescription(occRequirement.getString("position_responsibility"));
            result.add(childTaskResult);
        }

        LOG.info("获取主任务{}的岗位画像抽取子任务{}结果结束，结果数量为：{}", mainTaskId, childTaskId, result.size());
        return result;
    }

    /**
     * 将 ABCD更换为 SABC
     *
     * @param performance 绩效等级
     * @return 新绩效等级
     */
    private String switchPerformance(String performance) {
        // Shifts each stored letter up one grade: A to S, B to A, C to B, D to C. Blank input,
        // meaning null, empty or whitespace, is returned unchanged. Any other value becomes an
        // empty string.
        if (StringUtils.isBlank(performance)) {
            return performance;
        }
        switch (performance) {
            case "A":
                return "S";
            case "B":
                return "A";
            case "C":
                return "B";
            case "D":
                return "C";
            default:
                return "";
        }
    }

    /**
     * 获取人岗匹配人才匹配子任务的结果数据
     *
     * @param mainTaskId  主任务 id
     * @param childTaskId 子任务 id
     * @param req         参数
     * @return TalentMatchTaskResult
     */
    private List<TalentMatchTaskResult> handleTalentMatchChildTaskResult(String mainTaskId, String childTaskId, GetResultRequest req) {
        // Reads the saved match results for a talent-match child task and narrows and sorts them
        // by the request's options. Each row is enriched with performance, potential and intention
        // tags, the current job and skill counts. Each row triggers four more queries.
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "recru_talent_match_task");
        List<TalentMatchTaskResult> result = new ArrayList<>(10);

        // 判断是重用原来的任务还是当前任务的
        DynamicObject positionRequirement = mainTask.getDynamicObject("occ_req");
        boolean isReuse = mainTask.getBoolean("is_reuse");
        QFilter childTaskFilter;
        // A reused task saved no results under its own child task, so the rows are selected by the
        // reused main task's id instead.
        if (isReuse) {
            long requirementId = positionRequirement.getLong("id");
            QFilter reuseTaskFilter = new QFilter("occ_req.id", "=", requirementId)
                    .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                    .and("is_reuse", "!=", true);
            DynamicObject reuseMainTask = BusinessDataServiceHelper.loadSingle(
                    "recru_talent_match_task",
                    "id",
                    new QFilter[]{reuseTaskFilter});

            // The lookup uses the same completed, non-reused conditions that doMatch used when it
            // set is_reuse.
            childTaskFilter = new QFilter("main_task.id", "=", reuseMainTask.getLong("id"));
            LOG.info("开始获取主任务{}的子任务{}的结果，子任务为重用任务{}结果", mainTaskId, childTaskId, reuseMainTask.getLong("id"));
        } else {
            childTaskFilter = new QFilter("child_task.id", "=", Long.parseLong(childTaskId));
            LOG.info("开始获取主任务{}的子任务{}的结果，不重用其他任务的结果", mainTaskId, childTaskId);
        }

        // 筛选和排序条件
        String sortType = "comprehensive_score desc";
        if (req != null) {
            String skillScore = req.getSkillScore();
            if (StringUtils.isNotBlank(skillScore)) {
                // 技能得分
                BigDecimal minScore;
                BigDecimal maxScore;
                // "80+" gives the range from 80 inclusive to 101 exclusive. "60-80" gives 60
                // inclusive to 80 exclusive, so a score of exactly 80 falls in the next band, not
                // this one.
                if (skillScore.contains("+")) {
                    minScore = new BigDecimal(skillScore.split("\\+")[0]);
                    maxScore = new BigDecimal(101);
                } else {
                    minScore = new BigDecimal(skillScore.split("-")[0]);
                    maxScore = new BigDecimal(skillScore.split("-")[1]);
                }
                childTaskFilter = childTaskFilter.and("score", ">=", minScore);
                childTaskFilter = childTaskFilter.and("score", "<", maxScore);
            }

            String experience = req.getExperience();
            if (StringUtils.isNotBlank(experience)) {
                // "5+" adds work_seniority at least "5". "3-5" adds at least "3" and below "5".
                // The bounds are passed as the request's text, not as parsed numbers.
                if (experience.contains("+")) {
                    String minExperience = experience.split("\\+")[0];
                    childTaskFilter = childTaskFilter.and("talent.work_seniority", ">=", minExperience);
                } else {
                    String minExperience = experience.split("-")[0];
                    String maxExperience = experience.split("-")[1];
                    childTaskFilter = childTaskFilter.and("talent.work_seniority", ">=", minExperience);
                    childTaskFilter = childTaskFilter.and("talent.work_seniority", "<",  maxExperience);
                }
            }

            String performance = req.getPerformance();
            if (StringUtils.isNotBlank(performance)) {
                // Filters on the performance record linked to the result. doMatch linked it to the
                // talent's latest evaluation.
                childTaskFilter = childTaskFilter.and("performance.performance_level", "=", performance);
            }

            String potential = req.getPotential();
            if (StringUtils.isNotBlank(potential)) {
                childTaskFilter = childTaskFilter.and("potential.potential_level", "=", potential);
            }

            String meetIntention = req.getMeetIntention();
            if (StringUtils.isNotBlank(meetIntention)) {
                // A keeps intention levels from "4" up, B from "2" up, and C below "2". Other
                // values add no condition.
                switch (meetIntention) {
                    case "A":
                        childTaskFilter = childTaskFilter.and("intention.intention_level", ">=", "4");
                        break;
                    case "B":
                        childTaskFilter = childTaskFilter.and("intention.intention_level", ">=", "2");
                        break;
                    case "C":
                        childTaskFilter = childTaskFilter.and("intention.intention_level", "<", "2");
                        break;
                    default:
                        break;
                }
            }

            // 排序选项
            String sortOptions = req.getSortOptions();
            if (StringUtils.isNotBlank(sortOptions)) {
                switch (sortOptions) {
                    case "A":
                        sortType = "comprehensive_score desc";
                        break;
                    case "B":
                        sortType = "score desc";
                        break;
                    case "C":
                        sortType = "performance.performance_level";
                        break;
                    case "D":
                        sortType = "talent.work_seniority desc";
                        break;
                    case "E":
                        sortType = "potential.potential_level";
                        break;
                    default:
                        break;
                }
            }
        }

        DynamicObject[] results = BusinessDataServiceHelper.load(
                "recru_talent_match_result",
                "talent, score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill," +
                        " match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                new QFilter[]{childTaskFilter}, sortType);

        for (DynamicObject talentMatchResult : results) {
            TalentMatchTaskResult childTaskResult = new TalentMatchTaskResult();
            childTaskResult.setId(talentMatchResult.getString("id"));
            // The skill score is shown with one decimal, rounded half up. The comprehensive score
            // below is shown as stored.
            childTaskResult.setScore(talentMatchResult.getBigDecimal("score").setScale(1, RoundingMode.HALF_UP).toString());
            childTaskResult.setChildTaskId(childTaskId);
            childTaskResult.setMainTaskId(mainTaskId);

            DynamicObject talent = talentMatchResult.getDynamicObject("talent");
            String talentId = talent.getString("id");
            childTaskResult.setTalentId(talentId);
            QFilter talentFilter = new QFilter("talent.id", "=", Long.parseLong(talentId));
            childTaskResult.setTalentName(talent.getString("name"));
            childTaskResult.setTalentNumber(talent.getString("number"));

            // 推荐等级
            BigDecimal comprehensiveScore = talentMatchResult.getBigDecimal("comprehensive_score");
            // Same inclusive thresholds as in getConclusion: 85 or above gives 非常推荐, 70 or above
            // gives 比较推荐, and anything lower gives 一般推荐.
            if (comprehensiveScore.compareTo(new BigDecimal("85")) >= 0) {
                childTaskResult.setRecommendLevel("非常推荐");
            } else if (comprehensiveScore.compareTo(new BigDecimal("70")) >= 0) {
                childTaskResult.setRecommendLevel("比较推荐");
            } else {
                childTaskResult.setRecommendLevel("一般推荐");
            }

            childTaskResult.setComprehensiveScore(comprehensiveScore.toString());
            String avatar = talent.getString("avatar");
            if (HRStringUtils.isNotBlank(avatar)) {
                // The timings bracket the URL lookup and the session-id append, and are only
                // logged.
                long startTime = System.currentTimeMillis();
                String imageFullUrl = CommonUtils.getImageFullUrl(avatar);
                long endTime = System.currentTimeMillis();
                LOG.info("getImageFullUrl耗时：{}", endTime - startTime);
                imageFullUrl = imageFullUrl + "?access_token=" + RequestContext.get().getGlobalSessionId();
                long sessionIdEndTime = System.currentTimeMillis();
                LOG.info("getGlobalSessionId耗时：{}", sessionIdEndTime - endTime);
                childTaskResult.setProfilePictureUrl(imageFullUrl);
            }

            List<String> tagList = new ArrayList<>();
            // Example: stored levels newest first A, B, B are remapped to S, A, A and reversed to
            // A, A, S, giving the tag "A/A/S". With no rows, no performance tag is added.
            DynamicObject[] performances = BusinessDataServiceHelper.load(
                    "recru_history_performance",
                    "evaluation_year, performance_level, talent",
                    new QFilter[]{talentFilter}, "evaluation_year desc", 3);
            if (performances.length > 0) {
                List<String> performanceList = Arrays.stream(performances).map(performance -> {
                    String performanceLevel = performance.getString("performance_level");
                    return switchPerformance(performanceLevel);
                }).collect(Collectors.toList());
                Collections.reverse(performanceList);
                String performanceStr = String.join("/", performanceList);
                tagList.add(performanceStr);
            }

            DynamicObject[] potentials = BusinessDataServiceHelper.load(
                    "recru_talent_potential",
                    "is_high_potential, potential_level, talent, evaluate_date",
                    new QFilter[]{talentFilter}, "evaluate_date desc", 1);
            if (potentials.length > 0) {
                DynamicObject potential = potentials[0];
                String potentialLevel = potential.getString("potential_level");
                // Levels A, B and C of the latest potential evaluation become the high, medium and
                // low potential tags. Other levels add no tag.
                switch (potentialLevel) {
                    case "A":
                        tagList.add("高潜力");
                        break;
                    case "B":
                        tagList.add("中潜力");
                        break;
                    case "C":
                        tagList.add("低潜力");
                        break;
                    default:
                        break;
                }
            }

            // Intention levels 4 or 5 add 符合意愿, levels 2 or 3 add 比较符合意愿, and level 1 adds 不符合意愿.
            // Any other level, or no intention row, adds no tag.
            DynamicObject intention = BusinessDataServiceHelper.loadSingle(
                    "recru_develop_intention",
                    "intention_level, talent",
                    new QFilter[]{talentFilter});
            if (intention != null) {
                String intentionLevel = intention.getString("intention_level");
                if ("4".equals(intentionLevel) || "5".equals(intentionLevel)) {
                    tagList.add("符合意愿");
                } else if ("3".equals(intentionLevel) || "2".equals(intentionLevel)) {
                    tagList.add("比较符合意愿");
                } else if ("1".equals(intentionLevel)) {
                    tagList.add("不符合意愿");
                }
            }

            childTaskResult.setTagList(tagList);

            QFilter jobExpFilter = new QFilter("talent.id", "=", Long.parseLong(talentId)).and("currently_employed", "=", true);
            // Rows are flagged current and sorted newest start date first. The first row gives
            // department, position and grade. These stay unset without a current job.
            DynamicObject[] jobExp = BusinessDataServiceHelper.load(
                    "recru_previous_job",
                    "start_date, job_title, position, department, currently_employed, grade",
                    new QFilter[]{jobExpFilter}, "start_date desc");

            if (jobExp.length > 0) {
                DynamicObject currentJob = jobExp[0];
                childTaskResult.setDepartment(currentJob.getString("department"));
                childTaskResult.setPosition(currentJob.getString("position"));
                childTaskResult.setGrade(currentJob.getString("grade"));
            }

            DynamicObjectCollection occSkillEntryEntity = talentMatchResult.getDynamicObjectCollection("occ_skill_entryentity");
            DynamicObjectCollection matchSkillEntryEntity = talentMatchResult.getDynamicObjectCollection("match_skill_entryentity");

            long occSkillNumber = occSkillEntryEntity.stream()
                    .filter(occSkill -> SkillType.SKILL.getValue().equals(occSkill.getDynamicObject("occ_skill").getString("type")))
                    .count();
            long occKnowledgeNumber = occSkillEntryEntity.stream()
                    .filter(occSkill -> SkillType.KNOWLEDGE.getValue().equals(occSkill.getDynamicObject("occ_skill").getString("type")))
                    .count();
            long matchKnowledgeNumber = matchSkillEntryEntity.stream()
                    .filter(matchSkillEntry -> SkillType.KNOWLEDGE.getValue().equals(matchSkillEntry.getDynamicObject("talent_match_skill").getString("type")))
                    .count();
            long matchSkillNumber = matchSkillEntryEntity.stream()
                    .filter(matchSkillEntry -> SkillType.SKILL.getValue().equals(matchSkillEntry.getDynamicObject("talent_match_skill").getString("type")))
                    .count();

            // Counts come from the entries saved on the result, so they reflect the profile as it
            // stood when doMatch ran.
            childTaskResult.setOccupationSkillNumber((int) occSkillNumber);
            childTaskResult.setOccupationKnowledgeNumber((int) occKnowledgeNumber);

            childTaskResult.setTalentMatchedSkillNumber((int) matchSkillNumber);
            childTaskResult.setTalentMatchedKnowledgeNumber((int) matchKnowledgeNumber);

            result.add(childTaskResult);
        }

        LOG.info("人才匹配子任务{}的结果获取完毕，结果数量：{}，主任务：{}", childTaskId, result.size(), mainTaskId);
        return result;
    }

    /**
     * 人才匹配
     *
     * @param mainTaskId  主任务 id
     * @param childTaskId 子任务 id
     */
    public void doMatch(String mainTaskId, String childTaskId, String requirementId, String preDefinedPositionId) {
        // Scores every talent base record against the position profile and saves one result per
        // talent with a comprehensive score of 60 or more. Nothing is saved when the position is
        // reused or its profile has fewer than five skill and knowledge items in total.
        LOG.info("开始人才匹配，主任务：{}，人才匹配子任务：{}，岗位需求：{}，需求人数：{}", mainTaskId, childTaskId, requirementId);
        QFilter mainTaskFilter = new QFilter("occ_req.id", "=", Long.parseLong(requirementId))
                .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                .and("is_reuse", "!=", true);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(
                "recru_talent_match_task",
                "id",
                new QFilter[]{mainTaskFilter});

        DynamicObject matchTask = BusinessDataServiceHelper.loadSingle(childTaskId, "recru_match_child_task");

        DynamicObject currentMainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "recru_talent_match_task");

        // 如果已经存在该岗位已完成的人才匹配，则不需要再次匹配，直接返回
        if (mainTask != null) {
            LOG.info("该岗位已存在已完成的匹配任务，任务ID：{}，已完成的主任务ID：{}", mainTaskId, mainTask.getString("id"));
            matchTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{matchTask});

            currentMainTask.set("is_reuse", true);
            SaveServiceHelper.save(new DynamicObject[]{currentMainTask});
            return;
        }
        LOG.info("该岗位不存在已完成的匹配任务，开始执行匹配，任务ID：{}", mainTaskId);
        // is_reuse is saved explicitly as false. Readers can then tell a task that matched on its
        // own from one that reused another task's results.
        currentMainTask.set("is_reuse", false);
        SaveServiceHelper.save(new DynamicObject[]{currentMainTask});

        // 获取岗位所有唯一技能的集合
        Map<String, Set<String>> occupationSkillSetResult = getOccupationSkillSet(StringUtils.isNotBlank(preDefinedPositionId)
                ? preDefinedPositionId : requirementId);
        Set<String> occupationSkillSet = occupationSkillSetResult.get("skill");
        Set<String> occupationKnowledgeSet = occupationSkillSetResult.get("knowledge");
        LOG.info("获取岗位{}的技能集合，结果：{}", requirementId, JSON.toJSONString(occupationSkillSetResult));

        // 如果岗位技能和知识小于 5 则不用匹配
        if (occupationSkillSet.size() + occupationKnowledgeSet.size() < 5) {
            matchTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{matchTask});
            return;
        }

        // 获取所有候选人信息
        DynamicObject[] candidates = BusinessDataServiceHelper.load("recru_talent_base_info", "id", null);
        // 存储候选人的匹配结果
        List<DynamicObject> matchResultList = new ArrayList<>();

        // 候选人匹配逻辑
        for (DynamicObject candidate : candidates) {
            String candidateId = candidate.getString("id");
            QFilter candidateFilter = new QFilter("talent.id", "=", Long.parseLong(candidateId));

            // 获取候选人的所有唯一技能的集合
            Map<String, Set<String>> candidateSkillSetResult = getCandidateSkillSet(candidate, occupationSkillSet, occupationKnowledgeSet);
            LOG.info("获取人员{}的技能集合，结果：{}", candidateId, JSON.toJSONString(candidateSkillSetResult));
            Set<String> candidateSkillSet = candidateSkillSetResult.get("skill");
            Set<String> candidateKnowledgeSet = candidateSkillSetResult.get("knowledge");

            // 计算候选人的技能得分（候选人匹配技能数/岗位技能数）* 60%  +（候选人匹配知识数/岗位知识数）* 40%
            double occupationSkillNumber = occupationSkillSet.size();
            double occupationKnowledgeNumber = occupationKnowledgeSet.size();
            double candidateSkillNumber = candidateSkillSet.size();
            double candidateKnowledgeNumber = candidateKnowledgeSet.size();

            // 如果岗位的技能数为0则认为候选人的此项得分为100分，知识同理
            double skillScore = occupationSkillNumber == 0 ? 100 : candidateSkillNumber / occupationSkillNumber * 100;
            double knowledgeScore = occupationKnowledgeNumber == 0 ? 100 : candidateKnowledgeNumber / occupationKnowledgeNumber * 100;
            double matchScore = skillScore * 0.6 + knowledgeScore * 0.4;
            // 保留两位小数
            BigDecimal skillMatchScore = new BigDecimal(String.valueOf(matchScore)).setScale(2, RoundingMode.HALF_UP);

            // 其余维度的得分从人才信息中获取
            DynamicObject talentScore = BusinessDataServiceHelper.loadSingle(
                    "recru_talent_score",
                    new QFilter[]{candidateFilter});
            // A talent without a score row gets zero for performance, potential and intention.
            // Such a talent needs a skill match score of 100 to reach 60.0 overall.
            BigDecimal performanceScore = talentScore == null ? BigDecimal.ZERO : talentScore.getBigDecimal("performance_score");
            BigDecimal potentialScore = talentScore == null ? BigDecimal.ZERO : talentScore.getBigDecimal("potential_score");
            BigDecimal intentionScore = talentScore == null ? BigDecimal.ZERO : talentScore.getBigDecimal("intention_score");

            // 候选人综合得分
            BigDecimal comprehensiveScore = skillMatchScore.multiply(new BigDecimal("0.6"))
                    .add(performanceScore.multiply(new BigDecimal("0.2")))
                    .add(potentialScore.multiply(new BigDecimal("0.1")))
                    .add(intentionScore.multiply(new BigDecimal("0.1")))
                    .setScale(1, RoundingMode.HALF_UP);

            LOG.info("计算人员{}的匹配得分，技能分：{}, 绩效分：{}, 潜力分：{}, 意愿分：{}, 结果：{}"
                    , candidateId, matchScore, performanceScore.toString()
                    , potentialScore.toString(), intentionScore.toString(), comprehensiveScore.toString());

            // 候选人综合得分不低于 60 才保存
            if (comprehensiveScore.compareTo(new BigDecimal("60")) >= 0) {
                // 保存人才匹配记录
                DynamicObject matchResult = BusinessDataServiceHelper.newDynamicObject("recru_talent_match_result");
                matchResult.set("main_task", mainTaskId);
                matchResult.set("child_task", childTaskId);
                matchResult.set("occ_req", requirementId);
                matchResult.set("talent", candidateId);
                matchResult.set("score", skillMatchScore);
                matchResult.set("comprehensive_score", comprehensiveScore);

                String resultNumber = UniqueIdUtil.generateGlobalUniqueId();
                matchResult.set("number", resultNumber);
                matchResult.set("name", resultNumber);
                matchResult.set("status", "C");
                matchResult.set("enable", "1");

                // 设置人才匹配的绩效字段
                DynamicObject[] performances = BusinessDataServiceHelper.load(
                        "recru_history_performance",
                        "talent, performance_level",
                        new QFilter[]{candidateFilter}, "evaluation_year desc", 1);
                if (performances.length > 0) {
                    matchResult.set("performance", performances[0].getString("id"));
                }

                // 设置潜力字段
                DynamicObject[] potentials = BusinessDataServiceHelper.load(
                        "recru_talent_potential",
                        "talent, potential_level",
                        new QFilter[]{candidateFilter}, "evaluate_date desc", 1);
                if (potentials.length > 0) {
                    matchResult.set("potential", potentials[0].getString("id"));
                }

                // 设置意愿字段
                DynamicObject intention = BusinessDataServiceHelper.loadSingle(
                        "recru_develop_intention",
                        new QFilter[]{candidateFilter});
                if (intention != null) {
                    matchResult.set("intention", intention.getString("id"));
                }

                // 设置岗位技能
                DynamicObjectCollection occSkillEntryEntity = matchResult.getDynamicObjectCollection("occ_skill_entryentity");
                occupationSkillSet.forEach(skillId -> occSkillEntryEntity.addNew().set("occ_skill", skillId));
                occupationKnowledgeSet.forEach(skillId -> occSkillEntryEntity.addNew().set("occ_skill", skillId));

                // 设置匹配的技能
                DynamicObjectCollection matchSkillEntryEntity = matchResult.getDynamicObjectCollection("match_skill_entryentity");
                candidateSkillSet.forEach(skillId -> matchSkillEntryEntity.addNew().set("talent_match_skill", skillId));
                candidateKnowledgeSet.forEach(skillId -> matchSkillEntryEntity.addNew().set("talent_match_skill", skillId));

                matchResultList.add(matchResult);
            }
        }

        // All qualifying results are saved together in one call after the loop. The child task is
        // marked completed only after that save.
        SaveServiceHelper.save(matchResultList.toArray(new DynamicObject[0]));

        matchTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
        SaveServiceHelper.save(new DynamicObject[]{matchTask});
        LOG.info("人才匹配成功，主任务：{}，人才匹配子任务：{}，岗位需求：{}", mainTaskId, childTaskId, requirementId);
    }

    /**
     * Splits the requirement's profile into skill and knowledge id sets. Any type other than the
     * SKILL value goes to knowledge, and duplicate ids collapse within each set.
     */
    private Map<String, Set<String>> getOccupationSkillSet(String requirementId) {
        QFilter filter = new QFilter("occ_requirement.id", "=", Long.parseLong(requirementId));

        // 岗位技能集合
        Set<String> occupationSkillSet = new HashSet<>();

        // 岗位知识集合
        Set<String> occupationKnowledgeSet = new HashSet<>();

        // try-with-resources closes the DataSet once it has been read, including when reading
        // throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                "qury_position_profile", "recru_custom_occ_profile",
                "skill.id, skill.type",
                new QFilter[]{filter}, "id")) {
            dataSet.forEach(profile -> {
                String skillId = profile.getString("skill.id");
                String skillType = profile.getString("skill.type");

                if (SkillType.SKILL.getValue().equals(skillType)) {
                    occupationSkillSet.add(skillId);
                } else {
                    occupationKnowledgeSet.add(skillId);
                }
            });
        }

        Map<String, Set<String>> result = new HashMap<>();
        result.put("skill", occupationSkillSet);
        result.put("knowledge", occupationKnowledgeSet);
        return result;
    }

    /**
     * Intersects the talent's skills in recru_match_skill_origin with the profile sets. Only ids
     * present in the profile under the same category are kept. Example: a profile with skills
     * {s1,s2} and a talent holding s2 and s9 gives the skill set {s2}.
     */
    private Map<String, Set<String>> getCandidateSkillSet(DynamicObject candidate, Set<String> occupationSkillSet,
                                                          Set<String> occupationKnowledgeSet) {
        String candidateId = candidate.getString("id");
        QFilter candidateFilter = new QFilter("talent.id", "=", Long.parseLong(candidateId));

        // 候选人的技能集合
        Set<String> candidateSkillSet = new HashSet<>();

        // 候选人的知识集合
        Set<String> candidateKnowledgeSet = new HashSet<>();

        // 获取候选人的技能集合
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                "query_candidate_skill", "recru_match_skill_origin",
                "skill.id, skill.type",
                new QFilter[]{candidateFilter}, "id")) {
            dataSet.forEach(candidateSkill -> {
                String skillId = candidateSkill.getString("skill.id");
                String skillType = candidateSkill.getString("skill.type");

                // The type checked here is the talent skill's own type, so a skill id filed under
                // the other category in the profile is not counted.
                if (SkillType.SKILL.getValue().equals(skillType)) {
                    if (occupationSkillSet.contains(skillId)) {
                        candidateSkillSet.add(skillId);
                    }
                } else {
                    if (occupationKnowledgeSet.contains(skillId)) {
                        candidateKnowledgeSet.add(skillId);
                    }
                }
            });
        }

        Map<String, Set<String>> result = new HashMap<>();
        result.put("skill", candidateSkillSet);
        result.put("knowledge", candidateKnowledgeSet);
        return result;
    }
}
