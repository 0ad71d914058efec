package kd.tsc.recru.business.domain.resume;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.tsc.recru.common.dto.ResumeSaveDto;
import kd.tsc.recru.common.vo.ResponseVo;
import kd.tsc.recru.common.vo.ResumeVo;

/**
 * 简历领域服务：简历详情、保存、列表和删除
 */
public class ResumeService {
    /**
     * 获取简历详情
     */
    public ResponseVo getResumeDetailById(long resumeId) {
        throw new KDBizException("GAP D");
    }

    /**
     * 保存简历数据
     */
    public void saveResumeData(ResumeSaveDto resumeSaveDto, boolean isAddNew) {
        throw new KDBizException("GAP D");
    }

    /**
     * 已生成人才画像的简历简要信息列表
     */
    public List<ResumeVo> getBriefResumeForProfile() {
        throw new KDBizException("GAP D");
    }

    /**
     * 指定简历的简要信息列表
     */
    public List<ResumeVo> getBriefResumeList(List<Long> resumeIds) {
        throw new KDBizException("GAP D");
    }

    /**
     * 全部已解析简历的简要信息列表
     */
    public List<ResumeVo> getAllResumeList() {
        throw new KDBizException("GAP D");
    }

    /**
     * 删除人才画像，预置数据不可删除时返回 false
     */
    public boolean deleteProfile(List<Long> resumeIds) {
        throw new KDBizException("GAP D");
    }
}
