/*
 * Runs DataManager scripts and workers against the live default datasource, which connect sets up
 * once for the class through TestDatabase. Each test works on table T_DM_TEST, and dropTable
 * removes it after every test with errors ignored. names reads the table back in ID order as one
 * space-separated string, which is empty when there are no rows.
 */
package com.talrero.portal.service.sql.impl;

import static org.junit.Assert.*;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.TestDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** SQL scripts and workers on the default datasource of config:/mws.db.xml. */
public class DataManagerTest
{
    @BeforeClass
    public static void connect() throws Exception
    {
        TestDatabase.connect();
    }

    @After
    public void dropTable() throws Exception
    {
        // The third argument is true, so errors are ignored, as ignoredErrorLetsScriptContinue
        // shows. A test that never created the table still gets through cleanup.
        DataManager.executeSqlScriptString("DROP TABLE IF EXISTS T_DM_TEST;", "", true, null);
    }

    private static String names() throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // The worker is closed by try-with-resources, also when the query fails.
        try (ISqlWorker w = DataManager.createWorker()) {
            ResultSet rs = w.executeQuery("SELECT NAME FROM T_DM_TEST ORDER BY ID");
            while (rs.next())
                sb.append(rs.getString(1)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void scriptRunsEachStatementWithArguments() throws Exception
    {
        // Statements end with a semicolon or a slash line, and the last one needs neither. The
        // INSERT split over two lines still runs as one statement, and &1 is replaced by the
        // argument named 1, giving "first b c".
        DataManager.executeSqlScriptString(
                "CREATE TABLE T_DM_TEST (ID INT, NAME VARCHAR(20));\n"
                + "INSERT INTO T_DM_TEST VALUES (1,\n  '&1');\n"
                + "INSERT INTO T_DM_TEST VALUES (2, 'b')\n/\n"
                + "INSERT INTO T_DM_TEST VALUES (3, 'c')",
                "", false, Collections.singletonMap("1", "first"));
        assertEquals("first b c", names());
    }

    @Test
    public void failingStatementStopsScript() throws Exception
    {
        try {
            DataManager.executeSqlScriptString(
                    "CREATE TABLE T_DM_TEST (ID INT, NAME VARCHAR(20));\n"
                    + "INSERT INTO NO_SUCH_TABLE VALUES (1);\n"
                    + "INSERT INTO T_DM_TEST VALUES (1, 'a');", "", false, null);
            fail("the failing statement must be reported");
        } catch (SQLException expected) {
        }
        // The CREATE ran but the INSERT after the failure did not, so the table exists and is
        // empty.
        assertEquals("", names());
    }

    @Test
    public void ignoredErrorLetsScriptContinue() throws Exception
    {
        DataManager.executeSqlScriptString(
                "CREATE TABLE T_DM_TEST (ID INT, NAME VARCHAR(20));\n"
                + "INSERT INTO NO_SUCH_TABLE VALUES (1);\n"
                + "INSERT INTO T_DM_TEST VALUES (1, 'a');", "", true, null);
        // With errors ignored, the failing INSERT is skipped and the next one still runs.
        assertEquals("a", names());
    }

    @Test
    public void argumentWithDollarSignIsInsertedAsGiven()
    {
        DataManager.ScriptExecuteContext context = new DataManager.ScriptExecuteContext(null, false, "",
                Collections.singletonMap("pwd", "pa$$word"));
        // The value is inserted literally, dollar signs included.
        assertEquals("PASSWORD 'pa$$word'", context.replaceVars("PASSWORD '&pwd'"));
    }

    @Test
    public void transactionRollbackDiscardsWork() throws Exception
    {
        DataManager.executeSqlScriptString("CREATE TABLE T_DM_TEST (ID INT, NAME VARCHAR(20));", "");
        // beginTran comes before createWorker, so the worker's insert belongs to the transaction
        // that rollbackTran then discards.
        DataManager.beginTran();
        try (ISqlWorker w = DataManager.createWorker()) {
            w.executeUpdate("INSERT INTO T_DM_TEST VALUES (1, 'x')");
        }
        DataManager.rollbackTran();
        assertEquals("", names());
    }
}
