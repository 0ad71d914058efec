/*
 * Counts interview report records whose interview's position was created by the given user, by
 * loading only their ids and taking the length of the array.
 */
package kd.tsc.recru.business.application.interview;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.recru.business.domain.interview.InterviewManageService;

/**
 * 面试报告应用服务
 */
public class InterviewReportApp {
    /**
     * 用户职位下的面试报告数
     */
    public Integer getReportCountByPositionUserId(long userId) {
        return BusinessDataServiceHelper.load(InterviewManageService.REPORT_ENTITY, "id",
                new QFilter[]{new QFilter("interview.position.creator", "=", userId)}).length;
    }
}
