package com.talrero.portal.bizPolicy.biz.sql;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;

import java.sql.ResultSet;

/**
 * Runs SQL against a data source chosen by the name it was registered under in
 * IConnectionManagerPolicy.
 */
public interface ISQLPolicy
        extends IBizPolicy {
    /**
    * This method executes a query on the named connection with the given
    * arguments and types, and returns the result as a ResultSet.
    */
    public ResultSet executeQuery ( IContext p_context, String p_connectionName, String p_sql,
                                    Object[] p_args, Object[] p_types )
            throws BizException;

    // End ISQLPolicy
} // End of interface ISQLPolicy
