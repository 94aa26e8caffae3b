/*
 * Holds JDBC settings for the supported database servers: driver class names, URL templates with
 * indexed placeholders, regular expressions that read a URL back into its parts, and short
 * server-type keys. In each template and parser pair, capture group n matches the value placed at
 * placeholder {n-1}. Optional trailing groups cover fixed suffixes that a template appends.
 * getDriver maps a server-type key to its driver class name.
 */
package com.talrero.portal.service.sql;

import com.talrero.portal.service.meta2.MetaException;

public interface IConnectionManager {

	// oracle thin driver
	public static final String ORACLE_THIN_URL_TEMPLATE = "jdbc:oracle:thin:@{0}:{1}:{2}";
	public static final String ORACLE_THIN_DRIVER = "oracle.jdbc.driver.OracleDriver";
	public static final String ORACLE_THIN_URL_PARSER_EXPRESSION = "(?i)jdbc:oracle:thin:@(\\w*):(\\w*):(\\w*)";

	// Software AG proxy drivers
	public static final String SAG_BASE_PROXY_DRIVER_PATH = "com.zallador.common.jdbc.driver";
	/**
	 * Each proxy driver name is the base package followed by a class name.
	 */
	public static final String ORACLE_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".OracleProxyDriver";
	public static final String MSSQL_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".MSSQLProxyDriver";
	public static final String DB2_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".DB2ProxyDriver";
	public static final String INFORMIX_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".InformixProxyDriver";
	public static final String SYBASE_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".SybaseProxyDriver";
	public static final String MYSQL_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".MYSQLProxyDriver";
	public static final String POSTGRESQL_SAG_PROXY_DRIVER = SAG_BASE_PROXY_DRIVER_PATH + ".PostgresqlProxyDriver";
	
	public static final String DRIVER_PARAMETER = "DRIVER";
	
	// oracle driver with SID
	public static final String ORACLE_URL_TEMPLATE = "jdbc:wm:oracle://{0}:{1};SID={2};MaxPooledStatements=100";

	// oracle driver with Service Name
	public static final String ORACLE_URL_TEMPLATE_SERVICENAME = "jdbc:wm:oracle://{0}:{1};serviceName={2};MaxPooledStatements=100";

	public static final String ORACLE_DRIVER = "com.wm.dd.jdbc.oracle.OracleDriver";
	public static final String ORACLE_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:oracle://([-A-Za-z0-9\\.]*):(\\w*);SID=(\\w*)(;MaxPooledStatements=100)?";
	public static final String ORACLE_URL_PARSER_EXPRESSION_SERVICENAME = "(?i)jdbc:wm:oracle://([-A-Za-z0-9\\.]*):(\\w*);serviceName=(\\w*)(;MaxPooledStatements=100)?";

	public static final String MSSQL_URL_TEMPLATE = "jdbc:wm:sqlserver://{0}:{1};DatabaseName={2};SelectMethod=cursor";
	public static final String MSSQL_DRIVER = "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
	/**
	 * Accepts SelectMethod=cursor or direct, plus an optional pool suffix that the template never
	 * writes, so URLs carrying either value or that suffix still parse.
	 */
	public static final String MSSQL_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:sqlserver://([-A-Za-z0-9\\.]*):(\\w*);DatabaseName=(\\w*)(;SelectMethod=(cursor|direct))?(;MaxPooledStatements=100)?";

	public static final String DB2_URL_TEMPLATE = "jdbc:wm:db2://{0}:{1};DatabaseName={2};MaxPooledStatements=100";
	public static final String DB2_DRIVER = "com.wm.dd.jdbc.db2.DB2Driver";
	public static final String DB2_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:db2://([-A-Za-z0-9\\.]*):(\\w*);DatabaseName=(\\w*)(;MaxPooledStatements=100)?";

	/**
	 * Informix takes four values: host, port, server name and database name, matched as groups 1
	 * to 4.
	 */
	public static final String INFORMIX_URL_TEMPLATE = "jdbc:wm:informix://{0}:{1};InformixServer={2};DatabaseName={3}";
	public static final String INFORMIX_DRIVER = "com.wm.dd.jdbc.informix.InformixDriver";
	public static final String INFORMIX_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:informix://([-A-Za-z0-9\\.]*):(\\w*);InformixServer=(\\w*);DatabaseName=(\\w*)";

	public static final String SYBASE_URL_TEMPLATE = "jdbc:wm:sybase://{0}:{1};DatabaseName={2}";
	public static final String SYBASE_DRIVER = "com.wm.dd.jdbc.sybase.SybaseDriver";
	public static final String SYBASE_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:sybase://([-A-Za-z0-9\\.]*):(\\w*);DatabaseName=(\\w*)";

	public static final String DERBY_URL_TEMPLATE = "jdbc:derby:{0};create=true";
	public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	/**
	 * Group 1 takes the text after jdbc:derby: up to the first semicolon, which leaves out the
	 * template's ;create=true. Example: jdbc:derby:portaldb;create=true gives portaldb.
	 */
	public static final String DERBY_URL_PARSER_EXPRESSION = "(?i)jdbc:derby:([^;]+)";
	/**
	 * Network form: a word-character host, a digit port and a slash before the database name.
	 */
	public static final String DERBY_SERVER_URL_PARSER_EXPRESSION = "(?i)jdbc:derby://\\w+:\\d+/([^;]+)";
	
	/**
	 * Only two slots: {0} fills everything between // and the first semicolon, and {1} fills the
	 * database name.
	 */
	public static final String MYSQL_URL_TEMPLATE = "jdbc:wm:mysql://{0};databaseName={1};characterEncoding=UTF-8;useCursorFetch=true";
	public static final String MYSQL_DRIVER = "com.wm.dd.jdbc.mysql.MySQLDriver";
	public static final String MYSQL_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:mysql:([^;]+)";
	public static final String MYSQL_SERVER_URL_PARSER_EXPRESSION = "(?i)jdbc:wm:mysql://\\w+:\\d+/([^;]+)";

	// the vendor's own driver: the embedded OEM driver is not available
	public static final String POSTGRESQL_URL_TEMPLATE = "jdbc:postgresql://{0}:{1}/{2}";
	public static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";
	/**
	 * This pattern follows the vendor URL template and matches the way the other URL expressions
	 * do.
	 */
	public static final String POSTGRESQL_URL_PARSER_EXPRESSION = "(?i)jdbc:postgresql://([-A-Za-z0-9\\.]*):(\\w*)/(\\w*)";

	/**
	 * getDriver compares against these keys with case-sensitive equals, so Oracle or MS are
	 * rejected.
	 */
	public static final String SERVER_ORACLE = "oracle";
	public static final String SERVER_MSSQL = "ms";
	public static final String SERVER_DERBY = "derby";
	public static final String SERVER_DB2 = "db2";
	public static final String SERVER_MYSQL = "mysql";
	public static final String SERVER_POSTGRESQL = "postgresql";

	
	/**
	 * Checks the keys in order with exact equals. oracle_thin and sybase are literals with no
	 * SERVER_ constant. Informix has no branch, so it, like any other unknown key, ends in
	 * MetaException. A null serverType throws NullPointerException at the first equals. Example:
	 * ms returns MSSQL_DRIVER, while MS throws.
	 */
	public static String getDriver(String serverType) throws MetaException{
		if(serverType.equals(SERVER_ORACLE + "_thin"))
			return ORACLE_THIN_DRIVER;
		if(serverType.equals(SERVER_ORACLE))
			return ORACLE_DRIVER;
		if(serverType.equals(SERVER_MYSQL))
			return MYSQL_DRIVER;
		if(serverType.equals(SERVER_MSSQL))
			return MSSQL_DRIVER;
		if(serverType.equals("sybase"))
			return SYBASE_DRIVER;
		if(serverType.equals(SERVER_POSTGRESQL))
			return POSTGRESQL_DRIVER;
		if(serverType.equals(SERVER_DB2))
			return DB2_DRIVER;
		if(serverType.equals(SERVER_DERBY))		
			return DERBY_DRIVER;
	
	throw new MetaException("Unsupported server type: " + serverType);
	}
}
