package com.zallador.dir.agileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The status part of a REST response; the description is "Success" when the call worked and holds
 * the error text otherwise.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class Message
{
  /**
   * Kept as the string the server sends. Because of NON_NULL, unset fields are left out when a
   * Message is written.
   */
  @JsonProperty("code")
  private String code;
  @JsonProperty("description")
  private String description;

  @JsonProperty("code")
  public String getCode()
  {
    return code;
  }

  @JsonProperty("code")
  public void setCode(String code)
  {
    this.code = code;
  }

  @JsonProperty("description")
  public String getDescription()
  {
    return description;
  }

  @JsonProperty("description")
  public void setDescription(String description)
  {
    this.description = description;
  }
}
