/*
 * Declares the operations on a presentation content cache. A key is first built from a thing ID, a
 * principal ID and a variant string, and that key is then used to test for, fetch, stream, store
 * or invalidate content. Each store call carries a list of dependent thing IDs, and the
 * invalidation methods can target entries by thing, by principal or by both. getCache exposes the
 * underlying dependent cache.
 */
package com.talrero.portal.mech.cache;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.caches.IDependentCache;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

public interface IPresentationCacheMechanics extends IMechanics
{
	public ICacheKey getKey( IThingID aThingID, IThingID aPrincipalID, String aVariant ) throws PortalException;

	public boolean hasContent( ICacheKey aCacheKey ) throws PortalException;

	public byte[] getContent( ICacheKey aCacheKey ) throws PortalException;

	/**
	 * Returns a boolean instead of the bytes, so the content goes straight to the stream and the
	 * caller learns the outcome only from the return value.
	 */
	public boolean writeContent( ICacheKey aCacheKey, OutputStream anOutputStream ) throws PortalException, IOException;

	public boolean writeContent( ICacheKey aCacheKey, Writer anOutputWriter ) throws PortalException, IOException;

	public void putContent( ICacheKey aCacheKey, byte[] aContent, IThingIDList theDependentIDs ) throws PortalException;
	
	/**
	 * Same as the three-argument byte form, with an extra long limit on how long the entry may be
	 * stored.
	 */
	public void putContent( ICacheKey aCacheKey, byte[] aContent, IThingIDList theDependentIDs, long aMaxStorageTime ) throws PortalException;

	public void putContent( ICacheKey aCacheKey, String aContent, IThingIDList theDependentIDs ) throws PortalException;

	public void putContent( ICacheKey aCacheKey, InputStream anInputStream, IThingIDList theDependentIDs ) throws PortalException, IOException;

	public void invalidateAllContent() throws PortalException;

	public void invalidateDependentContent( IThingID aThingID ) throws PortalException;

	public void invalidateContentForUser( IThingID aPrincipalID ) throws PortalException;

	public void invalidateDependentContentForUser( IThingID aThingID, IThingID aPrincipalID ) throws PortalException;

	public void invalidateContent( ICacheKey aCacheKey ) throws PortalException;

	public IDependentCache getCache();
}
