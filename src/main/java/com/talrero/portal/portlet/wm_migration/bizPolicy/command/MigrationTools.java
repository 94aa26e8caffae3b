package com.talrero.portal.portlet.wm_migration.bizPolicy.command;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.jackrabbit.util.ISO9075;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes portal things as xmlImport elements, the form the xmlImport command reads back: the
 * element name is the thing's xtype, its attributes the name, description and aliases, its child
 * elements the access entries and, down to the export depth, the children of a container.
 */
public class MigrationTools
{
   public static final String INFO_FILE = "info.properties";
   public static final String XML_IMPORT_FILE = "xmlImport.xml";
   /**
    * installParent may carry this value; importObject then imports under the exported parents.
    */
   public static final String INSTALL_ROOT_ALIAS = "__install__root__alias__";

   private MigrationTools()
   {
   }

   /** Reads a bean value given as text (HTTP) or as an object (server callers). */
   static String getString(CommandBean bean, String name)
   {
      Object value = bean.getProperty(name);
      // Request parameters arrive as String[]. Only the first value counts, and an empty array
      // reads as absent.
      if (value instanceof String[])
      {
         String[] values = (String[])value;
         value = values.length > 0 ? values[0] : null;
      }
      return value == null ? null : value.toString();
   }

   static boolean getBoolean(CommandBean bean, String name, boolean defaultValue)
   {
      String value = getString(bean, name);
      // Only "true", in any case, gives true; "yes" or "1" give false.
      return StringTools.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
   }

   static int getInt(CommandBean bean, String name, int defaultValue)
   {
      String value = getString(bean, name);
      // Surrounding blanks are allowed (" 3 " gives 3); non-numeric text throws
      // NumberFormatException.
      return StringTools.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
   }

   /** The thing named by an IThingID, a URI, an alias or a path; null when nothing matches. */
   static IThingID resolveThing(Object ref) throws PortalException
   {
      // An IThingID is returned as given, without a lookup.
      if (ref instanceof IThingID)
      {
         return (IThingID)ref;
      }
      if (ref == null || StringTools.isEmpty(ref.toString()))
      {
         return null;
      }
      IURI uri = PortalSystem.getPortalSystem().resolveURIByPath(ref.toString().trim());
      // A path that resolves to a URI other than a thing counts as no match.
      return uri instanceof IThingID ? (IThingID)uri : null;
   }

   /**
    * Builds {@code <CONFIG><CONTEXT alias="parent">thing</CONTEXT></CONFIG>} for one exported
    * thing; the context is the thing's parent, named by its first system alias or its URI. The
    * upper-case CONTEXT is what the recorder reads back (RecordingTools.getThingExport); the
    * import takes element names in any case.
    */
   static Document exportDocument(IContext context, IThingID root, int depth, boolean acls) throws PortalException
   {
      Document doc = XMLUtil.newDocument();
      Element config = doc.createElement("CONFIG");
      doc.appendChild(config);
      Element contextElem = (Element)XMLUtil.createElement(config, "CONTEXT");
      IThingID parentID = root.getThing().getParentID();
      if (parentID != null)
      {
         contextElem.setAttribute("alias", reference(parentID));
         exportThing(context, root, contextElem, depth, acls);
      }
      else
      {
         // a thing in no container (a top-level container) is its own context
         contextElem.setAttribute("alias", reference(root));
         // Neither the root's own element nor its name and aliases are written here. Depth is
         // passed unchanged, so the same levels of children are exported as in the branch with a
         // parent.
         exportContents(context, root, contextElem, depth, acls);
      }
      return doc;
   }

   /** The first system alias of the thing, else its URI. */
   static String reference(IThingID thingID) throws PortalException
   {
      List<String> aliases = aliases(thingID, true);
      // With several system aliases the first in lookup order is used; with none, the URI string.
      return aliases.isEmpty() ? thingID.toString() : aliases.get(0);
   }

   static List<String> aliases(IThingID thingID, boolean system) throws PortalException
   {
      IAliasMechanics aliasMechanics = (IAliasMechanics)getMechanicsManager().getMechanics("alias");
      List<String> names = new ArrayList<String>();
      // A null key collection is treated as no aliases.
      Collection<IAliasKey> keys = aliasMechanics.lookupAliasKeys(thingID);
      if (keys != null)
      {
         for (IAliasKey key : keys)
         {
            IAliasValue value = aliasMechanics.lookupAlias(key.getKeyName());
            // Keys without a stored alias value appear in neither list.
            if (value != null && value.isSystem() == system)
            {
               names.add(key.getKeyName());
            }
         }
      }
      return names;
   }

   /**
    * Appends the element of one thing and, while depth is not 0 (-1 is unlimited), its children.
    */
   static Element exportThing(IContext context, IThingID thingID, Element parent, int depth, boolean acls) throws PortalException
   {
      IThing thing = thingID.getThing();
      String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
      // ISO9075 escapes characters not allowed in XML names (a space becomes "_x0020_"), so any
      // xtype name gives a well-formed element.
      Element elem = (Element)XMLUtil.createElement(parent, ISO9075.encode(xtypeName));
      // With no locale in the context the description is written empty.
      String language = context.getLocale() != null ? context.getLocale().getLanguage() : null;
      elem.setAttribute("name", thing.getName());
      // written even when empty: recording compares it with the description a script sets
      String description = language != null ? thing.getDescription(language) : null;
      elem.setAttribute("description", description != null ? description : "");
      List<String> systemAliases = aliases(thingID, true);
      if (!systemAliases.isEmpty())
      {
         // Several aliases are joined into one comma-separated value.
         elem.setAttribute("alias", StringTools.toCsv(systemAliases));
      }
      List<String> userAliases = aliases(thingID, false);
      if (!userAliases.isEmpty())
      {
         elem.setAttribute("userAlias", StringTools.toCsv(userAliases));
      }
      exportContents(context, thingID, elem, depth, acls);
      return elem;
   }

   /** The access entries (when acls) and, while depth is not 0, the children of the thing. */
   static void exportContents(IContext context, IThingID thingID, Element elem, int depth, boolean acls) throws PortalException
   {
      if (acls)
      {
         String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
         exportAces(context, thingID, xtypeName, elem);
      }
      IBasicMechanics bm = (IBasicMechanics)getMechanicsManager().getMechanics(thingID);
      // Each level passes depth - 1, so -1 never reaches 0 and exports every level. Depth 2
      // exports the thing, its children and its grandchildren; depth 0 exports the thing alone.
      if (depth != 0 && bm instanceof IContainerMechanics && bm.isContainer(thingID))
      {
         IThingIDList children = ((IContainerMechanics)bm).listChildren(thingID);
         // A null child list counts as no children.
         for (int i = 0; children != null && i < children.size(); i++)
         {
            exportThing(context, children.getThingID(i), elem, depth - 1, acls);
         }
      }
   }

   /** One {@code <ace uid action="add">} with its granted and denied rights per access entry. */
   static void exportAces(IContext context, IThingID thingID, String xtypeName, Element elem) throws PortalException
   {
      IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
      IAccessPolicy accessPolicy = (IAccessPolicy)bpm.getComponent("access");
      IAccessMechanics accessMech = (IAccessMechanics)getMechanicsManager().getMechanics("access");
      IListView<IAceView> aclView = accessPolicy.getAclView(context, thingID);
      for (int i = 0; aclView != null && i < aclView.size(); i++)
      {
         IAceView ace = aclView.get(i);
         String uid = principalUID(ace.getPrincipalURI());
         // Entries whose principal has no name are dropped rather than written without a uid.
         if (uid == null)
         {
            continue;
         }
         Element aceElem = (Element)XMLUtil.createElement(elem, "ace");
         aceElem.setAttribute("uid", uid);
         // With "add" the import adds these entries to those the target already has.
         aceElem.setAttribute("action", "add");
         // Granted rights come first, then denied ones, one right element per right.
         for (Integer right : ace.getGranted())
         {
            Element rightElem = (Element)XMLUtil.createElement(aceElem, "right");
            rightElem.setAttribute("name", rightName(accessMech, xtypeName, right.intValue()));
            rightElem.setAttribute("grant", "true");
         }
         for (Integer right : ace.getDenied())
         {
            Element rightElem = (Element)XMLUtil.createElement(aceElem, "right");
            rightElem.setAttribute("name", rightName(accessMech, xtypeName, right.intValue()));
            rightElem.setAttribute("deny", "true");
         }
      }
   }

   /** The name of a right of the xtype, else the name of the right common to all xtypes. */
   static String rightName(IAccessMechanics accessMech, String xtypeName, int right) throws PortalException
   {
      String name = accessMech.getRightNameForValue(xtypeName, right);
      // Rights not named for the xtype fall back to the name shared by all xtypes.
      return StringTools.isEmpty(name) ? accessMech.getRightNameForValue(null, right) : name;
   }

   /** The directory name of the principal, the uid the ace import looks it up by. */
   static String principalUID(IURI principalURI) throws PortalException
   {
      if (principalURI == null)
      {
         return null;
      }
      IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
      Object principal = dirSystem.lookup(principalURI);
      // A directory principal gives its directory name. Otherwise a thing URI gives the thing's
      // name, and anything else gives null, which drops the entry.
      if (principal instanceof IDirPrincipal)
      {
         return ((IDirPrincipal)principal).getName();
      }
      return principalURI instanceof IThingID ? ((IThingID)principalURI).getThing().getName() : null;
   }

   static IMechanicsManager getMechanicsManager()
   {
      // The manager is looked up on every call, not kept.
      return PortalSystem.getComponentProvider(IMechanicsManager.class);
   }
}
