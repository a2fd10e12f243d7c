/*
 * Each test writes a 5000-byte installer and starts a local update server, either UpdateServer or
 * startPartsServer's own HttpServer. It then launches UpdateCheckDriver in a child JVM whose HTTP
 * proxy is that server, so the program's plain HTTP requests go to it. runProgram returns the
 * child's merged output with "EXIT n" appended, and the assertions read the printed PANE lines,
 * how the output ends, and the files the program left in workDir. tearDown stops whichever server
 * the test started.
 */
package com.calsalin.pdftoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

/**
 * Preferences -> Check updates against the update server stand-in on 127.0.0.1, reached as the
 * program's HTTP proxy; the program runs in its own JVM under UpdateCheckDriver (needs a display).
 */
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File workDir;
    private File installer;
    private UpdateServer server;
    private HttpServer partsServer;

    @Before
    public void setUp() throws Exception {
        // workDir becomes the child's working directory, so its Temp folder and
        // registry.properties are where the assertions look; the installer sits in the temporary
        // root, outside it.
        workDir = tmp.newFolder("work");
        installer = new File(tmp.getRoot(), "setup_99.0.exe");
        FileOutputStream out = new FileOutputStream(installer);
        out.write(new byte[5000]);
        out.close();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (partsServer != null) partsServer.stop(0);
    }

    private int startServer(String version) throws Exception {
        // Port 0 lets the server pick a free port, and getPort reports the one it got, which
        // becomes the proxy port.
        server = new UpdateServer(0, version, installer);
        server.start();
        return server.getPort();
    }

    /**
     * An update server as UpdateServer offering 99.0, whose 5000-byte installer comes in 50 parts
     * pause ms apart, with no Content-Length when chunked.
     */
    private int startPartsServer(final boolean chunked, final int pause) throws Exception {
        partsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partsServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The request body is read in full before the answer is sent, whatever the request
                // holds.
                exchange.getRequestBody().readAllBytes();
                OutputStream out = exchange.getResponseBody();
                if ("POST".equals(exchange.getRequestMethod())) {
                    // Only a POST gets the version answer, and any other method gets the installer
                    // bytes. The DownloadURL reuses the request's Host header, so the follow-up
                    // download also comes back through the proxy to this handler.
                    byte[] answer = ("CurrentVersion = 99.0\r\nDownloadURL = http://"
                            + exchange.getRequestHeaders().getFirst("Host") + "/setup_99.0.exe\r\n").getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, answer.length);
                    out.write(answer);
                } else {
                    // In this HttpServer a length of 0 means a chunked answer with no
                    // Content-Length; 5000 is the exact total of 50 parts of 100 bytes.
                    exchange.sendResponseHeaders(200, chunked ? 0 : 5000);
                    for (int i = 0; i < 50; i++) {
                        try {
                            // With pause 100, the 50 parts take about 5 seconds, which leaves the
                            // driver time to click Cancel while the download runs; an interrupted
                            // sleep just sends the next part sooner.
                            Thread.sleep(pause);
                        } catch (InterruptedException e) {
                        }
                        out.write(new byte[100]);
                        out.flush();
                    }
                }
                exchange.close();
            }
        });
        // A cached pool lets a new download be served while a cancelled one may still be sending
        // parts on another thread.
        partsServer.setExecutor(Executors.newCachedThreadPool());
        partsServer.start();
        return partsServer.getAddress().getPort();
    }

    /** As unticking "check for updates" in Preferences leaves it in the registry stand-in's file. */
    private void autoCheckOff() throws Exception {
        Properties registry = new Properties();
        // The key is stored exactly as built here, with the product name from the View, and the
        // value "false".
        registry.setProperty("-2147483647\\SOFTWARE\\FM Software Studio\\" + CALSALINToImageView.getProductName()
                + "\\AutoCheckForUpdates", "false");
        FileOutputStream out = new FileOutputStream(new File(workDir, "registry.properties"));
        registry.store(out, null);
        out.close();
    }

    /** Runs the program with the proxy properties; returns its output, exit code last. */
    private String runProgram(int proxyPort, String mode) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Dhttp.proxyHost=127.0.0.1");
        cmd.add("-Dhttp.proxyPort=" + proxyPort);
        cmd.add("-cp");
        // The surefire.test.class.path property is preferred when set; otherwise the child gets
        // this JVM's own class path, so it can load the driver and the program.
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add(UpdateCheckDriver.class.getName());
        cmd.add(mode);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
        final Process p = pb.start();
        // The daemon timer kills the child after 120 seconds, so a dialog left open cannot hang
        // the test; readAllBytes returns once the child's output closes, either at exit or after
        // the kill.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                p.destroyForcibly();
            }
        }, 120000);
        InputStream in = p.getInputStream();
        String output = new String(in.readAllBytes(), "UTF-8");
        timer.cancel();
        // waitFor is called only after all output has been read, and its exit code is appended
        // last, so a test can check the end of the string.
        return output + "EXIT " + p.waitFor();
    }

    /** The output shows the panes, the program ended for the installer and the installer is whole. */
    private void assertInstallerDownloaded(String out, String... panes) {
        for (String pane : panes) {
            assertTrue(out, out.contains(pane));
        }
        // Exit code 3, rather than the driver's 0, is the ending the program reaches when it stops
        // to run the downloaded installer.
        assertTrue(out, out.endsWith("EXIT 3"));
        // All 5000 bytes must arrive in workDir's Temp folder, including when the parts server
        // sends them chunked or slowly.
        assertEquals(5000, new File(workDir, "Temp/setup_99.0.exe").length());
    }

    @Test
    public void newerVersionIsDownloadedAndProgramEndsForInstaller() throws Exception {
        autoCheckOff();
        String out = runProgram(startServer("99.0"), "");
        assertInstallerDownloaded(out, "PANE Newer version available: <html>A newer software version <b>99.0</b>",
                "PANE Successful download");
        String registry = new String(Files.readAllBytes(new File(workDir, "registry.properties").toPath()), "UTF-8");
        // The program is expected to record UpdateNotify=true in the registry file after offering
        // the update.
        assertTrue(registry, registry.contains("UpdateNotify=true"));
    }

    @Test
    public void newerVersionFoundAtStartIsOfferedByCheckUpdates() throws Exception {
        // With "waitSilent" the start-up check runs, since auto-check is left on, and the pane
        // then shows the shorter "is available!" message.
        String out = runProgram(startServer("99.0"), "waitSilent");
        assertInstallerDownloaded(out, "PANE Newer version available: <html>A newer software version is available!");
    }

    @Test
    public void installerSentWithoutLengthIsDownloaded() throws Exception {
        autoCheckOff();
        String out = runProgram(startPartsServer(true, 0), "");
        assertInstallerDownloaded(out, "PANE Successful download");
    }

    @Test
    public void installerSentWithoutLengthIsDownloadedAtStart() throws Exception {
        String out = runProgram(startPartsServer(true, 0), "waitSilent");
        assertInstallerDownloaded(out);
    }

    @Test
    public void cancelledDownloadsLeaveNothingRunning() throws Exception {
        autoCheckOff();
        // ten downloads cancelled, then one let run: it can, only if the cancelled ones ended
        String out = runProgram(startPartsServer(false, 100), "cancel");
        assertInstallerDownloaded(out, "PANE Cancel downloading", "PANE Successful download");
    }

    @Test
    public void closingTheCancelQuestionGoesOnDownloading() throws Exception {
        autoCheckOff();
        // The download runs for about 5 seconds, so the Cancel click lands while it is still
        // running.
        String out = runProgram(startPartsServer(false, 100), "closeCancel");
        assertInstallerDownloaded(out, "PANE Cancel downloading", "PANE Successful download");
    }

    @Test
    public void cancelledAddURLLeavesTheUpdateToRun() throws Exception {
        autoCheckOff();
        // The driver first adds the same installer URL with Add URL and cancels that download; the
        // update's own download of that file must still finish.
        String out = runProgram(startPartsServer(false, 100), "urlFirst");
        assertInstallerDownloaded(out, "PANE Cancel downloading", "PANE Successful download");
    }

    @Test
    public void sameVersionFindsNoUpdates() throws Exception {
        // Offering the program's own version must produce the "no updates" pane, and the driver
        // then ends normally with DONE and exit code 0.
        String out = runProgram(startServer(CALSALINToImageView.getAppVersion()), "");
        assertTrue(out, out.contains("PANE Server response: No software updates found!"));
        assertTrue(out, out.endsWith("DONE\nEXIT 0"));
    }

    @Test
    public void serverNotAnsweringGivesRequestError() throws Exception {
        int port = startServer("99.0");
        // Stopping the server right after it gets a port leaves that port with nothing answering,
        // so the program's request through the proxy fails.
        server.stop();
        String out = runProgram(port, "");
        assertTrue(out, out.contains("PANE Request error: The requested resource is currently unavailable!"));
        assertTrue(out, out.endsWith("DONE\nEXIT 0"));
    }
}
