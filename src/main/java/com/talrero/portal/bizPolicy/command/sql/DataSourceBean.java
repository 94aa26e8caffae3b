/*
 * Carries the fields of one data source definition as a command bean, and RegisterDataSource reads
 * them in its handle method to build a connection info. Every string field starts empty except the
 * original name, which starts null. release first clears the base bean's state and then puts every
 * field back to those starting values, so a reused bean carries nothing over from an earlier
 * request.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class DataSourceBean extends CommandBean {
	private static final long serialVersionUID = -6988529243323041387L;

	/**
	 * The only field that starts, and resets, as null rather than an empty string;
	 * RegisterDataSource does not pass it on.
	 */
	protected String m_origName = null;
	protected String m_dsn = "";
	protected String m_displayName = "";
	protected String m_connProviderClass = "";
	protected String m_sqlWorkerClass = "";
	protected String m_params = "";
	protected String m_serverType = "";
	/**
	 * Passed by RegisterDataSource as the def argument of the new connection info; false unless a
	 * caller sets it.
	 */
	protected boolean m_default = false;


	public DataSourceBean()
	{
		super();
	}

    /**
     * Each field must be reset to the value its declaration gives, or a released bean would differ
     * from a freshly built one.
     */
    public void release()
    {
    	super.release();
		m_origName = null;
		m_dsn = "";
		m_displayName = "";
		m_connProviderClass = "";
		m_sqlWorkerClass = "";
		m_params = "";
		m_serverType = "";
		m_default = false;
    }



    public String getOrigName() {
        return m_origName;
    }

    public void setOrigName(String origName) {
        m_origName = origName;
    }

    public String getDsn() {
        return m_dsn;
    }

    public void setDsn(String dsn) {
        m_dsn = dsn;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    public String getConnProviderClass() {
        return m_connProviderClass;
    }

    public void setConnProviderClass(String connProviderClass) {
        m_connProviderClass = connProviderClass;
    }

    public String getSqlWorkerClass() {
        return m_sqlWorkerClass;
    }

    public void setSqlWorkerClass(String sqlWorkerClass) {
        m_sqlWorkerClass = sqlWorkerClass;
    }

    public String getParams() {
        return m_params;
    }

    public void setParams(String params) {
        m_params = params;
    }

    public String getServerType() {
        return m_serverType;
    }

    public void setServerType(String serverType) {
        m_serverType = serverType;
    }

    /**
     * A boolean getter with a get prefix, paired with setDefault below.
     */
    public boolean getDefault() {
        return m_default;
    }

    public void setDefault(boolean aDefault) {
        m_default = aDefault;
    }


}
