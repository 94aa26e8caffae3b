/*
 * Holds the five connection settings of the directory. They are filled either from property text
 * by the String constructor or one by one through the setters. The constructor trims every value
 * but the password, and parses the two flags with Boolean.parseBoolean, so any text other than a
 * case-insensitive "true" reads as false. equals and hashCode cover all five fields, so changing
 * any field changes both results.
 */
package com.zallador.dir.agileapps.rest;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;
import java.util.Properties;

/**
 * Connection settings of the AgileApps directory, read from the configuration data of the
 * external directory service as "name=value" lines: connectionUrl, username, password,
 * supportNestedGroups and useNestedQueries (true or false, default false). Equal settings share
 * one REST client.
 */
public class ConnectionConfig
{
  private String connectionUrl;
  private String username;
  private String password;
  private boolean supportNestedGroups;
  private boolean useNestedQueries;

  /**
   * Leaves every setting null or false, so isValidConfig() stays false until the URL, username and
   * password are set.
   */
  public ConnectionConfig()
  {
  }

  /**
   * Unreadable data leaves every setting empty, so isValidConfig() is false.
   */
  public ConnectionConfig(String data)
  {
    // Null data leaves the same defaults as unreadable data.
    if (data == null)
      return;
    Properties props = new Properties();
    try
    {
      props.load(new StringReader(data));
    }
    catch (IOException | IllegalArgumentException e)
    {
      return;
    }
    connectionUrl = trim(props.getProperty("connectionUrl"));
    username = trim(props.getProperty("username"));
    // Not trimmed: load already drops blanks before the value, but trailing blanks stay part of
    // the password.
    password = props.getProperty("password");
    // Example: "supportNestedGroups= TRUE " gives true, "yes" gives false, and a missing key gives
    // parseBoolean(null), which is false.
    supportNestedGroups = Boolean.parseBoolean(trim(props.getProperty("supportNestedGroups")));
    useNestedQueries = Boolean.parseBoolean(trim(props.getProperty("useNestedQueries")));
  }

  private static String trim(String value)
  {
    return value == null ? null : value.trim();
  }

  /**
   * A configuration needs the URL and the account to connect with.
   */
  public boolean isValidConfig()
  {
    // Only a null password fails; a "password=" line yields "", which counts as set.
    return notEmpty(connectionUrl) && notEmpty(username) && password != null;
  }

  private static boolean notEmpty(String value)
  {
    // No trimming here, so "  " passed to a setter counts as non-empty; only the constructor
    // trims.
    return value != null && value.length() > 0;
  }

  public String getConnectionUrl()
  {
    return connectionUrl;
  }

  public void setConnectionUrl(String connectionUrl)
  {
    this.connectionUrl = connectionUrl;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public boolean isSupportNestedGroups()
  {
    return supportNestedGroups;
  }

  public void setSupportNestedGroups(boolean supportNestedGroups)
  {
    this.supportNestedGroups = supportNestedGroups;
  }

  public boolean isUseNestedQueries()
  {
    return useNestedQueries;
  }

  public void setUseNestedQueries(boolean useNestedQueries)
  {
    this.useNestedQueries = useNestedQueries;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof ConnectionConfig))
      return false;
    ConnectionConfig other = (ConnectionConfig) obj;
    // The password is compared too, so two configs that differ only in password are unequal.
    return Objects.equals(connectionUrl, other.connectionUrl) && Objects.equals(username, other.username)
        && Objects.equals(password, other.password) && supportNestedGroups == other.supportNestedGroups
        && useNestedQueries == other.useNestedQueries;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(connectionUrl, username, password, supportNestedGroups, useNestedQueries);
  }
}
