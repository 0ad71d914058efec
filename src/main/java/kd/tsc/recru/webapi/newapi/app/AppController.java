/*
 * Builds the home summary for the recruiting app by gathering three counts for the current user
 * from separate application services and returning them together in one map. The user id comes
 * from the request context, so the endpoint takes no parameters and each caller sees only figures
 * keyed to their own id.
 */
package kd.tsc.recru.webapi.newapi.app;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tsc.recru.business.application.interview.InterviewReportApp;
import kd.tsc.recru.business.application.position.PositionApp;
import kd.tsc.recru.business.application.resume.ResumeApp;

@ApiController(value = "AppController", desc = "招聘小程序")
public class AppController {

    @ApiGetMapping("/app/hr_home/summary")
    public CustomApiResult<@ApiResponseBody("响应结果") Map<String, Object>> getSummary() {
        long currUserId = RequestContext.get().getCurrUserId();
        // The map's keys are candidateTotal, assessmentTotal and positionTotal, and each value is
        // whatever Integer the matching service returns, null included.
        Map<String, Object> result = new HashMap<>(16);

        ResumeApp resumeApp = new ResumeApp();
        Integer resumeTotal = resumeApp.getResumeCountByPositionUserId(currUserId);
        result.put("candidateTotal", resumeTotal);

        InterviewReportApp reportApp = new InterviewReportApp();
        Integer reportCount = reportApp.getReportCountByPositionUserId(currUserId);
        result.put("assessmentTotal", reportCount);

        PositionApp positionApp = new PositionApp();
        Integer positionCount = positionApp.getPositionCountByUserId(currUserId);
        result.put("positionTotal", positionCount);

        return CustomApiResult.success(result);
    }
}
