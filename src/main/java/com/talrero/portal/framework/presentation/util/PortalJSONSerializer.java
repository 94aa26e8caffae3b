package com.talrero.portal.framework.presentation.util;

import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.FacesException;

/**
 * Framework's JSON serializer. 
 */
public class PortalJSONSerializer extends JSUtils.JSONSerializer
{
    /**
     * Shared instance. The class itself holds no per-call state, so callers can reuse it.
     */
    public static PortalJSONSerializer DEFAULT_INSTANCE = new PortalJSONSerializer();
    
    /**
     * View property names that are never written out. Membership is matched exactly against raw
     * names, before any remapping.
     */
    public static Set<String> SKIPPED_THING_PROPERTIES = new HashSet<String>();
    static {
        SKIPPED_THING_PROPERTIES.add("class");
        SKIPPED_THING_PROPERTIES.add("cancelUrl");
        SKIPPED_THING_PROPERTIES.add("componentClassName");
        SKIPPED_THING_PROPERTIES.add("component");
        SKIPPED_THING_PROPERTIES.add("descriptorResourceBundle");
        SKIPPED_THING_PROPERTIES.add("finishUrl");
        SKIPPED_THING_PROPERTIES.add("max-server-version");
        SKIPPED_THING_PROPERTIES.add("min-server-version");
        SKIPPED_THING_PROPERTIES.add("names");
        SKIPPED_THING_PROPERTIES.add("password");
        SKIPPED_THING_PROPERTIES.add("properties");
        SKIPPED_THING_PROPERTIES.add("propertyNames");
        SKIPPED_THING_PROPERTIES.add("requiredServerVersion");
        SKIPPED_THING_PROPERTIES.add("resourceBundle");
        SKIPPED_THING_PROPERTIES.add("salt");
        SKIPPED_THING_PROPERTIES.add("userID");
        SKIPPED_THING_PROPERTIES.add("xtypeFactoryClassName");
        SKIPPED_THING_PROPERTIES.add("<?xml version");
        SKIPPED_THING_PROPERTIES.add("cachedRule");
    }

    /**
     * Renames raw view property names to the JSON keys clients see. "XTypeName" and "xtypeName"
     * both map to "xtype", so only the first one in sorted order is written.
     */
    public static Map<String, String> BASIC_REMAPPED_THING_PROPERTIES;
    static {
        BASIC_REMAPPED_THING_PROPERTIES = new HashMap<String, String>();
        BASIC_REMAPPED_THING_PROPERTIES.put("accessRights", "rights");
        BASIC_REMAPPED_THING_PROPERTIES.put("DN", "dn");
        BASIC_REMAPPED_THING_PROPERTIES.put("hasSubContainers", "hasSubcontainers");
        BASIC_REMAPPED_THING_PROPERTIES.put("UID", "uid");
        BASIC_REMAPPED_THING_PROPERTIES.put("URI", "uri");
        BASIC_REMAPPED_THING_PROPERTIES.put("xtypeBaseType", "type");
        BASIC_REMAPPED_THING_PROPERTIES.put("XTypeID", "xtypeID");
        BASIC_REMAPPED_THING_PROPERTIES.put("XTypeName", "xtype");
        BASIC_REMAPPED_THING_PROPERTIES.put("xtypeName", "xtype");
    }
    
    /**
     * Basic map plus "typeName" to "type". Because "xtypeBaseType" also maps to "type", at most
     * one of the two survives duplicate suppression.
     */
    public static Map<String, String> REMAPPED_THING_PROPERTIES;
    static {
        REMAPPED_THING_PROPERTIES = new HashMap<String, String>(BASIC_REMAPPED_THING_PROPERTIES);
        REMAPPED_THING_PROPERTIES.put("typeName", "type");
    }
    
    /**
     * Matches names ending in "Value" with at least one character before it. "URIValue" matches,
     * but "Value" alone does not.
     */
    protected static Pattern RE_VALUE_DUPLICATE = Pattern.compile("^(.+)Value$");

    /**
     * Serializes the object into a JSON expression. Views, things, portal
     * item models and principal models are written as JSON objects; URIs
     * are written as strings.
     *
     * @param o
     *            The object.
     * @param b
     *            Output.
     * @param stack
     *            Already serialized objects in this sequence.
     * @throws java.io.IOException
     *             In any case of I/O error.
     */
    @Override
    public void serialize(Object o, Appendable b, List<Object> stack) throws IOException {
        serialize(o, b, stack, null);
    } // serialize


    public void serialize(Object o, Appendable b, List<Object> stack, IJsonViewPropertyFilter filter) throws IOException {
        if (o instanceof IView
                || o instanceof IThing
                || o instanceof PortalItemModel
                || o instanceof PrincipalModel) {
            // Braces are written here because serializeContent writes only the members. The
            // trailing newline is added only when content was written.
            b.append("{\n");
            if (serializeContent(o, b, stack, filter)) {
                b.append("\n");
            }
            b.append("}");
            return;
        }
        if (o instanceof IURI) {
            // we need to make sure that instances of IURI are serialized as
            // strings, but the object may be nested deeply ...
            super.serialize(o.toString(), b, stack);
            return;
        }
        super.serialize(o, b, stack);
    }
    
    /**
     * Serializes the content of the object.
     *
     * @return True if content was actually serialized (if true, additional
     *         comma/newline delimiter is expected).
     * @param o
     *            The object.
     * @param b
     *            Output.
     * @param stack
     *            Already serialized objects in this sequence.
     * @throws java.io.IOException
     *             In case of I/O error.
     */
    @Override
    public boolean serializeContent(Object o, Appendable b, List<Object> stack) throws IOException {
        return serializeContent(o, b, stack, null);
    } // serializeContent


    /**
     * Serializes the content of the object, skipping view properties
     * excluded by the filter.
     *
     * @return True if content was actually serialized (if true, additional
     *         comma/newline delimiter is expected).
     * @param o
     *            The object.
     * @param b
     *            Output.
     * @param stack
     *            Already serialized objects in this sequence.
     * @param filter
     *            Optional view property filter, may be null.
     * @throws java.io.IOException
     *             In case of I/O error.
     */
    public boolean serializeContent(Object o, Appendable b, List<Object> stack, IJsonViewPropertyFilter filter) throws IOException {
        try {
            if (o instanceof IPortletInfo) {
                IPortletInfo info = (IPortletInfo) o;
                writePropertyName("alias", b); serialize(info.getAlias(), b); b.append(",\n");
                writePropertyName("caption", b); serialize(info.getCaption(), b); b.append(",\n");
                writePropertyName("category", b); serialize(info.getCategory(), b); b.append(",\n");
                writePropertyName("contentTypes", b); serialize(info.getContentTypes(), b); b.append(",\n");
                writePropertyName("enabled", b); serialize(Boolean.valueOf(info.getEnabled()), b); b.append(",\n");
                writePropertyName("requiredComponents", b); serialize(info.getRequiredComponents(), b); b.append(",\n");
                writePropertyName("status", b); serialize(Integer.valueOf(info.getStatus()), b); b.append(",\n");
                writePropertyName("title", b); serialize(info.getTitle(), b); b.append(",\n");
                writePropertyName("type", b); serialize(info.getBaseTypeName(), b); b.append(",\n");
                writePropertyName("uri", b); serialize(info.getURI(), b); b.append(",\n");
                writePropertyName("version", b); serialize(info.getVersion(), b); b.append(",\n");
                writePropertyName("xtype", b); serialize(info.getTypeName(), b); b.append(",\n");
                // property groups
                writePropertyName("groups", b); b.append("\n{\n");
                // Groups are written as an object keyed by group name, and each group lists only
                // its property names. Commas go between entries only, so an empty iterator yields
                // "{\n\n}".
                for (Iterator<IPortletPropertyGroupInfo> i=info.getPropertyGroupInfos();i.hasNext();) {
                    IPortletPropertyGroupInfo group = i.next();
                    writePropertyName(group.getName(), b); b.append("\n{\n");
                    writePropertyName("caption", b); serialize(group.getCaption(), b); b.append(",\n");
                    writePropertyName("name", b); serialize(group.getName(), b); b.append(",\n");
                    writePropertyName("properties", b); b.append("[");
                    for (Iterator<IPortletPropertyInfo> j=group.getPropertyInfos();j.hasNext();) {
                        IPortletPropertyInfo property = j.next();
                        serialize(property.getName(), b);
                        if (j.hasNext()) {
                            b.append(",");
                        }
                    }
                    b.append("]\n}");
                    if (i.hasNext()) {
                        b.append(",\n");
                    }
                }
                b.append("\n},\n"); // end of groups
                // properties
                writePropertyName("properties", b); b.append("\n{\n");
                // Full property descriptors are keyed by name. They go through the
                // two-argument-plus-stack serialize, so nested values still pass through the
                // portal type checks.
                for (Iterator<IPortletPropertyInfo> i=info.getPropertyInfos();i.hasNext();) {
                    IPortletPropertyInfo property = i.next();
                    writePropertyName(property.getName(), b);
                    serialize(property, b, stack);
                    if (i.hasNext()) {
                        b.append(",\n");
                    }
                }
                b.append("\n}"); // end of properties
                return true;
            }
            if (o instanceof IView) {
                IView view = (IView) o;
                // find view mechanics
                IURI uri = view.getURI();
                // The mechanics must be looked up before the loop, because string values and the
                // trailing link/icon/style members all come from them.
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(uri);

                // write out property names in the alpha-sorted order,
                String[] sortedNames;
                {
                    Collection<String> propertyNames = view.getPropertyNames();
                    sortedNames = propertyNames.toArray(new String[propertyNames.size()]);
                    // Sorting fixes the output order. It also decides which raw name wins when two
                    // names remap to the same key, because the first one wins.
                    Arrays.sort(sortedNames);
                } 

                // Holds remapped names, not raw ones. This keeps aliases such as "XTypeName" and
                // "xtypeName" from producing duplicate JSON keys.
                Set<String> usedNames = new HashSet<String>(sortedNames.length); // support for duplicate name suppression

                int l = sortedNames.length;
                for(int i=0; i<l; i++) {
                    final String name = sortedNames[i];
                    if (SKIPPED_THING_PROPERTIES.contains(name)) {
                        continue;
                    }
                    
                    // get the property value
                    Object value = view.getProperty(name);
                    
                    // skip null values and properties excluded by the filter
                    if ((value == null) || ((filter != null) && (filter.exclude(view, name)))) {
                        continue;
                    }
                    
                    // check for duplication
                    String mappedName = REMAPPED_THING_PROPERTIES.get(name);
                    if (null == mappedName) {
                        mappedName = name;
                    }
                    // A name is marked used even when the "Value" pattern then suppresses it.
                    if (!usedNames.contains(mappedName)) {
                        usedNames.add(mappedName);
                        // suppress properties ending with "Value" (such as URIValue, SiteInfoValue)
                        Matcher valueDup = RE_VALUE_DUPLICATE.matcher(mappedName);
                        if (!valueDup.matches()) {
                            // write property
                            writePropertyName(mappedName, b);
                            
                            // Values that are already non-strings are written as is. Strings are
                            // replaced by what the mechanics return for a list property.
                            if (value instanceof String) {
                                // we need to manage list properties specially
                                value = vm.getListProperty(view, name);
                            }
                            
                            serialize(value, b);
                            // Every property ends with a comma, which is safe because the
                            // mechanics members below always follow. "style" is last and gets no
                            // comma.
                            b.append(",\n");
                        }
                    }
                }
                // append mechanics data
                writePropertyName("link", b);
                serialize(vm.getLink(uri),b);
                b.append(",\n");
                writePropertyName("linkToEdit", b);
                serialize(vm.getLink(uri, "edit"),b);
                b.append(",\n");
                writePropertyName("linkToHelp", b);
                serialize(vm.getLink(uri, "help"),b);
                b.append(",\n");
                writePropertyName("icon", b);
                serialize(vm.getIcon(uri),b);
                b.append(",\n");
                writePropertyName("style", b);
                serialize(vm.getCss(uri),b);
                return true;
            } else if (o instanceof IThing) {
                IThing thing = (IThing) o;
                // Things, item models and principals are all re-resolved to a view by URI and
                // written as view content.
                return serializeViewContent(thing.getThingID(), b, stack, filter);
            } else if (o instanceof PortalItemModel) {
                PortalItemModel pim = (PortalItemModel) o;
                // The model's "URI" value is cast to IURI, so any other type there makes this
                // throw ClassCastException.
                IURI uri = (IURI) pim.getValue("URI");
                return serializeViewContent(uri, b, stack, filter);
            } else if (o instanceof PrincipalModel) {
                PrincipalModel pm = (PrincipalModel) o;
                return serializeViewContent(pm.getPrincipalURI(), b, stack, filter);
            }
        } catch(PortalException e) {
            // Portal failures are rethrown unchecked, so serialize keeps its IOException-only
            // signature.
            throw new FacesException(e);
        }
        // Anything not handled above falls back to the base serializer's content rules.
        return super.serializeContent(o, b, stack);
    } // serializeContent


    protected boolean serializeViewContent(IURI uri, Appendable b, List<Object> stack) throws IOException, PortalException {
        return serializeViewContent(uri, b, stack, null);
    }

    protected boolean serializeViewContent(IURI uri, Appendable b, List<Object> stack, IJsonViewPropertyFilter filter) throws IOException, PortalException {
        // find mechanics to get appropriate view
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(uri);

        // acquire the background context
        IContext ctx = ContextFactory.acquireContext(true);

        // retrieve the view for the context's user
        IView view = vm.view(uri, ctx.getUserID());

        return serializeContent(view, b, stack, filter);
    }

    /**
     * Lets callers drop individual view properties per view. It is consulted only for names not
     * already skipped and with non-null values.
     */
    public interface IJsonViewPropertyFilter {
        
        boolean exclude(IView view, String name);
        
    }
}
