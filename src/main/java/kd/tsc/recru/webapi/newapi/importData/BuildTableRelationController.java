/*
 * Exposes a GET endpoint that builds data-source table relations for import. It creates a new
 * BuildTableRelationService per call and wraps the list of update messages it returns in a success
 * result.
 */
package kd.tsc.recru.webapi.newapi.importData;

import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.domain.importdata.BuildTableRelationService;

@ApiController(value = "BuildTableRelationController", desc = "数据源关系构建")
public class BuildTableRelationController {
    /**
     * 构建表关系
     * @return 更新信息
     */
    @ApiGetMapping(value = "buildTableRelation", desc = "构建表关系")
    public CustomApiResult<@ApiResponseBody("更新信息") List<String>> buildTableRelation() {
        BuildTableRelationService buildTableRelationService = new BuildTableRelationService();
        List<String> result = buildTableRelationService.buildTableRelation();
        // Always reports success: whatever the service returns, including an empty list, is passed
        // through unchanged.
        return CustomApiResult.success(result);
    }
}
