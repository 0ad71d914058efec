package kd.tsc.recru.business.domain.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 用户配置信息服务：用户个人配置项（recru_user_config）
 */
public class UserInfoConfigService {

    private static final String USER_CONFIG_ENTITY = "recru_user_config";

    /**
     * 获取用户的配置信息
     *
     * @param userId 用户id
     * @return 配置项列表：number、name、value
     */
    public static List<Map<String, Object>> getUserConfigInfo(long userId) {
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
}
