/*
 * Seeds one talent-tag row whose talent number matches no talent, runs the relation build route
 * twice and deletes the row in finally. The first run returns one message per relation and links
 * the preloaded rows. The second run shows that linked rows are skipped, leaving only the
 * unmatched row.
 */
package kd.tsc.recru.webapi.newapi.importData;

import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据源关系构建：导入的人才子表按人才编号、技能名称关联
 */
class BuildTableRelationControllerTest {

    @Test
    void importedRowsAreLinkedByNumberAndUnknownNumbersReported() {
        // No talent has number E4999, so this row must be reported as unlinked.
        DynamicObject unknown = BusinessDataServiceHelper.newDynamicObject("recru_talent_tag");
        unknown.set("talent_number", "E4999");
        unknown.set("name", "导入标签");
        SaveServiceHelper.save(new DynamicObject[]{unknown});
        try {
            List<?> messages = (List<?>) get("/buildTableRelation", null).getData();
            // The message is matched by prefix and suffix because the linked count in the middle
            // depends on preloaded data.
            assertTrue(messages.stream().anyMatch(m -> ((String) m).startsWith("recru_talent_tag.talent：按talent_number关联")
                    && ((String) m).endsWith("1条未关联，找不到E4999")), messages.toString());

            // 预置的导入人才 E4001 的子表记录已关联到人才，技能来源按名称关联到标准技能
            DynamicObject job = BusinessDataServiceHelper.loadSingle(4001L, "recru_previous_job");
            // The records with id 4001 are preloaded; after the build their talent and skill
            // references resolve.
            assertEquals("孙悦", job.getString("talent.name"));
            DynamicObject origin = BusinessDataServiceHelper.loadSingle(4001L, "recru_match_skill_origin");
            assertEquals("E4001", origin.getString("talent.number"));
            assertEquals("Vue", origin.getString("skill.preferred_label_zh"));

            // 再次构建只剩找不到人才的记录，已关联的记录不再处理
            assertEquals(List.of("recru_talent_tag.talent：按talent_number关联0条，1条未关联，找不到E4999"),
                    get("/buildTableRelation", null).getData());
        } finally {
            // Removes the seeded row so later runs do not report it.
            DeleteServiceHelper.delete("recru_talent_tag", new QFilter[]{new QFilter("talent_number", "=", "E4999")});
        }
    }
}
