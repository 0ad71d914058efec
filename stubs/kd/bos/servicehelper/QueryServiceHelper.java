/* 平台替身（host platform stand-in）：查询数据集，行上可按 "ref.field" 路径取值。 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Ignores selectFields; the platform returns just those.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return new DataSet(BusinessDataServiceHelper.query(entityName, filters, orderBy));
    }
}
