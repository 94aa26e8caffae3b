/*
 * Shared REST plumbing for the principal providers: it builds query parameters and filter strings,
 * sends GET or POST requests to the service paths through the client cached for its connection
 * config, and turns failures into exceptions. executeRequest calls the private _executeRequest
 * and, on a 401, may log in once with the configured credentials and repeat the call. authenticate
 * posts its login body straight through _executeRequest. Non-200 answers become
 * AgileAppsDirException or its not-authorized subtype, carrying any description found in the body.
 * Transport failures become ConnectException.
 */
package com.zallador.dir.agileapps.rest.providers;

import com.zallador.dir.agileapps.model.BaseModel;
import com.zallador.dir.agileapps.model.Login;
import com.zallador.dir.agileapps.model.Platform;
import com.zallador.dir.agileapps.rest.ConnectionConfig;
import com.zallador.dir.agileapps.rest.ConnectionUtils;
import com.zallador.dir.agileapps.rest.Deserializer;
import com.talrero.caf.common.StringTools;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.rtl.encode.URLEncoder;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.internal.util.collection.MultivaluedStringMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base principal provider class
 */
public class BaseProvider {
	/**
	 * Paths are appended to the root target built from the connection URL; _executeRequest sends
	 * POST when a body is given and GET otherwise.
	 */
	protected static final String RES_AUTHENTICATE		= "/rest/login";
	protected static final String RES_MEMBERSHIP		= "/rest/userTeam"; // user + group
	protected static final String RES_GETUSER		    = "/rest/user";
	protected static final String RES_GETGROUP		    = "/rest/team";
	protected static final String RES_USER_SESSION_VALID = "/rest/user/isSessionValid";
	

	/**
	 * createQueryParams joins a list with commas into the fieldList parameter; for example,
	 * GROUP_FIELDS gives id,name,email,parent_team_id.
	 */
	protected static final List<String> USER_FIELDS = Arrays.asList("id","first_name","last_name","username","email","user_type","active");
	protected static final List<String> GROUP_FIELDS = Arrays.asList("id","name","email","parent_team_id");
    protected static final List<String> TEAM_FIELDS = Arrays.asList("id","team_id","user_id");

	/**
	 * One filter clause; for example, name and O'Neil give name contains 'O''Neil' once
	 * escapeFilterValue has doubled the quote.
	 */
	protected static final String REFINE_QUERY_FILTER = "%s contains '%s'";
	
  /**
   * The same mapper writes the login body and reads error bodies.
   */
  protected Deserializer deserializer = new Deserializer();

	/**
	 * Supplies the root URL and the credentials used for re-login; after setConnectionConfig the
	 * next request uses the client cached for the new config.
	 */
	protected ConnectionConfig connectionConfig;
	
	// used by paging helper to get total number of entities that match search criteria.
	protected String totalPrincipalCount;
	
	private static final Logger logger = LoggerFactory.getLogger(BaseProvider.class);
	
	public BaseProvider(ConnectionConfig connectionConfig)
	{
		super();
		this.connectionConfig = connectionConfig;
	}

	public void setConnectionConfig(ConnectionConfig connectionConfig) {
		this.connectionConfig = connectionConfig;
	}

  /**
   * Returns true only when the login POST answers 200. Any failure, including a 401 or a transport
   * error, is logged and gives false. Calling _executeRequest directly means a failed login never
   * starts another login.
   */
  public boolean authenticate(String username, String password)
  {
    WebTarget resource = getRootResource();
    MultivaluedMap<String, String> params = new MultivaluedStringMap();
    try
    {
     _executeRequest(resource, RES_AUTHENTICATE, params, createLoginJson(username, password));
     return true;
    } catch(Exception ex)
    {
      logger.error("Unable to authenticate", ex);
    }
    return false;
  }
  
	/**
	 * @return the number of existing entities.
	 */
  public int getTotalPrincipalCount()
  {
    // A null or non-numeric count makes Integer.valueOf throw and gives 0; for example, "37" gives
    // 37.
    try {
      return Integer.valueOf(totalPrincipalCount);
    } catch(Exception e)
    {
      return 0;
    }
  }
  /**
   * 
   * @param resource
   * @param path
   * @param params
   * @param login true if login should be performed if user is not authenticated
   * @return
   * @throws Exception 
   */
	protected String executeRequest(WebTarget resource, String path, MultivaluedMap<String, String> params,
	    boolean login) throws Exception
	{
	  // A null body makes the request a GET.
	  return executeRequest(resource, path, params, null, login);
	}
	
  /**
   * 
   * @param resource
   * @param path
   * @param params
   * @param body
   * @param login true if login should be performed if user is not authenticated
   * @return
   * @throws Exception 
   */
  protected String executeRequest(WebTarget resource, String path, MultivaluedMap<String, String> params,
      String body, boolean login) throws Exception
  {
    // Only a not-authorized failure is retried, and only once; the second call's result or
    // exception, including another 401, goes straight to the caller. Without login, or if the
    // login fails, the 401 is rethrown as a new exception with the same message.
    try
    {
      return _executeRequest(resource, path, params, body);
    } catch (AgileAppsNotAuthorizedException e)
    {
      if (login && authenticate(connectionConfig.getUsername(), connectionConfig.getPassword()))
      {
        return _executeRequest(resource, path, params, body);
      }
      throw new AgileAppsNotAuthorizedException(e.getMessage());
    }
  }
  
  private String _executeRequest(WebTarget resource, String path, MultivaluedMap<String, String> params,
      String body) throws Exception
  {
    WebTarget webTarget = applyQuery(resource.path(path), params);
    Response response = null;
    try
    {
      // JSON is requested either way; a non-empty body selects POST with an application/json
      // entity, and a null or empty one selects GET.
      Invocation.Builder builder = webTarget.request()
          .accept(MediaType.APPLICATION_JSON_TYPE);
      if (StringTools.notEmpty(body))
      {
        response = builder.post(Entity.entity(body, "application/json"));
      } else
      {
        response = builder.get();
      }
      // include error description to produce meaningfull exception message
      String responseBody = response.readEntity(String.class);
      // Compared by code: the client's status info is its own StatusType, never the Response.Status
      // constant itself. Any status other than 200, even another 2xx, is an error.
      if (response.getStatus() != Response.Status.OK.getStatusCode())
      {
        // For example, a 404 whose body carries a description becomes Remote service call error:
        // Not Found. followed by that description.
        String errorMessage = "Remote service call error: "
            + response.getStatusInfo().getReasonPhrase();
        String errorDesc = getErrorDescription(responseBody);
        if (StringTools.notEmpty(errorDesc))
        {
          errorMessage += ". " + errorDesc;
        }
        logger.error(errorMessage);
        // A 401 gets the subtype so that executeRequest can log in again; every other non-200
        // status gets the base exception.
        if (response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
        {
          throw new AgileAppsNotAuthorizedException(errorMessage);
        }
        throw new AgileAppsDirException(errorMessage);
      }
      return responseBody;
    } catch(ProcessingException e)
    {
      logger.error(e.getMessage());
      throw new ConnectException(e.getMessage());
    } finally
    {
      // Closes the response on every path, success or exception, to release its resources.
      if (response != null)
        response.close();
    }
  }

  /**
   * Returns an empty string when the message description is Success in any letter case, or when
   * the body cannot be parsed or lacks a message. Callers therefore append only a real
   * description.
   */
  private String getErrorDescription(String responseBody)
  {
    try
    {
      // parse into the base wrapper to read the message description
      BaseModel respWrapper = deserializer.deserialize(responseBody, BaseModel.class);
      String desc = respWrapper.getPlatform().getMessage().getDescription();
      if ("Success".equalsIgnoreCase(desc))
      {
        return "";
      }
      return desc;
    } catch (Exception e)
    {
      logger.error("Unable to parse error description from server response", e);
      return "";
    }
  }

  /**
	 * Get a reference to the REST resource
	 * @return the remote resource
	 */
	protected WebTarget getRootResource () {
		// Asks ConnectionUtils on each call, so a changed config gets its own client on first use.
		return ConnectionUtils.getRootResource(connectionConfig);
	}
	
  /**
   * A negative startIndex or pageSize leaves out page or pageSize, and a null fieldList or filter
   * leaves out that parameter; alt=json and getTotalRecordCount=true are always set. For example,
   * 0, 25, USER_FIELDS and null give alt, fieldList, page=0, pageSize=25 and getTotalRecordCount.
   */
  protected static MultivaluedMap<String, String> createQueryParams(int startIndex, int pageSize,
      List<String> fieldList, String filter)
  {
    MultivaluedMap<String, String> params = new MultivaluedStringMap();
    params.add("alt", "json");
    if (fieldList != null)
      params.add("fieldList", fieldList.stream().collect(Collectors.joining(",")));
    if (startIndex >= 0)
      params.add("page", Integer.toString(startIndex));
    if (pageSize >= 0)
      params.add("pageSize", Integer.toString(pageSize));
    if (filter != null)
    {
      // The filter is URL-encoded here, before it goes into the map.
      URLEncoder urlencoder = URLEncoder.encoder();
      filter = urlencoder.encode(filter);
      params.add("filter", filter);
    }
    // total number of entities, to be used by paging helper
    params.add("getTotalRecordCount", String.valueOf(true));
    return params;
  }

	/**
	 * Transform search query into a single filter string
	 * 
	 * @param query
	 * @param attrMapping
	 * @return the refine filter
	 */
	protected String createFilter(ISearchQuery query, Map<String, String> attrMapping)
	{
		IQueryRefine[] refineQuery = query.getRefineQueries();
		String filter = null;
		// keyword search, OR operation on all attributes
		String keyword = query.getKeywordQuery();
		// One clause per mapped attribute, joined with or; for example, attributes name and email
		// with keyword ann give (name contains 'ann' or email contains 'ann').
		if (StringTools.notEmpty(keyword)) {
			filter = attrMapping.values().stream()
								  .map(v -> String.format(REFINE_QUERY_FILTER, v, escapeFilterValue(keyword))).collect(Collectors.joining(" or ", "(", ")"));
		}
		// refine query
		if (refineQuery != null)
		{
			// Refine entries whose field is unmapped or whose value is empty come back as empty
			// strings and are dropped here.
			List<String> refineList = Arrays.stream(refineQuery)
								.map(e -> queryFieldToAA(e, attrMapping))
								.filter(s -> !s.isEmpty())
								.collect(Collectors.toList());
			 if (!refineList.isEmpty())
			 {
				 // The remaining clauses are joined and bracketed using the query's and/or choice,
				 // and the same operator links them to the keyword part, for example (name
				 // contains 'ann' or email contains 'ann') and (email contains 'x'). With neither
				 // part the result stays null.
				 String refineFilter = refineList.stream().collect(Collectors.joining(query.useOrCondition() ? " or " : " and ", "(", ")"));
				 filter = filter != null ? filter +  (query.useOrCondition() ? " or " : " and ") + refineFilter : refineFilter;
			 }
		}
		return filter;
	}
	
	/**
	 * The body is a BaseModel holding a Platform with only the login set; NON_EMPTY drops null and
	 * empty members such as the empty record list.
	 */
	private String createLoginJson(String username, String password)
      throws Exception
  {
    Login login = new Login();
    login.setUserName(username);
    login.setPassword(password);
    Platform p = new Platform();
    p.setLogin(login);
    BaseModel model = new BaseModel();
    model.setPlatform(p);
    return deserializer.serialize(model);
  }
	
	/**
	 * attrMapping keys are query field names and its values are remote attribute names.
	 */
	private String queryFieldToAA(IQueryRefine query, Map<String, String> attrMapping) {
		String result = "";
		String name = query.getFieldName();
		String value = query.getValue();
		//only if attribute has naming convention map on AA
		if (attrMapping.containsKey(name) && StringTools.notEmpty(value)) {
			result = String.format(REFINE_QUERY_FILTER, attrMapping.get(name), escapeFilterValue(value));
		}
		return result;
	}

	/**
	 * Doubles each single quote so a value cannot close the quoted literal early; value must not
	 * be null.
	 */
	protected static String escapeFilterValue(String value) {
		return value.replace("'", "''");
	}
	
	private WebTarget applyQuery(WebTarget target, MultivaluedMap<String, String> queryParams)
      throws Exception
  {
    // Null or empty params return the target unchanged.
    if (queryParams == null || queryParams.isEmpty())
    {
      return target;
    }
    for (String key : queryParams.keySet())
    {
      // WebTarget is immutable, so each queryParam returns a new target that has to be reassigned.
      // All values of a key are passed, which repeats the parameter for multi-valued keys.
      target = target.queryParam(key, queryParams.get(key)
          .toArray());
    }
    return target;
  }
}
