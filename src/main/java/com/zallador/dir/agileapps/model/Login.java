/*
 * Holds a user name and password as a Jackson-mapped bean; null fields are left out of the JSON it
 * produces, and unknown properties are ignored when reading it.
 */
package com.zallador.dir.agileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The credentials sent to the login resource.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class Login
{
  /**
   * The field and its two accessors are all annotated with the same JSON key, so they map to one
   * property.
   */
  @JsonProperty("userName")
  private String userName;
  @JsonProperty("password")
  private String password;

  @JsonProperty("userName")
  public String getUserName()
  {
    return userName;
  }

  @JsonProperty("userName")
  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  @JsonProperty("password")
  public String getPassword()
  {
    return password;
  }

  @JsonProperty("password")
  public void setPassword(String password)
  {
    this.password = password;
  }
}
