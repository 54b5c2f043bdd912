/*
 * Tests the launcher end to end from its install folder. install rebuilds data with two one-entry
 * jars, and each test writes an rb.xml naming appliance hosts. serve answers those hosts from
 * local HttpServer instances with a patcher.xml and the patch files it names. Runs that exit or
 * block are started by child in a fresh JVM and judged by polling a file for text; the rest call
 * Launcher.main in this JVM and drive its Swing window and dialogs by button text. Each server
 * records in requested every path it is asked for except patcher.xml, so a test can prove whether
 * a file was downloaded.
 */
package com.dravilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilin.util.Helper;
import com.dravilin.util.Release;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs in the install folder that surefire starts in (target/install-test). Paths that end in
 * System.exit or wait on a modal dialog run in a child process.
 */
public class LauncherTest {
    // served a byte at a time, so that the download can be cancelled
    private static final byte[] SLOW = new byte[0];
    /**
     * Every server started by serve, so stop can shut them all and free their ports and threads.
     */
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    /**
     * Synchronized because the servers' pool threads add to it while the test thread reads it.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void install() throws Exception {
        // Stale rb.log or child.out text from an earlier run could satisfy await before the new
        // run writes anything.
        for (String name : new String[] {"rb.xml", "rb.log", "child.out", "data"}) {
            delete(new File(name));
        }
        new File("data").mkdir();
        // Release number, then patch number, one per line; the -version output reads them as
        // release 1.0, patch 1.
        jar("data/data.jar", "VERSION", "1.0\n1\n");
        // Installed launcher version 1; a patcher.xml announcing 2 makes the launcher update
        // itself.
        jar("data/rb.jar", "LAUNCHER_VERSION", "1\n");
        // The flag is static and outlives a test, so each test starts with launcher updates
        // allowed.
        Launcher.bNoLauncherUpdate = false;
    }

    @After
    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        // Also removes the launcher frame and any dialog left open, so window and dialog never
        // find one from an earlier test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void helpPrintsUsage() throws Exception {
        child("child.out", "rb [-config <configfile>] [-version] [-noupdate] [-help] [-?]",
              "com.dravilin.launcher.Launcher", "-help");
    }

    @Test
    public void versionReadsBothJarsAndLogsAMissingOne() throws Exception {
        // The launcher version comes from rb.jar, and the release and patch numbers come from
        // data.jar.
        child("child.out", "Launcher version: 1. Release number: 1.0. Patch number: 1.",
              "com.dravilin.launcher.Launcher", "-version");
        new File("data/rb.jar").delete();
        // Without rb.jar the launcher version reads as null, and an error is logged to the child's
        // output, where stderr is merged.
        String out = child("child.out", "Launcher version: null. Release number: 1.0.",
                           "com.dravilin.launcher.Launcher", "-version");
        assertTrue(out, out.contains("ERROR Could not load launcher version file"));
    }

    @Test
    public void missingOrCorruptConfigIsReported() throws Exception {
        child("child.out", "Could not find config file: missing.xml",
              "com.dravilin.launcher.Launcher", "-config", "missing.xml");
        write("rb.xml", "<config><exec>");
        child("child.out", "Config file corrupt", "com.dravilin.launcher.Launcher", "-config", "rb.xml");
    }

    @Test
    public void launchesWithArgumentsWhenNoUpdateIsAskedOrOffered() throws Exception {
        // The appliance announces patch 2 against the installed 1, but -noupdate launches without
        // downloading any patch file.
        String host = serve(patcherXml("1", "1.0", "2", "a.txt", "new"));
        config(host);
        Launcher.main(new String[] {"-config", "rb.xml", "-noupdate"});
        // The exec line echo launched gets the launcher's own arguments appended, and its output
        // is logged to rb.log at INFO.
        await("rb.log", "INFO launched -config rb.xml -noupdate");
        assertTrue(requested.isEmpty());

        // With an empty server element the launcher tries a default appliance url, logs that it
        // could not be reached and launches anyway.
        write("rb.xml", "<config><exec>echo launched</exec><server/></config>");
        // Resets the static flag before the second in-process run, as install does before each
        // test.
        Launcher.bNoLauncherUpdate = false;
        Launcher.main(new String[] {"-config", "rb.xml"});
        String log = await("rb.log", "INFO launched -config rb.xml");
        assertTrue(log, log.contains("Could not contact appliance on url: http://tsunami/rb_patches/patcher.xml"));
        // Log lines start with the formatDate timestamp: two-digit month and day, a four-digit
        // year and time to the second.
        assertTrue(log, log.matches("(?s)\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d .*"));
    }

    @Test
    public void releaseCheckReadsPatcherXmlAndRejectsBadOnes() throws Exception {
        // Launcher 3, release 1.0 and patch 2 come back as strings; the file's checksum is the MD5
        // hex of the served content.
        Map<String, byte[]> files = patcherXml("3", "1.0", "2", "a.txt", "new");
        Release r = Patcher.getApplianceRelease(serve(files));
        assertEquals("1.0 2 3", r.getReleaseNumber() + " " + r.getPatchNumber() + " " + r.getLauncherVersion());
        ReleaseFile f = (ReleaseFile)r.getReleaseFiles().get(0);
        assertEquals("a.txt f/a.txt data/a.txt " + md5("new".getBytes()),
                     f.getName() + " " + f.getSource() + " " + f.getDest() + " " + f.getChecksum());

        // A patcher.xml with no patch number, a truncated one, and a host where nothing listens
        // each give null.
        files.put("/rb_patches/patcher.xml", "<patcher><launcher>1</launcher><release>1.0</release></patcher>".getBytes());
        assertNull(Patcher.getApplianceRelease(serve(files)));
        files.put("/rb_patches/patcher.xml", "<patcher>".getBytes());
        assertNull(Patcher.getApplianceRelease(serve(files)));
        assertNull(Patcher.getApplianceRelease("127.0.0.1:1"));
    }

    @Test
    public void continuePatchesChangedFilesAndLaunches() throws Exception {
        // a.txt differs from the served content and gets patched; same.txt already matches its
        // checksum.
        write("data/a.txt", "old");
        write("data/same.txt", "same");
        Map<String, byte[]> files = patcherXml("1", "1.0", "2", "a.txt", "new", "same.txt", "same");
        // Without its served copy, a request for same.txt would get 404; the last assertion proves
        // none was made.
        files.remove("/rb_patches/f/same.txt");
        config(serve(files));
        Launcher.main(new String[] {"-config", "rb.xml"});

        // With a single release offered, Continue is enabled at once.
        final AbstractButton ok = button(window(), "Continue");
        assertTrue(ok.isEnabled());
        // Clicks on the event thread and waits only for the click handler, not for the patch.
        SwingUtilities.invokeAndWait(ok::doClick);
        await("rb.log", "INFO launched -config rb.xml");
        assertEquals("new", read("data/a.txt"));
        // The replaced file is kept beside the new one with a .BAK suffix.
        assertEquals("old", read("data/a.txt.BAK"));
        assertFalse(requested.toString(), requested.contains("/rb_patches/f/same.txt"));
    }

    @Test
    public void windowListsReleasesAndErrorsAndReportsACancelledOrFailedPatch() throws Exception {
        // Three hosts: one offers 1.0, one offers 2.0 whose b.txt arrives slowly, and one has
        // nothing listening and is listed under Errors.
        Map<String, byte[]> two = patcherXml("1", "2.0", "1", "b.txt", "new");
        two.put("/rb_patches/f/b.txt", SLOW);
        write("data/b.txt", "old");
        config(serve(patcherXml("1", "1.0", "2", "a.txt", "new")), serve(two), "127.0.0.1:1");
        Launcher.main(new String[] {"-config", "rb.xml"});
        final Launcher launcher = window();

        String text = labels(launcher);
        assertTrue(text, text.matches("(?s).*Release: 1\\.0.*minor update.*Release: 2\\.0</strong><br>This release is "
                                      + "different.*Errors:.*Appliance: 127\\.0\\.0\\.1:1.*"));
        final AbstractButton ok = button(launcher, "Continue");
        final AbstractButton cancel = button(launcher, "Cancel");
        // With two releases offered, Continue stays disabled until one is picked.
        assertFalse(ok.isEnabled());

        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton)find(launcher, "2.0")).doClick();
            ok.doClick();
        });
        // The slow body takes about ten seconds, long enough to find the progress dialog and press
        // its Cancel.
        final AbstractButton stop = button(dialog("Updating b.txt"), "Cancel");
        SwingUtilities.invokeAndWait(stop::doClick);
        // The launcher reports the cancelled patch in this dialog; once it is gone, Continue and
        // Cancel must become enabled again.
        dialog("Patching Problem").dispose();
        awaitEnabled(ok, cancel);
        // A cancelled download leaves the installed file as it was.
        assertEquals("old", read("data/b.txt"));

        // b.txt now gets 404, which brings up a Download Error dialog and then a Patching Problem
        // dialog.
        two.remove("/rb_patches/f/b.txt");
        SwingUtilities.invokeAndWait(ok::doClick);
        dialog("Download Error").dispose();
        dialog("Patching Problem").dispose();
        awaitEnabled(ok, cancel);
    }

    @Test
    public void newerLauncherReplacesDataRbJar() throws Exception {
        // Launcher 2 is newer than the installed 1, so the new rb.jar is served from the
        // rb_patches folder.
        Map<String, byte[]> files = patcherXml("2", "1.0", "1", "a.txt", "new");
        File newJar = new File("rb2.jar");
        jar(newJar.getPath(), "LAUNCHER_VERSION", "2\n");
        files.put("/rb_patches/rb.jar", Files.readAllBytes(newJar.toPath()));
        config(serve(files));
        child("rb.log", "Launcher updated!", "com.dravilin.launcher.Launcher", "-config", "rb.xml");
        // Version 2 is read back from the installed data/rb.jar, the file the -version test showed
        // it comes from.
        assertEquals("2", Helper.getCurrentRelease().getLauncherVersion());
    }

    @Test
    public void updateConfigFileLeavesOneServer() throws Exception {
        // Two servers are configured, and updateConfigFile must keep neither, writing only the
        // host it is given.
        config("a:1", "b:2");
        Launcher.bNoLauncherUpdate = true;
        new Launcher(new String[0], Helper.getCurrentRelease()).updateConfigFile("h:1");
        String xml = read("rb.xml");
        assertTrue(xml, xml.contains("<exec>echo launched</exec>"));
        // Splitting on the tag gives one piece more than the tag count, so one server element
        // gives two pieces.
        assertEquals(xml, 1, xml.split("<server>").length - 1);
        assertTrue(xml, xml.matches("(?s).*<server>\\s*<host>h:1</host>\\s*</server>.*"));
    }

    // the patcher.xml of an appliance that offers each name with its content as f/NAME, dest data/NAME
    private static Map<String, byte[]> patcherXml(String launcher, String release, String patch, String... files)
            throws Exception {
        Map<String, byte[]> served = new HashMap<String, byte[]>();
        StringBuffer xml = new StringBuffer("<patcher><launcher>" + launcher + "</launcher><release>" + release
                                            + "</release><patch>" + patch + "</patch>");
        // files holds name and content pairs, so an odd count throws. For example a.txt, new
        // serves new at /rb_patches/f/a.txt and adds a file element with source f/a.txt, dest
        // data/a.txt and the MD5 of new.
        for (int i = 0; i < files.length; i += 2) {
            byte[] content = files[i + 1].getBytes();
            served.put("/rb_patches/f/" + files[i], content);
            xml.append("<file name=\"" + files[i] + "\"><source>f/" + files[i] + "</source><dest>data/" + files[i]
                       + "</dest><checksum>" + md5(content) + "</checksum></file>");
        }
        served.put("/rb_patches/patcher.xml", xml.append("</patcher>").toString().getBytes());
        return served;
    }

    private String serve(final Map<String, byte[]> files) throws Exception {
        // Port 0 lets the system pick a free port, returned as host:port for config.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            // patcher.xml is left out so that requested holds only patch file downloads.
            if (!path.endsWith("patcher.xml")) {
                requested.add(path);
            }
            // Compared by identity, so only the SLOW array itself takes this branch, not any other
            // empty body.
            if (body == SLOW) {
                // Announces 1000 bytes and sends one every 10 ms, about ten seconds in all; an
                // interrupt ends it early, short of the announced length.
                exchange.sendResponseHeaders(200, 1000);
                for (int i = 0; i < 1000; i++) {
                    exchange.getResponseBody().write(0);
                    exchange.getResponseBody().flush();
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                        break;
                    }
                }
            }
            else {
                // A missing path gets 404 with length -1, which sends no body.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
            }
            exchange.close();
        });
        // A thread pool, so a slow response does not hold up patcher.xml or other requests.
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        servers.add(s);
        return "127.0.0.1:" + s.getAddress().getPort();
    }

    private static void config(String... hosts) throws Exception {
        // Each host becomes one server element; exec echoes launched plus whatever arguments the
        // launcher passes on.
        StringBuffer xml = new StringBuffer("<config><exec>echo launched</exec>");
        for (String host : hosts) {
            xml.append("<server><host>" + host + "</host></server>");
        }
        write("rb.xml", xml.append("</config>").toString());
    }

    // runs a class of the launcher in a child process until FILE holds TEXT, then stops it
    private static String child(String file, String text, String... command) throws Exception {
        // Uses the same java and class path as the test, so the child loads the classes under
        // test.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(command));
        // Output always goes to child.out, with stderr merged in, whichever file is awaited.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("child.out")).start();
        try {
            return await(file, text);
        }
        finally {
            // The child may still be running the launched program or waiting on a dialog; waitFor
            // stops it from writing files during the next test.
            p.destroyForcibly().waitFor();
        }
    }

    private static String await(String file, String text) throws Exception {
        String content = "";
        // Polls every 100 ms for up to about 20 seconds, rereading the whole file each time; a
        // missing file counts as empty.
        for (int i = 0; i < 200 && !content.contains(text); i++) {
            Thread.sleep(100);
            content = new File(file).exists() ? read(file) : "";
        }
        assertTrue(file + " lacks " + text + ":\n" + content, content.contains(text));
        return content;
    }

    private static void awaitEnabled(AbstractButton... buttons) throws Exception {
        for (AbstractButton b : buttons) {
            // Waits up to about 10 seconds per button, one button after another.
            for (int i = 0; i < 100 && !b.isEnabled(); i++) {
                Thread.sleep(100);
            }
            assertTrue(b.getText(), b.isEnabled());
        }
    }

    private static Launcher window() {
        // Returns the first visible Launcher frame; frames from earlier tests were disposed by
        // stop.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Launcher && f.isVisible()) {
                return (Launcher)f;
            }
        }
        throw new AssertionError("no patcher window");
    }

    private static Dialog dialog(String title) throws Exception {
        // Searches for up to about 20 seconds, then fails.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog)w).getTitle())) {
                    // a modal dialog shown on another thread is visible a moment before it waits,
                    // and one disposed in that moment never returns
                    Thread.sleep(500);
                    return (Dialog)w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static AbstractButton button(Container c, String text) {
        return (AbstractButton)find(c, text);
    }

    // the button whose text or action command is KEY
    private static Component find(Container c, String key) {
        // Searches depth first and returns null if no button matches, in which case button returns
        // null too.
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && (key.equals(((AbstractButton)child).getText())
                    || key.equals(((AbstractButton)child).getActionCommand()))) {
                return child;
            }
            if (child instanceof Container && find((Container)child, key) != null) {
                return find((Container)child, key);
            }
        }
        return null;
    }

    private static String labels(Container c) {
        StringBuffer text = new StringBuffer();
        for (Component child : c.getComponents()) {
            // Collects every JLabel text in depth order, one per line; a JLabel is itself a
            // Container, so its children are searched too.
            if (child instanceof JLabel) {
                text.append(((JLabel)child).getText()).append('\n');
            }
            if (child instanceof Container) {
                text.append(labels((Container)child));
            }
        }
        return text.toString();
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the number positive, and %032x restores leading zeros, so every digest is
        // 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static void jar(String path, String entry, String text) throws Exception {
        // A jar is a zip, so a single entry is enough for the launcher to read the text from it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(text.getBytes());
        zip.close();
    }

    private static void write(String path, String text) throws Exception {
        Files.write(new File(path).toPath(), text.getBytes());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    private static void delete(File f) {
        // listFiles gives null for a plain or missing file, so the loop is skipped; deleting a
        // missing file fails quietly.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
