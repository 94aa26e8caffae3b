/*
 * Caches the keyword text of one thing, which is loaded from and saved to the database as a CLOB.
 * getKeywords returns only the cached value, so loadExtendedInfo must run first for stored
 * keywords to be seen.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingKeywordsInfo;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingKeywordsInfo extends ThingInfoBase implements IThingKeywordsInfo {

	public ThingKeywordsInfo(IThingID thingID) {
		super(thingID);
	}
	String keywords = null;
	public void loadExtendedInfo() throws MetaException  {
		try (ISqlWorker worker = mc.createWorker()) {

			Object[] rgo = new Object[] { thingID.getDbID() };
			ResultSet rs = worker.executeQueryProcResult("spThingKeywords", rgo);
			// Only column 1 of the first row is read; when there is no row, the keywords become
			// null.
			if (rs.next()) {
				keywords = worker.getClob(rs, 1);
			} else {
				keywords = null;
			}
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}
	public void saveExtendedInfo() throws MetaException {
		try (ISqlWorker worker = mc.createWorker()) {
			// Writes the cached text into TBLKEYWORDS.KEYWORDS for the row whose IDTHING is this
			// thing's database id.
			worker.executeClobUpdate("TBLKEYWORDS", "KEYWORDS", keywords, "IDTHING", thingID.getDbID());
		} catch (SQLException e) {
			throw new MetaException(e);
		}
	}
	public String getKeywords() throws MetaException {
		return keywords;
	}
	/**
	 * Changes only the cached value, while setKeywords below also saves it at once.
	 */
	public void putKeywords(String keywords) {
		this.keywords = keywords;
	}
	public void setKeywords(String keywords) throws MetaException{
		this.keywords = keywords;
		this.saveExtendedInfo();
	}

}
