/*
 * Exercises the position endpoints end to end through the shared API test helpers: each test
 * creates positions with post, reads them back, and asserts on the returned status, message and
 * data map. addPosition and data are the common entry points, and data fails the test with the
 * server message when a call reports failure, so later casts only run on successful results. The
 * docx and pdf helpers build small job descriptions in memory, and file wraps them into the
 * fileName and base64 fileData map the upload endpoints read. Some tests switch the request user
 * or change configuration values, and configuration is restored in finally blocks so later tests
 * see the original limits.
 */
package kd.tsc.recru.webapi.newapi.position;

import static kd.tsc.recru.webapi.ApiTestSupport.await;
import static kd.tsc.recru.webapi.ApiTestSupport.get;
import static kd.tsc.recru.webapi.ApiTestSupport.params;
import static kd.tsc.recru.webapi.ApiTestSupport.post;
import static kd.tsc.recru.webapi.ApiTestSupport.setConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.gateway.ApiRouter;
import kd.tsc.recru.business.domain.position.PositionParseService;

/**
 * 职位接口：新增、查询、状态变更、JD文件解析与申请记录
 */
class PositionControllerTest {

    /**
     * Creates a position from text fields and returns its id, read as a String from the positionId
     * key of the result map; the assertion stops the test if creation is refused, so callers never
     * get an id from a failed call.
     */
    private static String addPosition(String name) {
        CustomApiResult<?> result = post("/positions/add_text", params("positionName", name, "salary", "20-30k",
                "workaddress", "深圳", "anoposrequirement", "1. 熟悉Java；2. 三年经验", "education", "本科",
                "positionDesc", "1. 负责后端开发；2. 参与架构设计", "workexperience", "3-5年"));
        assertTrue(result.isStatus());
        return (String) ((Map<?, ?>) result.getData()).get("positionId");
    }

    /**
     * Unwraps a successful result; the server message is passed as the assertion message, so a
     * failing endpoint shows its reason instead of a bare false.
     */
    private static Map<?, ?> data(CustomApiResult<?> result) {
        assertTrue(result.isStatus(), result.getMessage());
        return (Map<?, ?>) result.getData();
    }

    @Test
    void addTextThenReadAsFieldsTextAndForInterview() {
        String id = addPosition("Java开发工程师");
        Map<?, ?> position = data(post("/positions", params("positionId", id)));
        assertEquals("Java开发工程师", position.get("positionName"));
        // A newly added position has status "0", and the interview endpoint must return a map
        // equal to the one from /positions for the same id.
        assertEquals("0", position.get("status"));
        assertEquals(position, data(post("/openapi/interview/getPosition", params("positionId", id))));

        // positions_text renders the fields as labelled lines; the checks expect the name and then
        // the salary first, and numbered duty items split onto separate lines after their heading.
        String text = (String) data(post("/positions_text", params("positionId", id))).get("positionText");
        assertTrue(text.startsWith("职位名称：Java开发工程师\n薪资范围：20-30k"), text);
        assertTrue(text.contains("工作职责：\n1. 负责后端开发；\n2. 参与架构设计"), text);

        // An unknown numeric id and a non-numeric one both get the same generic parameter error on
        // both read endpoints.
        for (String bad : new String[]{"1", "abc"}) {
            assertEquals("参数异常。", post("/positions", params("positionId", bad)).getMessage());
            assertEquals("参数异常。", post("/positions_text", params("positionId", bad)).getMessage());
        }
    }

    @Test
    void addTextsListsOnlyTheCurrentUsersPositions() throws Exception {
        // Two positions are added in one batch call, each with only positionName and positionDesc.
        List<Map<String, Object>> texts = List.of(params("positionName", "测试工程师", "positionDesc", "负责测试"),
                params("positionName", "运维工程师", "positionDesc", "负责运维"));
        assertTrue(post("/positions/add_texts", params("positionText", texts)).isStatus());
        // get is called with null parameters; the list must include the batch entries created for
        // the current user.
        List<?> list = (List<?>) get("/positions_list", null).getData();
        assertTrue(list.stream().anyMatch(p -> "运维工程师".equals(((Map<?, ?>) p).get("positionName"))));

        // Switching the request context to user 99, who owns no positions, makes the list call
        // fail with error code 500 instead of returning data.
        RequestContext.set(new RequestContext(99L, "test-session", "127.0.0.1"));
        CustomApiResult<?> none = ApiRouter.getInstance().invoke("GET", "/positions_list", new HashMap<>());
        assertEquals("500", none.getErrorCode());
    }

    @Test
    void editPublishCloseAndDelete() {
        String id = addPosition("产品经理");
        // Edit sends only salary; the reload shows the new salary and the unchanged name, so
        // fields that are left out keep their values.
        assertTrue(post("/positions/edit", params("positionId", id, "salary", "40k")).isStatus());
        Map<?, ?> edited = data(post("/positions", params("positionId", id)));
        assertEquals("40k", edited.get("salary"));
        assertEquals("产品经理", edited.get("positionName"));

        // Status goes from "0" to "1" on publish and to "2" on close.
        assertTrue(post("/positions/publish", params("positionId", id)).isStatus());
        assertEquals("1", data(post("/positions", params("positionId", id))).get("status"));
        assertTrue(post("/positions/close", params("positionId", id)).isStatus());
        assertEquals("2", data(post("/positions", params("positionId", id))).get("status"));
        // Id 5 is expected not to exist; both publish and edit report that the position does not
        // exist.
        assertEquals("职位不存在", post("/positions/publish", params("positionId", "5")).getMessage());
        assertEquals("职位不存在", post("/positions/edit", params("positionId", "5")).getMessage());

        // Delete gives three outcomes: an empty id gets its own message, the non-numeric "x1" gets
        // error code 500, and a real id succeeds, after which reading that id fails.
        assertEquals("The positionId is empty", post("/positions/delete", params("positionId", "")).getMessage());
        assertEquals("500", post("/positions/delete", params("positionId", "x1")).getErrorCode());
        assertEquals("删除成功", post("/positions/delete", params("positionId", id)).getMessage());
        assertFalse(post("/positions", params("positionId", id)).isStatus());
    }

    @Test
    void uploadAndParseDocxAndItsChecks() throws Exception {
        // The result is cast to JSONObject to read content with getString; fileName echoes the
        // uploaded name.
        Map<?, ?> data = data(post("/positions/upload_and_parse", params("file", docx())));
        assertTrue(((JSONObject) data).getString("content").contains("Java开发工程师"));
        assertEquals("jd.docx", data.get("fileName"));

        // An empty byte array is refused as an empty upload even with the supported .pdf
        // extension, while a one-byte .png is refused by type, with the file name in the message.
        assertEquals("上传文件为空", post("/positions/upload_and_parse",
                params("file", file("jd.pdf", new byte[0]))).getMessage());
        assertEquals("不支持的文件类型：jd.png", post("/positions/upload_and_parse",
                params("file", file("jd.png", new byte[]{1}))).getMessage());
        // setConfig returns the previous value, which the finally block puts back. With the limit
        // set to "1", 1024 * 1024 + 1 bytes is one byte over 1 MB, the smallest size that must be
        // refused; this check runs through parse_file.
        String oldSize = setConfig("maxUploadFileSize", "1");
        try {
            CustomApiResult<?> big = post("/positions/parse_file",
                    params("file", file("jd.pdf", new byte[1024 * 1024 + 1])));
            assertEquals("超出职位文件大小上限（1M），请缩小后重试", big.getMessage());
        } finally {
            setConfig("maxUploadFileSize", oldSize);
        }

        // 解析次数达到上限后两个解析接口都拒绝
        RequestContext.set(new RequestContext(1L, "test-session", "127.0.0.1"));
        // The limit is set to the current user's count plus one, so exactly one more parse is
        // allowed: with 3 earlier parses the limit becomes 4, the first upload succeeds, and the
        // next upload and the parse_file call are both refused.
        String oldNum = setConfig("maxUploadPositionNum",
                String.valueOf(PositionParseService.getPositionParseCountByUser() + 1));
        try {
            assertTrue(post("/positions/upload_and_parse", params("file", docx())).isStatus());
            String refused = "超出可体验职位解析次数，请联系销售人员";
            assertEquals(refused, post("/positions/upload_and_parse", params("file", docx())).getMessage());
            assertEquals(refused, post("/positions/parse_file", params("file", pdf())).getMessage());
        } finally {
            setConfig("maxUploadPositionNum", oldNum);
        }
    }

    @Test
    void parsePdfCreatesDraftPositionWithParseRecord() throws Exception {
        // parse_file on the English PDF returns the extracted fields plus a new positionId, and
        // the position it creates starts in draft status "0".
        CustomApiResult<?> parsed = post("/positions/parse_file", params("file", pdf()));
        assertEquals("解析成功", parsed.getMessage());
        Map<?, ?> fields = data(parsed);
        assertTrue(String.valueOf(fields.get("salary")).contains("20-30K"));
        String id = (String) fields.get("positionId");
        assertEquals("0", data(post("/positions", params("positionId", id))).get("status"));

        // The parse record keeps the source file name and the raw result text; a position added
        // from text has no record, so that lookup reports failure.
        Map<?, ?> record = data(get("/positions/get_parse_record", params("positionId", id)));
        assertEquals("jd.pdf", record.get("fileName"));
        assertTrue(((String) record.get("result")).contains("20-30K"));
        assertFalse(get("/positions/get_parse_record", params("positionId", addPosition("无解析"))).isStatus());

        // A one-byte file named .pdf passes the type check but cannot be parsed, so the result
        // fails with null data.
        CustomApiResult<?> failed = post("/positions/parse_file", params("file", file("jd.pdf", new byte[]{1})));
        assertEquals("解析失败", failed.getMessage());
        assertFalse(failed.isStatus());
        assertNull(failed.getData());
    }

    @Test
    void applyRecordBeforeAndAfterApplying() {
        String id = addPosition("销售代表");
        // Before any application, the record for this openId and position reports applied as
        // false.
        assertEquals(false, data(get("/positions/apply_record", params("positionId", id, "openId", "wx-1"))).get("applied"));
        // The nested params call builds the resumeText map; with isAddNew true, no resumeId is
        // sent.
        assertTrue(post("/resumes/apply_text", params("resumeText", params("name", "张三", "phone", "13800138000",
                "email", "zs@example.com"), "resumeChannelId", 1L, "openId", "wx-1", "positionId", id,
                "isAddNew", true)).isStatus());
        // 申请记录在后台任务里写入
        await(() -> Boolean.TRUE.equals(
                data(get("/positions/apply_record", params("positionId", id, "openId", "wx-1"))).get("applied")), 5000);
        // Once the poll succeeds, the record carries the resumeId of the new resume, while another
        // openId on the same position still sees applied as false.
        Map<?, ?> applied = data(get("/positions/apply_record", params("positionId", id, "openId", "wx-1")));
        assertTrue(applied.get("resumeId") != null);
        assertEquals(false, data(get("/positions/apply_record", params("positionId", id, "openId", "wx-2"))).get("applied"));

        // A missing openId and an unknown position id each get their own message.
        assertEquals("The openId is empty", get("/positions/apply_record", params("positionId", id)).getMessage());
        assertEquals("The position is empty",
                get("/positions/apply_record", params("positionId", "5", "openId", "wx-1")).getMessage());
    }

    /** 文件参数，与网关收到的一样：fileName、fileData（base64） */
    private static Map<String, Object> file(String fileName, byte[] data) {
        // Base64-encodes the raw bytes into fileData, so tests can send any content, including
        // empty or deliberately broken files.
        return params("fileName", fileName, "fileData", Base64.getEncoder().encodeToString(data));
    }

    /**
     * Builds a Word document in memory with one paragraph per labelled line and wraps it as
     * jd.docx; the bytes are taken before try-with-resources closes both resources.
     */
    private static Map<String, Object> docx() throws Exception {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String line : new String[]{"职位名称：Java开发工程师", "薪资范围：20-30K", "工作地点：深圳",
                    "岗位职责：1. 负责招聘系统后端开发；2. 参与架构设计。", "任职要求：1. 熟悉Java和Spring。"}) {
                doc.createParagraph().createRun().setText(line);
            }
            doc.write(out);
            return file("jd.docx", out.toByteArray());
        }
    }

    /**
     * Builds a one-page PDF in the standard Helvetica font, so the text is English, since that
     * font cannot encode Chinese characters.
     */
    private static Map<String, Object> pdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                // A leading of 16 sets the gap that each newLine moves down, and the first
                // baseline starts at (50, 700), measured from the bottom-left corner of the page.
                content.setLeading(16);
                content.newLineAtOffset(50, 700);
                for (String line : new String[]{"Position: Java Developer", "Salary: 20-30K", "Location: Shenzhen",
                        "Duties: 1. Build the recruiting backend. 2. Design the system."}) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            doc.save(out);
            return file("jd.pdf", out.toByteArray());
        }
    }
}
