/*
 * Holds one REST record as Jackson reads and writes it. Each private field is bound to its
 * snake_case JSON key, and the field, getter and setter carry the same @JsonProperty name, so they
 * form one property. Unknown keys are skipped when reading, and null fields are left out when
 * writing, so a record built for a request sends only what was set. Only the fields that fit the
 * record kind are filled; the rest stay null.
 */
package com.zallador.dir.agileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One record of a REST response: a user, a team (group) or a user-team link. All values come as the
 * strings the server sends; "active" is "1" or "0". The team and user of a user-team link are
 * lookup values.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class Record
{
  /**
   * Held as the text the server sends; no number parsing happens in this class.
   */
  @JsonProperty("id")
  private String id;
  @JsonProperty("name")
  private String name;
  @JsonProperty("email")
  private String email;
  @JsonProperty("username")
  private String username;
  /**
   * The annotation maps the camel-case Java name to the server's key first_name; renaming the
   * field leaves the JSON key unchanged.
   */
  @JsonProperty("first_name")
  private String firstName;
  @JsonProperty("last_name")
  private String lastName;
  @JsonProperty("user_type")
  private String userType;
  /**
   * Kept as text, so this class applies no boolean conversion; callers compare the string.
   */
  @JsonProperty("active")
  private String active;
  /**
   * Plain text, unlike team_id and user_id below, which are Lookup objects.
   */
  @JsonProperty("parent_team_id")
  private String parentTeamId;
  /**
   * Read as a Lookup, so the JSON value must be an object with content and displayValue, not a
   * bare string.
   */
  @JsonProperty("team_id")
  private Lookup teamId;
  @JsonProperty("user_id")
  private Lookup userId;

  @JsonProperty("id")
  public String getId()
  {
    return id;
  }

  @JsonProperty("id")
  public void setId(String id)
  {
    this.id = id;
  }

  @JsonProperty("name")
  public String getName()
  {
    return name;
  }

  @JsonProperty("name")
  public void setName(String name)
  {
    this.name = name;
  }

  @JsonProperty("email")
  public String getEmail()
  {
    return email;
  }

  @JsonProperty("email")
  public void setEmail(String email)
  {
    this.email = email;
  }

  @JsonProperty("username")
  public String getUsername()
  {
    return username;
  }

  @JsonProperty("username")
  public void setUsername(String username)
  {
    this.username = username;
  }

  @JsonProperty("first_name")
  public String getFirstName()
  {
    return firstName;
  }

  @JsonProperty("first_name")
  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  @JsonProperty("last_name")
  public String getLastName()
  {
    return lastName;
  }

  @JsonProperty("last_name")
  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  @JsonProperty("user_type")
  public String getUserType()
  {
    return userType;
  }

  @JsonProperty("user_type")
  public void setUserType(String userType)
  {
    this.userType = userType;
  }

  @JsonProperty("active")
  public String getActive()
  {
    return active;
  }

  @JsonProperty("active")
  public void setActive(String active)
  {
    // No check is made: any string set here is written as is.
    this.active = active;
  }

  @JsonProperty("parent_team_id")
  public String getParentTeamId()
  {
    return parentTeamId;
  }

  @JsonProperty("parent_team_id")
  public void setParentTeamId(String parentTeamId)
  {
    this.parentTeamId = parentTeamId;
  }

  @JsonProperty("team_id")
  public Lookup getTeamId()
  {
    return teamId;
  }

  @JsonProperty("team_id")
  public void setTeamId(Lookup teamId)
  {
    this.teamId = teamId;
  }

  @JsonProperty("user_id")
  public Lookup getUserId()
  {
    return userId;
  }

  @JsonProperty("user_id")
  public void setUserId(Lookup userId)
  {
    this.userId = userId;
  }

  /**
   * A lookup field: the ID of the referenced record and its display text.
   */
  @JsonIgnoreProperties(ignoreUnknown=true)
  public static class Lookup
  {
    /**
     * The referenced record's ID, held as text like the other IDs.
     */
    @JsonProperty("content")
    private String content;
    /**
     * Text for display only; content carries the reference.
     */
    @JsonProperty("displayValue")
    private String displayValue;

    @JsonProperty("content")
    public String getContent()
    {
      return content;
    }

    @JsonProperty("content")
    public void setContent(String content)
    {
      this.content = content;
    }

    @JsonProperty("displayValue")
    public String getDisplayValue()
    {
      return displayValue;
    }

    @JsonProperty("displayValue")
    public void setDisplayValue(String displayValue)
    {
      this.displayValue = displayValue;
    }
  }
}
