/*
 * Content metadata for a thing: URIs, length, original file name, MIME type, import flag and link
 * target. Writes come in two forms: set methods that declare MetaException and put methods that
 * take the same arguments but mostly declare none.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IURI;

/*********************************************************************
* Represents the information stored for a content.
 **********************************************************************/
public interface IContentInfo {
	IURI getContentURI() throws MetaException;
	/**
	 * The length is a long, so sizes beyond int range can be represented.
	 */
	long getContentLength() throws MetaException;
	String getOrigFileName() throws MetaException;
	String getMimeType() throws MetaException;
	IURI getInsoURI() throws MetaException;
	boolean getIsImported() throws MetaException;
	String getLinkTarget() throws MetaException;
	void setLinkTarget(String trimExt) throws MetaException;

	/**
	 * setContentInfo and putContentInfo take identical arguments, and only the set form declares
	 * MetaException. The same pairing appears in setUserInfo/putUserInfo and
	 * setWorkspaceInfo/putWorkspaceInfo.
	 */
	void setContentInfo(long contentLength, String writeBackFileName, String contentMimeType, boolean insoDocument, IURI dirURI) throws MetaException;
	void putContentInfo(long contentLength, String writeBackFileName, String contentMimeType, boolean insoDocument, IURI dirURI);

	void setInsoURI(IURI dirURI) throws MetaException;
	void setContentURI(IURI dirURI) throws MetaException;
	/**
	 * Unlike putContentInfo, putInsoURI does declare MetaException, so callers must handle it.
	 */
	void putInsoURI(IURI dirURI) throws MetaException;

}
