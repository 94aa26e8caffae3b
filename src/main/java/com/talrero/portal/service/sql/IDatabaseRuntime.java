package com.talrero.portal.service.sql;

public interface IDatabaseRuntime {
  // All actions to be performed when runtime is initialized
  public void init();

  public IStoredProcedure getStoredProcedure(String storedProcedureName);

  /**
   * Looks up a procedure for a specific datasource alias; the single-argument form uses the
   * default datasource.
   */
  public IStoredProcedure getStoredProcedure(String storedProcedureName, String dataSourceAlias);

  /**
   * Makes a procedure available to later lookups by name.
   */
  public void registerStoredProcedure(IStoredProcedure storedProcedure);

  // returns runtime type
  public String getRuntimeType();
  
  // returns the appropriate sql function call to getting the current time
  public String getSqlTimestampFunction();

  /**
   * UTC counterpart of the timestamp function, for runtimes whose local time differs.
   */
  public String getSqlUtcTimestampFunction();

  // returns the appropriate sql function call to getting the auto generated id from an insert
  public String getIdentityFunction();

  // returns the current system schema for default server
  public String getSystemSchema();

  // returns the field name, escaped where a runtime needs it; unchanged by default
  default public String getFieldName(String name){
    return name;
  }

}
