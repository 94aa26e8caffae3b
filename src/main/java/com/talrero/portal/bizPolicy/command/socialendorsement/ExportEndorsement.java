/*
 * Exports all rows of the social endorsement table as an array of ExportedEndorsement objects,
 * with the user and endorser database ids replaced by directory DNs. handle and getEndorsements
 * both delegate to loadData, which runs one query and turns each row into an object through
 * getEndorsement, skipping rows that come back null. Each id is resolved by getUserDn, which
 * converts it to a URI through the meta manager's thing-ID service and looks the principal up in
 * the directory system.
 */
package com.talrero.portal.bizPolicy.command.socialendorsement;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportEndorsement extends Command {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    public static final String COMMAND_NAME = "exportEndorsement";
    public static final String ENDORSE_MECHANICS_NAME = "socialEndorsement";
    
    /**
     * getEndorsement reads these columns by position (1 user, 2 keyword, 3 endorser, 4 count), so
     * reordering the select list would silently swap fields.
     */
    private final static String SQL = 
            "SELECT USER_ID, KEYWORD_ID, ENDORSED_BY, ENDORSE_COUNT FROM TBLSOCIALENDORSEMENTS";
    
	public static class ExportEndorsementBean extends CommandBean {
	    
	    private static final long serialVersionUID = -2113573703595365089L;
	}
	
	@Override
    protected String getCommandBeanClassName() {
        return ExportEndorsementBean.class.getName();
    }	
	
	@Override
    public Class<?> getReturnType() {
       return ExportedEndorsement[].class;
    }
	
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
       return loadData();
    }
	
	public ExportedEndorsement[] getEndorsements(IContext context) throws BizException {
        context.getUserID();
        return loadData();
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
    
	/**
	 * Returns the rows in result-set order, or null if opening the worker, running the query or
	 * iterating throws; that exception is only logged at warn level. Failures inside a single row
	 * are caught in getEndorsement and only drop that row.
	 */
	protected ExportedEndorsement[] loadData() {
	    List<ExportedEndorsement> result = null;
	    try (ISqlWorker worker = DataManager.createWorker()) {
            ResultSet rs = worker.executeQuery(SQL);
            result = new LinkedList<ExportedEndorsement>();
            while (rs.next()) {
                ExportedEndorsement eendr = getEndorsement(rs);
                if (eendr != null) result.add(eendr);
            }
            return result.toArray(new ExportedEndorsement[result.size()]);
	    } catch (Exception e) {
	        logger.warn(e.getMessage());
	    }
	    return null;
	}

    /**
     * Builds an exported endorsement from the current row, or returns null
     * when either principal cannot be resolved.
     */
    protected ExportedEndorsement getEndorsement(ResultSet rs) {
        String userDn = null;
        String endorsedByDn = null;
        Integer keyId = null;
        Integer count = null;
        try {
            userDn = getUserDn(rs.getString(1));
            endorsedByDn = getUserDn(rs.getString(3));
            // rs.getInt returns 0 for SQL NULL, so a missing keyword id or count is exported as 0.
            keyId = rs.getInt(2);
            count = rs.getInt(4);
            // Because getUserDn falls back to the raw id, this rejects only rows whose stored id
            // is itself empty. For example, USER_ID "42" with no directory entry still exports,
            // with "42" as its DN.
            if (StringTools.isEmpty(userDn) || StringTools.isEmpty(endorsedByDn)) {
                throw new Exception("Endorsement Not exported: for user:" + rs.getString(1)
                        + " keyword:" + rs.getInt(2));
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
        return new ExportedEndorsement(userDn, endorsedByDn, keyId, count);
    }

    /**
     * Resolves the DN of the principal with the given database id; falls back
     * to the id itself when no principal is found.
     */
    protected String getUserDn(String dbId) throws Exception {
        // The String argument binds to getURI(Object), which parses it before the Integer overload
        // converts it.
        IURI principaluri = getURI(dbId);
        if (principaluri == null) return dbId;
        IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal principal = (IDirPrincipal) ds.lookup(principaluri);
        if (principal == null) return dbId;
        return principal.getDN();
    }

    protected IURI getURI(Integer id) {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
        return thingIDService.convertToCurrentFormat(id);
    }

    /**
     * Non-numeric input, including null (which String.valueOf renders as "null"), ends in a
     * NumberFormatException, a printed stack trace and a null URI. getUserDn treats a null URI as
     * not found.
     */
    protected IURI getURI(Object objid) {
        Integer id = null;
        try {
            id = Integer.parseInt(String.valueOf(objid));
            if (id != null) return getURI(id);
            return null;
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return null;
        }
    }
}
