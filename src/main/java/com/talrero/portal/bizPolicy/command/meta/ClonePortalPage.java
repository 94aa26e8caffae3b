/*
 * Registers the clonePortalPage command, which copies a page item into a folder owned by the
 * current user and gives the copy a unique localized name. It extends Copy and reuses its copy
 * method. clone runs checkType and checkAccess, then copies, then renames the result through the
 * container business policy of the new item. Every exception along the way, including runtime
 * ones, becomes a BizException tagged clonePortalPage.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
* ClonePortalPage
*/
@Component(service={ICommand.class}, 
property={"name:String=clonePortalPage", "category:String=basic", 
"securityRealm:String=securityrealm.command.restricted",
"axsrft:Boolean=true"}, immediate=true)
public class ClonePortalPage extends Copy {

    public static final String CLONEPORTALPAGE_COMMAND = "clonePortalPage";
    protected static final String XTYPE_FOLDER = "folder";

    /**
     * Activation method
     * @param config Includes component properties (configuration)
     * @exception InitializationException
     */
	@Override
	@Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        super.activate(config);
    }

	@Override
    @Deactivate
    protected void deactivate() 
    {
        super.deactivate();
    }
	
    protected String getCommandBeanClassName() {
        return ClonePortalPageBean.class.getName();
    }
    
    public Class<?> getReturnType() {
        return IThingID.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        ClonePortalPageBean cloneBean = (ClonePortalPageBean)commandBean;
        // The bean stores an IThingID, so it is passed to clone without a cast.
        return (clone (context, cloneBean.getResourceURI()));
    }
    
    /**
     * Command clones a PortalPage resource under user Home Folder. 
     * 
     * @param context
     * @param resourceID
     * @return resourceID for new PortalPage
     * @exception BizException
     */
    public IThingID clone(IContext context, IThingID resourceID) throws BizException
    {
    	try {
    		// The type check runs before the access check, so an item of the wrong type is
    		// rejected without a mechanics lookup.
    		checkType(resourceID);
    		checkAccess(context, resourceID);

    		// Get the current user's home folder. 
    		IUser user = (IUser)context.getUserID().getThing();
    		IThingID homeFolderID = user.getOwnedFolderID(2);
    		// Uses the inherited copy into the owned folder; a null result skips the rename, and
    		// clone then returns null.
    		IThingID newFolderID = copy(context, homeFolderID, resourceID, false);

    		if (newFolderID != null){
    			// Rename the PortalPage. Append the localized clone postfix to the PortalPage name. 
    			Locale locale = context.getLocale();
    			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class); 
    			// Takes the name for the locale's language-and-country form first, and falls back
    			// to the item's default name when that is null.
    			String localizedName = resourceID.getThing().getName (
    					gp.getLocaleLanguageWithCountry ( locale ) );
    			if ( null == localizedName )
    				localizedName = resourceID.getThing().getName();
    			// The new name is the localized name followed by a localized postfix;
    			// createUniqueName then derives a name that is unique within the owned folder.
    			String name = localizedName + PortalSystem.localizeMessage(
    					BizPolicy.class, "POP.002.0094", null, false);
    			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
    			// The rename goes through the business policy for the new item, cast to
    			// IContainerPolicy, and updates only the name property.
    			IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy (newFolderID);
    			Map<String, Object> properties = new HashMap<String, Object> ();
    			properties.put("name", cp.createUniqueName(context, homeFolderID, name));
    			cp.updateProperties(context, newFolderID, properties);
    		}
    		return (newFolderID);
    	}catch (Exception e) {
    		throw new BizException(e, CLONEPORTALPAGE_COMMAND);
    	}
    }

    /**
     * <code>checkAccess</code> Verify if user can update the properties of the item that is being cloned. 
     * @param context
     * @param parentID Item which is being cloned
     * @exception PortalException
     */
    protected void checkAccess(IContext context, IThingID parentID)
    throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        // Checked only when access traits are on; the user needs update-properties permission on
        // the source item, or a PortalAccessException is thrown.
        if (traits.hasAccess()) {
            IContainerMechanics containerMechanics =
                (IContainerMechanics)getMechanics(parentID);
            if (!containerMechanics.canUpdateProperties(parentID, context.getUserID()))
            	throw new PortalAccessException(Mech.class, "POP.003.0165", 
            			context.getUserID(), parentID, null);
        }
    }
    

    /**
     * <code>checkType</code>  Validate if thingID denotes PortalPage. 
     * @param portalPageID
     * @exception PortalException
     */
    protected void checkType(IThingID portalPageID)
    throws PortalException {
       // Only items whose type ID equals 2 pass; any other item throws a PortalException before
       // access checks or copying.
       if (2 != portalPageID.getTypeID())
    	   throw new PortalException (BizPolicy.class, "POP.002.0041");  
      }
    

}
