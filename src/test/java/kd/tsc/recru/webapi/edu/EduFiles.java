/*
 * Builds campus-recruitment test resumes in memory: a one-page PDF through PDFBox, a DOCX through
 * Apache POI, and the upload parameter map holding the Base64 text of the file. uploadResume
 * chains docx, file and the upload endpoint so that other tests get a ready resume id.
 */
package kd.tsc.recru.webapi.edu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import kd.tsc.recru.webapi.ApiTestSupport;

/**
 * 校招测试用文件：内存中生成的 PDF、DOCX 简历和上传参数
 */
final class EduFiles {

    private EduFiles() {
    }

    static byte[] pdf(String... lines) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(doc, page)) {
                stream.beginText();
                // The standard Helvetica font can only encode a limited Latin character set, so
                // the PDF lines the tests pass are plain ASCII.
                stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                stream.setLeading(16);
                // Text starts 50 points from the left and 740 up, moving 16 points down per line;
                // there is no page break, so about 46 lines fit before the text leaves the page.
                stream.newLineAtOffset(50, 740);
                for (String line : lines) {
                    stream.showText(line);
                    stream.newLine();
                }
                stream.endText();
            }
            // Saved only after the inner try has closed the content stream.
            doc.save(out);
            return out.toByteArray();
        }
    }

    static byte[] docx(String... lines) throws IOException {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String line : lines) {
                // One paragraph with a single run per line.
                doc.createParagraph().createRun().setText(line);
            }
            doc.write(out);
            return out.toByteArray();
        }
    }

    static Map<String, Object> file(String fileName, byte[] data) {
        return ApiTestSupport.params("fileName", fileName, "fileData", Base64.getEncoder().encodeToString(data));
    }

    /** 上传一份中文 DOCX 简历，返回简历ID */
    @SuppressWarnings("unchecked")
    static String uploadResume() throws IOException {
        // The inner file map names the file cv.docx, but the outer fileName param is what the
        // resume info later reports; the returned id is the resumeId entry of the response data.
        byte[] data = docx("姓名：王芳", "手机：13900001111", "教育背景：2022-2026 中山大学 软件工程 本科",
                "专业技能：熟悉 Java、Spring Boot、MySQL，了解 Redis。", "项目经历：使用 Spring Boot 开发图书管理系统后端接口。");
        Object data1 = ApiTestSupport.post("/edu/resumes/upload_file",
                ApiTestSupport.params("file", file("cv.docx", data), "fileName", "王芳简历.docx")).getData();
        return ((Map<String, String>) data1).get("resumeId");
    }
}
