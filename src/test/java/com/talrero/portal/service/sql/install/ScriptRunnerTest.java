/*
 * Runs the ScriptRunner main class in a separate java process with the test's class path, passing
 * a script file and a named argument. It then checks in PostgreSQL that the placeholder was
 * replaced. The process output goes to a file so it can be shown if the exit code is not zero.
 */
package com.talrero.portal.service.sql.install;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ScriptRunner command line, in its own JVM, against the portal database on localhost. */
public class ScriptRunnerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namedArgumentReplacesItsPlaceholder() throws Exception
    {
        File script = tmp.newFile("t.sql");
        // The leading DROP lets the script run again if an earlier run left the table behind.
        Files.write(script.toPath(), ("DROP TABLE IF EXISTS T_SR_TEST;\n"
            + "CREATE TABLE T_SR_TEST (WHO VARCHAR(20));\n"
            + "INSERT INTO T_SR_TEST VALUES ('&who');\n").getBytes(StandardCharsets.UTF_8));
        // After the server type and address come the database, the login values and the script
        // path; the final who=alice fills the &who placeholder.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), ScriptRunner.class.getName(),
            "postgresql", "localhost:5432", "portal", "portal", "portal", script.getPath(), "false", "who=alice")
            .redirectErrorStream(true).redirectOutput(tmp.newFile("out.log")).start();
        // waitFor returns after two minutes even if the process is still running, and exitValue
        // would then throw IllegalThreadStateException.
        p.waitFor(2, TimeUnit.MINUTES);
        String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.log").toPath()), StandardCharsets.UTF_8);
        // The captured output serves as the failure message.
        assertEquals(out, 0, p.exitValue());

        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT WHO FROM T_SR_TEST");
            rs.next();
            assertEquals("alice", rs.getString(1));
            // The table is dropped so the database is left as before.
            c.createStatement().execute("DROP TABLE T_SR_TEST");
        }
    }
}
