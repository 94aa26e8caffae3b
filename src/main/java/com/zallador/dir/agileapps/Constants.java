/*
 * Holds the request parameter names, record field names, attribute names and filter-expression
 * fragments used to build requests to the directory back end and to read its replies. The
 * operators and boolean joiners carry their own surrounding spaces, so a filter can be assembled
 * by plain concatenation. For example, NAME + EQUALS + a value gives name equals followed by the
 * value. The private constructor keeps the class from being instantiated.
 */
package com.zallador.dir.agileapps;

/**
 * AgileApps Directory Service constants
 */
public class Constants {


	public static final String RESPONSE_FORMAT="alt";

	public static final String FIELD_LIST="fieldList";

	public static final String FILTER="filter";

	public static final String PAGE_SIZE="pageSize";
	public static final String PAGE="page";
	public static final String TOTAL_RECORD_COUNT="getTotalRecordCount";

	public static final String SORT_BY_PRIMARY="sortBy";

	public static final String SORT_ORDER_PRIMARY="sortOrder";

	public static final String SORT_BY_SECONDARY="sortBy2";

	public final String SORT_ORDER_SECONDARY="sortOrder2";

	public static final String IGNORE_ROLES="_ignoreRoles";

	/**
	 * The leading and trailing spaces are part of the value; trimming them would run the field,
	 * operator and value together.
	 */
	public static final String EQUALS=" equals ";

	public static final String CONTAINS=" contains ";

	/**
	 * This is also the key that getPrincipalId looks for among the parts of a DN.
	 */
	public static final String ID="id";
	public static final String TEAM_ID="team_id";
	public static final String USER_ID="user_id";

	public static final String USER_TYPE="user_type";

	public static final String NAME="name";

	public static final String USERNAME="username";

	public static final String PASSWORD="password";
	public static final String ACTIVE="active";
	public static final String EMAIL="email";

	public static final String LAST_NAME="last_name";

	public static final String FIRST_NAME="first_name";
	public static final String PARENT_TEAM_ID="parent_team_id";

	public static final String GROUP_ATTR="group";
	public static final String GROUP_NAME_ATTR="groupName";
	public static final String USER_ATTR="user";
	public static final String FIRST_NAME_ATTR="firstName";
	public static final String LAST_NAME_ATTR="lastName";

	/**
	 * Like the operators, these are padded with spaces, so clauses joined with them stay
	 * separated.
	 */
	public static final String AND=" and ";

	public static final String OR=" or ";

	public static final String OPEN_BRACKET="(";

	public static final String CLOSE_BRACKET=")";

	public static final String JSON="json";

	public static final String EMPTY_STR = "";

	/**
	 * Constructor
	 */
	private Constants() {

	}

}
