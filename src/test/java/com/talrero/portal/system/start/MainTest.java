/*
 * Builds a throwaway install: probe classes compiled under server/default/classes, a config
 * folder, and three versions of one jar in lib. It also fills a launcher folder with copies of the
 * launcher package's class files. The probe, named by -Dmain.class or reached as the stop class,
 * writes one "|"-separated line to the file named by probe.out. That line holds its arguments,
 * java.io.tmpdir, whether the context loader loaded it, the text of ver.txt and of app.properties
 * found through that loader, and the trust store password. launch returns that line, so each test
 * splits it and compares fields by index.
 */
package com.talrero.portal.system.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the launcher in its own JVM with only the launcher classes on the class path (as start.jar
 * ships), against a temporary install layout.
 */
public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File portal;
    private File server;
    private File launcher;

    /**
     * A format string whose %s takes the class name, so the loader comparison refers to the
     * probe's own class; the six fields are read as indexes 0 to 5.
     */
    private static final String PROBE_BODY =
        " public static void main(String[] a) throws Exception {\n"
        + "  ClassLoader cl = Thread.currentThread().getContextClassLoader();\n"
        + "  String s = String.join(\",\", a) + \"|\" + System.getProperty(\"java.io.tmpdir\")\n"
        + "   + \"|\" + (cl == %s.class.getClassLoader()) + \"|\" + text(cl, \"ver.txt\") + \"|\" + text(cl, \"app.properties\")\n"
        + "   + \"|\" + System.getProperty(\"javax.net.ssl.trustStorePassword\");\n"
        + "  java.nio.file.Files.write(java.nio.file.Paths.get(System.getProperty(\"probe.out\")), s.getBytes(\"UTF-8\"));\n"
        + " }\n"
        + " static String text(ClassLoader cl, String name) throws Exception {\n"
        + "  java.io.InputStream in = cl.getResourceAsStream(name);\n"
        + "  return in == null ? \"none\" : new String(in.readAllBytes(), \"UTF-8\");\n"
        + " }\n";

    @Before
    public void setUp() throws Exception {
        portal = tmp.newFolder("portal");
        server = new File(portal, "server/default");
        new File(server, "temp").mkdirs();
        new File(server, "config").mkdirs();
        File classes = new File(server, "classes");
        compile(classes, "Probe.java", "public class Probe {\n" + String.format(PROBE_BODY, "Probe") + "}\n");
        // A second probe is compiled under the stop package's Main name, so a lone "stop" argument
        // can be seen to run it instead of Probe.
        compile(classes, "com/talrero/portal/system/stop/Main.java",
            "package com.talrero.portal.system.stop;\npublic class Main {\n" + String.format(PROBE_BODY, "Main") + "}\n");
        // The text "cfg" shows up in field 4 only if the config folder is on the loader's path.
        Files.write(new File(server, "config/app.properties").toPath(), "cfg".getBytes(StandardCharsets.UTF_8));
        File lib = new File(portal, "lib");
        lib.mkdirs();
        jar(new File(lib, "thing-1.9.jar"), "1.9");
        jar(new File(lib, "thing-2.0.jar"), "2.0");
        // The jars are created out of version order, so "2.0" in field 3 reflects version ordering
        // and not creation order.
        jar(new File(lib, "thing-1.8.jar"), "1.8");

        // the launcher classes alone, as in start.jar
        launcher = tmp.newFolder("launcher");
        // The folder that Main was loaded from in this test run, whose start package is copied
        // file by file.
        File src = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File pkg = new File(src, "com/talrero/portal/system/start");
        File dst = new File(launcher, "com/talrero/portal/system/start");
        dst.mkdirs();
        for (File f : pkg.listFiles()) {
            Files.copy(f.toPath(), new File(dst, f.getName()).toPath());
        }
    }

    private void compile(File outDir, String path, String source) throws Exception {
        File srcDir = tmp.newFolder();
        File file = new File(srcDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        outDir.mkdirs();
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // javac returns 0 on success, so any compile error fails setup.
        assertEquals(0, javac.run(null, null, null, "-d", outDir.getPath(), file.getPath()));
    }

    private static void jar(File f, String version) throws Exception {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("ver.txt"));
            out.write(version.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String java() {
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }

    private String launch(String... args) throws Exception {
        return launch(launcher.getPath(), new String[0], args);
    }

    /**
     * JVM options go before the launcher's system properties and class name, and program arguments
     * go after the class name.
     */
    private String launch(String classPath, String[] jvmArgs, String... args) throws Exception {
        File out = new File(tmp.getRoot(), "probe.out");
        List<String> cmd = new ArrayList<String>(Arrays.asList(java(), "-cp", classPath));
        cmd.addAll(Arrays.asList(jvmArgs));
        cmd.addAll(Arrays.asList(
            "-Dportal.home=" + portal.getPath(),
            "-Dcommon.home=" + new File(tmp.getRoot(), "common").getPath(),
            "-Dmain.class=Probe",
            "-Dprobe.out=" + out.getPath(),
            "com.talrero.portal.system.start.Main"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String console = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // probe.out exists only if the probe ran, so a launcher failure shows the console output
        // in the assertion.
        assertTrue(console, out.exists());
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startsMainClassThroughInstallClassLoader() throws Exception {
        String[] r = launch("a", "b").split("\\|");

        assertEquals("a,b", r[0]);
        // The launcher is expected to set java.io.tmpdir to server/default/temp, and the two are
        // compared as canonical paths.
        assertEquals(new File(server, "temp").getCanonicalPath(), r[1]);
        // "true" means the context loader is the loader that loaded Probe from the classes folder.
        assertEquals("true", r[2]);
        // the highest version of a jar comes first
        assertEquals("2.0", r[3]);
        // the server config folder is on the class path
        assertEquals("cfg", r[4]);
    }

    @Test
    public void singleStopArgumentRunsStopClass() throws Exception {
        String[] r = launch("stop").split("\\|");

        assertEquals("stop", r[0]);
        // Field 2 confirms the stop class was also loaded through the context loader.
        assertEquals("true", r[2]);
    }

    @Test
    public void keystorePasswordEncryptedWithCipherUtilIsDecrypted() throws Exception {
        String classPath = System.getProperty("java.class.path");
        // The same key option goes to the encrypting process and to the launcher, which needs it
        // to decrypt.
        String key = "-Dcom.talrero.cipher.key=" + java.util.Base64.getEncoder().encodeToString(new byte[32]);
        // encrypt the way an administrator does: java com.talrero.rtl.util.CipherUtil <text>
        Process enc = new ProcessBuilder(java(), "-cp", classPath, key, "com.talrero.rtl.util.CipherUtil", "changeit").start();
        // The tool's trimmed standard output is the encrypted text, and it must start with "{AES}"
        // before it is used.
        String encrypted = new String(enc.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertTrue(enc.waitFor(60, TimeUnit.SECONDS));
        assertTrue(encrypted, encrypted.startsWith("{AES}"));

        // Uses the full test class path instead of the launcher folder and passes the encrypted
        // text as the trust store password, so field 5 must show the plain text.
        String[] r = launch(classPath, new String[] {key, "-Djavax.net.ssl.trustStorePassword=" + encrypted}).split("\\|");

        assertEquals("changeit", r[5]);
    }
}
