/*
 * Reads values from recru_config by number and builds image URLs; getImageFullUrl relies on
 * getValueByConfigNum to supply the serverDomain entry.
 */
package kd.tsc.recru.business.infra.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 通用工具：读取配置项（recru_config）、拼接图片地址
 */
public class CommonUtils {

    private static final String CONFIG_ENTITY = "recru_config";

    /**
     * 按编码读取配置项的值，未配置返回 null；秘钥类配置项（encrypted）解码为明文
     */
    public static String getValueByConfigNum(String number) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(CONFIG_ENTITY, "number, value, encrypted",
                new QFilter[]{new QFilter("number", "=", number)});
        if (config == null) {
            return null;
        }
        String value = config.getString("value");
        // Encrypted entries are stored encoded and decoded here through InitConfigUtils.encode in
        // reverse mode; a blank value is returned as is.
        return config.getBoolean("encrypted") && HRStringUtils.isNotBlank(value)
                ? InitConfigUtils.encode(value, true) : value;
    }

    /**
     * 图片存储路径转为完整访问地址（智能体访问域名 + 路径），已是完整地址的原样返回
     */
    public static String getImageFullUrl(String imagePath) {
        if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
            return imagePath;
        }
        String domain = getValueByConfigNum("serverDomain");
        String prefix = HRStringUtils.isBlank(domain) ? "" : domain.replaceAll("/+$", "");
        // Trailing slashes on the domain and leading slashes on the path are stripped, so exactly
        // one slash joins them, e.g. path "//img/x.png" becomes domain + "/img/x.png". With no
        // domain, the result starts with "/".
        return prefix + "/" + imagePath.replaceAll("^/+", "");
    }
}
