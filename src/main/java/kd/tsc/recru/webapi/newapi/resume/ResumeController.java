/*
 * Exposes open-API endpoints for the resume library: uploading resume files, OCR parsing with a
 * per-user trial quota, generating talent profiles, reading single, brief and full resume lists,
 * listing resumes for interviews, applying to a position with a text resume, deleting profiles and
 * uploading a shared attachment. Each handler checks its parameters, converts string ids to long,
 * builds a fresh ResumeApp or ResumeService for the call and wraps the result in a
 * CustomApiResult, with fail codes "-1", "404" or "500" for rejected input. The text-apply
 * endpoint hands its upload, apply-record and smart-match steps to a background thread and returns
 * without waiting for them.
 */
package kd.tsc.recru.webapi.newapi.resume;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.tsc.recru.business.application.resume.ResumeApp;
import kd.tsc.recru.business.application.resume.bean.ResumeResponseVo;
import kd.tsc.recru.webapi.newapi.chat.vo.ResumeResultData;
import kd.tsc.recru.business.application.smartmatch.SmartMatchApp;
import kd.tsc.recru.business.domain.position.ApplyRecordService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.vo.ResponseVo;
import kd.tsc.recru.common.vo.ResumeVo;

@ApiController(value = "ResumeController", desc = "简历接口")
public class ResumeController {

    private static final Log LOG = LogFactory.getLog(ResumeController.class);

    @ApiPostMapping("/resumes/upload_file")
    public CustomApiResult<List<Map<String, String>>> uploadResumes(@ApiParam("简历文件") List<OpenApiFile> file) {
        if (file == null || file.isEmpty()) {
            return CustomApiResult.fail("-1", "上传文件为空");
        }

        // 判断文件大小
        long size = 2L;
        // Limit in bytes, defaulting to 2 MB (2 × 1024 × 1024 = 2097152); a non-blank
        // maxUploadFileSize config value is read as megabytes, so "5" gives 5242880 bytes and the
        // error text shows 5.
        long maxFileSize = size * 1024L * 1024L;
        String maxUploadFileSize = CommonUtils.getValueByConfigNum("maxUploadFileSize");
        if (HRStringUtils.isNotBlank(maxUploadFileSize)) {
            size = Long.parseLong(maxUploadFileSize);
            maxFileSize = size * 1024L * 1024L;
        }

        // Every file is checked before any upload starts, so one null or oversized file rejects
        // the whole batch.
        for (OpenApiFile openApiFile : file) {
            if (openApiFile == null || openApiFile.getFileData() == null) {
                return CustomApiResult.fail("-1", "上传文件为空");
            }

            long fileLength = openApiFile.getFileData().length;
            if (fileLength > maxFileSize) {
                return CustomApiResult.fail("-1", String.format("超出简历大小上限（%sM），请缩小后重试", size));
            }
        }

        ResumeApp resumeApp = new ResumeApp();
        // An empty extra-parameter map is passed; a null result is the only upload failure
        // reported here.
        Map<String, Object> result = resumeApp.uploadResumes(file, new HashMap<>());
        if (result == null) {
            return CustomApiResult.fail("-1", "upload file error");
        }

        // The "data" entry maps each created resume id to its file name; when it is missing the
        // response is an empty list rather than a failure.
        Map<Long, String> resume2FileMap = (Map<Long, String>) result.getOrDefault("data", new HashMap<>());
        List<Map<String, String>> resultList = new ArrayList<>(resume2FileMap.size());
        for (Map.Entry<Long, String> entry : resume2FileMap.entrySet()) {
            Long resumeId = entry.getKey();
            String fileName = entry.getValue();
            Map<String, String> resultMap = new HashMap<>();
            // Ids are returned as strings, each paired with the file name it came from.
            resultMap.put("resumeId", String.valueOf(resumeId));
            resultMap.put("fileName", fileName);
            resultList.add(resultMap);
        }

        return CustomApiResult.success(resultList);
    }

    @ApiPostMapping("/resumes/parse")
    public CustomApiResult<Map<String, List<Long>>> parseResumeByOcr(@ApiParam("简历库id集合") List<String> resumeIds) {
        // 判断当前用户是否达到体验版上传上限
        ResumeApp resumeApp = new ResumeApp();
        // The trial quota is checked before the id list is validated; with no maxUploadResumeNum
        // config there is no cap, and with a cap of 10 a user who already has 10 uploads is
        // refused.
        int uploadResumeNum = resumeApp.getUploadResumeNumByUser();
        String maxUploadResumeNumStr = CommonUtils.getValueByConfigNum("maxUploadResumeNum");
        if (HRStringUtils.isNotBlank(maxUploadResumeNumStr)) {
            int maxUploadResumeNum = Integer.parseInt(maxUploadResumeNumStr);
            if (uploadResumeNum >= maxUploadResumeNum) {
                return CustomApiResult.fail("-1", "超出可体验简历解析次数，请联系销售人员");
            }
        }

        if (resumeIds == null || resumeIds.isEmpty()) {
            return CustomApiResult.fail("-1", "param【resumeIds】can not be null");
        }

        // Ids must be numeric strings, since Long.parseLong throws on any other entry.
        List<Long> resumeIdList = resumeIds.stream().map(p -> Long.parseLong(p)).collect(Collectors.toList());
        Map<String, Map<Long, String>> resultMap = resumeApp.parseResumeByOcr(resumeIdList);

        // Only the keys of the "successData" map are used as the parsed ids.
        Map<Long, String> successMap = resultMap.get("successData");
        List<Long> successIds = new ArrayList<>(successMap.keySet());

        // Failures are derived by subtraction: input [1, 2, 3] with success keys {2} gives failIds
        // [1, 3]; removeAll drops every copy of a matched id.
        List<Long> failIds = new ArrayList<>(resumeIdList);
        failIds.removeAll(successIds);

        Map<String, List<Long>> result = new HashMap<>();
        result.put("successIds", successIds);
        result.put("failIds", failIds);

        return CustomApiResult.success(result);
    }

    @ApiPostMapping("/resumes/generate_profile")
    public CustomApiResult<Map<String, Object>> generateTalentProfile(@ApiParam("简历库id集合") List<String> resumeIds) {
        if (resumeIds == null || resumeIds.isEmpty()) {
            return CustomApiResult.fail("-1", "param【resumeIds】can not be null");
        }

        List<Long> resumeIdList = resumeIds.stream().map(p -> Long.parseLong(p)).collect(Collectors.toList());

        ResumeApp resumeApp = new ResumeApp();
        // An empty options map is passed and the app's result map is returned as it is.
        Map<String, Object> result = resumeApp.generateTalentProfile(resumeIdList, new HashMap<>());
        return CustomApiResult.success(result);
    }

    @ApiGetMapping("/resumes/profile")
    public CustomApiResult<ResponseVo> getResume(@ApiParam(required = true, value = "简历库id") String resumeId) {
        if (HRStringUtils.isBlank(resumeId)) {
            return CustomApiResult.fail("-1", "param【standerResumeId】can not be null");
        }
        if (!StringUtils.isNumeric(resumeId)) {
            return CustomApiResult.fail("-1", "param【standerResumeId】must be numeric");
        }
        ResumeService resumeService = new ResumeService();
        ResponseVo responseVo = resumeService.getResumeDetailById(Long.parseLong(resumeId));

        // A missing resume, or a response without data, is reported with code "404" instead of an
        // empty success.
        if (responseVo == null || responseVo.getData() == null) {
            return CustomApiResult.fail("404", "Resume data does not exist.");
        }

        return CustomApiResult.success(responseVo);
    }

    @ApiPostMapping("/resumes")
    public CustomApiResult<List<ResumeVo>> getBriefResumeList(@ApiParam("简历ID列表") List<String> resumeIds) {
        LOG.info("getBriefResumeList: resumeIds={}", resumeIds);

        ResumeService resumeService = new ResumeService();
        // An absent or empty id list is not an error here: it switches to getBriefResumeForProfile
        // instead of a lookup by ids.
        if (resumeIds == null || resumeIds.isEmpty()) {
            List<ResumeVo> resumeVoList = resumeService.getBriefResumeForProfile();
            return CustomApiResult.success(resumeVoList);
        }

        List<Long> resumeIdList = resumeIds.stream().map(p -> Long.parseLong(p)).collect(Collectors.toList());
        List<ResumeVo> resumeVoList = resumeService.getBriefResumeList(resumeIdList);
        return CustomApiResult.success(resumeVoList);
    }

    @ApiGetMapping("/resumes/interview")
    public CustomApiResult<List<Map<String, Object>>> getResumeListForInterview() {
        try {
            // The list is scoped to the logged-in user; any exception is logged and returned as a
            // "500" failure carrying its message.
            long currUserId = RequestContext.get().getCurrUserId();
            ResumeApp resumeApp = new ResumeApp();
            List<Map<String, Object>> resumeListInfo = resumeApp.getResumeListForInterview(currUserId);
            return CustomApiResult.success(resumeListInfo);
        } catch (Exception exp) {
            LOG.warn("getResumeListForInterview: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /**
     * 传入参数，申请简历
     */
    @ApiPostMapping("/resumes/apply_text")
    public CustomApiResult<ResumeResponseVo> applyTextResume(
            @ApiParam(value = "文本简历", required = true) Map<String, Object> resumeText,
            @ApiParam(value = "简历渠道ID", required = true, example = "1010S") Long resumeChannelId,
            @ApiParam(value = "简历发布渠道ID", example = "1") Long distributeChannelId,
            @ApiParam(value = "其它参数") String otherParam,
            @ApiParam(value = "openId", required = true, example = "1") String openId,
            @ApiParam(value = "职位ID", required = true, example = "1") String positionId,
            @ApiParam(value = "简历ID", example = "1") String resumeId,
            @ApiParam(value = "是否通过文本上传", required = true, example = "1") Boolean isAddNew) {
        // 根据 职位ID和openId进行关联 简历ID
        LOG.info("ResumeController.applyTextResume positionId:{}, openId:{}", positionId, openId);
        // 校验
        if (positionId == null || positionId.isEmpty()) {
            return CustomApiResult.fail("500", "The positionId is empty");
        }
        if (openId == null || openId.isEmpty()) {
            return CustomApiResult.fail("500", "The openId is empty");
        }
        // Updating an existing resume (isAddNew false) needs a resumeId; adding a new one does
        // not.
        if ((!isAddNew) && (resumeId == null)) {
            return CustomApiResult.fail("500", "update data, the resumeId is empty");
        }

        try {
            long positionIdLong = Long.parseLong(positionId);

            ApplyRecordService applyRecordService = new ApplyRecordService();
            ResumeApp resumeApp = new ResumeApp();
            long resumeIdLong;

            // name, phone and email must all be present in resumeText; a missing key makes
            // toString throw, and the catch below turns that into a "500" failure.
            String name = resumeText.get("name").toString();
            String cellPhone = resumeText.get("phone").toString();
            String email = resumeText.get("email").toString();

            if (!isAddNew) {
                // 更改简历文件
                resumeIdLong = Long.parseLong(resumeId);
            } else {
                // 0 means no existing resume is targeted; uploadTextResume receives it together
                // with isAddNew.
                resumeIdLong = 0;
            }

            // A fixed distribution channel id is used when the caller gives none.
            if (distributeChannelId == null) {
                distributeChannelId = 2333474499565165569L;
            }

            // 异步上传简历、写申请记录并生成智能匹配
            Long finalDistributeChannelId = distributeChannelId;
            // The handler returns success as soon as the task is handed to the pool. Inside, the
            // steps run in order because the apply record and the smart match both need the resume
            // id from the upload. Exceptions thrown inside the task are not seen by the
            // surrounding try.
            ThreadPools.executeOnce("ResumeController.applyTextResume", () -> {
                LOG.info("ResumeController.applyTextResume resumeIdLong:{}, positionIdLong:{}, distributeChannelId:{}, isAddNew:{}, openId:{}",
                        resumeIdLong, positionIdLong, finalDistributeChannelId, isAddNew, openId);
                ResumeResponseVo resumeResponseVo = resumeApp.uploadTextResume(name, cellPhone, email,
                        JSON.toJSONString(resumeText), resumeChannelId, finalDistributeChannelId, otherParam, resumeIdLong, isAddNew);
                // The response data is cast to ResumeResultData to read the id of the created or
                // updated resume.
                ResumeResultData resumeResultData = (ResumeResultData) resumeResponseVo.getData();
                Long resultResumeId = resumeResultData.getResumeId();

                // 根据简历ID写申请记录
                applyRecordService.addApplyRecord(openId, positionIdLong, resultResumeId);
                // 生成智能匹配记录，同上传
                SmartMatchApp smartMatchApp = new SmartMatchApp();
                smartMatchApp.smartMatchForInterview(resultResumeId, positionIdLong);
            });

            return CustomApiResult.success(null);
        } catch (Exception exp) {
            LOG.warn("applyTextResume: error", exp);
            return CustomApiResult.fail("500", exp.getMessage());
        }
    }

    /**
     * Returns every resume from getAllResumeList, with no filtering or paging done here.
     */
    @ApiGetMapping("/resumes/list")
    public CustomApiResult<List<ResumeVo>> getAllParsedResumeList() {
        ResumeService resumeService = new ResumeService();
        List<ResumeVo> resumeVoList = resumeService.getAllResumeList();
        return CustomApiResult.success(resumeVoList);
    }

    @ApiPostMapping("/resumes/delete_profile")
    public CustomApiResult<List<ResumeVo>> deleteProfile(@ApiParam("简历库id集合") List<String> resumeIds) {
        ResumeService resumeService = new ResumeService();
        if (resumeIds == null || resumeIds.isEmpty()) {
            return CustomApiResult.fail("500", "The resumeIds is empty");
        }
        List<Long> resumeIdList = resumeIds.stream().map(p -> Long.parseLong(p)).collect(Collectors.toList());
        boolean result = resumeService.deleteProfile(resumeIdList);
        // A false result from deleteProfile is shown as the message that preset data cannot be
        // deleted and needs an administrator.
        if (!result) {
            return CustomApiResult.fail("-1", "预置数据暂不支持删除，请联系管理员操作");
        }
        return CustomApiResult.success(null);
    }

    /**
     * 上传简历共享文件，返回附件下载地址
     *
     * @param resumeId 简历id
     * @param file     上传的文件
     */
    @ApiPostMapping("/resumes/upload_shared_file")
    public CustomApiResult<String> uploadSharedFile(@ApiParam(value = "简历ID", required = true) String resumeId,
                                                    @ApiParam(value = "上传的文件", required = true) OpenApiFile file) {
        if (StringUtils.isBlank(resumeId)) {
            return CustomApiResult.fail("-1", "param【resumeId】can not be null or empty");
        }
        if (file == null || file.getFileData() == null) {
            return CustomApiResult.fail("-1", "param【file】can not be null or empty");
        }

        // Only blankness is checked above, so a non-numeric resumeId makes Long.parseLong throw
        // here.
        long resumeIdLong = Long.parseLong(resumeId);
        ResumeApp resumeApp = new ResumeApp();
        String fileUrl = resumeApp.uploadSharedFile(resumeIdLong, file);
        // A blank location from the app counts as a failed upload.
        if (HRStringUtils.isBlank(fileUrl)) {
            return CustomApiResult.fail("-1", "Failed to upload shared file");
        }

        // The stored file location is turned into an attachment download URL, which is what the
        // caller receives.
        String url = UrlService.getAttachmentDownloadUrl(fileUrl);

        return CustomApiResult.success(url);
    }
}
