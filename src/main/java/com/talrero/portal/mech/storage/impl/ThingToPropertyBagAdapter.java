/*
 * Adapts an IThing to the IPropertyBag interface. Reads go through ObjectUtil and are returned as
 * strings. The "referenceIDs" property is an exception: it is built from a relation query that
 * lists the thing's container IDs. Writes go through the thing's setProperties. Loading, saving,
 * bean assignment and copying are not implemented and throw.
 */
package com.talrero.portal.mech.storage.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPropertyBag;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ThingToPropertyBagAdapter implements IPropertyBag {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The wrapped thing, set once in the constructor. All reads and writes go through it.
     */
    protected IThing m_thing = null;

    public ThingToPropertyBagAdapter(IThing thing) {
        m_thing = thing;
    }

    /**
     * Never throws: any exception during a read is logged and the method returns null.
     */
    public Object getProperty(final String name) {
        Object obj = null;
        try {
            if ("referenceIDs".equals(name)) {
                // The container IDs come from the relation query of the thing's own meta context,
                // called with fixed arguments.
                IThingIDList topicIDs = 
                    m_thing.getThingID().getMetaContext().
                    getQueryService().getRelationQuery().
                    getContainerIDs(m_thing.getThingID(), 
                                    8, 0, -1, false);
                // A null list is reported as an empty string rather than null.
                if (topicIDs == null) {
                    return "";
                }
                // Each ID is followed by one space, so two IDs A and B give "A B " with a trailing
                // space, and an empty list gives "".
                StringBuffer buffer = new StringBuffer(100);
                for (int i = 0; i < topicIDs.size(); i++) {
                    buffer.append(topicIDs.getThingID(i)).append(" ");
                }
                return buffer.toString();

            }
            else {
                obj = ObjectUtil.getProperty(m_thing, name);  
                // Non-null values are turned into strings with toString; a null value stays null.
                return obj == null ? null : obj.toString();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return null;
    }

    @Override
    public void setProperty(final String name, final Object value) throws PortalException {
       // The single value is wrapped in a one-entry map so it goes through setProperties. The
       // returned DifferenceMap is discarded.
       final Map<String,Object> map = new HashMap<String,Object>();
       map.put(name, value);
       m_thing.setProperties(map);
    }

    @Override
    public DifferenceMap setProperties(final Map<String,?> propMap) throws PortalException  {
        return m_thing.setProperties(propMap);
    }

    @Override
    public Map<String,Object> getProperties() throws PortalException  {
       return ObjectUtil.getProperties(m_thing);
    }
  
    @Override
    public void load(final String storage) throws IOException {
       // Each load and save variant throws a not-implemented IOException; assignProperties and
       // createCopy throw a runtime exception instead.
       throw PortalIOException.notImplemented("load");
     }
  
     public void load(final Reader storage) throws IOException {
       throw PortalIOException.notImplemented("load");
     }
  
     public void load(final Element storage) throws IOException {
       throw PortalIOException.notImplemented("load");
     }
  
     public String save() throws IOException {
       throw PortalIOException.notImplemented("save");
     }
    
     public void save(final Writer storage) throws IOException {
       throw PortalIOException.notImplemented("save");
     }
  
     public void assignProperties(final Object bean) {
       throw PortalRuntimeException.notImplemented("assignProperties");
     }
  
     public IPropertyBag createCopy() {
        throw PortalRuntimeException.notImplemented("createCopy");
     }
  }
