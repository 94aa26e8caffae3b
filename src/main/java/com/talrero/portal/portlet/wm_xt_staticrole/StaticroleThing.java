/*
 * Keeps a static role's members as one comma-separated string of principal URIs, read from and
 * written to the DBO storage service as the extended property principals. Reads go through
 * loadPrincipals, which loads once and caches until invalidate clears the flag or loadAll forces a
 * reload. setPrincipals loads, replaces the value and saves. After each load and each save,
 * sortPrincipals rewrites the cached string: it drops duplicates, resolves entries to directory
 * URIs, follows aliases to their target principal and orders the result by UID, logging entries it
 * cannot resolve.
 */
package com.talrero.portal.portlet.wm_xt_staticrole;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticroleThing extends Form {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = -3621370509329627174L;

    /** This thing's db object name. */
    public static final String DBO_NAME = "wm_xt_staticrole";
    
    public static final String PROPERTY_PRINCIPALS = "principals";
    public static final String PROPERTY_PRINCIPALS_DEFAULT = "";
    protected String m_principals=PROPERTY_PRINCIPALS_DEFAULT;
    /**
     * Cache flag for m_principals; being transient, it is false again after deserialization, so
     * the first read afterwards reloads from storage.
     */
    private transient boolean m_hasPrincipals = false;
    
    /**
     * Used by setProperties here and by the Staticrole portlet bean as the list of editable role
     * properties.
     */
    public static final String[] ALL_PROPS = {
        PROPERTY_PRINCIPALS
    };
    
    /**
     * Default ctor.
     */
    public StaticroleThing() {
        super();
    }

    /**
     * @param id the thing ID
     */
    public StaticroleThing(IThingID id) {
        super(id);
    }

    /**
     * Returns the XType of this thing.
     * 
     * @return the XType.
     */
    public static int getClassXTypeID() {
        // Resolved through the default meta context on every call; nothing is cached.
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }
	

    
    /**
     * Loads principals.
     *
     * @throws MetaException
     */
    protected void loadPrincipals() throws MetaException {
        // Returns early when already loaded, unless the inherited loadAll flag asks for a fresh
        // load.
        if (this.m_hasPrincipals && !this.loadAll)
            return;

        IDBOStorageService dboStorageService = getDBOStorageService();

        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {
            PROPERTY_PRINCIPALS
        });

        // setDefaults does nothing here, so when storage reports nothing loaded, m_principals
        // keeps whatever value it already held.
        if (!loaded)
            this.setDefaults();
        
        // The cached value is therefore the normalized form, not the raw stored string.
        this.sortPrincipals();
        this.m_hasPrincipals = true;
    }
    
    //removes duplicates and sorts principals
    private void sortPrincipals(){
    	   // A null or empty list is left exactly as it is.
    	   if (!StringTools.isEmpty(this.m_principals)){
        
	    	    List<String> list=ListTools.stringToList(this.m_principals);
	    	    // The set removes exact duplicates and loses order; for example "a,b,a" becomes
	    	    // {a,b}, and the sort below restores a fixed order.
	    	    Set <String> set=new HashSet<String>(list);
	    	    List<IURI> results=new ArrayList<IURI>();
	    	    for (Iterator<String> it = set.iterator(); it.hasNext();) {
	    	    	String princ = it.next();
	    	    	try {
	    	    		// If acquiring a URI throws, the failure is logged and that principal gets
	    	    		// no entry in results.
	    	    		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	    	    		IURI directoryUri=dirSystem.acquireURI(princ);
						results.add(directoryUri);

					} catch (Exception e) {
						logger.warn(e.getMessage(), e);
					} 
				}
	    	    
	    	    
	            // Sorting needs an array, and the loop below walks positions by index.
	            IURI[] dirS = results.toArray( new IURI[results.size()]);
	            
	    	    try {
					// Orders entries by the UID taken from each entry's DN; if extracting the DN
					// or the UID throws, the pair compares as -1.
					Arrays.sort(dirS, new Comparator<IURI>(){
						public int compare(IURI d1, IURI d2){
							try {
								String dn1 = DirectoryTools.getDN(d1);
								String dn2 = DirectoryTools.getDN(d2);
								String id1 = DirectoryTools.getUID(dn1);
								String id2 = DirectoryTools.getUID(dn2);
								return id1.compareTo(id2);
							} catch ( Exception e){
								return -1;
							}
						}
					});
				} catch ( Exception e ) {
					// If the sort throws, the array is used in whatever order it is in.
					logger.warn(e.getMessage(), e);
				}
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				StringBuffer buffer = new StringBuffer(80);
				for ( int i = 0; i < dirS.length; ++i ) {
					IURI iDirPrincipalUri = dirS[i];
					// A null here means acquireURI returned no URI for that principal.
					if ( iDirPrincipalUri == null )
						continue;
					try {
						// A first segment of "directory" marks a directory URI; any other URI is
						// looked up as an alias, and the principal's directory URI replaces it
						// when the alias target resolves.
						if( ! "directory".equals( iDirPrincipalUri.getSegment( 0 ) ) ) {
							//Not a directory URI, so it is an alias: resolve the principal it points to.
							IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
							IAliasMechanics aliasMech = (IAliasMechanics)mm.getMechanics( "alias" );							
							IAliasValue aliasVal = aliasMech.lookupAlias(iDirPrincipalUri);
							
							if(aliasVal != null){
								IThingID aliasThingID = aliasVal.getTargetID();
								if(aliasThingID!=null){
									// Requires the directory-system component to be a DirSystem; a
									// ClassCastException is caught below and logged.
									IDirPrincipal dirPrincipal = ((com.talrero.portal.service.dir.impl.DirSystem)dirSystem).getSystemDirectoryService().getDirQueryProvider().lookup(aliasThingID);	            			
									if(dirPrincipal!=null){
										iDirPrincipalUri = dirPrincipal.getDirectoryURI();
									}
								}
							} else {
								logger.warn("Unable to resolve static role membership for: "+iDirPrincipalUri);
							}
						}
						
						// Roles are looked up and their own directory URI is appended; every other
						// type is rebuilt from its directory name, DN and type.
						int type = DirectoryTools.getType( iDirPrincipalUri );
						// 2 is the role principal type
						if ( 2 == type ) {
							IDirRole dirRole = (IDirRole)dirSystem.lookup( iDirPrincipalUri );
							if ( dirRole != null && dirRole.getDirectoryURI() != null )
								buffer.append( dirRole.getDirectoryURI().toString() );
							else
								logger.warn( "Unable to construct directory URI for [" + iDirPrincipalUri + " :::  " + dirRole + " ]" );
						}else {
							String dn = DirectoryTools.getDN( iDirPrincipalUri );
							if (StringTools.notEmpty( dn )){							    
								// Segment 1 is read as the directory service name.
								String directory = iDirPrincipalUri.getSegment(1);
								IThingID dirServiceID = dirSystem.getDirectoryServiceFromName(directory);
								if(dirServiceID!=null){
									IURI dirURI = DirectoryTools.constructDirectoryURI(dirServiceID, dn, type);                            
								    buffer.append(dirURI.toString());								
								}else{
									logger.warn("Can't construct directory URI for ["+directory+"]");
								}
							}else{
								logger.warn("Can't get DN for ["+iDirPrincipalUri+"]");
							}							
						}							
					} catch( Exception e ) {
						logger.warn(e.getMessage(), e);
					}
					// The comma follows every position except the last, whether or not that
					// position appended a URI.
					if ( i+1 < dirS.length )
						buffer.append( ',' );
				}
				// Only the in-memory value changes; the store receives the normalized string only
				// on a later save.
				m_principals = buffer.toString();
			}
    }
    
    /**
     * Saves principals.
     * 
     * @throws MetaException
     */
    protected void savePrincipals() throws MetaException {
    	try {
	        IDBOStorageService dboStorageService = getDBOStorageService();
	
	        dboStorageService.saveExtendedInfo(this, new String[] {
	            PROPERTY_PRINCIPALS
	        });
	        
	        // Runs after the save, so the stored value is the raw string and only the cached copy
	        // is normalized.
	        this.sortPrincipals();
    	} finally {
    		// The thing service is refreshed even when the save throws, using the inherited meta
    		// context mc.
    		mc.getThingService().refreshThing(getThingID(), false);    		
    	}
    }    
    
    /**
     * Sets property principals.
     * 
     * @param value
     * @throws MetaException
     */
    public void setPrincipals(String value) throws MetaException {
        // Loading first sets the cache flag, so the next getPrincipals returns the new value
        // instead of reloading over it.
        this.loadPrincipals();
        this.m_principals = value;
        this.savePrincipals();
    }
    
    /**
     * Sets property principals. This is a low-level method that does
     * not affect database.
     * 
     * @param value
     */
    public void setPrincipalsValue(String value) {
        // Does no load, save or sort, and does not set the cache flag, so a later getPrincipals
        // may load and replace this value.
        this.m_principals = value;
    }    

    /**
     * Gets property principals.
     * 
     * @return The principals.
     * @throws MetaException
     */
    public String getPrincipals() throws MetaException {
        this.loadPrincipals();
        return this.m_principals;
    }
    
    /**
     * Hook for setting up default values; there are none to set.
     * 
     * @throws MetaException
     */
    protected void setDefaults() throws MetaException {
    }

    /**
     * Sets thing properties.
     * 
     * @param map Values.
     * @return The differences.
     * @throws MetaException
     */
    public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
        DifferenceMap dmap = super.setProperties(map);
        // The parent applies its own properties first; the three-argument overload then applies
        // principals and adds any changes to the same DifferenceMap.
        return this.setProperties(map, ALL_PROPS, dmap);
    }

    /**
     * Loads basic attributes for this thing.
     * 
     * @throws MetaException
     */
    protected void loadBasicAttrs() throws MetaException {
        // Basic attributes come only from setDefaults, which sets nothing.
        this.setDefaults();
    }
    
    /**
     * Saves basic attributes for this thing.
     * 
     * @throws MetaException
     */
    protected void saveBasicAttrs() throws MetaException {
    }

    /**
     * Invalidates extended data cache.
     */
    @Override
    protected void invalidate() {
        super.invalidate();
        // Clearing the flag makes the next read reload and re-sort from storage.
        this.m_hasPrincipals = false;
    }

    // public method to trigger invalidation, e.g. from outside of package
    
    public void inval() {
        // Public entry point so StaticroleMechanics can drop cached members from another package.
        this.invalidate();
    }
    
    // Common Storage Overrides

    
    /**
     * Loads extended data for this thing.
     * 
     * @throws MetaException
     */
    public void loadExtendedInfo() throws MetaException {
        // The parent's extended data is loaded first, then the basic attributes, then the
        // principals.
        super.loadExtendedInfo();
        this.loadBasicAttrs();
        this.loadPrincipals();
    }

    /**
     * Saves extended data for this thing.
     * 
     * @throws MetaException
     */
    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        this.saveBasicAttrs();
        this.savePrincipals();
    }
    
    public String getPrincipalsValue() {
        return this.m_principals;
    }     
    
    /**
     * Looks up the default meta context's storage service on each call.
     */
    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }


}
