/*
 * Exposes the position endpoints of the recruitment web API for reading, listing, changing, adding
 * and parsing positions, and for reading apply records. Each handler checks its input, turns
 * string ids into long, and delegates to PositionService, PositionApp, PositionParseService or
 * ApplyRecordService. Null or empty lookups and caught exceptions become CustomApiResult failures,
 * mostly with code "-1" or "500". The two file endpoints apply the same guards in the same order
 * before any parsing starts: a non-empty file, a size limit read from config, then a per-user
 * parse quota read from config.
 */
package kd.tsc.recru.webapi.newapi.position;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.tsc.recru.business.application.position.PositionApp;
import kd.tsc.recru.business.domain.position.ApplyRecordService;
import kd.tsc.recru.business.domain.position.PositionParseService;
import kd.tsc.recru.business.domain.position.PositionService;
import kd.tsc.recru.business.infra.util.CommonUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * positionService and positionApp are instance fields, so every call routed to the same controller
 * instance shares them. Several handlers still create their own local instances instead.
 */
@ApiController(value = "PositionController", desc = "职位接口")
public class PositionController {
	private static final Log LOG = LogFactory.getLog(PositionController.class);
	private final PositionService positionService = new PositionService();
	private final PositionApp positionApp = new PositionApp();
	/**
	 * Computed once during static initialisation and reused by every later call. getPosition and
	 * getPositionText return it whenever their lookup yields null or an empty map.
	 */
	private static final String PARAM_IS_EMPTY = ResManager.loadKDString("参数异常。", "PositionController_0",
			"tsc-recru-webapi", new Object[0]);

	/**
	 * 获取职位信息
	 * @param positionId 岗位id
	 * @return 职位信息
	 */
	@ApiPostMapping("/positions")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getPosition(
			@ApiParam(value = "岗位ID", required = true, example = "987654321") String positionId) {
		// This local PositionService shadows the field of the same name; the field is not used in
		// this method.
		PositionService positionService = new PositionService();
		Map<String, Object> positionInfo = positionService.getPosition(positionId);
		if (positionInfo == null || positionInfo.isEmpty()) {
			return CustomApiResult.fail("-1", PARAM_IS_EMPTY);
		} else {
			return CustomApiResult.success(positionInfo);
		}
	}

	/**
	 * 获取职位文本信息
	 * @param positionId 岗位id
	 * @return 职位信息
	 */
	@ApiPostMapping("/positions_text")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getPositionText(
			@ApiParam(value = "岗位ID", required = true, example = "987654321") String positionId) {
		// This handler also uses its own local PositionService and treats null and empty results
		// the same way as getPosition.
		PositionService positionService = new PositionService();
		Map<String, Object> positionInfo = positionService.getPositionText(positionId);
		if (positionInfo == null || positionInfo.isEmpty()) {
			return CustomApiResult.fail("-1", PARAM_IS_EMPTY);
		} else {
			return CustomApiResult.success(positionInfo);
		}
	}

	/**
	 * 上传JD文件，调用ocr解析文件内容
	 * @param file 职位文件对象
	 * @return 解析后的文本内容
	 */
	@ApiPostMapping("/positions/upload_and_parse")
	public CustomApiResult<@ApiResponseBody("响应结果") JSONObject> uploadFileAndParseByOcr(
			@ApiParam("JD文件") OpenApiFile file) {
		// Rejects a missing file object, missing file bytes or a zero-length upload before any
		// config is read.
		if (file == null || file.getFileData() == null || file.getFileData().length == 0) {
			return CustomApiResult.fail("-1", "上传文件为空");
		}
		// 文件大小校验
		long size = 2L;
		// The limit is in megabytes and defaults to 2 when the config value is blank. A
		// non-numeric value makes Long.parseLong throw, and that exception propagates out of this
		// method.
		String maxUploadFileSize = CommonUtils.getValueByConfigNum("maxUploadFileSize");
		if (HRStringUtils.isNotBlank(maxUploadFileSize)) {
			size = Long.parseLong(maxUploadFileSize);
		}
		// Worked example: config "5" gives 5 * 1024 * 1024 = 5242880 bytes. A 5242880-byte file
		// passes and a 5242881-byte file is rejected.
		long maxFileSize = size * 1024 * 1024;
		long fileLength = file.getFileData().length;
		if (fileLength > maxFileSize) {
			// %s prints the effective megabyte limit, whether it is the default or the configured
			// value.
			return CustomApiResult.fail("-1", String.format("超出职位文件大小上限（%sM），请缩小后重试", size));
		}

		// 解析次数校验
		int uploadPositionNum = PositionParseService.getPositionParseCountByUser();
		String maxUploadPositionNumStr = CommonUtils.getValueByConfigNum("maxUploadPositionNum");
		// The quota applies only when maxUploadPositionNum is configured, so a blank value means
		// unlimited parsing. Here the count comes from PositionParseService.
		if (HRStringUtils.isNotBlank(maxUploadPositionNumStr)) {
			int maxUploadPositionNum = Integer.parseInt(maxUploadPositionNumStr);
			// The comparison is >=, so a user whose count equals the limit is refused. With a
			// limit of 3, counts 0, 1 and 2 pass and the attempt at count 3 is rejected.
			if (uploadPositionNum >= maxUploadPositionNum) {
				return CustomApiResult.fail("-1", "超出可体验职位解析次数，请联系销售人员");
			}
		}

		// The key "jdMarkdownPrompt" is passed through to PositionApp unchanged. The returned map
		// is read for its success, data and errMsg entries.
		Map<String, Object> result = PositionApp.uploadFileAndParseByOcr(file, "jdMarkdownPrompt");
		// A missing success entry counts as failure. A present value is cast to boolean, and data
		// is cast to JSONObject. On failure errMsg is cast to String and may be null.
		if (result.get("success") != null && (boolean) result.get("success")) {
			return CustomApiResult.success((JSONObject) result.get("data"));
		} else {
			return CustomApiResult.fail("-1", (String) result.get("errMsg"));
		}
	}
	
	/**
	 * Unlike the other id endpoints, this one binds positionId as a primitive long, so no string
	 * parsing or empty check happens here. Only an empty map from the service produces the failure
	 * result.
	 */
	@ApiGetMapping("/positions/get_parse_record")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getPositionParseRecord(
			@ApiParam(value = "职位ID", required = true, example = "987654321") long positionId) {
		Map<String, Object> positionParseInfo = PositionParseService.getInfoByPositionId(positionId);
		if (positionParseInfo.isEmpty()) {
			return CustomApiResult.fail("-1", "The position parse record is empty");
		} else {
			return CustomApiResult.success(positionParseInfo);
		}
	}

	@ApiGetMapping("/positions_list")
	public CustomApiResult<@ApiResponseBody("响应结果") List<Map<String, Object>>> getPositionList() {
		// The list is scoped to the user of the current request context, not to any request
		// parameter.
		long userId = RequestContext.get().getCurrUserId();
		List<Map<String, Object>> positionList = positionService.getPositionList(userId);
		// A user with no positions gets a failure with code "500", not an empty success list.
		if (positionList == null || positionList.isEmpty()) {
			return CustomApiResult.fail("500", "The positionList is empty");
		} else {
			LOG.info("data number:{}", positionList.size());
			return CustomApiResult.success(positionList);
		}
	}

	@ApiPostMapping("/positions/close")
	public CustomApiResult<@ApiResponseBody("响应结果") Void> closePosition(
			@ApiParam(value = "职位ID", required = true, example = "123456789") String positionId) {
		LOG.info("PositionController.closePosition positionId:{}" + positionId);
		// Only null and empty strings are caught here. Whitespace or non-numeric ids reach
		// Long.parseLong, whose NumberFormatException is caught below and returned as a "500"
		// failure with its message.
		if (positionId == null || positionId.isEmpty()) {
			return CustomApiResult.fail("500", "The positionId is empty");
		}
		try {
			long positionIdLong = Long.parseLong(positionId);
			// 关闭职位
			return positionService.closePosition(positionIdLong);
		} catch (Exception exp) {
			// Exceptions from parsing or from the service are logged with their stack trace. Their
			// message is returned instead of the exception propagating.
			LOG.warn("closePosition: error",exp);
			return CustomApiResult.fail("500", exp.getMessage());
		}
	}

	/**
	 * Same guard, parse and catch sequence as closePosition. PositionService builds the returned
	 * result itself.
	 */
	@ApiPostMapping("/positions/publish")
	public CustomApiResult<@ApiResponseBody("响应结果") Void> publishPosition(
			@ApiParam(value = "职位ID", required = true, example = "123456789") String positionId) {
		LOG.info("PositionController.publishPosition positionId:{}" + positionId);
		if (positionId == null || positionId.isEmpty()) {
			return CustomApiResult.fail("500", "The positionId is empty");
		}
		try {
			long positionIdLong = Long.parseLong(positionId);
			// 发布职位
			return positionService.publishPosition(positionIdLong);
		} catch (Exception exp) {
			LOG.warn("publishPosition: error",exp);
			return CustomApiResult.fail("500", exp.getMessage());
		}
	}

	/**
	 * 删除职位
	 * @param positionId 职位ID
	 * @return 删除结果
	 */
	@ApiPostMapping("/positions/delete")
	public CustomApiResult<@ApiResponseBody("响应结果") Void> deletePosition(
			@ApiParam(value = "职位ID", required = true, example = "123456789") String positionId) {
		LOG.info("PositionController.deletePosition positionId:{}" + positionId);
		if (positionId == null || positionId.isEmpty()) {
			return CustomApiResult.fail("500", "The positionId is empty");
		}
		try {
			long positionIdLong = Long.parseLong(positionId);
			// The return value of deletePosition is not used. The call counts as successful unless
			// it throws, and the localized message is then set on the success result.
			positionService.deletePosition(positionIdLong);
			CustomApiResult<Void> result = CustomApiResult.success(null);
			result.setMessage(ResManager.loadKDString("删除成功", "PositionController_3", "tsc-recru-webapi", new Object[0]));
			return result;
		} catch (Exception exp) {
			LOG.warn("deletePosition: error",exp);
			return CustomApiResult.fail("500", exp.getMessage());
		}
	}

	@ApiPostMapping("/positions/edit")
	public CustomApiResult<@ApiResponseBody("响应结果") Void> editPosition(
			@ApiParam(value = "职位ID", required = true, example = "123456789") String positionId,
			@ApiParam(value = "职位名称", required = true, example = "AI产品经理") String positionName,
			@ApiParam(value = "薪资范围", example = "20-30k") String salary,
			@ApiParam(value = "工作地", example = "深圳") String workaddress,
			@ApiParam(value = "任职要求", example = "3年") String anoposrequirement,
			@ApiParam(value = "学历要求", example = "本科") String education,
			@ApiParam(value = "工作职责", required = true, example = "分析AI技术趋势与市场需求，制定产品路线图") String positionDesc,
			@ApiParam(value = "工作经验", example = "3-5年") String workexperience) {
		LOG.info("PositionController.editPosition positionId:{}, positionName:{}, salary:{}, workaddress:{}, anoposrequirement:{}, education:{}, positionDesc:{}, workexperience:{}",
				positionId, positionName, salary, workaddress, anoposrequirement, education,
				positionDesc, workexperience);
		// Only positionId is checked here. Optional fields, blank or not, are passed through
		// unchanged to PositionService.editPosition.
		if (positionId == null || positionId.isEmpty()) {
			return CustomApiResult.fail("500", "The positionId is empty");
		}
		try {
			long positionIdLong = Long.parseLong(positionId);
			// PositionService returns the complete CustomApiResult, so its own success or failure
			// reaches the caller directly.
			return positionService.editPosition(positionIdLong, positionName, salary, workaddress,
					anoposrequirement, education, positionDesc, workexperience);
		} catch (Exception exp) {
			LOG.warn("editPosition: error",exp);
			return CustomApiResult.fail("500", exp.getMessage());
		}
	}

	@ApiPostMapping("/positions/add_text")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> addPositionByTextPosition(
			@ApiParam(value = "职位名称", required = true, example = "AI产品经理") String positionName,
			@ApiParam(value = "薪资范围", example = "20-30k") String salary,
			@ApiParam(value = "工作地", example = "深圳") String workaddress,
			@ApiParam(value = "任职要求", example = "3年") String anoposrequirement,
			@ApiParam(value = "学历要求", example = "本科") String education,
			@ApiParam(value = "工作职责", required = true, example = "分析AI技术趋势与市场需求，制定产品路线图") String positionDesc,
			@ApiParam(value = "工作经验", example = "3-5年") String workexperience) {
		LOG.info("PositionController.addPositionByTextPosition positionName:{}, salary:{}, workaddress:{}, anoposrequirement:{}, education:{}, positionDesc:{}",
				positionName, salary, workaddress, anoposrequirement, education, positionDesc);
		// There is no try/catch here, unlike the edit and state-change endpoints, so an exception
		// from PositionApp propagates instead of becoming a "500" result. The returned map is
		// passed through whole as the response data.
		Map<String, Object> positionId = positionApp.addPositionByTextPosition(positionName, salary, workaddress,
				anoposrequirement, education, positionDesc, workexperience);
		CustomApiResult<Map<String, Object>> result = CustomApiResult.success(positionId);
		result.setMessage(ResManager.loadKDString("新增成功", "PositionController_5", "tsc-recru-webapi", new Object[0]));
		return result;
	}

	@ApiPostMapping("/positions/add_texts")
	public CustomApiResult<Void> addPositionsByTextPosition(
			@ApiParam(value = "职位名称与职责", required = true) List<Map<String, Object>> positionText) {
		// The first entry is read only for logging. Its positionName and positionDesc are cast to
		// String, so a non-String value would throw before anything is added.
		if (!positionText.isEmpty()) {
			Map<String, Object> firstMap = positionText.get(0);
			String positionName = (String) firstMap.get("positionName");
			String positionDesc = (String) firstMap.get("positionDesc");
			LOG.info("第一个岗位的 positionName: {} , positionDesc: {}", positionName, positionDesc);
		}
		// The whole list goes to PositionApp in one call. An empty list still reaches it and still
		// gets the success message.
		positionApp.addPositionsByTextPosition(positionText);
		CustomApiResult<Void> result = CustomApiResult.success(null);
		result.setMessage(ResManager.loadKDString("新增成功", "PositionController_5", "tsc-recru-webapi", new Object[0]));
		return result;
	}

	@ApiPostMapping("/positions/parse_file")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> parsePositionFile(
			@ApiParam(value = "职位文件", required = true) OpenApiFile file) {
		// Same empty-file, size and quota guards as uploadFileAndParseByOcr, with the same
		// defaults and messages.
		if (file == null || file.getFileData() == null || file.getFileData().length == 0) {
			return CustomApiResult.fail("-1", "上传文件为空");
		}
		// 文件大小校验
		long size = 2L;
		String maxUploadFileSize = CommonUtils.getValueByConfigNum("maxUploadFileSize");
		if (HRStringUtils.isNotBlank(maxUploadFileSize)) {
			size = Long.parseLong(maxUploadFileSize);
		}
		long maxFileSize = size * 1024 * 1024;
		long fileLength = file.getFileData().length;
		if (fileLength > maxFileSize) {
			return CustomApiResult.fail("-1", String.format("超出职位文件大小上限（%sM），请缩小后重试", size));
		}

		// 解析次数校验
		PositionApp positionApp = new PositionApp();
		// The quota count here comes from a local PositionApp that shadows the positionApp field.
		// The same local instance also runs the parse below.
		int uploadPositionNum = positionApp.getUploadPositionNumByUser();
		String maxUploadPositionNumStr = CommonUtils.getValueByConfigNum("maxUploadPositionNum");
		if (HRStringUtils.isNotBlank(maxUploadPositionNumStr)) {
			int maxUploadPositionNum = Integer.parseInt(maxUploadPositionNumStr);
			if (uploadPositionNum >= maxUploadPositionNum) {
				return CustomApiResult.fail("-1", "超出可体验职位解析次数，请联系销售人员");
			}
		}
		LOG.info("PositionController.parsePositionFile file name: {}", file.getFileName());
		Map<String, Object> textPosition = positionApp.parsePositionFile(file);
		// On success the whole map, success flag included, becomes the response data.
		if (textPosition.get("success") != null && (boolean) textPosition.get("success")) {
			CustomApiResult<Map<String, Object>> result = CustomApiResult.success(textPosition);
			result.setMessage(ResManager.loadKDString("解析成功", "PositionController_6", "tsc-recru-webapi", new Object[0]));
			return result;
		} else {
			return CustomApiResult.fail("-1", "解析失败");
		}
	}

	@ApiGetMapping("/positions/apply_record")
	public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getApplyRecord(
			@ApiParam(value = "职位ID", required = true, example = "2327822477557899264") String positionId,
			@ApiParam(value = "openId", required = true, example = "123456789") String openId) {
		LOG.info("PositionController.getApplyRecord positionId:{}, openId:{}", positionId, openId);

		// The two ids are checked in order, so a request missing both reports only the positionId
		// error.
		if (positionId == null || positionId.isEmpty()) {
			return CustomApiResult.fail("500", "The positionId is empty");
		}
		if (openId == null || openId.isEmpty()) {
			return CustomApiResult.fail("500", "The openId is empty");
		}
		try {
			// openId stays a string; only positionId is parsed. A non-numeric positionId ends in
			// the catch below as a "500" failure.
			long positionIdLong = Long.parseLong(positionId);
			ApplyRecordService applyRecordService = new ApplyRecordService();
			Map<String, Object> applyStatus = applyRecordService.getApplyRecord(positionIdLong, openId);
			// Only a null from ApplyRecordService is reported as a failure. An empty map is still
			// returned as success.
			if (applyStatus == null) {
				return CustomApiResult.fail("500", "The position is empty");
			} else {
				return CustomApiResult.success(applyStatus);
			}
		} catch (Exception exp) {
			LOG.warn("getApplyRecord: error",exp);
			return CustomApiResult.fail("500", exp.getMessage());
		}
	}
}
