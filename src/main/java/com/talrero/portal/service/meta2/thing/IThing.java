/*
 * Full contract for a thing, combining the ID, base, parent, date, name, note, info and keyword
 * facets with cache listening, sort info, serialization and cloning. On top of these it adds
 * deactivate, reactivate, delete and destroy operations, a change of extended type, version
 * access, container membership and numbered relations to other things. Every method here except
 * hashCode and getThingID declares MetaException.
 */
package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.cache.ICacheObjectListener;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.ISortInfo;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.Serializable;
import java.util.Map;

public interface IThing extends IThingIDBase, IThingBaseInfo,
		IThingParentInfo, IThingDateInfo, IThingNameInfo, IThingNoteInfo, IThingInfo, IThingKeywordsInfo,
		ICacheObjectListener, ISortInfo, Serializable, Cloneable {

	/**
	 * Deprecated sentinel whose value is null, so comparing an ID against it is the same as a null
	 * check.
	 */
	@Deprecated
	public static final IThingID INVALID_ID = null;

	/**
	 * Deactivate and reactivate take a destination parent ID, and this overload also names the
	 * parent the thing is taken from.
	 */
	public abstract void deactivate(IThingID parentID,
			IThingID dstParentID) throws MetaException;

	public abstract void deactivate(IThingID dstParentID)
			throws MetaException;

	public abstract void reactivate(IThingID dstParentID)
			throws MetaException;

	/**
	 * Deletion takes a caller-supplied date as a long and the acting user ID; this overload also
	 * takes a destination parent.
	 */
	public abstract void delete(long deletionDate, IThingID userID,
			IThingID dstParentID) throws MetaException;

	public abstract void delete(long deletionDate, IThingID userID)
			throws MetaException;

	public abstract void destroy() throws MetaException;

	/**
	 * Returns an IThingID, which carries an XTypeID through IThingIDBase, so the returned ID can
	 * differ from the one held before the call.
	 */
	public abstract IThingID setXTypeID(int xTypeID) throws MetaException;

	public abstract IVersionInfo getVersionInfo() throws MetaException;

	public abstract int addToContainer(IThingID containerID) throws MetaException;

	public abstract void removeFromContainer(IThingID containerID) throws MetaException;

	/**
	 * A relation is identified by target ID, a one-to-one flag and a relation ID, and unrelate
	 * takes the same three values.
	 */
	public abstract void relate(IThingID targetID, boolean isOneToOne, int relationID) throws MetaException;

	public abstract void unrelate(IThingID targetID, boolean isOneToOne, int relationID) throws MetaException;
	
	/** Allows things to do some work at creation time.
	 * @throws MetaException
	 */
	@Deprecated
	public abstract void onLoad() throws MetaException;

	/** 
	 * Allows things to do some work at save time.
	 * @throws MetaException
	 */
	@Deprecated
	public abstract IThingID onSave(IThingID newParentID, IThingID userID, IMetaContext mctx) throws MetaException;

	/** Allows things to do some work at copy time.
	 * @throws MetaException
	 */
	public IThingID copy(IThingID newParentID, IThingID userID, IMetaContext mctx) throws MetaException;

	/**
	 * Returns the hash code for this thing.
	 */
	@Override
	public int hashCode();

	/**
	 * Applies a map of property names to values and returns a DifferenceMap as the result.
	 */
	public DifferenceMap setProperties(Map<String, ?> keyvals) throws MetaException;

	public IThingID getThingID();

	public IURI getTreePath() throws MetaException;

	/**
	 * IThingFactory declares loadThings with this same signature.
	 */
	public void loadThings(IXType xType) throws MetaException;
}
