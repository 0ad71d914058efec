/*
 * Stores and reads records of job-description file parses, one per uploaded file, owned by the
 * current request user. addParseRecord uploads the file bytes to file storage and keeps the
 * returned path. getInfoByPositionId turns that path back into a download URL for a position's
 * newest record, and the count method counts all of the current user's records. All methods are
 * static and share no state beyond the entity name.
 */
package kd.tsc.recru.business.domain.position;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileStorage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

/**
 * 职位解析记录服务（recru_position_parse：每解析一个JD文件一条，user、position、file_name、file_path、prompt、result、create_time）
 */
public class PositionParseService {
    private static final Log LOG = LogFactory.getLog(PositionParseService.class);

    private static final String PARSE_ENTITY = "recru_position_parse";

    /**
     * 当前用户的职位解析次数（maxUploadPositionNum 限制的就是它）
     */
    public static int getPositionParseCountByUser() {
        // Reads the user from the request context, so it needs a request with a logged-in user.
        long userId = RequestContext.get().getCurrUserId();
        // Counts by loading only the id of every matching record and taking the array length.
        return BusinessDataServiceHelper.load(PARSE_ENTITY, "id",
                new QFilter[]{new QFilter("user.id", "=", userId)}).length;
    }

    /**
     * 获取职位的解析记录（最近一条）：parseRecordId、positionId、fileName、fileUrl、result、createTime；没有返回空 Map
     */
    public static Map<String, Object> getInfoByPositionId(long positionId) {
        Map<String, Object> info = new LinkedHashMap<>();
        DynamicObject[] records = BusinessDataServiceHelper.load(PARSE_ENTITY, "id, file_name, file_path, result, create_time",
                new QFilter[]{new QFilter("position.id", "=", positionId)}, "create_time desc", 1);
        if (records.length == 0) {
            // An empty map means the position has no parse record.
            return info;
        }
        DynamicObject record = records[0];
        info.put("parseRecordId", record.getString("id"));
        info.put("positionId", String.valueOf(positionId));
        info.put("fileName", record.getString("file_name"));
        // file_path holds the value returned by FileStorage.upload in addParseRecord, converted
        // here to a download link.
        info.put("fileUrl", UrlService.getAttachmentDownloadUrl(record.getString("file_path")));
        info.put("result", record.getString("result"));
        info.put("createTime", record.getDate("create_time"));
        return info;
    }

    /**
     * 保存当前用户的一条解析记录（文件存入附件存储），返回记录
     */
    public static DynamicObject addParseRecord(OpenApiFile file, String promptNumber, String result, Long positionId) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(PARSE_ENTITY);
        record.set("user", RequestContext.get().getCurrUserId());
        record.set("position", positionId);
        record.set("file_name", file.getFileName());
        // The upload happens before the save, and its return value is what later becomes fileUrl.
        record.set("file_path", FileStorage.upload(file.getFileName(), file.getFileData()));
        record.set("prompt", promptNumber);
        record.set("result", result);
        record.set("create_time", new Date());
        // The returned record is the object just saved, so callers can read its fields without
        // reloading.
        SaveServiceHelper.save(new DynamicObject[]{record});
        LOG.info("PositionParseService.addParseRecord file:{}, positionId:{}", file.getFileName(), positionId);
        return record;
    }
}
