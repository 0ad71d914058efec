/*
 * Looks up the current request user's bos_user record and returns its id as text, together with
 * number, name, phone and email. A missing record raises a business exception with a localized
 * message.
 */
package kd.tsc.recru.business.application.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 用户信息应用服务：当前用户信息
 */
public class UserInfoApp {

    /**
     * 获取当前用户信息（bos_user）：id、编码、姓名、手机号、邮箱
     *
     * @return 用户信息
     */
    public static Map<String, Object> getUserInfo() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (user == null) {
            // The message is loaded by key from the tsc-recru-business resources, with the user id
            // filling its placeholder.
            throw new KDBizException(ResManager.loadKDString("当前用户【{0}】不存在。", "UserInfoApp_0",
                    "tsc-recru-business", userId));
        }
        Map<String, Object> userInfo = new HashMap<>(8);
        userInfo.put("id", String.valueOf(userId));
        userInfo.put("number", user.getString("number"));
        userInfo.put("name", user.getString("name"));
        userInfo.put("phone", user.getString("phone"));
        userInfo.put("email", user.getString("email"));
        return userInfo;
    }
}
