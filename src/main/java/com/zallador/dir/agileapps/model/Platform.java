/*
 * Jackson mapping of the platform envelope carried in service requests and responses: a status
 * message, the returned records, record counts, a login body and a user session check. Unknown
 * members are ignored, so extra fields in a response do not fail parsing. The same class is used
 * both to read responses and to build the login request.
 */
package com.zallador.dir.agileapps.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({
  "message",
  "record",
  "recordCount",
  "login",
  "user",

})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Platform
{
  @JsonProperty("message")
  private Message message;
  @JsonProperty("record")
  private List<Record> record;
  @JsonProperty("recordCount")
  private String recordCount;
  // Keeps "0" when a response has no totalRecordCount member.
  @JsonProperty("totalRecordCount")
  private String totalRecordCount = "0";
  @JsonProperty("login")
  private Login login;
  @JsonProperty("user")
  private UserSession userSession;

  @JsonProperty("message")
  public Message getMessage()
  {
    return message;
  }

  @JsonProperty("message")
  public void setMessage(Message message)
  {
    this.message = message;
  }

  // The format feature on the getter also applies to the field, so a single record object is read
  // as a one-element list. With no records the getter returns a fresh empty list that is not
  // stored in the field, so callers never see null here.
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  @JsonProperty("record")
  public List<Record> getRecord()
  {
    return record != null ? record : new ArrayList<>();
  }

  @JsonProperty("record")
  public void setRecord(List<Record> record)
  {
    this.record = record;
  }

  @JsonProperty("recordCount")
  public String getRecordCount()
  {
    return recordCount;
  }

  @JsonProperty("totalRecordCount")
  public String getTotalRecordCount()
  {
    return totalRecordCount;
  }

  @JsonProperty("totalRecordCount")
  public void setTotalRecordCount(String totalRecordCount)
  {
    this.totalRecordCount = totalRecordCount;
  }

  @JsonProperty("recordCount")
  public void setRecordCount(String recordCount)
  {
    this.recordCount = recordCount;
  }

  @JsonProperty("login")
  public Login getLogin()
  {
    return login;
  }

  @JsonProperty("login")
  public void setLogin(Login login)
  {
    this.login = login;
  }

  @JsonProperty("user")
  public UserSession getUserSession()
  {
    return userSession;
  }

  @JsonProperty("user")
  public void setUserSession(UserSession userSession)
  {
    this.userSession = userSession;
  }
}
