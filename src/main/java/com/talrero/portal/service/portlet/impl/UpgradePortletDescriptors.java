/*
 * Rewrites stored portlet descriptors at startup: init runs upgradeDescriptors, which loads two
 * XSLT stylesheets, gets candidate things from getXTypes, and transforms each descriptor twice.
 * Both results are stored back as one string: the length of the first document, a line separator,
 * then both documents back to back. A failure on one thing is logged and the loop moves on, while
 * a missing stylesheet or a failed query aborts with InitializationException.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.ISystemThingQuery;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the stored portlet descriptors to portlet and wm-portlet
 * descriptors via XSLT.
 */
public class UpgradePortletDescriptors extends BaseComponent {
    private static Logger logger = LoggerFactory.getLogger(UpgradePortletDescriptors.class);

    public static final String PORTLET_DESCRIPTOR_CONVERT_XSLT = "config:/upgrade/6.1.5.0/widget_to_portlet.xslt";
    public static final String WM_PORTLET_DESCRIPTOR_CONVERT_XSLT = "config:/upgrade/6.1.5.0/widget_to_wm-portlet.xslt";

    public void init(IComponentData componentData, String phase)
            throws InitializationException {
        super.init(componentData, phase);

        upgradeDescriptors();
    }

    /**
     * Static, so it runs without a component instance; init calls it after the base
     * initialization.
     */
    public static void upgradeDescriptors() throws InitializationException {
        // get xslt file
        String portletXSLT = null;
        String wmPortletXSLT = null;
        try {
            // Each stylesheet is read once as text and then reused for every thing through a new
            // StringReader.
            portletXSLT = StringTools.loadStringfromStream(FileUtil
                    .getInputStream(PORTLET_DESCRIPTOR_CONVERT_XSLT));
        } catch (IOException e) {
            throw new InitializationException(e, 2);
        }
        try {
            wmPortletXSLT = StringTools.loadStringfromStream(FileUtil
                    .getInputStream(WM_PORTLET_DESCRIPTOR_CONVERT_XSLT));
        } catch (IOException e) {
            throw new InitializationException(e, 2);
        }

        // get all xtypes

        Collection<IThingID> componentCollection = getXTypes();
        // A null collection means the query returned no list, and nothing is converted.
        if (componentCollection != null) {
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

            Iterator<IThingID> it = componentCollection.iterator();
            IThingID componentDataID;
            IThing componentDataThing;
            String name;
            String info;
            while (it.hasNext()) {
                componentDataID = it.next();
                componentDataThing = componentDataID.getThing();
                // The ID string is the fallback label, so the warning below still names the thing
                // if reading its name fails.
                name = componentDataID.toString();

                try {
                    // The name is read in the language of the portal system locale.
                    name = componentDataThing.getName(gp.getPortalSystemLocale().getLanguage());

                    info = componentDataThing.getInfo();

                    // skip entries without a descriptor
                    if (StringTools.isEmpty(info)) {
                        // Empty descriptors are skipped even though getXTypes already filters
                        // them, because the info is read again here.
                        continue;
                    }

                    logger.info("Converting portlet descriptor for: " + name);

                    /** convert widget to portlet info descriptor via xslt */
                    String portletXML = XMLUtil.transformXSLtoStr(
                            new StreamSource(new StringReader(info)),
                            new StringReader(portletXSLT));

                    /** convert widget to wm-portlet info descriptor via xslt */
                    String wmPortletXML = XMLUtil.transformXSLtoStr(
                            new StreamSource(new StringReader(info)),
                            new StringReader(wmPortletXSLT));

                    // The capacity adds 32 characters to the two lengths to cover the length
                    // digits and the line separator.
                    StringBuffer buffer = new StringBuffer(portletXML.length()
                            + wmPortletXML.length() + 32);
                    // The length prefix marks where the first document ends: a 1200-character
                    // first document gives "1200", a separator, then both documents.
                    buffer.append(portletXML.length());
                    buffer.append(System.getProperty("line.separator"));
                    buffer.append(portletXML);
                    buffer.append(wmPortletXML);

                    componentDataThing.setInfo(buffer.toString());
                } catch (Exception e) {
                    // One failed thing is logged with its name and the loop continues with the
                    // next one.
                    logger.warn(
                            "Failed to upgrade portlet descriptor for " + name,
                            e);

                }

            }
        }
    }

    // get appropriate xtypes
    protected static Collection<IThingID> getXTypes() throws InitializationException {
        try {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
            ISystemThingQuery query = metaContext.getQueryService()
                    .getSystemThingQuery();
            // Lists things of type ID 50, passing 0 and -1 as the last two arguments.
            IThingIDList list = query.listThingsByType(50, 0,
                    -1/* listSize */);
            if (list == null)
                return (null);

            List<IThingID> portlets = new ArrayList<IThingID>();
            for (int i = 0; i < list.size(); i++) {
                IThing thing = list.getThingID(i).getThing();
                // Keeps only things in state 1 whose stored info is not empty.
                if (thing.getState() == 1
                        && !StringTools.isEmpty(thing.getInfo()))
                    portlets.add(list.getThingID(i));
            }
            return portlets;
        } catch (MetaException e) {
            // Query failures abort the whole conversion as an InitializationException.
            throw new InitializationException(e, 2);
        }
    }
}
