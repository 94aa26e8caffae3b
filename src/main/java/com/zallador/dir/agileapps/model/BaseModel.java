package com.zallador.dir.agileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The envelope of every REST request and response: {"platform": {...}}.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BaseModel
{
  /** The domain component of the DNs built for AgileApps principals. */
  public static final String DC_NAME = "agileApps";

  /**
   * Null when the body has no "platform" key; other top-level keys are ignored because of the
   * class annotation.
   */
  @JsonProperty("platform")
  private Platform platform;

  @JsonProperty("platform")
  public Platform getPlatform()
  {
    return platform;
  }

  @JsonProperty("platform")
  public void setPlatform(Platform platform)
  {
    this.platform = platform;
  }
}
