/*
 * Carries one page of a paged query: the 1-based page number, the page size, the total record
 * count and that page's rows, each row a map of field name to value. The setters store values as
 * given, so nothing checks that the row count fits pageSize or that pageNo lies within total.
 */
package kd.tsc.recru.common.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分页查询结果
 */
public class PageDto implements Serializable {

    private static final long serialVersionUID = -2473615839902215148L;

    /**
     * 当前页，从1开始
     */
    private int pageNo;

    /**
     * 每页数量
     */
    private int pageSize;

    /**
     * 总记录数
     */
    private long total;

    /**
     * 当前页数据
     */
    private List<Map<String, Object>> list;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }
}
