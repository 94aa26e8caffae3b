package com.talrero.portal.service.socialbpm.app.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialbpm.app.IAppEndorsementService;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App Endorsement Service implementation class. This service is used to store the keywords (tags)
 * for webMethods apps (runtime/taskDialog etc).
 * @see IAppEndorsementService
 * 
 * 
 */
public class AppEndorsementService extends BaseComponent implements IAppEndorsementService {
    /**
     * Created eagerly during class initialization, so every caller of getInstance shares this one
     * object.
     */
    private static IAppEndorsementService instance = new AppEndorsementService();

    /**
     * Constructor Note: This service is uses singleton design pattern. So external access to the
     * constructor is not allowed
     */
    private AppEndorsementService() {
        // Empty
    }

    /**
     * Getter to the singleton instance of this class
     */
    public static IAppEndorsementService getInstance() {
        return instance;
    }

    @Override
    public List<Keyword> getKeywordByApp(IURI appURI) throws PortalException {
        // We try to take the best parameter possible for the input capacity
        List<Keyword> result = new ArrayList<Keyword>(50);

        // The worker is closed by try-with-resources even when a SQLException is rethrown as a
        // PortalException.
        try (ISqlWorker worker = DataManager.createWorker()) {

            // We take the DB ID from the input
            IThingID id = (IThingID) appURI;

            Object[] args = new Object[] { id.getDbID() };
            // Column 1 holds the keyword name and column 2 its ID; every row becomes a Keyword of
            // type "tag".
            ResultSet rs = worker.executeQueryProcResult("spGetKeywordByApp", args);

            while (rs.next()) {
                String keyword = rs.getString(1);
                // getInt returns 0 for a SQL NULL, so a missing ID shows up as keyword ID 0.
                Integer keywordID = rs.getInt(2);
                result.add(new Keyword(keywordID, keyword, "tag"));

            }
        } catch (SQLException e) {
            throw new PortalException(e);
        }
        return result;
    }
    
    @Override
    public List<Integer> getKeywordIdByApp(IURI appURI) throws PortalException {
        // We try to take the best parameter possible for the input capacity
        List<Integer> result = new ArrayList<Integer>(50);

        try (ISqlWorker worker = DataManager.createWorker()) {

            // We take the DB ID from the input
            IThingID id = (IThingID) appURI;
           
            Object[] args = new Object[] { id.getDbID() };
            // Uses the same procedure as getKeywordByApp but keeps only the ID column.
            ResultSet rs = worker.executeQueryProcResult("spGetKeywordByApp", args);

            while (rs.next()) {
                
                Integer keywordID = rs.getInt(2);
                result.add(keywordID);

            }
        } catch (SQLException e) {
            throw new PortalException(e);
        }
        return result;
    }

    @Override
    public void addKeywordToApp(List<Integer> keywords, IURI appURI) throws PortalException {
        try (ISqlWorker worker = DataManager.createWorker()) {
            worker.executeUpdateProc("spAddKeywordToApp", new Object[] { keywords, ((IThingID) appURI).getDbID() });
        } catch (SQLException e) {
            throw new PortalException(e);
        }
    }

    @Override
    public void deleteKeywordFromApp(IURI appURI, List<?> keywords) throws PortalException {
        try (ISqlWorker worker = DataManager.createWorker()) {
            // We take the DB ID from the input
            IThingID id = (IThingID) appURI;
            // A null list is passed through as null in the first slot, so the procedure receives
            // an explicit null instead of a missing argument.
            Object[] args = keywords != null ? new Object[] { keywords, id.getDbID() } : new Object[] { null, id.getDbID() };
            worker.executeUpdateProc("spDeleteKeywordFromApp", args);
        } catch (SQLException e) {
            throw new PortalException(e);
        }
    }

	public List<String> getTaskContributorList(IURI taskURI) throws PortalException {
		List<String> result = null;
		try (ISqlWorker worker = DataManager.createWorker()) {
			IThingID taskID = (IThingID) taskURI;
			Object[] args = new Object[] { taskID.getDbID()};
			ResultSet rs = worker.executeQueryProcResult("spGetTaskContributorList", args);
			// Only the last row's first column is kept. With no rows the empty string splits into
			// one empty element, so the result is a one-element list containing "".
			String contributorIds = "";
			while (rs.next()) {
				contributorIds = rs.getString(1);
			}
			String[] endorseUserIds = contributorIds.split(",");

			// The set removes duplicate IDs, so "5,7,5" gives two entries; list order then follows
			// HashSet iteration, not the input order.
			Set<String> endorsePricipalIdSet = new HashSet<String>(endorseUserIds.length);

			for (String str : endorseUserIds) {
				endorsePricipalIdSet.add(str);
			}

			result = new ArrayList<String>(endorsePricipalIdSet);
		} catch (SQLException e) {
			throw new PortalException(e);
		}
		return result;
	}
}
