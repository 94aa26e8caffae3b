/*
 * Looks up and searches users on the REST backend and reads a user's team memberships and the
 * session state, using the same BaseProvider request helpers as the group lookups. Each method
 * builds query parameters from a field list and a filter, sends one request and deserializes the
 * response. searchUsers sets the inherited totalPrincipalCount from the server's total record
 * count.
 */
package com.zallador.dir.agileapps.rest.providers;

import com.zallador.dir.agileapps.model.BaseModel;
import com.zallador.dir.agileapps.model.GroupModel;
import com.zallador.dir.agileapps.model.PrincipalWrapper;
import com.zallador.dir.agileapps.model.UserModel;
import com.zallador.dir.agileapps.rest.ConnectionConfig;
import com.talrero.common.search.query.ISearchQuery;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;

import org.glassfish.jersey.internal.util.collection.MultivaluedStringMap;

public class UserProvider extends BaseProvider {

	private static final String USERNAME_FILTER = "(username equals '%s')";

	private static final String USERS_FILTER = "(user_type equals '%s')";

	private static final String USER_TEAM_FILTER = "(user_id equals '%s')";

	public UserProvider(ConnectionConfig connectionConfig) {
		super(connectionConfig);
	}

	/**
	 * Maps search-query attribute names to backend user fields. A repeated key would make
	 * Collectors.toMap fail class initialization.
	 */
	private static final String[][] USER_QUERY_FIELDS_ARRAY = { { "user", "username" },
			{ "firstName", "first_name" }, { "lastName", "last_name" },
			{ "email", "email" } };

	private static final Map<String, String> MWS_ADVANCED_USER_QUERY_FIELDS = Arrays
			.stream(USER_QUERY_FIELDS_ARRAY).collect(Collectors.toMap(x -> x[0], x -> x[1]));

	public UserModel getUser(String userID) throws Exception {
		WebTarget resource = getRootResource();
		// Single quotes are doubled, as for search filters, so a name such as O'Neil stays one literal.
		MultivaluedMap<String, String> params = createQueryParams(0, 1, USER_FIELDS, String.format(USERNAME_FILTER, escapeFilterValue(userID)));
		String s = executeRequest(resource, "/rest/user", params, true);
		return this.deserializer.deserialize(s, UserModel.class);
	}


	/**
	 * Returns the groups from one page of /rest/userTeam rows for the user, passing startIndex and
	 * pageSize through as paging.
	 */
	public List<GroupModel> getMembership(String userID, boolean directMembership, int startIndex, int pageSize)
			throws Exception {

		return getMemberUsers(userID, startIndex, pageSize);
	}

	private List<GroupModel> getMemberUsers(String userID, int startIndex, int pageSize) throws Exception {
		WebTarget resource = getRootResource();
		MultivaluedMap<String, String> params = createQueryParams(startIndex, pageSize, TEAM_FIELDS, String.format(USER_TEAM_FILTER, userID));
		String s = executeRequest(resource, "/rest/userTeam", params, true);
		List<GroupModel> result = this.deserializer.deserialize(s, PrincipalWrapper.class)
				.getMemberGroups();
		return result;
	}

	/**
	 * The query filter is wrapped in parentheses and joined with a user_type condition, so every
	 * search is limited to type 'P'. Example: filter "(username equals 'a')" becomes "((username
	 * equals 'a')) and (user_type equals 'P')", and a null filter leaves only the type condition.
	 */
	public List<UserModel> searchUsers(ISearchQuery query, int startIndex, int pageSize) throws Exception {
		WebTarget resource = getRootResource();
		String filter = createFilter(query, MWS_ADVANCED_USER_QUERY_FIELDS);
		String userTypeFilter = String.format(USERS_FILTER, "P");
		MultivaluedMap<String, String> params = createQueryParams(startIndex, pageSize, USER_FIELDS, filter != null ? "(" + filter + ")" + " and " + userTypeFilter : userTypeFilter);
		String s = executeRequest(resource, "/rest/user", params, true);
		PrincipalWrapper pm = this.deserializer.deserialize(s, PrincipalWrapper.class);
		totalPrincipalCount = pm.getPlatform().getTotalRecordCount();
		return pm.getUsers();
	}

	/**
	 * Sends an empty parameter map. Boolean.valueOf gives true only for the text "true" in any
	 * letter case, so null or any other value counts as not valid.
	 */
	public boolean isSessionValid() throws Exception {
		WebTarget resource = getRootResource();
		MultivaluedMap<String, String> params = new MultivaluedStringMap();
		String s = executeRequest(resource, "/rest/user/isSessionValid", params, true);
		BaseModel resp = deserializer.deserialize(s, BaseModel.class);

		String isValid = resp.getPlatform().getUserSession().getIsSessionValid();
		return Boolean.valueOf(isValid);
	}
}
