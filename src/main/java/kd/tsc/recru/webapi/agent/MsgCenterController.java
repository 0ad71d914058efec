/*
 * Exposes message-center endpoints under /openapi/agent/msg: three session-scoped calls that mark
 * business messages read or list the unread or all of them, a per-user unread count, and a pair of
 * calls that create and remove test records. The session-scoped calls pass the sessionId straight
 * to MessageCenterService without checking it, while the count and the test-record creator take
 * the user from the current request context. genTestMsg writes records whose number starts with
 * "test_", which is the pattern delTestMsg deletes by.
 */
package kd.tsc.recru.webapi.agent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.application.message.MessageCenterApp;
import kd.tsc.recru.business.domain.message.MessageCenterService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.enums.airecruit.agent.MsgBizTypeEnum;
import kd.tsc.recru.common.enums.airecruit.agent.MsgNotificationTypeEnum;
import kd.tsc.recru.common.enums.airecruit.agent.MsgTypeEnum;
import kd.tsc.recru.common.vo.MessageVo;

@ApiController(value ="MsgCenterController", desc ="ai招聘-消息相关接口服务")
@ApiMapping(value ="/openapi/agent/msg")

public class MsgCenterController {
    private static final Log LOG = LogFactory.getLog(MsgCenterController.class);

    public static final int INIT_CAPACITY = 16;
    /**
     * Fixed far-future expiry text in the yyyy-MM-dd HH:mm:ss form, which genTestMsg parses into
     * the test message's expiry date.
     */
    public static final String MAX_DATE_2999 = "2999-12-31 23:59:59";
    
    @ApiPostMapping(value = "/readBizMessage")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> readBizMessage(@ApiParam(value = "客户端会话sessionId") final String sessionId) {
        final MessageCenterService messageCenterService = new MessageCenterService();
        // The boolean from the read-status update is returned under the single key "success".
        boolean success = messageCenterService.updateBizMsg2ReadStatus(sessionId);
        Map<String, Object> resultMap = new HashMap<>(INIT_CAPACITY);
        resultMap.put("success", success);
        return CustomApiResult.success(resultMap);
    }

    @ApiPostMapping(value = "/getUnReadBizMsgList")
    public CustomApiResult<@ApiResponseBody("响应结果") List<MessageVo>> getUnReadBizMsgList(@ApiParam(value = "客户端会话sessionId") final String sessionId) {
        final MessageCenterService messageCenterService = new MessageCenterService();
        List<MessageVo> unReadMsgDetailList = messageCenterService.getUnReadBizMsgList(sessionId);
        return CustomApiResult.success(unReadMsgDetailList);
    }

    @ApiPostMapping(value = "/getAllBizMsgList")
    public CustomApiResult<@ApiResponseBody("响应结果") List<MessageVo>> getAllBizMsgList(@ApiParam(value = "客户端会话sessionId") final String sessionId) {
        final MessageCenterService messageCenterService = new MessageCenterService();
        List<MessageVo> msgDetailList = messageCenterService.getAllBizMsgList(sessionId);
        return CustomApiResult.success(msgDetailList);
    }

    @ApiPostMapping(value = "/getUnReadBizMsgCount")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Integer>> getUnReadBizMsgCount() {
        // The count is for the logged-in user taken from the request context, not for a session,
        // so the endpoint takes no parameters.
        long currUserId = RequestContext.get().getCurrUserId();
        MessageCenterApp messageCenterApp = new MessageCenterApp();
        Map<String, Integer> msgCountMap = messageCenterApp.getUnReadBizMsgCount(currUserId);
        return CustomApiResult.success(msgCountMap);
    }
    
    @ApiPostMapping(value = "/genTestMsg")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Integer>> genTestMsg(@ApiParam(value = "sessionId") final String sessionId) {
        // A blank session id returns an empty success map without saving anything.
        if (HRStringUtils.isBlank(sessionId)) {
            return CustomApiResult.success(new HashMap<>(INIT_CAPACITY));
        }
        long currUserId = RequestContext.get().getCurrUserId();
        HRBaseServiceHelper messageCenterHelper = new HRBaseServiceHelper("recru_message_center");
        // An empty record of the message-center entity is filled field by field; number and name
        // are both "test_" plus the session id, so session s1 gives test_s1.
        DynamicObject messageCenter = messageCenterHelper.generateEmptyDynamicObject();
        messageCenter.set("user", currUserId);
        messageCenter.set("content_tag", "this is test msg content...");
        messageCenter.set("session", sessionId);
        messageCenter.set("number", "test_" + sessionId);
        messageCenter.set("name", "test_" + sessionId);
        messageCenter.set("type", MsgTypeEnum.BUSINESS.getCode());
        messageCenter.set("notificationtype", MsgNotificationTypeEnum.GENERAL_BUSINESS.getCode());
        // The message starts unread with a trigger type of until_read, and its type, notification
        // type and business type come from the enum codes.
        messageCenter.set("readstatus", "unread");
        messageCenter.set("triggertype", "until_read");
        messageCenter.set("status", "C");
        messageCenter.set("enable", "1");
        messageCenter.set("createtime", new Date());
        messageCenter.set("modifytime", new Date());
        messageCenter.set("modifier", 1);
        messageCenter.set("creator", 1);

        messageCenter.set("biztype", MsgBizTypeEnum.INTERVIEW_RESULT.getCode());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A parse failure is only logged, and the record is then saved without an expiry date.
            Date expireDate = sdf.parse(MAX_DATE_2999);
            messageCenter.set("expiredate", expireDate);
        } catch (ParseException e) {
            LOG.error("genTestMsg expireDate has error", e);
        }
        SaveServiceHelper.save(new DynamicObject[]{messageCenter});
        return CustomApiResult.success(new HashMap<>(INIT_CAPACITY));
    }


    @ApiPostMapping(value = "/delTestMsg")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Integer>> delTestMsg() {
        HRBaseServiceHelper messageCenterHelper = new HRBaseServiceHelper("recru_message_center");
        // The filter has no user or session condition, so one call removes the test records of
        // every user and session whose number matches test_%.
        QFilter filter = new QFilter("number", "like", "test_%");
        messageCenterHelper.deleteByFilter(new QFilter[]{filter});
        return CustomApiResult.success(new HashMap<>(INIT_CAPACITY));
    }

}
