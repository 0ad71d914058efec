/*
 * Turns imported rows that carry only a business code into real references. keyToId loads every
 * target row into a map from trimmed code to id. link then loads the rows whose reference is still
 * empty, fills in the matching id, saves them and adds a summary line. buildTableRelation runs
 * link once per talent sub-table with the talent-number map, then once more for skill origins with
 * the skill-label map.
 */
package kd.tsc.recru.business.domain.importdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据源关系构建服务：构建人才相关数据表之间的关联。
 * 从外部导入的人才子表数据只带业务编码（人才编号 talent_number、技能名称 skill_name），
 * 这里按编码找到目标记录，填上引用字段（talent -> recru_talent_base_info.number，
 * 技能来源的 skill -> recru_skill.preferred_label_zh），已有引用的记录不动。
 */
public class BuildTableRelationService {

    private static final Log LOG = LogFactory.getLog(BuildTableRelationService.class);

    private static final String TALENT_ENTITY = "recru_talent_base_info";

    /**
     * 以 talent 字段引用人才的子表
     */
    private static final String[] TALENT_SUB_ENTITIES = {
            "recru_previous_job", "recru_previous_project", "recru_edu_background", "recru_talent_skill",
            "recru_talent_patent", "recru_talent_tag", "recru_talent_pool", "recru_history_performance",
            "recru_talent_potential", "recru_develop_intention", "recru_talent_score", "recru_match_skill_origin",
            "recru_qualify_auth_result", "recru_grade_auth_res", "recru_stock_result"};

    /**
     * 构建表关系，返回更新信息：每个有待关联数据的关系一条，说明关联条数和找不到的编码
     *
     * @return 更新信息，没有待关联的数据时为空
     */
    public List<String> buildTableRelation() {
        List<String> messages = new ArrayList<>();
        // The talent map is built once and shared by all sub-tables.
        Map<String, Long> talentIds = keyToId(TALENT_ENTITY, "number");
        for (String entity : TALENT_SUB_ENTITIES) {
            link(entity, "talent", "talent_number", talentIds, messages);
        }
        // recru_match_skill_origin is visited twice: first for its talent reference in the loop
        // above, then here for its skill reference.
        link("recru_match_skill_origin", "skill", "skill_name", keyToId("recru_skill", "preferred_label_zh"), messages);
        LOG.info("buildTableRelation: {}", messages);
        return messages;
    }

    /**
     * 给引用字段为空、业务编码不为空的记录按编码填上引用
     */
    private void link(String entity, String refField, String keyField, Map<String, Long> targetIds,
                      List<String> messages) {
        // Only rows with a zero reference id and a non-empty code are loaded, so rows linked by an
        // earlier run are skipped.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id, " + refField + ", " + keyField,
                new QFilter[]{new QFilter(refField + ".id", "=", 0L).and(keyField, "!=", "")});
        if (rows.length == 0) {
            return;
        }
        List<DynamicObject> linked = new ArrayList<>(rows.length);
        Set<String> missingKeys = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            // Codes are trimmed as in keyToId, so " T001 " finds the talent numbered "T001".
            String key = row.getString(keyField).trim();
            Long targetId = targetIds.get(key);
            if (targetId == null) {
                // Unmatched rows keep their empty reference and are counted; the set drops
                // repeated codes.
                missingKeys.add(key);
            } else {
                row.set(refField, targetId);
                linked.add(row);
            }
        }
        SaveServiceHelper.save(linked.toArray(new DynamicObject[0]));
        String message = ResManager.loadKDString("{0}.{1}：按{2}关联{3}条", "BuildTableRelationService_0",
                "tsc-recru-business", entity, refField, keyField, linked.size());
        // Example: 5 rows with 3 matched and 2 rows sharing the code T9 report 3 linked and 2 not
        // linked, listing T9 once. The count is per row, while the list is per distinct code.
        if (!missingKeys.isEmpty()) {
            message += ResManager.loadKDString("，{0}条未关联，找不到{1}", "BuildTableRelationService_1",
                    "tsc-recru-business", rows.length - linked.size(), String.join("、", missingKeys));
        }
        messages.add(message);
    }

    private Map<String, Long> keyToId(String entity, String keyField) {
        Map<String, Long> ids = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, "id, " + keyField, null)) {
            String key = row.getString(keyField);
            if (key != null) {
                // When several target rows share a code, the first one loaded wins.
                ids.putIfAbsent(key.trim(), row.getLong("id"));
            }
        }
        return ids;
    }
}
