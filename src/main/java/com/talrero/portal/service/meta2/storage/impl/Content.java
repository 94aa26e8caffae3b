/*
 * Content thing whose file metadata (length, original file name, MIME type, imported flag, content
 * URI, link target and the inso URI) lives in a ContentInfo that is loaded lazily. Three flags
 * track where those values came from: a database load, putContentInfo, or putInsoURI for the inso
 * URI alone. The set methods clear the flags, write through ContentInfo, refresh the thing through
 * the thing service and then mark the info as loaded. getInputStream resolves the content URI to a
 * content store and opens its stream.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.content.IContentSource;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Content extends Thing implements IContent, IContentSource {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final long serialVersionUID = -2529593362315139968L;

	public Content() {
		;
	}

	public Content(IThingID thingID) {
		super(thingID);
	}

	/**
	 * contentInfo is not transient but the flags are, so after deserialization the flags read
	 * false and the next access reloads.
	 */
	ContentInfo contentInfo = null;
	transient boolean hasContentInfo = false;
	transient boolean hasContentInfoPut = false;
	transient boolean hasInsoContentInfoPut = false;

	private ContentInfo getContentInfo() {
		if (contentInfo == null) {
			contentInfo = new ContentInfo(thingID);
		}
		return contentInfo;
	}

	// lazy loading
	private ContentInfo loadContentInfo() throws MetaException {
		// Values given through putContentInfo are returned without a database read.
		if (hasContentInfo || hasContentInfoPut) {
			return contentInfo;
		}

		getContentInfo();

		contentInfo.loadExtendedInfo();
		hasContentInfo = true;
		return contentInfo;
	}

	// lazy loading
	private ContentInfo loadInsoContentInfo() throws MetaException {
		// Only a full load or putInsoURI avoids the database here: after putContentInfo alone,
		// getInsoURI still loads.
		if (hasContentInfo || hasInsoContentInfoPut) {
			return contentInfo;
		}

		getContentInfo();

		contentInfo.loadExtendedInfo();
		hasContentInfo = true;
		return contentInfo;
	}

	@Override
	public long getContentLength() throws MetaException {
		return loadContentInfo().getContentLength();
	}

	@Override
	public IURI getContentURI() throws MetaException {
		return loadContentInfo().getContentURI();
	}

	public String getLinkTarget() throws MetaException {
		return loadContentInfo().getLinkTarget();
	}

	public void setLinkTarget(String linkTarget) throws MetaException {
		loadContentInfo().setLinkTarget(linkTarget);
	}

	@Override
	public IURI getInsoURI() throws MetaException {
		return loadInsoContentInfo().getInsoURI();
	}

	@Override
	public boolean getIsImported() throws MetaException {
		return loadContentInfo().getIsImported();
	}

	@Override
	public String getMimeType() {
		try {
			// A load failure is logged and null returned instead of the exception.
			return loadContentInfo().getMimeType();
		} catch (MetaException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	public InputStream getInputStream(boolean releaseStream) {
		try {
			IURI contentUri = getContentURI();
			// Content with no content URI has no stream, so null is returned.
			if (contentUri == null) {
				return null;
			}

			IContentManager contentManager = PortalSystem.getComponentProvider(IContentManager.class);
	        IContentService contentService = contentManager.acquireService(contentUri);
	        if (contentService == null) {
	        	// When no service claims the URI, the content manager's default component is used.
	        	contentService = (IContentService) contentManager.getDefaultComponent();
	        }
	        IContentStore store = contentService.lookup(contentUri, null);
			return store.getInputStream(releaseStream);
		} catch (PortalException e) {
			logger.error(e.getMessage(), e);
		}
		return null;

	}

	// nothing to release
	public void release() {
	}

	@Override
	public String getOrigFileName() throws MetaException {
		return loadContentInfo().getOrigFileName();
	}

	public void putContentInfo(long contentLength, String origFileName, String mimeType, boolean isImported, IURI contentURI) {
		getContentInfo().putContentInfo(contentLength, origFileName, mimeType, isImported, contentURI);
		// Marks the given values so later reads skip the database.
		hasContentInfoPut = true;
	}

	@Override
	public void setContentInfo(long contentLength, String origFileName, String mimeType, boolean isImported, IURI contentURI) throws MetaException {
		// The flags are cleared before writing, then hasContentInfo is set after the refresh, so
		// later reads use the values just written without reloading.
		hasContentInfo = false;
		hasContentInfoPut = false;
		hasInsoContentInfoPut = false;

		getContentInfo().setContentInfo(contentLength, origFileName, mimeType, isImported,  contentURI);
		mc.getThingService().refreshThing(thingID, false);
		hasContentInfo = true;
	}

	public void setInsoURI(IURI insoUri) throws MetaException {
		hasContentInfo = false;
		hasContentInfoPut = false;
		hasInsoContentInfoPut = false;

		// With the flags just cleared, this load always reads the database first, so the other
		// fields are current before the inso URI is set.
		loadContentInfo().setInsoURI(insoUri);
		mc.getThingService().refreshThing(thingID, false);
		hasContentInfo = true;
	}

	public void setContentURI(IURI contentURI) throws MetaException {
		// Unlike the other setters, this leaves the inso put flag as it was.
		hasContentInfo = false;
		hasContentInfoPut = false;

		loadContentInfo().setContentURI(contentURI);
		mc.getThingService().refreshThing(thingID, false);
		hasContentInfo = true;
	}

	public void putInsoURI(IURI insoUri) throws MetaException {
		getContentInfo().putInsoURI(insoUri);
		hasInsoContentInfoPut = true;
	}


	@Override
	protected void invalidate() {
		// The ContentInfo object is kept; clearing all three flags makes the next read reload it.
		hasContentInfo = false;
		hasContentInfoPut = false;
		hasInsoContentInfoPut = false;
		super.invalidate();
	}

	@Override
	protected void updateThingID(IThingID newID) {
		super.updateThingID(newID);
		if (contentInfo != null)
			contentInfo.setThingID(newID);
	}

	@Override
	public void saveExtendedInfo() throws MetaException {
		// The content info is saved before the base thing's extended info.
		ContentInfo info = getContentInfo();
		info.saveExtendedInfo();
		super.saveExtendedInfo();
	}

	@Override
	public void loadExtendedInfo() throws MetaException {
		loadContentInfo();
		super.loadExtendedInfo();
	}

}
