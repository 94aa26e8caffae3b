/*
 * Command bean holding only a data source name, read by GetDataSource and UnregisterDataSource;
 * release resets it to an empty string so a reused bean starts blank.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class DataSourceNameBean extends CommandBean {
	private static final long serialVersionUID = 5710475656197828113L;

	protected String m_dsn = "";

	public DataSourceNameBean()
	{
		super();
	}

    public void release()
    {
    	super.release();
    	m_dsn = "";
    }

    public String getDsn() {
        return m_dsn;
    }

    public void setDsn(String dsn) {
        m_dsn = dsn;
    }

}
