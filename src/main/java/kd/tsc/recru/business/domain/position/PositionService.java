/*
 * Manages job postings. It loads one posting or a creator's list, renders a posting as labelled
 * text, moves status between draft, published and closed codes, edits selected fields and deletes.
 * String ids go through loadPosition, which rejects anything that is not all digits, while long
 * ids go straight to loadSingle. Read methods return maps keyed like the add and edit API
 * parameters. Write methods report their outcome through CustomApiResult, with code "-1" when the
 * position is missing.
 */
package kd.tsc.recru.business.domain.position;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 职位领域服务：职位查询、发布、关闭、编辑和删除
 */
public class PositionService {
    private static final Log LOG = LogFactory.getLog(PositionService.class);

    /** 职位实体：name、salary、workaddress、anoposrequirement、education、description、workexperience、status、creator、session_id、create_time */
    public static final String POSITION_ENTITY = "recru_position";
    /** 职位状态：草稿 */
    public static final String STATUS_DRAFT = "0";
    /** 职位状态：已发布 */
    public static final String STATUS_PUBLISHED = "1";
    /** 职位状态：已关闭 */
    public static final String STATUS_CLOSED = "2";

    /**
     * 把带编号的条目文本拆成逐条的文本，结尾带一个分隔符
     */
    public static String splitNumberedItems(String text) {
        // Null or whitespace-only text returns "", which appendLine then skips as blank.
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        // 在 "1." "2、" "3．" "(4)" 之类的编号前断开，编号本身保留
        String[] parts = text.trim().split("\\s*(?=(?<![0-9.])[（(]?[0-9]{1,2}[.、．)）](?![0-9]))");
        // The split uses a zero-width lookahead, so each part keeps its own number.
        // "职责：1.负责开发2、维护系统" becomes "职责：", "1.负责开发", "2、维护系统", giving "职责：\n1.负责开发\n2、维护系统\n". The
        // lookarounds stop decimals such as 3.5 and numbers of three or more digits from being
        // split points.
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            String item = part.trim();
            if (!item.isEmpty()) {
                sb.append(item).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * 获取职位信息；职位ID为空、非数字或职位不存在时返回空 Map
     */
    public Map<String, Object> getPosition(String positionId) {
        // An id such as "12a" or "-1" fails the digit check and gives an empty map, the same as a
        // missing position.
        DynamicObject position = loadPosition(positionId);
        return position == null ? new LinkedHashMap<>() : toMap(position);
    }

    /**
     * 获取职位文本信息：positionId、positionName、positionText（职位各项拼成的一段文本，供匹配和面试使用）；
     * 职位不存在时返回空 Map
     */
    public Map<String, Object> getPositionText(String positionId) {
        DynamicObject position = loadPosition(positionId);
        Map<String, Object> result = new LinkedHashMap<>();
        if (position == null) {
            return result;
        }
        // Sections follow a fixed order, and a blank field drops its label too.
        StringBuilder text = new StringBuilder();
        appendLine(text, "职位名称：", position.getString("name"));
        appendLine(text, "薪资范围：", position.getString("salary"));
        appendLine(text, "工作地点：", position.getString("workaddress"));
        appendLine(text, "学历要求：", position.getString("education"));
        appendLine(text, "工作经验：", position.getString("workexperience"));
        // The label ends in a newline so the numbered items start on their own line.
        appendLine(text, "工作职责：\n", splitNumberedItems(position.getString("description")));
        appendLine(text, "任职要求：\n", splitNumberedItems(position.getString("anoposrequirement")));
        result.put("positionId", position.getString("id"));
        result.put("positionName", position.getString("name"));
        // The final trim removes the newline left after the last section.
        result.put("positionText", text.toString().trim());
        return result;
    }

    /**
     * 获取用户创建的职位列表，新建的在前
     */
    public List<Map<String, Object>> getPositionList(long userId) {
        // Filters only on creator id, so drafts and closed positions are included.
        DynamicObject[] positions = BusinessDataServiceHelper.load(POSITION_ENTITY,
                "id, name, salary, workaddress, anoposrequirement, education, description, workexperience, status, create_time",
                new QFilter[]{new QFilter("creator.id", "=", userId)}, "create_time desc");
        List<Map<String, Object>> result = new ArrayList<>(positions.length);
        for (DynamicObject position : positions) {
            result.add(toMap(position));
        }
        return result;
    }

    /**
     * 关闭职位
     */
    public CustomApiResult<Void> closePosition(long positionId) {
        // The current status is not checked, so any status, draft included, can be closed.
        return changeStatus(positionId, STATUS_CLOSED, "关闭成功");
    }

    /**
     * 发布职位
     */
    public CustomApiResult<Void> publishPosition(long positionId) {
        // Also accepts a closed position, which reopens it as published.
        return changeStatus(positionId, STATUS_PUBLISHED, "发布成功");
    }

    /**
     * 编辑职位
     */
    public CustomApiResult<Void> editPosition(long positionId,
                                              String positionName,
                                              String salary,
                                              String workaddress,
                                              String anoposrequirement,
                                              String education,
                                              String positionDesc,
                                              String workexperience) {
        // Status is not among the editable fields, so editing never changes publish state.
        DynamicObject position = BusinessDataServiceHelper.loadSingle(positionId, POSITION_ENTITY);
        if (position == null) {
            return CustomApiResult.fail("-1", "职位不存在");
        }
        // 只改传入了值的字段
        setIfPresent(position, "name", positionName);
        // A null argument leaves a field as it is, but an empty string overwrites it.
        setIfPresent(position, "salary", salary);
        setIfPresent(position, "workaddress", workaddress);
        setIfPresent(position, "anoposrequirement", anoposrequirement);
        setIfPresent(position, "education", education);
        setIfPresent(position, "description", positionDesc);
        setIfPresent(position, "workexperience", workexperience);
        SaveServiceHelper.save(new DynamicObject[]{position});
        CustomApiResult<Void> result = CustomApiResult.success(null);
        result.setMessage("编辑成功");
        return result;
    }

    /**
     * 删除职位，返回是否删除了记录
     */
    public boolean deletePosition(long positionId) {
        // Returns false when no row had this id, so a missing position is reported as not deleted
        // instead of as an error.
        int count = DeleteServiceHelper.delete(POSITION_ENTITY, new QFilter[]{new QFilter("id", "=", positionId)});
        LOG.info("PositionService.deletePosition positionId:{}, count:{}", positionId, count);
        return count > 0;
    }

    /**
     * 职位转为返回给前端的 Map，键与新增、编辑接口的参数同名
     */
    private static Map<String, Object> toMap(DynamicObject position) {
        Map<String, Object> map = new LinkedHashMap<>();
        // The description field is exposed as positionDesc, and createTime stays a Date.
        map.put("positionId", position.getString("id"));
        map.put("positionName", position.getString("name"));
        map.put("salary", position.getString("salary"));
        map.put("workaddress", position.getString("workaddress"));
        map.put("anoposrequirement", position.getString("anoposrequirement"));
        map.put("education", position.getString("education"));
        map.put("positionDesc", position.getString("description"));
        map.put("workexperience", position.getString("workexperience"));
        map.put("status", position.getString("status"));
        map.put("createTime", position.getDate("create_time"));
        return map;
    }

    private DynamicObject loadPosition(String positionId) {
        // The id is trimmed before the digit check, and the trimmed string is also what gets
        // loaded.
        if (positionId == null || !positionId.trim().matches("\\d+")) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(positionId.trim(), POSITION_ENTITY);
    }

    /**
     * Shared by closePosition and publishPosition, which differ only in the status code and
     * success message.
     */
    private CustomApiResult<Void> changeStatus(long positionId, String status, String message) {
        DynamicObject position = BusinessDataServiceHelper.loadSingle(positionId, POSITION_ENTITY);
        if (position == null) {
            return CustomApiResult.fail("-1", "职位不存在");
        }
        position.set("status", status);
        SaveServiceHelper.save(new DynamicObject[]{position});
        LOG.info("PositionService.changeStatus positionId:{}, status:{}", positionId, status);
        CustomApiResult<Void> result = CustomApiResult.success(null);
        result.setMessage(message);
        return result;
    }

    private static void setIfPresent(DynamicObject position, String field, String value) {
        if (value != null) {
            position.set(field, value);
        }
    }

    private static void appendLine(StringBuilder text, String label, String value) {
        // The value is trimmed, so the trailing newline from splitNumberedItems merges into the
        // single newline added here.
        if (HRStringUtils.isNotBlank(value)) {
            text.append(label).append(value.trim()).append('\n');
        }
    }
}
