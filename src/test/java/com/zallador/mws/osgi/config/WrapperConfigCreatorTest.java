/*
 * Each test runs WrapperConfigCreator.main on a temporary folder holding a wrapper.conf, captures
 * its System.exit status through a SecurityManager, and reads the custom_wrapper.conf it writes
 * back as Properties. The checks cover sorted output with an encoding header, JVM and program
 * arguments numbered after the existing entries, splitting on '#', and failures that leave no
 * output.
 */
package com.zallador.mws.osgi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrapperConfigCreatorTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; newFolder fails on a
     * repeated name, so writeWrapperConf can be called only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Extends SecurityException so checkExit can throw it out of System.exit; being unchecked, it
     * passes through main's throws clause and carries the status back to runMain.
     */
    private static class ExitCalled extends SecurityException {
        final int status;
        ExitCalled(int status) { this.status = status; }
    }

    /** Runs main and returns its exit status (main ends with System.exit). */
    private static int runMain(String... args) throws Exception {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission is granted and only the exit is intercepted.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new ExitCalled(status); }
        });
        try {
            WrapperConfigCreator.main(args);
            // fail throws an AssertionError, which the catch below does not take, so the return
            // only satisfies the compiler.
            fail("main returned without System.exit");
            return -1;
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            // Restored in finally, so the previous manager is back even when main throws, as in
            // the two failure tests.
            System.setSecurityManager(old);
        }
    }

    private File writeWrapperConf(String... lines) throws Exception {
        File dir = tmp.newFolder("wrapper");
        Files.write(new File(dir, "wrapper.conf").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static Properties load(File f) throws Exception {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    @Test
    public void mainWritesSortedCustomWrapperConf() throws Exception {
        File dir = writeWrapperConf(
            "wrapper.java.additional.1=-Xss1m",
            "wrapper.java.additional.2=-Dfoo=bar",
            "wrapper.app.parameter.1=com.talrero.Main",
            "wrapper.app.parameter.2=2",
            "wrapper.app.parameter.3=one",
            "wrapper.app.parameter.4=two");
        // The test passes the name HOME as -jvmargs below and expects this environment value in
        // wrapper.java.additional.3.
        String home = System.getenv("HOME");

        int status = runMain("-wrapperdir", dir.getPath(), "-jvmargs", "HOME", "-progargs", "a#b c#d");

        assertEquals(0, status);
        File custom = new File(dir, "custom_wrapper.conf");
        List<String> lines = Files.readAllLines(custom.toPath(), StandardCharsets.UTF_8);
        assertEquals("#encoding=UTF-8", lines.get(0));
        List<String> keys = new ArrayList<String>();
        // Assumes every line after the header holds a '='; each key is the text before it.
        for (String line : lines.subList(1, lines.size())) {
            keys.add(line.substring(0, line.indexOf('=')));
        }
        List<String> sorted = new ArrayList<String>(keys);
        java.util.Collections.sort(sorted);
        // Keys must already be in plain String order, in which, for example,
        // "wrapper.app.parameter.10" comes before "wrapper.app.parameter.2".
        assertEquals(sorted, keys);

        Properties p = load(custom);
        assertEquals("RESTART", p.getProperty("wrapper.on_exit.42"));
        assertEquals("0", p.getProperty("wrapper.java.initmemory"));
        assertEquals("0", p.getProperty("wrapper.java.maxmemory"));
        // JVM args follow the existing .1 and .2 entries
        assertFalse(p.containsKey("wrapper.java.additional.1"));
        // wrapper.conf already has additional.1 and .2, so the first new JVM argument gets number
        // 3.
        assertEquals(home, p.getProperty("wrapper.java.additional.3"));
        // program args follow the 2 existing parameters (.3, .4), split on '#'
        assertEquals("a", p.getProperty("wrapper.app.parameter.5"));
        // Only '#' splits, so the space stays inside the token.
        assertEquals("b c", p.getProperty("wrapper.app.parameter.6"));
        assertEquals("d", p.getProperty("wrapper.app.parameter.7"));
        // Count of 2 existing parameters plus 3 new tokens gives 5.
        assertEquals("5", p.getProperty("wrapper.app.parameter.2"));
        // on_exit.42, initmemory, maxmemory, additional.3, parameter.2 and parameters .5 to .7
        // make 8, so none of the wrapper.conf entries are copied.
        assertEquals(8, p.size());
    }

    @Test
    public void separatorInsideQuotesDoesNotSplitAndEmptyTokensAreDropped() throws Exception {
        File dir = writeWrapperConf("wrapper.app.parameter.2=0");

        // Two leading empty tokens, then x, then the quoted "y#z" kept whole with its quotes, then
        // a trailing empty token.
        runMain("-wrapperdir", dir.getPath(), "-progargs", "##x#\"y#z\"#");

        Properties p = load(new File(dir, "custom_wrapper.conf"));
        // With a count of 0, new parameters start at .3, right after .1 and .2.
        assertEquals("x", p.getProperty("wrapper.app.parameter.3"));
        assertEquals("\"y#z\"", p.getProperty("wrapper.app.parameter.4"));
        assertFalse(p.containsKey("wrapper.app.parameter.5"));
        // 0 plus the two kept tokens gives 2.
        assertEquals("2", p.getProperty("wrapper.app.parameter.2"));
    }

    @Test
    public void missingParameterCountFailsWithoutWritingOutput() throws Exception {
        // wrapper.conf has no wrapper.app.parameter.2, so reading the count fails and the
        // exception leaves main before any System.exit.
        File dir = writeWrapperConf("wrapper.java.additional.1=-Xss1m");
        try {
            runMain("-wrapperdir", dir.getPath(), "-progargs", "a");
            fail("expected NumberFormatException");
        } catch (NumberFormatException expected) {
        }
        // Output must be written only after parsing succeeds.
        assertFalse(new File(dir, "custom_wrapper.conf").exists());
    }

    @Test
    public void missingWrapperConfFails() throws Exception {
        File dir = tmp.newFolder("empty");
        try {
            runMain("-wrapperdir", dir.getPath(), "-progargs", "a");
            fail("expected FileNotFoundException");
        } catch (java.io.FileNotFoundException expected) {
        }
        // The folder stays empty, so nothing was written.
        assertEquals(0, dir.list().length);
    }
}
