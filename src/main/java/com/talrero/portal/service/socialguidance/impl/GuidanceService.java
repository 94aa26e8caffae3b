/*
 * Reads endorsement rows from TBLSOCIALENDORSEMENTS to list one user's endorsed keywords, and to
 * rank, page and count the users endorsed for a set of keyword ids. Each query opens its own
 * worker from DataManager in try-with-resources, binds values as ? parameters, and wraps failures
 * in PortalException. The expert listing sums ENDORSE_COUNT per USER_ID, pages with LIMIT or
 * ROW_NUMBER() by server type, and resolves each user's display name through getURI and a
 * directory lookup.
 */
package com.talrero.portal.service.socialguidance.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.service.socialguidance.Guidance;
import com.talrero.portal.service.socialguidance.IGuidanceService;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuidanceService implements IGuidanceService {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Holds the shared instance; it is created on the first getInstance call and returned by every
	 * later call.
	 */
	private static IGuidanceService guidanceinstance = null;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private GuidanceService(){
	}
	public static IGuidanceService getInstance(){
		if(guidanceinstance == null){
			guidanceinstance = new GuidanceService(); 
		}
		return guidanceinstance;
	}
	@Override
	public List<Endorsement> listSkillsByUser(String userid) throws PortalException{
		Endorsement endorsedKeyword = null;
		List<Endorsement> endorsedKeywords = new ArrayList<Endorsement>();

		ResultSet rs = null;
		// When StringTools.isEmpty reports the id as empty, an empty list is returned and no query
		// runs.
		if (StringTools.isEmpty(userid)) {
			logger.info("Unable to get Skills for the user as userId is NULL");
			return endorsedKeywords;
		}else{

			StringBuffer sb = new StringBuffer(200);
			sb.append("SELECT KEYWORD_ID,ENDORSED_BY,ENDORSE_COUNT FROM TBLSOCIALENDORSEMENTS");
			try (ISqlWorker worker = DataManager.createWorker();){
				// The user id is bound as a parameter, and the sort puts the most-endorsed
				// keywords first.
				sb.append(" WHERE USER_ID = ? ORDER BY ENDORSE_COUNT DESC");
				logger.debug("listSkillsByUser query "+sb.toString());
				rs = worker.executeQuery(sb.toString(),new Object[] {userid},null);
				while(rs.next()){
					endorsedKeyword = new Endorsement();
					endorsedKeyword.setKeywordId(rs.getInt(1));
					endorsedKeyword.setEndorseBy(rs.getString(2));
					// ENDORSE_COUNT is read as a double, so a fractional count keeps its fraction.
					endorsedKeyword.setEndorseCount(rs.getDouble(3));
					endorsedKeywords.add(endorsedKeyword);
				}
			} catch (Exception e) {
				logger.warn("Exception occured : "+e.getMessage());
				// Any SQL or mapping error is logged and rethrown inside PortalException, so the
				// caller gets either the full list or an exception.
				throw new PortalException(e);
			}
		}
		return endorsedKeywords;
	}
	@Override
	public List<Guidance> getTaskExpertList(List<Integer> strKeywordId, String endorseType) throws PortalException{
		// Passing 0 and 0 selects the unpaged query branches, which return every matching expert.
		return getTaskExpertList(strKeywordId, endorseType, 0, 0);
	}
	/**
	 * Retrieves the Experts List for the keyword
	 */
	@Override
	public List<Guidance> getTaskExpertList(List<Integer> strKeywordId, String endorseType, int startIndex, int endIndex) throws PortalException {

		String endorseTypeQuery = null;
		// endorseType picks the filter, ignoring case: SYSTEM keeps rows endorsed by SYSTEM, USER
		// keeps all other rows, and ALL adds no filter.
		if(endorseType.equalsIgnoreCase("SYSTEM")){
			endorseTypeQuery = "ENDORSED_BY = 'SYSTEM'";
		}else if(endorseType.equalsIgnoreCase("USER")){
			endorseTypeQuery = "ENDORSED_BY <> 'SYSTEM'";
		}
		String keyList = strKeywordId.toString();
		keyList = keyList.substring(1, keyList.length()-1);

		StringBuffer sb = new StringBuffer(400);
		ResultSet rs = null;
		List<Guidance> expertList = new ArrayList<Guidance>();

		try (ISqlWorker worker = DataManager.createWorker()){
			// server type 8 pages with LIMIT, all others with ROW_NUMBER()
			if(worker.getServerType() == 8){
				if(startIndex == 0 && endIndex == 0){
					sb.append("SELECT USER_ID AS COLUMN1, SUM(ENDORSE_COUNT) AS COLUMN2 FROM TBLSOCIALENDORSEMENTS WHERE KEYWORD_ID IN (");
					// Only placeholders go into the IN list; the ids themselves are bound at
					// execution, in list order.
					sb.append(generatePlaceHolers(strKeywordId.size()));
					sb.append(") ");
					if(!endorseType.equalsIgnoreCase("ALL")){
						sb.append(" AND ");
						sb.append(endorseTypeQuery);
					}
					sb.append(" GROUP BY USER_ID ORDER BY COLUMN2 DESC");
				}else{
					sb.append("SELECT * FROM ");
					sb.append("(SELECT USER_ID AS COLUMN1, SUM(ENDORSE_COUNT) AS COLUMN2 FROM TBLSOCIALENDORSEMENTS WHERE KEYWORD_ID IN (");
					sb.append(generatePlaceHolers(strKeywordId.size()));
					sb.append(") ");
					if(!endorseType.equalsIgnoreCase("ALL")){
						sb.append(" AND ");
						sb.append(endorseTypeQuery);
					}
					sb.append(" GROUP BY USER_ID ORDER BY SUM(ENDORSE_COUNT) DESC)");
					sb.append(" MAINQUERY LIMIT ");
					// LIMIT takes an offset then a row count, so a 1-based startIndex becomes
					// offset startIndex-1, and the count is endIndex-startIndex+1. For example, start
					// 11 and end 20 gives LIMIT 10, 10, which returns up to 10 rows.
					sb.append(startIndex-1);
					sb.append(" , ");
					sb.append(endIndex - startIndex + 1);
				}
			}else{
				if(startIndex == 0 && endIndex == 0){
					sb.append("SELECT USER_ID AS COLUMN1, SUM(ENDORSE_COUNT) AS COLUMN2 FROM TBLSOCIALENDORSEMENTS WHERE KEYWORD_ID IN (");
					sb.append(generatePlaceHolers(strKeywordId.size()));
					sb.append(") ");
					if(!endorseType.equalsIgnoreCase("ALL")){
						sb.append(" AND ");
						sb.append(endorseTypeQuery);
					}
					sb.append(" GROUP BY USER_ID ORDER BY COLUMN2 DESC");

				}else{
					sb.append("SELECT * FROM ");
					// ROW_NUMBER ranks the grouped users by descending summed count, starting at
					// 1. BETWEEN is therefore a 1-based, inclusive range, like the LIMIT branch:
					// start 11 and end 20 yields ranks 11 through 20.
					sb.append("(SELECT USER_ID AS COLUMN1, SUM(ENDORSE_COUNT) AS COLUMN2, ROW_NUMBER() OVER (ORDER BY SUM(ENDORSE_COUNT) DESC) AS ROWNUMBER FROM TBLSOCIALENDORSEMENTS WHERE KEYWORD_ID IN (");
					sb.append(generatePlaceHolers(strKeywordId.size()));
					sb.append(") ");
					if(!endorseType.equalsIgnoreCase("ALL")){
						sb.append(" AND ");
						sb.append(endorseTypeQuery);
					}
					sb.append(" GROUP BY USER_ID )");
					sb.append(" MAINQUERY WHERE ROWNUMBER BETWEEN ");
					sb.append(startIndex);
					sb.append(" AND ");
					sb.append(endIndex);
				}
			}
			logger.debug("getTaskExpertList query "+sb.toString());
			// Only the keyword ids are bound; the endorse filter and page bounds are already
			// written into the SQL text.
			rs = worker.executeQuery(sb.toString(),strKeywordId.toArray(),null);
			while(rs.next()){
				Guidance expert = new Guidance();
				expert.setUserId(rs.getString(1));
				expert.setRating(rs.getDouble(2));
				// Each row triggers its own directory lookup for the name, so a page of N experts
				// makes N lookups.
				expert.setDisplayName(getUserDisplayName(rs.getString(1)));
				expertList.add(expert);
			}
		} catch (Exception e) {
			throw new PortalException(e);
		}
		return expertList;
	}
	private static String generatePlaceHolers(int repeat){
		// Builds one comma-separated ? per value; for example, repeat 3 gives "?,?,?".
		return Collections.nCopies(repeat, "?").stream().collect(Collectors.joining(","));
	}

	/**
	 * Retrieves the number of Experts for the keyword
	 */
	@Override
	public int getTaskExpertsCount(List<Integer> strKeywordId, String endorseType) throws PortalException{

		String endorseTypeQuery = null;
		int count = 0;
		if(endorseType.equalsIgnoreCase("SYSTEM")){
			endorseTypeQuery = "ENDORSED_BY = 'SYSTEM'";
		}else if(endorseType.equalsIgnoreCase("USER")){
			endorseTypeQuery = "ENDORSED_BY <> 'SYSTEM'";
		}
		String keyList = strKeywordId.toString();
		keyList = keyList.substring(1, keyList.length()-1);

		StringBuffer sb = new StringBuffer(400);
		// Distinct users are counted, so a user endorsed for several of the keywords counts once,
		// matching the one row per USER_ID in the grouped expert list.
		sb.append("SELECT COUNT(DISTINCT USER_ID) AS TOTALEXPERTS FROM TBLSOCIALENDORSEMENTS WHERE KEYWORD_ID IN (");
		sb.append(generatePlaceHolers(strKeywordId.size()));
		sb.append(") ");
		if(!endorseType.equalsIgnoreCase("ALL")){
			sb.append(" AND ");
			sb.append(endorseTypeQuery);
		}
		logger.debug("getTaskExpertCount query "+sb.toString());
		try (ISqlWorker worker = DataManager.createWorker()){

			ResultSet rs = worker.executeQuery(sb.toString(),strKeywordId.toArray(),null);
			// COUNT yields a single row, so count stays 0 only if no row is read.
			while(rs.next()){
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			throw new PortalException(e);
		}
		return count;
	}


	/**
	 * Resolves the principal for the given DB ID and returns its display name
	 */
	private String getUserDisplayName(String dbID) throws PortalException {

		IDirSystem dirSystem;
		IDirPrincipal dirPrincipal = null;
		IURI principalURI = null;
		String display = "";
		// A non-numeric id gives a null URI, and a lookup with no principal leaves the name unset;
		// either way the empty string is returned.
		principalURI = getURI(dbID);
		logger.debug("principalURI : " + principalURI);
		if(principalURI != null){
			// The directory system is fetched only when a URI exists.
			dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
		}
		if(dirPrincipal != null){
			display = dirPrincipal.getName();
		}
		return display;
	}

	/**
	 * Retrieves the URI for the given principal ID, or null if the ID is not numeric
	 */
	private IURI getURI(String id) {
		try{
			// USER_ID is stored as text, so it must parse as an int before conversion; a
			// non-numeric or out-of-range value is logged and null is returned.
			int intID = Integer.parseInt(id);
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
			return thingIDService.convertToCurrentFormat(intID);
		}catch(NumberFormatException nfe){
			logger.warn(" NumberFormatException : "+ nfe.getMessage());
		}
		return null;
	}	
}
