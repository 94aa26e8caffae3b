/*
 * Awards a SYSTEM endorsement for every pair of user and keyword in a SystemEndorsement. For each
 * pair it adds the rating to the existing count, or inserts a row with the rating as the starting
 * count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.socialendorsement.SystemEndorsement;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.List;

public class AddSystemEndorsement extends BaseStoredProcedure
{
	@Override
	public String getName() {
		return "spAddSystemEndorsement";
	}
	@Override
	public String getPackageName() {
		return null;
	}
	@Override
	public int executeUpdate(ISqlWorker sqlWorker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException
	{
		SystemEndorsement se = (SystemEndorsement)args[0];
		List<Integer> keywordIds = se.getKeywordIdsList();
		List<String> userIds = se.getUserIdsList();
		double pointAwarded = se.getRating();
		String endorseBy = "SYSTEM";

		// Each pair takes one update and, if that matched nothing, one insert, so 2 users and 3
		// keywords give 6 updates. An empty list on either side writes nothing, and 1 is returned
		// either way.
		for (String uid : userIds) {
			for(Integer keywordId:keywordIds){
				int updated = sqlWorker.executeUpdate("UPDATE TBLSOCIALENDORSEMENTS SET "
		                + "ENDORSE_COUNT = ENDORSE_COUNT + ? "
		                + " WHERE USER_ID = ? AND KEYWORD_ID = ? AND ENDORSED_BY = ?", new Object[] { pointAwarded, uid, keywordId, endorseBy }, null);
		        if (updated == 0)
		        {
		            sqlWorker.executeUpdate("INSERT INTO TBLSOCIALENDORSEMENTS"
		                    + " (USER_ID, KEYWORD_ID, ENDORSED_BY, ENDORSE_COUNT)" + " VALUES (?,?,?,?)", new Object[] { uid, keywordId, endorseBy, pointAwarded }, null);
		        }
			}
		}

		return 1;

	}

}
