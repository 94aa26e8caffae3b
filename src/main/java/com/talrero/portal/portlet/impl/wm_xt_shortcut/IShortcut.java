/*
 * Declares access to a shortcut's three integer target values: database ID, type ID and data
 * source.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut;

import com.talrero.portal.service.meta2.MetaException;

/**
 * API into this XType
 */
public interface IShortcut
{
	public int getTargetDbID() throws MetaException;

	public void setTargetDbID(int value) throws MetaException;
	/**
	 * Each value has two setters. The plain setter may throw MetaException, while the Value setter
	 * declares no exception.
	 */
	public void setTargetDbIDValue(int value);

	public int getTargetXType() throws MetaException;
	public void setTargetXType(int value) throws MetaException;
	public void setTargetXTypeValue(int value);

	public int getTargetDataSource() throws MetaException;
	public void setTargetDataSource(int value) throws MetaException;
	public void setTargetDataSourceValue(int value);
}
