/*
 * Adds a user to a group named by its DN inside one transaction, and creates the group first when
 * no TBLGROUP row has that DN. The arguments arrive by position as user id, DN, display name, date
 * stamp and email. A new group gets its thing id from spThingNew using the default xtype of the
 * "group" type, then a TBLGROUP row and an "en" name. Only after that is the TBLREL_USER_GROUP
 * link inserted, so the link always refers to an existing group row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserGroupAdd extends BaseStoredProcedure
{
    /**
     * Logger instance
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public String getName()
    {
        return "spUserGroupAdd";
    }

    /**
     * Returns 1 both after a commit and after a duplicate link; any other failure is rolled back
     * and passed to throwException.
     */
    public int executeUpdate(ISqlWorker worker, Object[] objects) throws SQLException, ServerBusyException, DeadlockException
    {
        Integer idThingUser = (Integer) objects[0];
        String dn = (String) objects[1];
        String name = (String) objects[2];
        Number dateStamp = (Number) objects[3];
        String email = (String) objects[4];

        // have to manually activate transaction
        worker.beginTran();

        try
        {
            Integer idThingGroup = null;
            ResultSet rs = worker.executeQuery("SELECT IDTHING FROM TBLGROUP WHERE DN = ?", new Object[]
            { dn }, null);

            // Only the first matching row is read; when none matches, the id stays null, and that
            // null is what triggers group creation below.
            if (rs.next())
                idThingGroup = new Integer(rs.getInt(1));

            if (idThingGroup == null)
            {
                // The meta component is consulted only on this creation path, so linking to an
                // existing group never touches the type service.
                IMetaContext mc = PortalSystem.getComponentProvider(IMetaManager.class, "meta").getDefaultContext();
                int xtypeID = mc.getTypeService().getTypeFromName("group").getDefaultXType();

                // The out-parameter array asks for one INTEGER, which comes back in rout[0] as the
                // new thing id.
                Object[] rout = worker.executeQueryProcOut("spThingNew", new Object[]
                { xtypeID, null, dateStamp, Boolean.FALSE }, new int[]
                { java.sql.Types.INTEGER });
                idThingGroup = (Integer) rout[0];

                worker.executeUpdate("INSERT INTO TBLGROUP (IDTHING, DN, EMAIL) VALUES (?,?,?)", new Object[]
                { idThingGroup, dn, email }, null);

                worker.executeUpdateProc("spAddUpdateThingName", new Object[]
                { idThingGroup, name, null, "en" });
            }
            try
            {
                worker.executeUpdate("INSERT INTO TBLREL_USER_GROUP (IDTHINGUSER, IDTHINGGROUP) VALUES (?,?)", new Object[]
                { idThingUser, idThingGroup }, null);
            }
            catch (SQLIntegrityConstraintViolationException e)
            {
                // A unique-key clash here means the user is already in the group; the rollback
                // also undoes a group created earlier in this same call, and the caller still gets
                // 1.
                logger.warn("Duplicate call received for adding userID: " + idThingUser + " to group: " + name);
                worker.rollbackTran();
                return 1;
            }

            worker.commitTran();
        }
        catch (Exception e)
        {
            // Rolling back before rethrowing keeps a half-made thing record, group row or name
            // from being committed.
            worker.rollbackTran();
            throwException(e);
        }

        return 1;
    }
}
