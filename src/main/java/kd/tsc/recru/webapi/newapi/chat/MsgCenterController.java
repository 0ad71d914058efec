/*
 * Serves the message center of the AI recruiting chat: marking a session's messages as read,
 * listing a session's messages, and counting unread messages. Read marking and listing go through
 * MessageCenterService, keyed by the client session id. Counting goes through MessageCenterApp,
 * keyed by the current user id from the request context. Results are wrapped as success data, and
 * a readStatus value these methods do not handle yields success with null data.
 */
package kd.tsc.recru.webapi.newapi.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.message.MessageCenterApp;
import kd.tsc.recru.business.domain.message.MessageCenterService;
import kd.tsc.recru.common.vo.MessageVo;

/**
 * ai招聘-消息相关接口服务
 */
@ApiController(value = "MsgCenterController", desc ="ai招聘-消息相关接口服务")
public class MsgCenterController {

    private static final Log LOG = LogFactory.getLog(MsgCenterController.class);

    /**
     * Initial capacity for the small result map built when marking messages read.
     */
    public static final int INIT_CAPACITY = 16;

    public static final String MAX_DATE_2999 = "2999-12-31 23:59:59";
    /**
     * 将某个session下的消息标记为已读
     */
    @ApiPostMapping(value = "/chat/messages/mark_as_read")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> updateBizMsg2ReadStatus(
            @ApiParam(value = "客户端会话sessionId", example = "987654321", required = true) String sessionId) {
        MessageCenterService messageCenterService = new MessageCenterService();
        boolean success = messageCenterService.updateBizMsg2ReadStatus(sessionId);
        // The service's boolean is wrapped under the key success, so the client reads the outcome
        // from the data map, not from the result status.
        Map<String, Object> resultMap = new HashMap<>(INIT_CAPACITY);
        resultMap.put("success", success);
        return CustomApiResult.success(resultMap);
    }

    /**
     * 消息中心的消息列表
     */
    @ApiGetMapping(value = "/chat/messages")
    public CustomApiResult<@ApiResponseBody("响应结果") List<MessageVo>> getBizMsgList(
            @ApiParam(value = "消息读取状态", example = "unread|read|all", required = true) String readStatus,
            @ApiParam(value = "客户端会话sessionId", example = "987654321", required = true) String sessionId) {
        MessageCenterService messageCenterService = new MessageCenterService();
        // Only unread and all select a query. Any other value, read included, skips the switch and
        // returns success with null data.
        switch (readStatus) {
            case "unread":
                List<MessageVo> unReadMsgDetailList = messageCenterService.getUnReadBizMsgList(sessionId);
                return CustomApiResult.success(unReadMsgDetailList);
            case "all":
                List<MessageVo> msgDetailList = messageCenterService.getAllBizMsgList(sessionId);
                return CustomApiResult.success(msgDetailList);
        }
        return CustomApiResult.success(null);
    }

    /**
     * 消息中心的消息式消息个数
     */
    @ApiPostMapping(value = "/chat/messages/count")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Integer>> getBizMsgCount(
            @ApiParam(value = "消息读取状态", example = "unread|read|all", required = true) String readStatus,
            @ApiParam(value = "客户端会话sessionId", example = "987654321", required = true) String sessionId) {
        long currUserId = RequestContext.get().getCurrUserId();
        MessageCenterApp messageCenterApp = new MessageCenterApp();
        // Only unread produces counts, a map of Integer values from MessageCenterApp for the
        // current user. Other statuses return success with null data.
        if (readStatus.equals("unread")) {
            Map<String, Integer> msgCountMap = messageCenterApp.getUnReadBizMsgCount(currUserId);
            return CustomApiResult.success(msgCountMap);
        }
        return CustomApiResult.success(null);
    }

}
