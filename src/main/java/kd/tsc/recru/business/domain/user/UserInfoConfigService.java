/*
 * Reads and writes per-user settings in recru_user_config, each row holding a number, name and
 * value for one user. getUserConfigInfo returns all of a user's rows as plain maps. setNextSetOver
 * inserts or updates the single nextSetOver row with value "1". Both methods are static and share
 * no state.
 */
package kd.tsc.recru.business.domain.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 用户配置信息服务：用户个人配置项（recru_user_config）
 */
public class UserInfoConfigService {

    private static final String USER_CONFIG_ENTITY = "recru_user_config";

    private static final String NEXT_SET_OVER = "nextSetOver";

    /**
     * 获取用户的配置信息
     *
     * @param userId 用户id
     * @return 配置项列表：number、name、value
     */
    public static List<Map<String, Object>> getUserConfigInfo(long userId) {
        // Sorted by number so the list order is stable; a user with no rows gets an empty list.
        DynamicObject[] configs = BusinessDataServiceHelper.load(USER_CONFIG_ENTITY, "number, name, value",
                new QFilter[]{new QFilter("user.id", "=", userId)}, "number");
        List<Map<String, Object>> result = new ArrayList<>(configs.length);
        for (DynamicObject config : configs) {
            Map<String, Object> item = new HashMap<>(4);
            item.put("number", config.getString("number"));
            item.put("name", config.getString("name"));
            item.put("value", config.getString("value"));
            result.add(item);
        }
        return result;
    }

    /**
     * 设置用户“下次不再提示设置”（nextSetOver）为1，用户没有该配置项时新建
     *
     * @param userId 用户id
     */
    public static void setNextSetOver(long userId) {
        // Matches on user and number together, so each user has their own nextSetOver row; a miss
        // creates it below.
        DynamicObject config = BusinessDataServiceHelper.loadSingle(USER_CONFIG_ENTITY, "user, number, name, value",
                new QFilter[]{new QFilter("user.id", "=", userId), new QFilter("number", "=", NEXT_SET_OVER)});
        if (config == null) {
            config = BusinessDataServiceHelper.newDynamicObject(USER_CONFIG_ENTITY);
            config.set("user", userId);
            config.set("number", NEXT_SET_OVER);
            config.set("name", "下次不再提示设置");
        }
        // The value is set on both loaded and new rows, so repeated calls leave one row holding
        // "1".
        config.set("value", "1");
        SaveServiceHelper.save(new DynamicObject[]{config});
    }
}
