package com.calsalin.pdftoimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A working folder for console runs: the GhostscriptPath setting in its registry file, the PDFs,
 * profiles and list files the tests make, and the console launcher run in it.
 */
public class ConsoleKit {

    /** Page size of the test PDFs in points; its CropBox and TrimBox are smaller. */
    public static final int PAGE_W = 200, PAGE_H = 300;
    public static final PDRectangle CROP_BOX = new PDRectangle(0, 0, 150, 250);
    public static final PDRectangle TRIM_BOX = new PDRectangle(0, 0, 100, 200);

    public final File dir;

    /** A working folder whose settings name /usr/bin/gs as Ghostscript. */
    public ConsoleKit(File dir) throws IOException {
        this(dir, "/usr/bin/gs");
    }

    public ConsoleKit(File dir, String ghostscriptPath) throws IOException {
        this.dir = dir;
        Properties registry = new Properties();
        registry.setProperty("-2147483647\\SOFTWARE\\FM Software Studio\\" + CALSALINToImageView.getProductName()
                + "\\GhostscriptPath", ghostscriptPath);
        FileOutputStream out = new FileOutputStream(new File(dir, "registry.properties"));
        registry.store(out, null);
        out.close();
    }

    public ProgramRunner run(String... args) throws Exception {
        return ProgramRunner.console(dir, args);
    }

    public File file(String name) {
        return new File(dir, name);
    }

    /** A PDF of pages with "Page N" and a blue square; protected by the password when not null. */
    public File pdf(String name, int pages, String password) throws IOException {
        File f = file(name);
        PDDocument doc = new PDDocument();
        for (int i = 1; i <= pages; i++) {
            PDPage page = new PDPage(new PDRectangle(PAGE_W, PAGE_H));
            page.setCropBox(CROP_BOX);
            page.setTrimBox(TRIM_BOX);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.setNonStrokingColor(0f, 0f, 1f);
            cs.addRect(30, 30, 50, 50);
            cs.fill();
            cs.beginText();
            cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
            cs.newLineAtOffset(30, 180);
            cs.showText("Page " + i);
            cs.endText();
            cs.close();
        }
        if (password != null) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner" + password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
        }
        doc.save(f);
        doc.close();
        return f;
    }

    /** A text file (UTF-8) under the working folder, one line each. */
    public File text(String name, String... lines) throws IOException {
        File f = file(name);
        f.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        Files.write(f.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** An output profile named name, with the given "Key = value" lines. */
    public File profile(String name, String... lines) throws IOException {
        String[] all = new String[lines.length + 1];
        all[0] = "ProfileName = " + name;
        System.arraycopy(lines, 0, all, 1, lines.length);
        return text("Profiles/OutputProfiles/" + name + ".oip", all);
    }

    /** ImageMagick's identify with a -format, on all frames of the image. */
    public static String identify(String format, File image) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/identify", "-format", format, image.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out.trim();
    }

    /** Serves the files of the folder on 127.0.0.1; stop it when done. */
    public static HttpServer serve(File folder) throws IOException {
        return serve(folder, 0);
    }

    /** As serve(folder), but each reply announces missing bytes more than it sends. */
    public static HttpServer serve(final File folder, final int missing) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File f = new File(folder, exchange.getRequestURI().getPath());
                if (!f.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] data = Files.readAllBytes(f.toPath());
                    exchange.sendResponseHeaders(200, data.length + missing);
                    OutputStream out = exchange.getResponseBody();
                    out.write(data);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
