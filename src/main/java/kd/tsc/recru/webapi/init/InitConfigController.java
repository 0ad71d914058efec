/*
 * Provides two initialization endpoints: a bulk update of configuration items and encoding of a
 * secret key. updateConfigItem hands the whole key/value map to a new InitConfigService and turns
 * any failure messages it returns into one failed result. encodeSecretKey checks its input and
 * delegates to InitConfigUtils.encode. Neither endpoint keeps state between calls.
 */
package kd.tsc.recru.webapi.init;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.domain.init.InitConfigService;
import kd.tsc.recru.business.infra.util.InitConfigUtils;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 初始化配置接口
 * </p>
 *
 */
@ApiController(value = "InitConfigController", desc = "初始化配置接口")
public class InitConfigController
{


    /**
     * 更新配置项
     *
     * @param configItems 配置列表
     * @return 更新结果
     */
    @ApiPostMapping("/init/update_config_items")
    public CustomApiResult<@ApiResponseBody("响应结果") String> updateConfigItem(@ApiParam(value = "配置项集合", required = true) Map<String, String> configItems) {

        // A null or empty map, such as {}, is rejected with the empty-parameters message before
        // any service is created.
        if (configItems != null && configItems.size() > 0) {
            InitConfigService initConfigService = new InitConfigService();
            List<String> failedMessageList = initConfigService.updateConfigItem(configItems);
            // Any non-empty failure list makes the response a failure whose message is the list
            // serialized as a JSON array; two messages give ["a","b"].
            if (failedMessageList.size() > 0) {
                return CustomApiResult.fail("-1", JSON.toJSONString(failedMessageList));
            }
            return CustomApiResult.success(ResManager.loadKDString("更新的配置参数成功！","InitConfigController_1","tsc-recru-webapi", new Object[]{}));
        } else {
            return CustomApiResult.fail("-1", ResManager.loadKDString("待更新的配置参数为空，请检查传入参数！","InitConfigController_0","tsc-recru-webapi", new Object[]{}));
        }

    }

    /**
     * 秘钥编码接口
     * @param reverse 反转
     * @param secretKey 秘钥
     * @return -
     */
    @ApiGetMapping("/init/secret_key_encode")
    public CustomApiResult<@ApiResponseBody("响应结果") String> encodeSecretKey(@ApiParam(value = "反转，默认false", example = "false") Boolean reverse, @ApiParam(value = "秘钥", required = true) String secretKey) {

        // StringUtils.isEmpty rejects null and "" but not whitespace, so " " is passed on to
        // encode.
        if (StringUtils.isEmpty(secretKey)) {
            return CustomApiResult.fail("-1", ResManager.loadKDString("秘钥不能为空！","InitConfigController_3","tsc-recru-webapi", new Object[]{}));
        }
        // reverse is optional, and a null value defaults to false so that encode always receives a
        // definite flag.
        if (reverse == null) {
            reverse = false;
        }
        return CustomApiResult.success(InitConfigUtils.encode(secretKey, reverse));
    }



}
