/*
 * Implements versioned storage backed by a content thing. Metadata lives on the IContent thing,
 * while the bytes live in a content store addressed by the thing's content URI. write either
 * rebinds the existing URI or generates a new one through the service's default content service,
 * then records the stored length and the bound URI. read looks the store up again by that URI. The
 * setters rewrite every content-info field, and the owning user is kept as a numeric database ID
 * in a named variable.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IVersionedStorage;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DCVersionedStorage extends DCVersion implements IVersionedStorage
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/* Static Fields */
	protected static String VARN_USER="user";
	
	/* Instance Constructors */
	public DCVersionedStorage(DCVersionSession session,IThingID thingId) throws VersionException
	{
		super(session,thingId);
	}

	/* Instance Methods: Interface IVersionedStorage */
	public long getSize() throws VersionException
	{
		try
		{
			// The length comes from the content info recorded by write, not from the store itself.
			return ((IContent)m_thingID.getThing()).getContentLength();
		}
		catch(MetaException ex)
		{
			logger.error("could not get content size",ex);
			throw new VersionException(ex);
		}
	}
	
	public void write(InputStream input) throws VersionException
	{
		try
		{
			IContent content=(IContent)m_thingID.getThing();
			
			IContentService contentService=null;
			
			//open the existing store
			IURI uri=content.getContentURI();
			// A non-empty URI means content was written before. Its service is found through the
			// content manager, and the same URI is bound again.
			if(uri!=null && !StringTools.isEmpty(uri.toString()))
			{
				IContentManager cm=PortalSystem.getComponentProvider(IContentManager.class);
				contentService=cm.acquireService(uri);
			}
			else //create a new store
			{
				contentService=m_service.getContentService();
				
				if(contentService!=null)
				{
					IGlobalProvider gp=PortalSystem.getComponentProvider(IGlobalProvider.class);
					
					// The new URI is built from the content's name in the portal system locale's
					// language plus its database ID.
					uri=contentService.generateContentURI(content.getName(gp.getPortalSystemLocale().getLanguage()),content.getDbID().toString());
				}
			}
			
			if(contentService==null) {
				// This is reached when the default content service is null or the manager returns
				// no service. String.valueOf keeps the message working even when uri is null.
				throw new VersionException(Service.class,"POP.004.0120",new Object[]{String.valueOf(uri)});
			}
			
			// A fresh store is created on every write, including overwrites.
			IContentStore store=contentService.createContent();
			
			store.setInputStream(input);
			
			// The result of bind is kept because the bound URI is what gets recorded on the
			// content.
			uri=contentService.bind(uri,store);
			
			//complete the setting of the content
			content.setContentInfo(store.getLength(),content.getOrigFileName(),content.getMimeType(),content.getIsImported(),uri);
		}
		catch(MetaException ex)
		{
			logger.error("DCVersionedStorage.write() : could not write the versioned file to the content service",ex);
			throw new VersionException(ex);
		}
	}
	
	public InputStream read() throws VersionException
	{
		try
		{
			IURI uri=((IContent)m_thingID.getThing()).getContentURI();
			// A null or empty URI means nothing has been written yet.
			if(uri==null || StringTools.isEmpty(uri.toString())) {
				throw new VersionException(Service.class,"POP.004.0121",new Object[]{m_thingID.toString()});
			}
			
			IContentStore store=null;
			IContentManager cm=PortalSystem.getComponentProvider(IContentManager.class);
			store=(IContentStore)cm.lookup(uri);
			
			if(store==null) {
				throw new VersionException(Service.class,"POP.004.0122",new Object[]{uri.toString()});
			}

			return store.getInputStream(false);
		}
		catch(PortalException ex) {
			logger.error("could not read versioned content",ex);
			throw new VersionException(ex);
		}
	}
	
	public void setMimeType(String sMimeType) throws VersionException
	{
		try
		{
			IContent content=(IContent)m_thingID.getThing();
			
			// setContentInfo always takes all five fields, so the current length, file name,
			// import flag and URI are passed back unchanged. setFileName works the same way.
			content.setContentInfo(content.getContentLength(),content.getOrigFileName(),sMimeType,content.getIsImported(),content.getContentURI());
		}
		catch(MetaException ex)
		{
			logger.error("could not set mime type",ex);
			throw new VersionException(ex);
		}
	}
	
	public String getMimeType() throws VersionException
	{
		try
		{
			String sMimeType=((IContent)m_thingID.getThing()).getMimeType();
			if(sMimeType==null) {
				// A null MIME type comes back as an empty string, so callers never receive null
				// from this method.
				sMimeType="";
			}
			return sMimeType;
		}
		catch(MetaException ex)
		{
			logger.error("could not get mime type",ex);
			throw new VersionException(ex);
		}
	}
	
	public void setFileName(String sFileName) throws VersionException
	{
		try
		{
			IContent content=(IContent)m_thingID.getThing();
			
			content.setContentInfo(content.getContentLength(),sFileName,content.getMimeType(),content.getIsImported(),content.getContentURI());
		}
		catch(MetaException ex)
		{
			logger.error("could not set content file name",ex);
			throw new VersionException(ex);
		}
	}
	
	public String getFileName() throws VersionException
	{
		try
		{
			// Unlike getMimeType, a null file name is returned as is.
			return ((IContent)m_thingID.getThing()).getOrigFileName();
		}
		catch(MetaException ex)
		{
			logger.error("could not get content file name",ex);
			throw new VersionException(ex);
		}
	}

	public String getUser() throws VersionException
	{
		String sUserDbId=getVarByName(VARN_USER);
		// The stored text is parsed with a default of 0. Missing, unparsable, zero or negative
		// values all throw. For example, "42" gives 42, which is converted to a thing ID and
		// returned in its string form.
		int nUserDbId=StringTools.parseIntDef(sUserDbId,0);
		
		if(nUserDbId<=0) {
			throw new VersionException(Service.class,"POP.004.0123",new Object[]{sUserDbId});
		}

		IThingID userId=m_metaContext.getThingIDService().convertToCurrentFormat(nUserDbId);
		
		// The result is null when the database ID no longer maps to a thing ID.
		return userId!=null ? userId.toString() : null;
	}
	
	public void setUser(String sUserId) throws VersionException
	{
		try
		{
			IURI userUri=PortalSystem.getPortalSystem().acquireURI(sUserId);
			
			// The user string must resolve to a URI that is an IThingID. Any other URI kind is
			// rejected with the same error getUser uses.
			if(userUri==null || !(userUri instanceof IThingID)) {
				throw new VersionException(Service.class,"POP.004.0123",new Object[]{sUserId});
			}
			
			IThingID userId=(IThingID)userUri;
			
			// Only the database ID is stored. getUser converts it back into a thing ID string, not
			// the text passed in here.
			setVarByName(VARN_USER,String.valueOf(userId.getDbID()));
		}
		catch(PortalException ex) {
			throw new VersionException(ex);
		}
	}

}
