/*
 * Exposes three resume endpoints: uploading and parsing one file, a paged list of optimized
 * resumes, and lookup of one resume by id. Each method checks its input first and returns
 * CustomApiResult.fail with code "-1" and a localized message when a check fails. Only after that
 * does it delegate to ResumeApp or ResumeService, wrapping the returned map or list in
 * CustomApiResult.success. No state is kept between requests, and a new ResumeApp is created per
 * call.
 */
package kd.tsc.recru.webapi.edu.resumes;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.tsc.recru.business.application.edu.resume.ResumeApp;
import kd.tsc.recru.business.domain.edu.resume.ResumeService;
import kd.tsc.recru.business.infra.util.AttachUtils;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * <p>
 * 简历基础信息接口
 * </p>
 *
 */
@ApiController(value = "ResumeOptController", desc = "简历基础信息接口")
public class ResumeController
{


    /**
     * 简历解析及创建
     *
     * @param file 简历文件
     * @param fileName 简历原始名称
     * @return -
     */
    @ApiPostMapping("/edu/resumes/upload_file")
    public CustomApiResult<Map<String, String>> uploadResume(
        @ApiParam(value = "简历文件", required = true) OpenApiFile file,
        @ApiParam("简历原始名称") String fileName
    ) {
        //上传文件校验
        Map<String, Object> checkFilesResult = AttachUtils.checkFilesIsEmpty(Collections.singletonList(file));
        // The check result is read as Boolean TRUE under "result" when an uploaded file is empty;
        // Boolean.TRUE.equals also treats a missing or null "result" as not empty.
        if (Boolean.TRUE.equals(checkFilesResult.get("result"))) {
            // The empty file names are joined with a full-width comma and placed into the
            // message's placeholder.
            String emptyFileNames = String.join("，", (List<String>)checkFilesResult.get("emptyFileNames"));
            String message = ResManager.loadKDString("上传文件内容为空，请检查；{0}", "ResumeController_0", "tsc-recru-webapi", emptyFileNames);
            return CustomApiResult.fail("-1", message);
        }

        // 文件大小上限（M），默认2M，可由配置项覆盖
        long maxM = 2L;
        // The limit is held in bytes, so the 2M default is 2 * 1024 * 1024 = 2097152.
        long maxFileSize = maxM * 1024 * 1024;
        String maxUploadFileSize = CommonUtils.getValueByConfigNum("maxUploadFileSize");
        // The configured value is read as megabytes, so "5" gives 5242880 bytes; a blank value
        // keeps the default. maxM is updated as well so the error message shows the limit actually
        // applied.
        if (HRStringUtils.isNotBlank(maxUploadFileSize)) {
            maxM = Long.parseLong(maxUploadFileSize);
            maxFileSize = maxM * 1024 * 1024;
        }
        long fileLength = file.getFileData().length;
        // The comparison is strictly greater, so a file of exactly the limit, such as 2097152
        // bytes under the default, is accepted.
        if (fileLength > maxFileSize) {
            String message = ResManager.loadKDString("超出简历大小上限（%sM），请调整后重试", "ResumeController_1", "tsc-recru-webapi", maxM);
            return CustomApiResult.fail("-1", message);
        }

        ResumeApp resumeApp = new ResumeApp();//简历解析
        Map<String, Object> result = resumeApp.uploadAndParseResume(file, fileName);
        // Checking for null before unboxing keeps a missing "success" key from throwing. Both
        // missing and false go to the failure branch, which returns "errMsg" as the message.
        if (result.get("success") != null && (Boolean) result.get("success")) {
            //返回信息
            return CustomApiResult.success((Map<String, String>)result.get("data"));
        } else {
            //返回错误信息
            return CustomApiResult.fail("-1", (String)result.get("errMsg"));
        }
    }

    /**
     * 查询符合条件的优化简历
     *
     * @param pageNo 当前页
     * @param pageSize 每页数量
     * @return -
     */
    @ApiGetMapping("/edu/resumes/optimized_list")
    public CustomApiResult<List<Map<String, String>>> getOptimizedResumeList(
        @ApiParam(value = "当前页", example = "1") Integer pageNo,
        @ApiParam(value = "每页数量", example = "20") Integer pageSize) {

        // Only non-positive page numbers are rejected: pageNo=0 fails, while pageNo=null passes.
        // pageSize is not checked here, and both values reach the service unchanged.
        if (pageNo != null && pageNo <= 0) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("当前页必须大于0", "ResumeController_2", "tsc-recru-webapi"));
        }

        return CustomApiResult.success(ResumeService.getOptimizedResumeList(pageNo, pageSize));
    }

    /**
     * 根据ID查询简历信息
     *
     * @param resumeId 简历ID
     * @return -
     */
    @ApiGetMapping("/edu/resumes/info")
    public CustomApiResult<Map<String, String>> getResumeInfoById(@ApiParam(value = "简历ID", required = true, example = "132456") String resumeId) {

        // A null id and a non-numeric id produce two different messages.
        if (resumeId == null) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数不能为空", "ResumeOptController_0", "tsc-recru-webapi"));
        }
        long resumeIdLong = 0;
        try {
            // "132456" parses to 132456L, while "12a" or "" throws and is reported as a format
            // error.
            resumeIdLong = Long.parseLong(resumeId);
        } catch (Exception exception) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("参数格式错误", "ResumeOptController_1", "tsc-recru-webapi"));
        }
        ResumeApp resumeApp = new ResumeApp();
        Map<String, String> resumeInfo = resumeApp.findResumeById(resumeIdLong);
        // An empty map from findResumeById is reported as not found, not as a success with no
        // fields.
        if (resumeInfo.isEmpty()) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("未查询到该简历信息", "ResumeController_3", "tsc-recru-webapi"));
        }
        return CustomApiResult.success(resumeInfo);
    }


}
