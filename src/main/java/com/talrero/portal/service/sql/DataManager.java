/*
 * Gives static access to data manager operations: workers, transactions, connections, the database
 * runtime and SQL script execution. Each call goes to one of two back ends, chosen once at class
 * load. In OSGi mode every call looks up the IDataManager service afresh and delegates to it.
 * Otherwise it calls the static method of the same name and parameter types on the implementation
 * class through reflection. Plain calls go through executeMethod, which turns any failure into a
 * RuntimeException, while the script calls go through executeSQLScriptProc, which rethrows the
 * target's SQLException, ServerBusyException or DeadlockException unchanged.
 */
package com.talrero.portal.service.sql;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.ObjectUtil;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Wraps the calls to the data manager implementation, either through the
 * OSGi service which provides it or by reflection on the implementation class.
 */
@Deprecated
public class DataManager {
  /**
   * True only when the library-mode property is unset and the config-directory property is set;
   * read once at class initialisation, so setting either property later does not change the
   * routing.
   */
  private static final boolean IS_OSGI = System.getProperty("com.talrero.library.mode") == null 
      && System.getProperty("com.zallador.mws.configDir") != null;

  /**
   * Same values as the constants of the same names on IDataManager.
   */
  public static final String DATA_SERVICE = "Data Service",
      DATA_SERVICE_FOLDER = "folder.system.service.data",
      DATA_SERVICE_ALIAS_PREFIX = "mws.datasource.";

  /**
   * In reflection mode invoke returns the result boxed, and the Integer cast unboxes it to int.
   */
  public static int getDefaultServerType() {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).getDefaultServerType() 
        : (Integer) executeMethod("getDefaultServerType", new Class<?>[] {}, new Object[] {});
  }

  /**
   * In reflection mode a SQLException thrown by the implementation does not reach the caller as
   * SQLException: executeMethod wraps its InvocationTargetException in a RuntimeException, and the
   * same holds for the transaction methods below.
   */
  public static ISqlWorker createWorker() throws SQLException {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).createWorker() 
        : (ISqlWorker) executeMethod("createWorker", new Class<?>[] {}, new Object[] {});
  }

  public static void beginTran() throws SQLException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).beginTran();
    else
      executeMethod("beginTran", new Class<?>[] {}, new Object[] {});
  }

  public static void commitTran() throws SQLException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).commitTran();
    else
      executeMethod("commitTran", new Class<?>[] {}, new Object[] {});
  }

  public static void rollbackTran() throws SQLException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).rollbackTran();
    else
      executeMethod("rollbackTran", new Class<?>[] {}, new Object[] {});
  }

  /**
   * The String.class entry selects the one-argument overload on the implementation; getMethod
   * matches parameter types exactly, so this array must mirror that declaration.
   */
  public static ISqlWorker createWorker(String datasourceName) throws SQLException {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).createWorker(datasourceName) 
        : (ISqlWorker) executeMethod("createWorker", new Class<?>[] {String.class}, new Object[] {datasourceName});
  }

  public static ISqlWorker createSafeWorker(String datasourceName) throws SQLException {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).createSafeWorker(datasourceName) 
        : (ISqlWorker) executeMethod("createSafeWorker", new Class<?>[] {String.class}, new Object[] {datasourceName});
  }

  public static IDatabaseRuntime getDatabaseRuntime() {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).getDatabaseRuntime() 
        : (IDatabaseRuntime) executeMethod("getDatabaseRuntime", new Class<?>[] {}, new Object[] {});
  }

  public static Connection getConnection() {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).getConnection() 
        : (Connection) executeMethod("getConnection", new Class<?>[] {}, new Object[] {});
  }

  public static Connection getConnection(String datasource) {
    return IS_OSGI ? MWSServiceHelper.lookupOSGIService(IDataManager.class).getConnection(datasource) 
        : (Connection) executeMethod("getConnection", new Class<?>[] {String.class}, new Object[] {datasource});
  }

  public static void release() {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).release();
    else
      executeMethod("release", new Class<?>[] {}, new Object[] {});
  }

  public static void releaseConnection(Connection conn) {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).releaseConnection(conn);
    else
      executeMethod("releaseConnection", new Class<?>[] {Connection.class}, new Object[] {conn});
  }

  public static void executeSqlScriptFile(String fileName) throws SQLException, ServerBusyException, DeadlockException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).executeSqlScriptFile(fileName);
    else
      executeSQLScriptProc("executeSqlScriptFile", new Class<?>[] {String.class}, new Object[] {fileName});
  }

  /**
   * boolean.class, not Boolean.class, must be named so getMethod finds the primitive parameter;
   * Method.invoke unboxes the autoboxed ignoreErrors value.
   */
  public static void executeSqlScriptFile(String fileName, PrintStream terminalWriter, PrintStream spoolWriter, boolean ignoreErrors, Map<String, String> args) throws SQLException, ServerBusyException, DeadlockException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).executeSqlScriptFile(fileName, terminalWriter, spoolWriter, ignoreErrors, args);
    else
      executeSQLScriptProc("executeSqlScriptFile", new Class<?>[] {String.class, PrintStream.class, PrintStream.class, boolean.class, Map.class}, new Object[] {fileName, terminalWriter, spoolWriter, ignoreErrors, args});
  }

  public static void executeSqlScriptString(String script, String datasource) throws SQLException, ServerBusyException, DeadlockException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).executeSqlScriptString(script, datasource);
    else
      executeSQLScriptProc("executeSqlScriptString", new Class<?>[] {String.class, String.class}, new Object[] {script, datasource});
  }

  public static void executeSqlScriptString(String script, String datasource, boolean ignoreErrors, Map<String, String> args) throws SQLException, ServerBusyException, DeadlockException {
    if (IS_OSGI)
      MWSServiceHelper.lookupOSGIService(IDataManager.class).executeSqlScriptString(script, datasource, ignoreErrors, args);
    else
      executeSQLScriptProc("executeSqlScriptString", new Class<?>[] {String.class, String.class, boolean.class, Map.class}, new Object[] {script, datasource, ignoreErrors, args});
  }

  /**
   * Runs the reflective call for methods without script-specific exceptions; the cast to T is
   * unchecked, so a type mismatch shows up as ClassCastException where the caller assigns the
   * result.
   */
  @SuppressWarnings("unchecked")
  private static <T> T executeMethod(String name, Class<?>[] parameterTypes, Object[] args) {
    try {
      return (T) invoke(name, parameterTypes, args);
    } catch (Exception e) {
      // Every failure, whether a lookup error such as a missing class or method or an exception
      // from the target, becomes unchecked, with the original reflective exception as its cause.
      throw new RuntimeException(e);
    }
  }

  private static void executeSQLScriptProc(String name, Class<?>[] parameterTypes, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
    try {
      invoke(name, parameterTypes, args);
    } catch (Exception e) {
      // exceptions thrown by the invoked method arrive wrapped by reflection
      Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
      // Example: the target throws DeadlockException, reflection delivers an
      // InvocationTargetException with that cause, and the third branch rethrows the
      // DeadlockException itself. A NoSuchMethodException has no wrapper, so cause is e, no branch
      // matches and it falls through.
      if (cause instanceof SQLException)
        throw (SQLException) cause;
      else if (cause instanceof ServerBusyException)
        throw (ServerBusyException) cause;
      else if (cause instanceof DeadlockException)
        throw (DeadlockException) cause;
      // Any other cause, such as a RuntimeException from the target, is wrapped together with its
      // InvocationTargetException.
      throw new RuntimeException(e);
    }
  }

  private static Object invoke(String name, Class<?>[] parameterTypes, Object[] args) throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
    // The null receiver means each target must be a static method of the implementation class, and
    // getMethod finds only public ones.
    return ObjectUtil.getClass("com.talrero.portal.service.sql.impl.DataManager").getMethod(name, parameterTypes).invoke(null, args);
  }
}
