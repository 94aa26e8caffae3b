package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Computes the set of rights a user holds on a thing.
 */
public class AuthorizeRestrict extends BaseStoredProcedure
{
    public String getName() {        return "spAuthorizeRestrict"; }

    /**
     * args are thing id and user id; returns one element, the granted rights as a string, empty
     * when none.
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes)
        throws SQLException, ServerBusyException, DeadlockException {

            Integer thingID = (Integer) args[0];
            Integer userID = (Integer) args[1];

            ResultSet rs = worker.executeQuery(getQuery1(),
                new Object[] { thingID },
                null);

            int idThingOwner = 0;
            // Both flags start true so a thing with no TBLTHING row is treated like a deleted one.
            boolean isInactive = true, isDeleted = true;
            if (rs.next()) {
                idThingOwner = rs.getInt(1);
                isInactive = rs.getBoolean(4);
                isDeleted = rs.getBoolean(5);
            }

            // missing, inactive or deleted things grant no rights
            if (isInactive || isDeleted) {
                return new Object[] { "" };
            }

            rs = worker.executeQuery(getQuery2(),
                new Object[] { thingID },
                null);
            if (rs.next()) {
                // this is a restricted to policy thing
                // try to evaluate authorization at the policy level
                int idThingPolicy = rs.getInt(1);

                // Recurses on the policy thing; the rights come only from the policy, and a policy
                // restricted to itself would not end.
                return this.executeQuery(worker,
                        new Object[] { new Integer(idThingPolicy), userID},
                        outTypes);
            }

            // rights given to the user directly
            RightSet userGranted  = new RightSet();
            RightSet userDenied   = new RightSet();
            RightSet userExclusive = new RightSet();

            rs = worker.executeQuery(getQuery3(),
                new Object[] { thingID,
                    userID
                },
                null);
            if (rs.next()) {
                userGranted = new RightSet(Atomic.getString(rs, 1, ""));
                userDenied = new RightSet(Atomic.getString(rs, 2, ""));
                userExclusive = new RightSet(Atomic.getString(rs, 3, ""));
            }

            RightSet totalGranted = new RightSet();
            // The owner gets every right; user deny and exclusive locks of others are not applied
            // in that branch.
            if (idThingOwner == userID.intValue()) {
                // all right gets owner
                totalGranted = (RightSet)IAccessRight.ALL_RIGHTS;
            } else {
                RightSet groupGranted = new RightSet();
                RightSet groupDenied  = new RightSet();

                // rights of the user's groups
                rs = worker.executeQuery(getQuery4(),
                    new Object[] { userID,
                        thingID
                    },
                    null);
                while (rs.next()) {
                    RightSet granted = new RightSet(Atomic.getString(rs, 1, ""));
                    RightSet denied = new RightSet(Atomic.getString(rs, 2, ""));
                    groupGranted.addAll(granted);
                    groupDenied.addAll(denied);
                }

                RightSet roleGranted = new RightSet();
                RightSet roleDenied = new RightSet();

                // rights of the user's roles, collected together with the group rights
                rs = worker.executeQuery(getQuery5(),
                    new Object[] { userID,
                        thingID
                    },
                    null);
                while (rs.next()) {
                    RightSet granted = new RightSet(Atomic.getString(rs, 1, ""));
                    RightSet denied = new RightSet(Atomic.getString(rs, 2, ""));
                    groupGranted.addAll(granted);
                    groupDenied.addAll(denied);
                }

                // rights held exclusively by other principals
                RightSet exclusiveLock = new RightSet();

                rs = worker.executeQuery(getQuery6(),
                    new Object[] { thingID,
                        userID
                    },
                    null);
                while (rs.next()) {
                    RightSet exclusive = new RightSet(Atomic.getString(rs, 1, ""));
                    exclusiveLock.addAll(exclusive);
                }

                // total allocation: 1. group 2. role 3. user 4. exclusive
                totalGranted.addAll(groupGranted);
                totalGranted.addAll(roleGranted);
                totalGranted.removeAll(groupDenied);
                totalGranted.removeAll(roleDenied);
                totalGranted.addAll(userGranted);
                totalGranted.addAll(userExclusive);
                totalGranted.removeAll(userDenied);
                totalGranted.removeAll(exclusiveLock);
            }

            return new Object[] { totalGranted.toString() };
    }

    /**
     * Getting info about basic requested thing by ID
     * rs fields:
     * 1. IDTHINGOWNER
     * 2. IDTYPE
     * 3. IDTHINGXTYPE
     * 4. ISINACTIVE
     * 5. ISDELETED
     *
     * @return - sql query string
     */
    protected String getQuery1()
    {
        return "SELECT IDTHINGOWNER, IDTYPE, IDTHINGXTYPE, ISINACTIVE, ISDELETED " +
            "FROM TBLTHING " +
            "WHERE IDTHING = ?";
    }

    /**
     * Retrieves the policy a thing is restricted to
     * rs. fields:
     * 1. IDTHINGPOLICY
     *
     * @return sql query string
     */
    protected String getQuery2()
    {
        return "SELECT IDTHINGPOLICY FROM TBLPOLICY " +
            "WHERE IDTHINGITEM = ?";
    }

    /**
     * Retrieves ACL record for a thing and a given principal
     * rs fields:
     * 1. GRANTED
     * 2. DENIED
     * 3. EXCLUSIVE
     *
     * @return sql statement to query ACL
     */
    protected String getQuery3()
    {
        return "SELECT GRANTED, DENIED, EXCLUSIVE " +
            "FROM TBLACL " +
            "WHERE IDTHING = ? AND IDTHINGPRINC = ?";
    }

    /**
     * Retrieves groups ACL for particular user
     * rs fields:
     * 1. GRANTED
     * 2. DENIED
     *
     * @return sql query string
     */
    protected String getQuery4()
    {
        return "SELECT GRANTED, DENIED " +
            "FROM TBLACL A " +
            "INNER JOIN TBLREL_USER_GROUP G " +
            "ON A.IDTHINGPRINC = G.IDTHINGGROUP " +
            "WHERE G.IDTHINGUSER = ? AND A.IDTHING = ?";
    }

    /**
     * Retrieves role rights for particular user
     * rs fields:
     * 1. GRANTED
     * 2. DENIED
     *
     * @return sql query string
     */
    protected String getQuery5()
    {
        return "SELECT GRANTED, DENIED " +
            "FROM TBLACL A " +
            "INNER JOIN TBLREL_USER_ROLE R " +
            "ON A.IDTHINGPRINC = R.IDTHINGROLE " +
            "WHERE R.IDTHINGUSER = ? AND A.IDTHING = ?";
    }

    /**
     * Retrieve exclusive rights of other principals
     * rs fields:
     * 1. EXCLUSIVE
     *
     * @return sql query
     */
    protected String getQuery6()
    {
        return "SELECT EXCLUSIVE " +
            "FROM TBLACL " +
            "WHERE IDTHING = ? AND IDTHINGPRINC <> ? AND EXCLUSIVE <> ''";
    }
}
