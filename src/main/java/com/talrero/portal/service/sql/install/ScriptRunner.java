/*
 * Command-line entry point that connects to a database from positional arguments and runs one SQL
 * script file through DataManager. The first seven arguments give the server type, host, database,
 * user, password, script path and the continue-on-error flag. Any further arguments become custom
 * script arguments. Output goes to standard output, and errors are also appended to the file named
 * by the log.file system property when it is set. The datasource is unregistered once the run
 * ends.
 */
package com.talrero.portal.service.sql.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScriptRunner
{
  static PrintStream out;

  public static void main(String[] args) throws Exception
  {
    // Declared outside the try so the catch block can read it; if a failure comes before it is
    // set, it stays false and the process exits with status 1.
    boolean ignoreErrors = false;

    try {
      if (args.length < 7) {
        usage(args);
        return;
      }

      String serverType = args[0];
      String host = args[1];
      String database = args[2];
      String username = args[3];
      String password = args[4];
      String scriptFile = args[5];
      ignoreErrors = StringTools.toBoolean(args[6]);

      String logFile = System.getProperty("log.file");
      if (logFile != null) {
        // Opened in append mode, so repeated runs add to the same log file.
        out = new PrintStream(new FileOutputStream(logFile, true));
      }

      // From here on, anything written to standard error appears on standard output; usage prints
      // its error line before this point, so that line still goes to the real standard error.
      System.setErr(System.out);

      ConnectionManager.init(serverType, host, database, username, password);

      // The file is checked only after the connection is set up, so a missing script still goes
      // through the catch and finally blocks.
      if (!new File(scriptFile).exists())
        throw new Exception("Script file " + scriptFile + " not found");

      // extra arguments: "name=value" replaces "&name" in the script, anything else is numbered by position
      Map<String, String> customArgs = Collections.emptyMap();
      if (args.length > 7) {
        customArgs = new HashMap<>();
        for(int i = 7; i < args.length; i++) {
          String argValue = args[i];
          String argName = null;
          int pos = argValue.indexOf("=");
          // pos > 0 requires a non-empty name, so "a=1" maps "a" (used as "&a") to "1", while "=x"
          // or "x" gets a numeric position key. The numbering follows the map size, so "a=1 x"
          // gives "x" the key "2". The script runner adds the "&" itself.
          if(pos > 0) {
            argName = argValue.substring(0, pos);
            argValue = argValue.substring(pos + 1, argValue.length());
          } else {
            argName = String.valueOf(customArgs.size() + 1);
          }
          customArgs.put(argName, argValue);
        }
      }

      DataManager.executeSqlScriptFile(scriptFile, System.out, out, ignoreErrors, customArgs);
    } catch (Throwable e) {
      e.printStackTrace(System.out);
      if (out != null)
        e.printStackTrace(out);

      if (!ignoreErrors)
        System.exit(1);
    } finally {
        // Also runs after the early return from usage, not only after a script run.
        ConnectionManager.unregisterDatasource(null);
        if (out != null) {
          out.flush();
          out.close();
        }
    }
  }

  protected static void usage(String[] args)
  {
    System.out.println("--------------------------------------------------------------------------");
    System.err.println("ERROR: required arguments are missing\n");

    System.out.println("Your input was:");
    System.out.print("ScriptRunner");
    for(int i = 0; i < args.length; i++)
    {
      System.out.print(" " + args[i]);
    }
    System.out.println();

    System.out.println("Usage:");
    System.out.println("ScriptRunner servertype host[:port] instancename username password script_file continue_on_error [arguments]");
    System.out.println("Example:");
    System.out.println("ScriptRunner oracle dbhost.example:1521 portal portal_default password cr_tables.sql false");
    System.out.println();
    System.out.println("--------------------------------------------------------------------------");
  }

  protected static void logError(Exception e)
  {
    System.out.print("ERROR: ");
    e.printStackTrace(System.out);
    if (out != null) {
      out.print("ERROR: ");
      e.printStackTrace(out);
    }
  }

  /**
   * Copies every byte written to a second stream as well; a null second stream makes it behave
   * like a plain PrintStream, and IO errors on the second stream are ignored.
   */
  static class PrintStreamEx extends PrintStream
  {
    private OutputStream m_out2;

    public PrintStreamEx(OutputStream out, OutputStream out2) {
        super(out);

        m_out2 = out2;
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        try {
          if (m_out2 != null) {
            m_out2.write(buf, off, len);
          }
        } catch (IOException e) {
        }
    }

    @Override
    public void close() {
        super.close();
        try {
            if (m_out2 != null)
                m_out2.close();
        } catch (IOException e) {
        }
    }
  }
}
