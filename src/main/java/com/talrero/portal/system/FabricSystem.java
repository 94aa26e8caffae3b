/*
 * Decides which child folders of a container are shown as task folders, based on folder properties
 * and on which products resolve in the portal. Children are fetched through the container
 * mechanics with a paging cookie, kept only when they are folders whose extended type is the
 * fabric folder type and whose isTaskFolder property is true, then checked against their
 * requiredProducts list. Product IDs are indexes into ALIAS_LIST, and a product counts as
 * installed when its alias resolves to a URI. All methods are static and share no state beyond the
 * logger.
 */
package com.talrero.portal.system;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FabricSystem
{
    private static Logger logger = LoggerFactory.getLogger(FabricSystem.class);
    
    /**
     * Each product ID must equal the index of its alias in ALIAS_LIST, since shouldShowThing turns
     * an ID into an alias by indexing that array.
     */
    public static final int OPTIMIZE = 0;
    public static final int SERVICENET = 1;
    public static final int MANAGER = 2;
    public static final int MONITOR = 3;
    public static final int WORKFLOW = 4;
    public static final int ENTERPRISE = 5;
    public static final int BROKER = 6;
    public static final int TRADINGNETWORKS = 7;
    public static final int REPORTING = 8;
    public static final int ESBADMIN = 9;
    public static final int RULES = 10;
    public static final int ACTIVETRANSFER = 11;

    public static final String OPTIMIZE_ALIAS = "webm.product.optimize";
    public static final String SERVICENET_ALIAS = "webm.product.servicenet";
    public static final String MANAGER_ALIAS = "webm.product.manager";
    public static final String MONITOR_ALIAS = "webm.product.monitor";
    public static final String WORKFLOW_ALIAS = "webm.product.workflow";
    public static final String ENTERPRISE_ALIAS = "webm.product.enterprise";
    public static final String BROKER_ALIAS = "webm.product.broker";
    public static final String TRADINGNETWORKS_ALIAS = "webm.product.tradingnetworks";
    public static final String REPORTING_ALIAS = "webm.product.reporting";
    public static final String ESBADMIN_ALIAS = "webm.product.esbadmin";
    public static final String RULES_ALIAS = "webm.product.rules";
    public static final String ACTIVETRANSFER_ALIAS = "webm.product.activetransfer";
    
    /**
     * Reordering or inserting entries changes which product every stored requiredProducts ID
     * refers to.
     */
    public static final String[] ALIAS_LIST = { FabricSystem.OPTIMIZE_ALIAS, FabricSystem.SERVICENET_ALIAS, FabricSystem.MANAGER_ALIAS,
                                                FabricSystem.MONITOR_ALIAS, FabricSystem.WORKFLOW_ALIAS, FabricSystem.ENTERPRISE_ALIAS,
                                                FabricSystem.BROKER_ALIAS, FabricSystem.TRADINGNETWORKS_ALIAS, FabricSystem.REPORTING_ALIAS,
                                                FabricSystem.ESBADMIN_ALIAS, FabricSystem.RULES_ALIAS, FabricSystem.ACTIVETRANSFER_ALIAS };
    
    /**
     * Returns true only for a thing whose extended type name is wm_xt_fabricfolder and whose
     * view's isTaskFolder property is Boolean true or a String that Boolean.valueOf reads as true,
     * such as "TRUE". A missing property or a value of any other type gives false. The mechanics
     * for the thing must be container mechanics, as it is cast to IContainerMechanics.
     */
    public static boolean isTaskFolder(IThingID thingID) throws PortalException
    {
        if(thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID()).equals("wm_xt_fabricfolder"))
        {
            IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IContainerMechanics mechanics = (IContainerMechanics)manager.getMechanics(thingID);
            IView view = mechanics.view(thingID);
            Object isTaskFolderObj = view.getProperty("isTaskFolder");
            if (isTaskFolderObj != null)
            {
                boolean isTaskFolder = false;
                if (isTaskFolderObj instanceof Boolean)
                {
                    isTaskFolder = ((Boolean)isTaskFolderObj).booleanValue();
                }
                else if (isTaskFolderObj instanceof String)
                {
                    isTaskFolder = Boolean.valueOf(((String)isTaskFolderObj).toString()).booleanValue();
                }
                return isTaskFolder;
            }
            
            return false;
        }
        
        return false;
    }
    
    /**
     * Compares the thing's extended type ID with the ID registered for wm_xt_fabrictasklink;
     * unlike isTaskFolder it reads no view properties.
     */
    public static boolean isTaskLink(IThingID thingID)
    {
        int xtypeID = thingID.getMetaContext().getXTypeService().getXTypeID("wm_xt_fabrictasklink");
        return (xtypeID == thingID.getXTypeID());
    }
    
    /**
     * A product counts as installed when PortalSystem resolves its alias to a URI; a null result
     * means it is absent.
     */
    public static boolean productExists(String productAlias) throws PortalException
    {
        IURI uri = PortalSystem.getPortalSystem().acquireURI(productAlias);
        return (uri != null);
    }
    
    /**
     * Maps a comma-separated list of product constant names to their IDs, one entry per name and
     * in the same order, with -1 for any name that gives no Integer.
     */
    public static int[] convertProductNamesToIDs(String csvProducts)
    {
        String[] requiredProductArray = StringTools.getArrayFromCsvString(csvProducts);
        int[] ids = new int[requiredProductArray.length];

        for(int index=0; index < requiredProductArray.length; index++)
        {
            // Trimming and upper-casing means " monitor" is looked up as MONITOR, the constant
            // holding 3.
            String product = requiredProductArray[index].trim().toUpperCase();
            int value = -1;
            try
            {
                Object obj = ObjectUtil.getStaticProperty(FabricSystem.class, product);
                // Only an Integer constant is used, so a name such as MONITOR_ALIAS, which holds a
                // String, stays -1, as does a name that finds nothing or a lookup that throws. A
                // -1 entry passed to shouldShowThing makes it return true.
                if(obj != null && obj instanceof Integer)
                {
                    value = ((Integer)obj).intValue();
                }
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(),e);
            }
            
            ids[index] = value;
        }
        
        return ids;
    }
    
    /**
     * Shows a fabric folder unless it names required products and none of them is installed.
     */
    public static boolean shouldShowFabricFolder(IThingID thingID) throws PortalException
    {
        IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IContainerMechanics mechanics = (IContainerMechanics)manager.getMechanics(thingID);
        IView view = mechanics.view(thingID);
        // The property is cast to String and holds comma-separated product IDs, such as "3,7",
        // meaning the MONITOR or TRADINGNETWORKS product.
        String installed = (String) view.getProperty("requiredProducts");

        // A missing or empty property means the folder has no product condition and is shown.
        if (!StringTools.isEmpty(installed))
        {
            int[] ids = StringTools.getIntArrayFromCsv(installed);

            if (!shouldShowThing(ids))
                return false;
        }
        
        return true;
    }
    
    /**
     * Returns true as soon as one ID is out of range or names a resolvable product. Example: {3,
     * 99} checks MONITOR_ALIAS first, and if that does not resolve, 99 is past the end of
     * ALIAS_LIST and the result is true. {3, 7} is false only when neither alias resolves.
     */
    public static boolean shouldShowThing(int[] requiredProducts) throws PortalException
    {
        for (int index = 0; index < requiredProducts.length; index++)
        {
            int requiredProduct = requiredProducts[index];
            
            if ((requiredProduct < 0) || (requiredProduct >= FabricSystem.ALIAS_LIST.length))
            {
                return true; // if they specify garbage, then default to always showing the task.
            }

            String alias = FabricSystem.ALIAS_LIST[requiredProduct];
            if(productExists(alias))
            {
                return true;
            }
        }
        
        // Reached either with an empty array or when every ID was in range and none resolved; only
        // the empty array shows the thing.
        if (requiredProducts.length == 0)
            return true; // no product specification, always show the task.

        return false; // couldn't find any products installed
    }
    
    /**
     * Returns the IDs of the visible task folders among the children of parentURI, in the order
     * given by the request's sort and order values, or by sortid ascending when rq is null. A
     * non-thing parent, or one without container mechanics, gives an empty list; each child view
     * must be an IThingView, as it is cast to one.
     */
    public static IThingIDList getFabricFolderChildren(IURI parentURI, IThingID userID, Map<String, Object> rq) throws PortalException
    {
        IMetaManager metaMgr = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = metaMgr.getDefaultContext();
        IThingIDService thingIDService = metaContext.getThingIDService();
        IThingIDList resultIDList = thingIDService.createThingIDList();
        IThingID thingID = null;
        
        // The empty list is returned rather than null, so callers can iterate the result directly.
        if (!(parentURI instanceof IThingID))
            return resultIDList;

        IListView<? extends IView> listChildren = getSortedListViewForRequest(userID, parentURI, rq);
        if (listChildren != null && listChildren.size() > 0)
        {
            Iterator<? extends IView> it = listChildren.iterator();
            while (it.hasNext())
            {
                IThingView view = (IThingView) it.next();
                thingID = view.getThingID();

                if (thingID.getTypeID() == IThingType.FOLDER) // folder (we ignore links)
                {
                    if (isTaskFolder(thingID))
                    {
                        // fabric folder: should we show this thing? if so add it.
                        if (shouldShowFabricFolder(thingID))
                        {
                            resultIDList.add(thingID);
                        }
                    }
                }
            }
        }
        
        return resultIDList;
    }
    
    /**
     * Applies the same filter as getFabricFolderChildren but keeps the child views themselves,
     * always in sortid ascending order, and ignores any request preferences.
     */
    public static List<IThingView> getFabricFolderChildrenListView(IURI parentURI, IThingID userID) throws PortalException
    {
        List<IThingView> results = new ArrayList<IThingView>();
        IThingID thingID = null;
        if(!(parentURI instanceof IThingID))
            return results;

        IListView<? extends IView> listChildren = getSortedListView(userID, parentURI);
        if(listChildren != null && listChildren.size() >  0)
        {
            Iterator<? extends IView> it = listChildren.iterator();
            while(it.hasNext())
            {
                IThingView view = (IThingView)it.next();
                thingID = view.getThingID();
                if(thingID.getTypeID() == IThingType.FOLDER)
                {
                    if(isTaskFolder(thingID))
                    {
                        // fabric folder: should we show this thing? if so add it.
                        if (FabricSystem.shouldShowFabricFolder(thingID))
                        {
                            results.add(view);
                        }
                    }
                }
            }
        }
        return results;
    }
    
    /**
     * Returns the first visible task folder in sortid order, or null when none qualifies, when
     * targetURI is not a thing ID or when its mechanics is not container mechanics.
     */
    public static IThingID getFirstChild(IURI targetURI, IThingID userID) throws PortalException
    {
        IThingID thingID = null;
        IListView<? extends IView> listChildren = getSortedListView(userID, targetURI);
        if (listChildren != null && listChildren.size() > 0)
        {
            Iterator<? extends IView> it = listChildren.iterator();
            while (it.hasNext())
            {
                IThingView view = (IThingView) it.next();
                thingID = view.getThingID();
                if (thingID.getTypeID() == IThingType.FOLDER)
                {
                    if (isTaskFolder(thingID))
                    {
                        // fabric folder: should we show this thing? if so return it.
                        if (FabricSystem.shouldShowFabricFolder(thingID))
                        {
                            return thingID;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Lists the children of a thing-ID parent sorted by sortid ascending, passing 0 and
     * Integer.MAX_VALUE as the cookie's numeric arguments; returns null for any other URI or for
     * non-container mechanics, which every caller checks.
     */
    private static IListView<? extends IView> getSortedListView(IThingID userID, IURI parentURI) throws PortalException
    {
        if(parentURI instanceof IThingID)
        {
            IThingID targetID = (IThingID)parentURI;
            IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IMechanics mechanics = manager.getMechanics(targetID); 
            
            if (mechanics instanceof IContainerMechanics)
            {
                IContainerMechanics containerMechanics = (IContainerMechanics)mechanics;
                IPagingCookie cookie = containerMechanics.createPagingCookie(targetID, userID, "fabricSystem", 0, Integer.MAX_VALUE, "sortid", IPagingCookie.ASCENDING);
                return containerMechanics.listChildren(targetID, userID, cookie, 0, new RightSet(new int[] { 0 }));
            }
        }
        
        return null;
    }
    
    private static IListView<? extends IView> getSortedListViewForRequest(IThingID userID, IURI parentURI, Map<String, Object> rq) throws PortalException
    {
        // A null request falls back to sortid ascending, while a request without a sort value
        // gives name order, so the two defaults differ.
        if (rq == null)
            return getSortedListView(userID, parentURI);

        if (!(parentURI instanceof IThingID))
            return null;
        
        IThingID targetID = (IThingID)parentURI;
        IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = manager.getMechanics(targetID);
        
        if(mechanics instanceof IContainerMechanics)
        {
            IContainerMechanics containerMechanics = (IContainerMechanics)mechanics;
            // Sort column and order come from the request, such as sort ["sortid"] and order
            // ["descending"]; missing or empty values become name and "ascending", the same string
            // as IPagingCookie.ASCENDING.
            IPagingCookie cookie = containerMechanics.createPagingCookie(targetID, userID, "fabricSystem", 0,
                    Integer.MAX_VALUE, getPreference(rq, "sort", "name"), getPreference(rq, "order", "ascending"));
            IListView<? extends IView> listChildren = containerMechanics.listChildren(targetID, userID, cookie, 0, new RightSet(
                    new int[] { 0 }));
            return listChildren;
        }

        return null;
    }

    /**
     * Takes the first element when the value is a String array, as request parameter maps hold
     * them, or the value itself when it is a String. Any other type, a missing key, a null first
     * element or an empty string gives defaultValue: order [""] yields "" and then "ascending",
     * and order 5 yields "ascending" as well.
     */
    private static String getPreference(Map<String, Object> rq, String property, String defaultValue)
    {
        String value = null;

        Object o = rq.get(property);

        if ((o instanceof String[]) && (((String[]) o).length > 0))
        {
            value = ((String[]) o)[0];
        }
        else if ((o instanceof String))
        {
            value = (String) o;
        }

        if ((value == null) || (value.length() < 1))
            value = defaultValue;

        return value;
    }
}
