/*
 * Records one talent pool membership of a talent (the pool name, entry and exit dates and whether
 * the talent is still in the pool) as a serializable API bean.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 人才池信息对象，人才在人才池中存在的信息
 */
@ApiModel
public class TalentPool implements Serializable {
    /**
     * Keep this value when adding fields so that existing serialized instances still load.
     */
    private static final long serialVersionUID = -3874255485243654782L;
    @ApiParam(value = "人才池名称", example = "\"XX集团财务人才池\"")
    private String poolName;
    /**
     * Dates are plain text such as 2020-01-01 and are never parsed, and inPool is set on its own
     * rather than derived from exitDate.
     */
    @ApiParam(value = "入池时间", example = "\"2020-01-01\"")
    private String enterDate;
    @ApiParam(value = "出池时间", example = "\"2021-01-01\"")
    private String exitDate;
    @ApiParam(value = "是否在人才池中", example = "false")
    private boolean inPool;

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getEnterDate() {
        return enterDate;
    }

    public void setEnterDate(String enterDate) {
        this.enterDate = enterDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public boolean isInPool() {
        return inPool;
    }

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }
}
