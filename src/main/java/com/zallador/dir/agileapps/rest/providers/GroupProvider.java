/*
 * Reads groups, their members and their parents from a REST backend through the request helpers
 * inherited from BaseProvider. Each lookup builds query parameters from a field list and a
 * single-quoted filter string. It sends them to /rest/team, /rest/userTeam or /rest/user and
 * deserializes the text response into model objects. getMembership starts the tree walks: parent
 * chains use repeated getGroup calls, while member lists combine a recursive walk over child
 * groups with one user lookup per membership row. searchGroups turns a search query into a filter
 * and records the server's total count in the inherited totalPrincipalCount.
 */
package com.zallador.dir.agileapps.rest.providers;

import com.zallador.dir.agileapps.model.BaseModel;
import com.zallador.dir.agileapps.model.GroupModel;
import com.zallador.dir.agileapps.model.PrincipalModel;
import com.zallador.dir.agileapps.model.PrincipalWrapper;
import com.zallador.dir.agileapps.model.Record;
import com.zallador.dir.agileapps.model.UserModel;
import com.zallador.dir.agileapps.rest.ConnectionConfig;
import com.talrero.common.search.query.ISearchQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;

public class GroupProvider extends BaseProvider {

	/**
	 * Each filter takes one value through String.format. The group and user lookups match on id,
	 * while the parent and member filters select rows whose parent_team_id or team_id equals the
	 * given group id.
	 */
	private static final String GROUP_FILTER = "(id equals '%s')";
	private static final String USER_ID_FILTER = "(id equals '%s')";
	private static final String PARENT_GROUPS_FILTER = "(parent_team_id equals '%s')";
	private static final String MEMBER_GROUPS_FILTER = "(team_id equals '%s')";

	public GroupProvider(ConnectionConfig connectionConfig) {
		super(connectionConfig);
	}

	/**
	 * Pairs of search-query attribute name and backend field name. The map below is keyed by the
	 * first entry of each pair, and Collectors.toMap throws IllegalStateException during class
	 * initialization if two pairs share a key.
	 */
	private static final String[][] GROUP_QUERY_FIELDS_ARRAY = { { "group", "id" }, { "groupName", "name" },
			{ "email", "email" } };

	private static final Map<String, String> MWS_ADVANCED_GROUP_QUERY_FIELDS = Arrays
			.stream(GROUP_QUERY_FIELDS_ARRAY).collect(Collectors.toMap(x -> x[0], x -> x[1]));


	/**
	 * Despite the parameter name, the value is matched against the id field. Start 0 and size 1
	 * ask for one record, and the callers here treat an empty platform record list as not found.
	 */
	public GroupModel getGroup(String groupName) throws Exception {
		WebTarget resource = getRootResource();
		MultivaluedMap<String, String> params = createQueryParams(0, 1, GROUP_FIELDS, String.format(GROUP_FILTER, groupName));
		String s = executeRequest(resource, "/rest/team", params, true);
		return this.deserializer.deserialize(s, GroupModel.class);
	}


	/**
	 * parents chooses between the two walks. directParents only matters on the parent walk and
	 * supportNested only on the member walk, where nested groups come first in the result,
	 * followed by the direct users.
	 */
	public List<PrincipalModel> getMembership(boolean parents, String groupid,  boolean supportNested, boolean directParents, int resultSize)
			throws Exception {
		List<PrincipalModel> result = new ArrayList<PrincipalModel>();
		if (parents) {
			result.addAll(getParentGroups(groupid, directParents));
		} else if (!parents) { // get member groups and users
			if (supportNested) {
				result.addAll(getMemberNestedGroups(groupid));
			}
			result.addAll(getMemberUsers(groupid));
		}
		return result;
	}

	/**
	 * Child groups are the team rows whose parent_team_id is the given id, so one request returns
	 * direct children only.
	 */
	private List<GroupModel> getMemberGroups(String groupid) throws Exception {
		WebTarget resource = getRootResource();
		MultivaluedMap<String, String> params = createQueryParams(0, -1, GROUP_FIELDS, String.format(PARENT_GROUPS_FILTER, groupid));
		String s = executeRequest(resource, "/rest/team", params, true);
		return this.deserializer.deserialize(s, PrincipalWrapper.class).getGroups();
	}


	private List<GroupModel> getMemberNestedGroups(String groupid) throws Exception {
		return getMemberNestedGroups(groupid, new HashSet<String>());
	}

	/**
	 * visited is shared across the whole recursion, and removeIf both drops children seen before
	 * and marks new ones, which stops cycles and repeats. Only the first directCount entries are
	 * descended into, because entries appended by recursive calls were already expanded there.
	 * Example: A has children B and C, and B has child C. A yields [B, C]; B's query returns [C],
	 * which is removed, so the result is [B, C].
	 */
	private List<GroupModel> getMemberNestedGroups(String groupid, Set<String> visited) throws Exception {
		visited.add(groupid);
		List<GroupModel> memberGroups = getMemberGroups(groupid);
		memberGroups.removeIf(g -> !visited.add(g.getUid()));
		int directCount = memberGroups.size();
		for (int i = 0; i < directCount; i++) {
			GroupModel group = memberGroups.get(i);
			// Groups whose response has no records stay in the list but are not descended into.
			if (!group.getPlatform().getRecord().isEmpty()) {
				List<GroupModel> gm = getMemberNestedGroups(group.getUid(), visited);
				memberGroups.addAll(gm);
			}
		}
		return memberGroups;
	}

	/**
	 * Climbs one level per call through parentId, issuing two getGroup requests per level: one for
	 * the current group and one for its parent. The climb ends at the first parent lookup with no
	 * records. With directParents true the result holds at most one group. For a chain G to P to
	 * R, the full climb returns [P, R].
	 */
	private List<GroupModel> getParentGroups(String groupid, boolean directParents) throws Exception {
		List<GroupModel> result = new ArrayList<GroupModel>();

		GroupModel principal = getGroup(groupid);
		String parentId = principal.getParentId();
		GroupModel parentGroup = getGroup(parentId);

		if (!parentGroup.getPlatform().getRecord().isEmpty())
			result.add(parentGroup);

		/* if not direct then add more parents */
		if (!directParents && !parentGroup.getPlatform().getRecord().isEmpty()) {
			result.addAll(getParentGroups(parentId, false));
		}

		return result;
	}

	/**
	 * One /rest/userTeam request lists the membership rows, then one /rest/user request per row
	 * fetches that user by id, so n members cost n + 1 requests. Users whose lookup has no records
	 * are left out.
	 */
	private List<UserModel> getMemberUsers(String groupid) throws Exception {
		WebTarget resource = getRootResource();
		List<UserModel> userlList = new ArrayList<UserModel>();
		MultivaluedMap<String, String> params = createQueryParams(0, -1, TEAM_FIELDS, String.format(MEMBER_GROUPS_FILTER, groupid));
		String s = executeRequest(resource, "/rest/userTeam", params, true);

		BaseModel resp = deserializer.deserialize(s, BaseModel.class);

		List<Record> records = resp.getPlatform().getRecord();
		for (Record record : records) {
			UserModel u = getUserById(record.getUserId().getContent());
			if (!u.getPlatform().getRecord().isEmpty())
				userlList.add(u);
		}
		return userlList;
	}

	private UserModel getUserById(String userID) throws Exception {
		WebTarget resource = getRootResource();
		MultivaluedMap<String, String> paramsMap = createQueryParams(0, -1, UserProvider.USER_FIELDS, String.format(USER_ID_FILTER, userID));
		String s = executeRequest(resource, "/rest/user", paramsMap, true);
		return this.deserializer.deserialize(s, UserModel.class);
	}

	/**
	 * Execute group query
	 * 
	 * @param query      the {@link ISearchQuery}
	 * @param startIndex the paging start index
	 * @param pageSize   the page size
	 * @return list of groups
	 * @throws Exception
	 */
	public List<GroupModel> searchGroups(ISearchQuery query, int startIndex, int pageSize) throws Exception {
		WebTarget resource = getRootResource();
		String filter = createFilter(query, MWS_ADVANCED_GROUP_QUERY_FIELDS);
		MultivaluedMap<String, String> params = createQueryParams(startIndex, pageSize, GROUP_FIELDS, filter);
		String s = executeRequest(resource, "/rest/team", params, true);
		PrincipalWrapper pw = this.deserializer.deserialize(s, PrincipalWrapper.class);
		// This is instance state, so it holds the count of the most recent searchGroups call on
		// this provider.
		totalPrincipalCount = pw.getPlatform().getTotalRecordCount();

		return pw.getGroups();
	}
}
