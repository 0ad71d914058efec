/*
 * Updates existing configuration items in one all-or-nothing batch. Each requested number is
 * loaded separately. Unknown numbers collect a failure message, while known ones get the new
 * value, encoded for items flagged encrypted. The changed records are saved together only when no
 * item failed.
 */
package kd.tsc.recru.business.domain.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.util.InitConfigUtils;

/**
 * 初始化配置服务：更新配置项（recru_config）
 */
public class InitConfigService {

    private static final Log LOG = LogFactory.getLog(InitConfigService.class);

    private static final String CONFIG_ENTITY = "recru_config";

    /**
     * 更新配置项，返回更新失败的信息列表。
     * 只能更新已有的配置项；秘钥类配置项（encrypted）编码后保存。
     * 有任一项失败时不更新任何配置项。
     *
     * @param configItems 配置项编码 -> 新值（明文）
     * @return 失败信息，全部成功时为空
     */
    public List<String> updateConfigItem(Map<String, String> configItems) {
        List<String> failedMessages = new ArrayList<>();
        List<DynamicObject> configs = new ArrayList<>(configItems.size());
        for (Map.Entry<String, String> item : configItems.entrySet()) {
            String number = item.getKey();
            // Each number is a separate query; the method only updates existing items and never
            // creates one.
            DynamicObject config = BusinessDataServiceHelper.loadSingle(CONFIG_ENTITY, "id, number, value, encrypted",
                    new QFilter[]{new QFilter("number", "=", number)});
            if (config == null) {
                failedMessages.add(ResManager.loadKDString("配置项【{0}】不存在。", "InitConfigService_0",
                        "tsc-recru-business", number));
                // The loop continues after a miss, so every unknown number is reported, not just
                // the first.
                continue;
            }
            String value = item.getValue();
            // The encrypted flag stored on the item, not the caller, decides whether the value is
            // encoded.
            config.set("value", config.getBoolean("encrypted") ? InitConfigUtils.encode(value, false) : value);
            configs.add(config);
        }
        // If any item failed, nothing is saved, so the valid items are discarded too. An empty
        // input map returns an empty list.
        if (failedMessages.isEmpty()) {
            SaveServiceHelper.save(configs.toArray(new DynamicObject[0]));
            LOG.info("updateConfigItem: updated {}", configItems.keySet());
        } else {
            LOG.warn("updateConfigItem: failed {}", failedMessages);
        }
        return failedMessages;
    }
}
