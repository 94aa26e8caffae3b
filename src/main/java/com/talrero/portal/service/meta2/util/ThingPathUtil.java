package com.talrero.portal.service.meta2.util;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.storage.IContainer;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.rtl.util.PathUtil;

public class ThingPathUtil {
	
    // returns the path of the container in the given language
    public static String getContainerPath(IThingID containerID, String lang) throws MetaException
    {
    	IContainer cnt=(IContainer)containerID.getThing();
        return cnt.getPath(lang, true);
    }

    /** find a topic or folder by path -- SLOW! */
    public static IThingID findContainerByPath(String path, int basetype, IMetaContext mc) throws MetaException
    {
        // Ensure path uses forward slashes and starts and ends with a slash
        path = PathUtil.ensureTrailingSlash(
               PathUtil.ensureStartingSlash(
               PathUtil.ensureForwardSlashes(path)));

        // Normalising first guarantees a leading and trailing slash, so every name sits between
        // two slashes. For example "/a/b/" yields "a" then "b".
        int i=0, len=path.length();
        // basetype 2 is a folder; otherwise the path is looked up among topics
        int rel=(basetype==2) ? 5 : 6;

        IThingID curID=(basetype==2) ? (mc.getThingService().getRootFolderID()) : (mc.getThingService().getRootTopicID());
        IContainer cont = (IContainer)curID.getThing();
        // Now iterate the path and drill down
        for (i=path.indexOf("/",0); i<len; i=path.indexOf("/",i+1))
        {
            int x = path.indexOf("/",i+1);
            // A negative x means no later slash, so the trailing segment has been consumed.
            if (x<0)
                break;
            String name = path.substring(i+1, x);
            
     		IThingContainerQuery tcq=mc.getQueryService().getContainerQuery();     
    		// Each step runs a separate query per path segment, so the cost grows with the path
    		// depth. When several children share a name, only the first is followed.
    		IThingIDList ids=tcq.getChildrenByName(cont.getThingID(), name, rel, 0, 0, -1);
            if (ids==null || ids.size()==0)
                return null;
            curID = ids.getThingID(0);
            cont = (IContainer)curID.getThing();
        }
        // A path of just "/" returns the root folder or root topic itself.
        return curID;
    }

}
