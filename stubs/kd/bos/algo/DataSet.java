/* 平台替身（host platform stand-in）：查询结果集，逐行遍历，行即分离的 DynamicObject。 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<DynamicObject>, AutoCloseable {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<DynamicObject> iterator() {
        return rows.iterator();
    }

    /**
     * Closing does nothing in this stub because the rows are already held in memory, unlike the
     * platform's DataSet, whose close releases the resources behind the query.
     */
    @Override
    public void close() {
    }
}
