/*
 * Builds the full talent-position match report by adding three sections to what TaskResult already
 * holds: the position insight, the core conclusion with in-depth candidate analysis, and the
 * detailed match analysis for each candidate. Each section is set on its own and stays null until
 * it is assigned.
 */
package kd.tsc.recru.webapi.talentpositionmatch.dto;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class Report extends TaskResult {

    /**
     * Holds the original requirement of the position together with its interpretation.
     */
    @ApiParam("岗位核心洞察数据")
    private PositionInsight positionInsight;

    @ApiParam("核心结论与候选人深度匹配分析数据")
    private ConclusionAndTalentAnalyse conclusionAndTalentAnalyse;

    @ApiParam("候选人详细匹配分析数据")
    private TalentMatchDetailAnalyse talentMatchDetailAnalyse;

    public PositionInsight getPositionInsight() {
        return positionInsight;
    }

    public void setPositionInsight(PositionInsight positionInsight) {
        this.positionInsight = positionInsight;
    }

    public ConclusionAndTalentAnalyse getConclusionAndTalentAnalyse() {
        return conclusionAndTalentAnalyse;
    }

    public void setConclusionAndTalentAnalyse(ConclusionAndTalentAnalyse conclusionAndTalentAnalyse) {
        this.conclusionAndTalentAnalyse = conclusionAndTalentAnalyse;
    }


    public TalentMatchDetailAnalyse getTalentMatchDetailAnalyse() {
        return talentMatchDetailAnalyse;
    }

    public void setTalentMatchDetailAnalyse(TalentMatchDetailAnalyse talentMatchDetailAnalyse) {
        this.talentMatchDetailAnalyse = talentMatchDetailAnalyse;
    }
}
