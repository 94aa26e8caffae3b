/*
 * Gives a version-store session whose branches, resources and versions are "things" in a meta
 * store. The constructor resolves the acting user ID once, and every create call below uses it as
 * the creator. Lookup methods pass a numeric database ID string through getThingByDbId and wrap
 * the resulting thing ID in DCBranch, DCResource, DCVersionedContainer or DCVersionedStorage.
 * Create methods build folder trees and relations through the meta context's xtype, thing and
 * relation services. Delete methods destroy the wrapped thing. Meta-layer failures leave as
 * VersionException.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.version.IVersionedContainer;
import com.talrero.portal.service.version.IVersionedStorage;
import com.talrero.portal.service.version.VersionCommunicationException;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DCVersionSession implements IVersionSession
{
	/* Instance Fields */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	protected String m_userName=null;
	protected String m_userPassword=null;
	/**
	 * Acting user, set once in the constructor and passed as the creator to every createThing call
	 * in this class.
	 */
	protected IThingID m_userID=null;
	protected IMetaContext m_metaContext=null;
	protected DCVersionService m_service=null;
	
	/* Instance Constructors */
	public DCVersionSession(String name,String password,DCVersionService service,IMetaContext mc) throws VersionException
	{
		m_userName=name;
		m_userPassword=password;
		m_service=service;
		m_metaContext=mc;
		
		try
		{
			// A null name selects the admin user ID. Any other name is resolved first to a URI and
			// then to a user ID.
			if(name==null)
			{
				m_userID=m_metaContext.getUserService().getAdminUserID();
				if(logger.isTraceEnabled()) {
					logger.trace("DCVersionSession.DCVersionSession() : admin user is being used");
				}
			}
			else
			{
				IURI userURI=PortalSystem.getPortalSystem().acquireURI(m_userName);
				
				// A null URI means the name cannot be resolved, so construction fails rather than
				// leaving m_userID unset.
				if(userURI==null) {
					throw new VersionException(Service.class,"POP.004.0124",new Object[]{name});
				}
				
				m_userID=m_metaContext.getUserService().getUserIDByURI(userURI);
			}
		}
		catch(Exception ex) {
			// Any exception from the user lookup, checked or not, leaves the constructor as a
			// VersionException.
			throw new VersionException(ex);
		}
	}
	
	/* Instance Methods: Interface IVersionSession */
	public IVersionService getVersionService()
	{
		return m_service;
	}

	public IMetaContext getMetaContext() {
		return m_metaContext;
	}
	
	public IBranch getDefaultBranch() throws VersionException, VersionCommunicationException
	{
		throw PortalRuntimeException.notImplemented("getDefaultBranch");
	}
	
	public List<IBranch> getBranches() throws VersionException, VersionCommunicationException
	{
		throw PortalRuntimeException.notImplemented("getBranches");
	}
	
	public IBranch getBranchById(String sId) throws VersionException, VersionCommunicationException
	{
		try
		{
			// getThingByDbId throws on an unparsable or unknown ID, but it may still return null
			// from getThing. In that case null is returned; this method does no state check.
			IThing thing=getThingByDbId(sId);
			
			if(thing==null) {
				return null;
			}
		
			return new DCBranch(this,thing.getThingID());
		}
		catch(PortalException ex) {
			throw new VersionException(ex);
		}
	}
	
	public IResource getResourceById(String sId) throws VersionException, VersionCommunicationException
	{
		try
		{
			IThing thing=getThingByDbId(sId);
			
			// Unlike getBranchById, this method also checks state. A thing whose state is anything
			// but exactly 1 gives null rather than an error.
			if(thing==null || thing.getState()!=1) {
				return null;
			}
			
			return new DCResource(this,thing.getThingID());
		}
		catch(PortalException ex) {
			throw new VersionException(ex);
		}
	}
	
	public IVersion getVersionById(String sId) throws VersionException, VersionCommunicationException
	{
		// There is no try block here, so a VersionException from getThingByDbId propagates
		// unchanged.
		IThing thing=getThingByDbId(sId);
		
		if(thing==null || thing.getState()!=1) {
			return null;
		}
		
		// folders are versioned containers, everything else is versioned storage
		if(2==thing.getTypeID()) {
			return new DCVersionedContainer(this,thing.getThingID());
		}
		
		return new DCVersionedStorage(this,thing.getThingID());
	}
	
	public ISnapshot getSnapshotById(String id) throws VersionException, VersionCommunicationException
	{
		throw PortalRuntimeException.notImplemented("getSnapshotById");
	}
	
	public IBranch createPrimaryBranch(String sName,String sDesc) throws VersionException, VersionCommunicationException
	{
		try
		{
			IXTypeService xtypeService=m_metaContext.getXTypeService();
			IThingService thingService=m_metaContext.getThingService();
			
			// Default extended type for type ID 2, the folder type in this class. It is used for
			// the branch folder and both of its child folders.
			int nFolderXTypeID=xtypeService.getDefaultXTypeIDForTypeID(2);
			
			/*
			 * Create the primary branch. Under it create the sandbox
			 * and snapshot folders.
			 */
			IThingID branchID=thingService.createThing(nFolderXTypeID,m_service.getVersionRootFolderID(),m_userID);
			// The branch folder is created under the service's version root folder. Its name and
			// description come straight from the arguments.
			IThing branchThing=branchID.getThing();
			branchThing.setName(sName);
			branchThing.setDescription(sDesc);
			
			// The sandbox and snapshot folders are plain children of the branch folder, told apart
			// here only by their names.
			IThingID sandboxID=thingService.createThing(nFolderXTypeID,branchID,m_userID);
			IThing sandboxThing=sandboxID.getThing();
			sandboxThing.setName("sandbox");
			
			IThingID snapshotID=thingService.createThing(nFolderXTypeID,branchID,m_userID);
			IThing snapshotThing=snapshotID.getThing();
			snapshotThing.setName("snapshot");
			
			// The returned branch wraps only the ID of the new branch folder.
			return new DCBranch(this,branchID);
		}
		catch(MetaException ex)
		{
			logger.error("DCVersionSessioncreatePrimaryBranch() : could not create primary branch :\n\tname -> "+sName+"\n\tdescription -> "+sDesc, ex);
			throw new VersionException(ex);
		}
	}
	
	public IBranch createAuxiliaryBranch(IBranch primaryBranch, String name, String desc) throws VersionException, VersionCommunicationException
	{
		throw PortalRuntimeException.notImplemented("createAuxiliaryBranch");
	}
	
	public IVersionedStorage createVersionedStorage(IBranch branch,String sName) throws VersionException, VersionCommunicationException
	{
		try
		{
			IXTypeService xtypeService=m_metaContext.getXTypeService();
			IRelationService relationService=m_metaContext.getRelationService();
			IThingService thingService=m_metaContext.getThingService();
			
			int nFolderXTypeID=xtypeService.getDefaultXTypeIDForTypeID(2);
			// The extended type for type ID 4 is used for the content thing that holds the sandbox
			// version's data.
			int nContentXTypeID=xtypeService.getDefaultXTypeIDForTypeID(4);
			
			// branch.getId() must be a numeric database ID, because it is resolved through
			// getThingByDbId. Text that does not parse throws before anything is created.
			IThing branchThing=getThingByDbId(branch.getId());
			
			/*
			 * 1. Create a folder/resource in the primary branch.
			 */
			IThingID resourceID=thingService.createThing(nFolderXTypeID,branchThing.getThingID(),m_userID);
			// The cast assumes the default folder extended type yields an IFolder.
			IFolder resourceThing=(IFolder)resourceID.getThing();
			resourceThing.setName(sName);
			
			/*
			 * 2. Relate the resource to the branch's sandbox folder
			 */
			IThing sandboxThing=getThingByDbId(branch.getSandbox().getId());
			
			// The sandbox is related to the resource folder, not to the content thing. The content
			// is reached through the resource's sandbox-version relation from step 4.
			relationService.relate(sandboxThing.getThingID(),resourceThing.getThingID(),m_service.RELATION_SANDBOX_RESOURCE);
			
			/*
			 * 3. Create a versioned storage in the resource for the sandbox version
			 */
			IThingID contentID=thingService.createThing(nContentXTypeID,resourceThing.getThingID(),m_userID);
			
			/*
			 * 4. Relate the storage in 3. to the resource in 1. as a sandbox version
			 */
			relationService.relate(resourceThing.getThingID(),contentID,m_service.RELATION_RESOURCE_SANDBOXVERSION);
			
			/*
			 * 5. Relate the branch's snapshot folder to the resource
			 */
			IThing snapshotThing=getThingByDbId(branch.getDefaultSnapshot().getId());
			
			relationService.relate(snapshotThing.getThingID(),resourceThing.getThingID(),m_service.RELATION_SNAPSHOT_RESOURCE);
			
			/*
			 * 6.Set the name of the versioned storage
			 */
			DCVersionedStorage storage=new DCVersionedStorage(this,contentID);
			// The content thing was created without a name, so sName is applied through the
			// storage wrapper. For sName "doc", the branch gains a folder "doc" holding the
			// content; then sandbox→doc, doc→content and snapshot→doc.
			storage.setName(sName);
			
			// The result wraps the content thing, which is the sandbox version, not the resource
			// folder.
			return storage;
		}
		catch(MetaException ex)
		{
			logger.error("DCVersionSessioncreatePrimaryBranch(): could not create versioned storage :\n\tname -> "+sName,ex);
			throw new VersionException(ex);
		}
	}
	
	public IVersionedContainer createVersionedContainer(IBranch branch,String sName) throws VersionException, VersionCommunicationException
	{
		try
		{
			IXTypeService xtypeService=m_metaContext.getXTypeService();
			IRelationService relationService=m_metaContext.getRelationService();
			IThingService thingService=m_metaContext.getThingService();
			
			int nFolderXTypeID=xtypeService.getDefaultXTypeIDForTypeID(2);
			
			// Sandbox and branch are both looked up before anything is created, so an invalid ID
			// throws before any new thing exists.
			IThing sandboxThing=getThingByDbId(branch.getSandbox().getId());
			IThing branchThing=getThingByDbId(branch.getId());
			
			/*
			 * 1. Create a folder in the primary branch.
			 */
			IThingID resourceID=thingService.createThing(nFolderXTypeID,branchThing.getThingID(),m_userID);
			// The resource folder gets sName, while the inner container folder created in step 3
			// stays unnamed.
			IThing resourceThing=resourceID.getThing();
			resourceThing.setName(sName);
			
			/*
			 * 2. Relate the folder to the branch's sandbox folder
			 */
			relationService.relate(sandboxThing.getThingID(),resourceID,m_service.RELATION_SANDBOX_RESOURCE);
			
			/*
			 * 3. Create a folder as a versioned container in the resource for the sandbox version
			 */
			IThingID folderID=thingService.createThing(nFolderXTypeID,resourceID,m_userID);
			
			/*
			 * 4. Relate the container in 3. to the resource in 1. as a sandbox version
			 */
			relationService.relate(resourceID,folderID,m_service.RELATION_RESOURCE_SANDBOXVERSION);
			
			/*
			 * 5. Relate the branch's snapshot folder to the resource
			 */
			IThing snapshotThing=getThingByDbId(branch.getDefaultSnapshot().getId());
			
			relationService.relate(snapshotThing.getThingID(),resourceID,m_service.RELATION_SNAPSHOT_RESOURCE);
			
			// The returned container wraps the inner folder from step 3, not the resource folder
			// carrying sName.
			return new DCVersionedContainer(this,folderID);
		}
		catch(MetaException ex)
		{
			logger.error("DCVersionSessioncreatePrimaryBranch(): could not create versioned container :\n\tname -> "+sName,ex);
			throw new VersionException(ex);
		}
	}
	
	public void deleteBranch(IBranch branch) throws VersionException, VersionCommunicationException
	{
		try
		{
			// Precondition: branch must be a DCBranch. Any other IBranch fails this cast with a
			// ClassCastException, which is not wrapped in VersionException.
			DCBranch dcbranch=(DCBranch)branch;
			
			// Destroys the branch thing itself. Whatever happens to its sandbox, snapshot and
			// resource children is up to destroy().
			dcbranch.m_thingID.getThing().destroy();
		}
		catch(MetaException e)
		{
			throw new VersionException(e);
		}
	}
	
	public void deleteResource(IResource resource) throws VersionException, VersionCommunicationException
	{
		try
		{
			// Same precondition as deleteBranch: only a DCResource passes the cast.
			DCResource dcRes=(DCResource)resource;
			
			dcRes.m_thingID.getThing().destroy();
		}
		catch(MetaException e)
		{
			throw new VersionException(e);
		}
	}
	
	/**
	 * Nothing is released here, and the session's fields are left as they are.
	 */
	public void close() throws VersionException, VersionCommunicationException
	{
	}
	
	
	/* Instance Methods: Protected */
	protected IThing getThingByDbId(String sId) throws VersionException
	{
		// parseIntDef falls back to -1, which serves as the failure marker. "17" gives 17, while
		// both "abc" and "-1" throw.
		int dbid=StringTools.parseIntDef(sId,-1);
		
		if(dbid==-1) {
			throw new VersionException(Service.class,"POP.004.0125",new Object[]{sId});
		}

		// A null from convertToCurrentFormat means the database ID is unknown, and it raises the
		// same error as unparsable text.
		IThingID thingId=m_metaContext.getThingIDService().convertToCurrentFormat(dbid);
		
		if(thingId==null) {
			throw new VersionException(Service.class,"POP.004.0125",new Object[]{sId});
		}

		// The thing itself may still be null. The ID lookups above check for that; the create
		// methods do not.
		return thingId.getThing();
	}
}
