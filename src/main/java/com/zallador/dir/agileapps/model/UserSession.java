/*
 * Jackson binding for the user session check response, holding is_session_valid as a string; other
 * members of that JSON object are ignored.
 */
package com.zallador.dir.agileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserSession
{
  @JsonProperty("is_session_valid")
  private String isSessionValid;

  @JsonProperty("is_session_valid")
  public String getIsSessionValid()
  {
    return isSessionValid;
  }

  @JsonProperty("is_session_valid")
  public void setIsSessionValid(String isSessionValid)
  {
    this.isSessionValid = isSessionValid;
  }
}
