package com.talrero.portal.bizPolicy.biz.sql;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.sql.IConnectionInfo;

import java.util.List;

/**
 * Manages named JDBC data sources. Names are the key used by register, update, unregister and
 * getDataSource, so they tie these calls together.
 */
public interface IConnectionManagerPolicy
        extends IBizPolicy {
    /**
    * This method registers a new jdbc connection
    */
    void registerDataSource ( IContext p_context, String p_name, String p_url,
                              boolean p_poolable, String p_driverClass, String p_username,
                              String p_passwd, String p_description )
            throws BizException;

    /**
     * This method updates a jdbc connection
     */
    void updateDataSource ( IContext p_context, String p_oldname, String p_name, String p_url,
                            boolean p_poolable, String p_driverClass, String p_username,
                            String p_passwd, String p_description )
            throws BizException;

    /**
    * Unregisters a jdbc connection
    */
    void unregisterDataSource ( IContext p_context, String p_name )
            throws BizException;

    /**
    * Returns a list of IConnectionInfo objects.
    */
    List<IConnectionInfo> listDataSources ( IContext p_context )
    throws BizException;

    /**
    * Returns a single connection info object
    */
    IConnectionInfo getDataSource ( IContext p_context, String p_name )
    throws BizException;
} // End of interface IConnectionManagerPolicy
