package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.directory.IGroup;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * XMLImportAccess is the XMLImport wrapper for importing access elements. Access data
 * is under the context element, which identifies the URI to apply the access. The only difference
 * between the various "wrapper" classes is the command to actually "add" the data to the system.
 *
 * So since importing access data is the same between ALL Xxxxxx types, it made more sense
 * to encapsulate that code to one place.
 *
 * The PARENT (XMLImport) will invoke 'importNode()' for each <context> element.
 */
@Component(immediate = true, property = { "name:String=xmlImport", "type:String=access", "category:String=system",
        "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true" }, service = ICommand.class)
public class XMLImportAccess extends XMLImport {
    private Logger logger = LoggerFactory.getLogger(getClass());
    public static final String URI = "uri";

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Import Access <context> element into the internal URI of the standard contentTypes
     *
     * @param context
     *            the User context
     * @param configElem
     *            The Configuration element
     * @param parent
     *            the parent URI, used when the element has no uri attribute
     * @param uriList
     *            the URI list
     *
     * @return The imported IURI associated with the access data within the <context> element
     * @throws BizException
     *             If a biz specific exception occurs.
     * @throws PortalException
     *             If another portal exception occurs.
     * @throws PortalAccessException
     *             If the caller doesn't have adequate privileges.
     */
    @Override
    protected IURI importNode(IContext context, Element configElem, IURI parent, List uriList)
            throws BizException, PortalException, PortalAccessException {
        // If there is no uri attribute and parent is null, null is passed to addAccess and
        // returned.
        IURI uri = parent;
        String uniq = configElem.getAttribute(URI);
        // An absent or empty uri attribute leaves uri as the parent, so the access data applies to
        // the enclosing item.
        if ((uniq != null) && (uniq.length() > 0)) {
            PortalSystem system = PortalSystem.getPortalSystem();
            uri = system.acquireURI(uniq);
        }

        // The returned URI is the one access was applied to, either the acquired one or the
        // parent.
        addAccess(context, uri, configElem);
        return uri;

    }

    /**
     * Uses the XML visitor to record the access data of the everyone group for the element's uri.
     *
     * The output looks something like:
     * <pre>
     *  &lt;context alias=&quot;gas://&quot;&gt;
     *      &lt;ace action=&quot;add&quot; uid=&quot;everyone&quot; recursive=&quot;false&quot;&gt;
     *          &lt;right name=&quot;ALL&quot; none=&quot;true&quot;/&gt;
     *          &lt;right grant=&quot;true&quot; name=&quot;VIEW&quot;/&gt;
     *      &lt;/ace&gt;
     *  &lt;/context&gt;
     * </pre>
     */
    @Override
    public void acceptRecord(IXMLImportElementVisitor visitor)
            throws BizException, PortalException, PortalAccessException {

        logger.debug("recordState called for: " + getClass().getSimpleName());

        RecordingContext recordingContext = visitor.getContext();
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);

        // get the access policy component
        IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getComponent("access");
        IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = metaManager.getDefaultContext();

        // Looks something like: "gas://"
        IThingID itemID = null;
        // The alias is read from the element currently being recorded, not from the visitor's
        // output parent.
        String alias = recordingContext.getCurrentElement().getAttribute(URI);
        // Without a uri attribute nothing is written to the output; a warning is logged instead.
        if (StringTools.notEmpty(alias)) {

            IURI acquireURI = PortalSystem.getPortalSystem().acquireURI(alias);
            // Only URIs that resolve to an IThingID are recorded, because the xtype and ACL
            // lookups need a thing ID.
            if (acquireURI instanceof IThingID) {
                itemID = (IThingID) acquireURI;

                IContext userContext = recordingContext.getUserContext();

                IGroup everyoneGroup = metaContext.getUserService().getEveryoneGroup();

                // Please note that it is ONLY the "everyoneGroup" that is processed here
                IAceView aceView = null;
                IListView<IAceView> aclView = accessPolicy.getAclView(userContext, itemID);
                for (IAceView av : aclView) {
                    // Only the ACE whose principal is the everyone group is kept; ACEs for other
                    // users or groups on this item are not recorded at all.
                    if (everyoneGroup.getThingID().equals(av.getPrincipalURI())) {
                        aceView = av;
                        break;
                    }
                }

                // Only one ACE entry (for the everyone group) is written.
                Element outputParent = recordingContext.getOutputParent();
                Element contextChild = (Element) XMLUtil.createElement(outputParent, "context");
                // The alias is the thing ID's string form, not the attribute text that was read,
                // so a value given as an alias is written out in resolved form.
                contextChild.setAttribute("alias", itemID.toString());
                // The new context goes before any existing first child, so each recorded context
                // ends up ahead of earlier output rather than appended after it.
                outputParent.insertBefore(contextChild, outputParent.getFirstChild());

                Element newChild = (Element) XMLUtil.createElement(outputParent, "ace");
                newChild.setAttribute("uid", everyoneGroup.getName());
                // recursive is always "false", so a replay applies the ACE to this item only.
                newChild.setAttribute("recursive", "false");
                contextChild.appendChild(newChild);

                // Determine the xtype name of the item to resolve the right names.
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IAccessMechanics accessMech = (IAccessMechanics) mm.getMechanics("access");
                // Right names depend on the item's xtype, so the same integer value may map to a
                // different name on another type of item.
                String xtypeName = itemID.getMetaContext().getXTypeService().getXTypeName(itemID.getXTypeID());

                // A null aceView means the loop found no everyone entry, so the recorded ace
                // carries action "remove" with no right children.
                if (aceView == null) {
                    // No ACE for the everyone group on this URI: record the removal of its ACE.
                    newChild.setAttribute("action", "remove");

                } else {
                    newChild.setAttribute("action", "add");

                    // Clear all rights first, then apply the granted and denied ones.
                    Element noneRightChild = (Element) XMLUtil.createElement(newChild, "right");
                    noneRightChild.setAttribute("name", "ALL");
                    noneRightChild.setAttribute("none", "true");
                    newChild.appendChild(noneRightChild);

                    // Record each granted right
                    Collection<?> granted = aceView.getGranted();
                    for (Iterator<?> iterator = granted.iterator(); iterator.hasNext();) {
                        Object object = iterator.next();
                        // Entries that are not Integer are skipped silently; only integer right
                        // values can be mapped to a name through the item's xtype.
                        if (object instanceof Integer) {
                            Integer right = (Integer) object;
                            Element rightChild = (Element) XMLUtil.createElement(newChild, "right");
                            // The name is taken as returned; a value with no name for this xtype
                            // is written as whatever getRightNameForValue gives back.
                            String rightName = accessMech.getRightNameForValue(xtypeName, right);
                            rightChild.setAttribute("name", rightName);
                            rightChild.setAttribute("grant", "true");
                            newChild.appendChild(rightChild);
                        }
                    }

                    // Record each denied right
                    Collection<?> denied = aceView.getDenied();
                    for (Iterator<?> iterator = denied.iterator(); iterator.hasNext();) {
                        Object object = iterator.next();
                        // As with granted rights, only Integer entries are written, each marked
                        // deny="true".
                        if (object instanceof Integer) {
                            Integer right = (Integer) object;
                            Element rightChild = (Element) XMLUtil.createElement(newChild, "right");
                            String rightName = accessMech.getRightNameForValue(xtypeName, right);
                            rightChild.setAttribute("name", rightName);
                            rightChild.setAttribute("deny", "true");
                            newChild.appendChild(rightChild);
                        }
                    }
                }
            } else {
                // Items that do not resolve to a thing ID produce no output, only this warning.
                logger.warn("alias didn't resolve to a thingID: " + alias);
            }
        } else {
            logger.warn("uri attribute is missing.");
        }
    }
}
