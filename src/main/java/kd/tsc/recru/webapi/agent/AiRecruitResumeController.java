/*
 * Serves the AI-recruitment resume endpoints under /agent/resume: uploading a resume file for OCR
 * parsing, fetching resume details by standard resume id, and saving a resume sent as plain text.
 * The file upload checks the talent quota, stores the file and reports usage. It then hands
 * parsing, talent-profile generation and download-channel recording to a background task, so its
 * response returns before parsing finishes. The text upload saves synchronously and folds every
 * outcome, failures included, into a ResumeResponseVo inside a successful API result. Each call
 * builds its own service objects, so requests share no state.
 */
package kd.tsc.recru.webapi.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.tsc.recru.business.application.resume.ResumeApp;
import kd.tsc.recru.business.application.resume.bean.ResumeResponseVo;
import kd.tsc.recru.webapi.newapi.chat.vo.ResumeResultData;
import kd.tsc.recru.business.application.resume.bean.ResumeTextUploadParam;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.domain.chat.InterviewSummaryService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.ResumeSaveDto;
import kd.tsc.recru.common.enums.airecruit.agent.GenerationTypeEnum;
import kd.tsc.recru.common.vo.ResponseVo;

@ApiController(value ="AiRecruitResumeController", desc ="ai招聘-简历相关接口服务")
@ApiMapping(value ="/agent/resume")
public class AiRecruitResumeController {
    private static final Log LOG = LogFactory.getLog(AiRecruitResumeController.class);

    /**
     * initCapacitymap默认大小
     */
    public static final int INITIAL_CAPACITY_MAP = 16;

    /**
    *简历标识
    */
    public static final String RECRU_RESUME = "recru_resume";
    
    @ApiPostMapping(value = "/uploadParseResume")
    public CustomApiResult<Map<String, Object>> uploadParseResume(@ApiParam(value = "文件") final OpenApiFile file,
                                                                  @ApiParam(value = "会话ID") final String sessionId,
                                                                  @ApiParam(value = "发布渠道ID") final String channelId,
                                                                  @ApiParam(value = "下载类型") final String downLoadType,
                                                                  @ApiParam(value = "招聘简历详情页面url") final String resumeChannelUrl) {

        // A missing file, a missing byte array or a zero-length byte array is rejected before any
        // quota is consulted or consumed.
        if (file == null || file.getFileData() == null || file.getFileData().length == 0) {
            return CustomApiResult.fail("-1", "file param cannot be null");
        }
        SkuRightApp skuRightApp = new SkuRightApp(new RightRecordDomainService(), new BizReqMappingDomainService(), new SkuRightService());
        Map<String, Object> talentQuota = skuRightApp.getTalentQuota();

        // A status of "0", which is also assumed when the key is absent, ends the request with the
        // quota map's message, or with an empty message if the map has none.
        Object status = talentQuota.getOrDefault("status", "0");
        if ("0".equals(status)) {
            String message = (String) talentQuota.getOrDefault("message", "");
            return CustomApiResult.fail("-1", message);
        }

        ResumeApp resumeApp = new ResumeApp();
        List<OpenApiFile> fileList = new ArrayList<>();
        fileList.add(file);
        // The channel id is stored under the key "channelID", spelled with a capital ID, alongside
        // the session, download type and channel page url.
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("channelID", channelId);
        params.put("downLoadType", downLoadType);
        params.put("resumeChannelUrl", resumeChannelUrl);
        Map<String, Object> result = resumeApp.uploadResumes(fileList, params);
        // The "data" entry maps each stored resume id to a string and defaults to an empty map;
        // its key set drives both the usage report and the background parsing.
        HashMap<Long, String> data = (HashMap<Long, String>) result.getOrDefault("data", new HashMap<>());

        // Usage is reported with the stored ids before the success flag is checked, so ids
        // returned by a failed upload are still counted.
        Map reportMap = skuRightApp.reportTalentUsedCountToCbb(new ArrayList<>(data.keySet()), "", 1);
        LOG.info("reportTalentUsedCountToCbb result:{}", reportMap);
        Boolean success = (Boolean) result.getOrDefault("success", false);
        if (!success){
            return CustomApiResult.fail("-1", "upload resume fail");
        }
        // The task name is a fixed prefix followed by the current epoch millisecond value, so
        // uploads made in different milliseconds get different names.
        String resumeThreadName="ResumeParseAPISync"+System.currentTimeMillis();
        // 异步解析简历并生成人才画像
        ThreadPools.executeOnce(resumeThreadName, () -> {
            // Only resumes that the OCR step puts under "successData" go on to talent-profile
            // generation; the lambda reads the data map captured from this request, so it works on
            // this upload's ids.
            Map<String, Map<Long, String>> parseMap = resumeApp.parseResumeByOcr(new ArrayList<>(data.keySet()));
            Map<Long, String> successData = parseMap.get("successData");
            Set<Long> parseResumeIds = successData.keySet();
            resumeApp.generateTalentProfile(new ArrayList<>(parseResumeIds), new HashMap<>());


            // The channel id falls back to 0 when it is blank or non-numeric, so "abc" gives 0
            // while "305" gives 305, and the download-channel record is written in either case.
            Long distributeChannelIdLong = 0L;
            if (!HRStringUtils.isBlank(channelId) && StringUtils.isNumeric(channelId)){
                distributeChannelIdLong = Long.parseLong(channelId);

            }

            InterviewSummaryService.getInstance().addDownLoadChannel(distributeChannelIdLong, sessionId, 1, downLoadType);
        });

        // The caller gets an empty map at once; parse and profile results are not returned by this
        // endpoint.
        Map<String, Object> resultMap = new HashMap<>(INITIAL_CAPACITY_MAP);
        return CustomApiResult.success(resultMap);
    }
    
    @ApiPostMapping(value = "/getResumeData")
    public CustomApiResult<ResponseVo> getResumeData(@ApiParam(required = true,value = "标准简历ID") final String standerResumeId){
        // Blank and non-numeric ids are rejected first, so input such as "12a" is answered with a
        // message instead of reaching Long.parseLong.
        if (HRStringUtils.isBlank(standerResumeId)){
            return CustomApiResult.fail("-1", "param【standerResumeId】can not be null");
        }
        if (!StringUtils.isNumeric(standerResumeId)){
            return CustomApiResult.fail("-1", "param【standerResumeId】must be numeric");
        }
        long standerResumeIdNum = Long.parseLong(standerResumeId);
        HRBaseServiceHelper parseResumeHelper = new HRBaseServiceHelper("recru_standardresume");
        QFilter filter = new QFilter("id", "=", standerResumeIdNum);
        // The query selects the standard resume together with the id of the resume it references
        // through its resume field.
        DynamicObject[] parsedResumeDys = parseResumeHelper.query("id,resume.id", new QFilter[]{filter});
        // The first non-null row decides the answer, since both branches below return; when there
        // are no rows the loop is skipped and a 404 failure follows.
        for (DynamicObject parsedResumeDy : parsedResumeDys) {
            if (parsedResumeDy ==null ){
                continue;
            }
            long resumeId = parsedResumeDy.getLong("resume.id");
            ResumeService resumeService = new ResumeService();
            ResponseVo responseVo = resumeService.getResumeDetailById(resumeId);
            //正常返回
            if (null != responseVo && null != responseVo.getData()){
                return CustomApiResult.success(responseVo);
            }
            //异常情况
            LOG.error("resumeId:{},responseVo:{}", resumeId, responseVo);
            return CustomApiResult.fail("404", "Resume data does not exist.");
        }
        return CustomApiResult.fail("404", "Resume data does not exist.");
    }

    /**
     * 文本文件简历上传接口
     */
    @ApiPostMapping("/uploadTextResume")
    public CustomApiResult<ResumeResponseVo> uploadTextResume(@ApiParam(value = "姓名", required = true) final String name,
                                                                          @ApiParam(value = "手机号") final String cellPhone,
                                                                          @ApiParam(value = "邮箱") final String email,
                                                                          @ApiParam(value = "文件简历", required = true) final String resumeText,
                                                                          @ApiParam(value = "简历渠道ID", required = true) final Long resumeChannelId,
                                                                          @ApiParam(value = "简历发布渠道ID") final Long distributeChannelId,
                                                                          @ApiParam(value = "其它参数") final String otherParam) {

        // The upload parameter is created outside the try, so every branch, including both error
        // handlers, can echo the request values back in the response data.
        final ResumeTextUploadParam uploadParam = new ResumeTextUploadParam();
        try {
            uploadParam.setEmail(email);
            uploadParam.setName(name);
            uploadParam.setCellPhone(cellPhone);
            uploadParam.setResumeText(resumeText);
            uploadParam.setResumeChannelId(resumeChannelId);
            uploadParam.setDistributeChannelId(distributeChannelId);
            uploadParam.setOtherParam(otherParam);

            //2、构建标准简历数据对象并保存
            //2.1 保存简历文本数据
            final ResumeSaveDto resumeSaveDto = new ResumeSaveDto();
            // A new id is generated here and returned to the caller as resumeId; the record is
            // marked with the API generation type.
            resumeSaveDto.setResumeId(ID.genLongId());
            resumeSaveDto.setName(name);
            resumeSaveDto.setCellPhone(cellPhone);
            resumeSaveDto.setEmail(email);
            resumeSaveDto.setResumeText(resumeText);
            resumeSaveDto.setGenerationType(GenerationTypeEnum.API.getCode());
            resumeSaveDto.setResumeChannelId(resumeChannelId);
            resumeSaveDto.setDistributeChannelId(distributeChannelId);
            ResumeService resumeService = new ResumeService();
            resumeService.saveResumeData(resumeSaveDto,true);
            //2.3 返回成功结果信息
            final ResumeResultData resumeResultData =  new ResumeResultData();
            resumeResultData.setResumeId(resumeSaveDto.getResumeId());
            resumeResultData.setParamObj(uploadParam);
            // All three outcomes return CustomApiResult.success, so callers must read the inner
            // code and success flag: 200 with the new id, 1001 with the business exception
            // message, or 500 with a generic localized message, the last two with a null resumeId.
            final ResumeResponseVo resumeResponseVo = new ResumeResponseVo();
            resumeResponseVo.setCode(200);
            resumeResponseVo.setSuccess(true);
            resumeResponseVo.setTimeStamp(System.currentTimeMillis());
            resumeResponseVo.setData(resumeResultData);
            return CustomApiResult.success(resumeResponseVo);
        } catch (final KDBizException bizException) {
            LOG.error("kd.tsc.recru.webapi.agent.AiRecruitResumeController.uploadResumeData has BizException:", bizException);
            final ResumeResultData resumeResultData =  new ResumeResultData();
            resumeResultData.setParamObj(uploadParam);
            resumeResultData.setResumeId(null);
            final ResumeResponseVo resumeResponseVo = new ResumeResponseVo();
            resumeResponseVo.setCode(1001);
            resumeResponseVo.setSuccess(false);
            resumeResponseVo.setTimeStamp(System.currentTimeMillis());
            resumeResponseVo.setData(resumeResultData);
            resumeResponseVo.setMessage(bizException.getMessage());
            return CustomApiResult.success(resumeResponseVo);
        } catch (final Exception e) {
            LOG.error("kd.tsc.recru.webapi.agent.AiRecruitResumeController.uploadResumeData has error:", e);
            final ResumeResultData resumeResultData =  new ResumeResultData();
            resumeResultData.setParamObj(uploadParam);
            resumeResultData.setResumeId(null);
            final ResumeResponseVo resumeResponseVo = new ResumeResponseVo();
            resumeResponseVo.setCode(500);
            resumeResponseVo.setSuccess(false);
            resumeResponseVo.setTimeStamp(System.currentTimeMillis());
            resumeResponseVo.setData(resumeResultData);
            resumeResponseVo.setMessage(ResManager.loadKDString("简历保存失败，请联系管理员。", "AiRecruitResumeController_0", "tsc-recru-webapi", new Object[0]));
            return CustomApiResult.success(resumeResponseVo);
        }
    }


}
