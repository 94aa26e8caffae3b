/*
 * Manages stored content items for the portal as an OSGi storage mechanic: it locates content
 * stores, writes new content, and creates, copies and destroys content items together with their
 * stored data. getService picks the content service for an item from its content URI, and
 * getContentStore and getContent read through that service. Writes go through updateContent, which
 * sends versioned items through checkOut, checkIn and _updateContent and other items straight to
 * _updateContent. _updateContent binds the data and then binds a compressed copy to the same URI.
 * init reconciles the configured content services with their metadata records once, guarded by the
 * static s_init flag.
 */
package com.talrero.portal.mech.storage.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.presentation.IMimeUtil;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.mech.version.IVersionServiceMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.content.IContentManager;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IServiceThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.storage.impl.Content;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISandbox;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.version.IVersionedStorage;
import com.talrero.portal.service.version.impl.dcvs.DCResource;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.impl.TemporaryListViewFactory;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.impl.TemporaryURIFactory;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.io.CompressedOutputStream;
import com.talrero.rtl.io.TLSByteArrayOutputStream;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.IconMapUtil;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Published under both IContentMechanics and IMechanics with the properties name=content and
 * category=storage. immediate=true makes declarative services activate it as soon as its
 * references are satisfied, not on first lookup.
 */
@Component(
        service = { IContentMechanics.class, IMechanics.class },
        property = { "name:String=content", "category:String=storage" },
        immediate = true)
public class ContentMechanics extends VersionableMechanics implements IContentMechanics {

    // Built from the runtime class, so a subclass logs under its own name.
    private Logger logger = LoggerFactory.getLogger(getClass());

    // Mime type used to tag the compressed copy of content stored by _updateContent().
    public static final String COMPRESSED_MIME_TYPE = "skilift/compressed";

    // Declarative services create the component through this public no-argument constructor.
    public ContentMechanics() {
    }

    // Passes the component configuration to the superclass; an InitializationException thrown
    // there propagates and fails the activation.
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // The bound service is only logged and never stored, so the reference mainly holds activation
    // until an IServiceThingService is available.
    @Reference
    protected void bindServiceThingService(IServiceThingService service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IServiceThingService");
        }
    }

    // Like the binding above, this logs and does not keep the IMimeUtil instance.
    @Reference
    protected void bindMimeUtilService(IMimeUtil service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IMimeUtil");
        }
    }

    @Reference
    protected void unbindMimeUtilService(IMimeUtil service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unound IMimeUtil");
        }
    }

    // Runs the attachment rule before the general check, so an attachment under a task the caller
    // may not view is rejected with PortalAccessException before the superclass ever sees the
    // request.
    @Deprecated
    public void checkAccess(IThingID itemId, IThingID userId, int rights, Map<?, ?> capabilities) throws PortalException {
        // special case for attachments: follow the 'parentID' hierarchy until we reach an ancestor
        // task (if applicable)
        if ( !checkAccessAttachment(itemId)) {
            throw new PortalAccessException(Mech.class, "POP.003.0025", userId, itemId);
        }

        super.checkAccess(itemId, userId, rights, capabilities);
    }

    // Starts from true, so only content items that have an ancestor task can be denied. For those,
    // the task service provider's canUser is asked about the task's database id with the
    // permission name viewcomment. Any exception from that call denies access. Example: an
    // attachment inside a task for which canUser returns false gives false, and checkAccess
    // throws.
    private boolean checkAccessAttachment(IThingID itemId) throws MetaException {
        boolean canViewAttachment = true;

        // type 4: content item
        if (itemId.getTypeID() == 4) {
            IThingID parentTask = retrieveParentTask(itemId);
            if (parentTask != null) {
                try {
                    canViewAttachment = TaskServiceProviderFactory.getTaskServiceProvider()
                            .canUser(parentTask.getDbID().toString(), "viewcomment");
                } catch (Exception e) {
                    canViewAttachment = false;
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unable to determine task permission for attachment " + itemId, e);
                    }
                }
            }
        }
        return canViewAttachment;
    }

    // Walks the parent chain recursively and returns the first valid ancestor of the task type. It
    // returns null when a thing cannot be loaded, when there is no parent, or when an item is its
    // own parent. Example: attachment -> folder -> task returns the task id after two steps.
    private IThingID retrieveParentTask(IThingID thingId) throws MetaException {

        IThing thing = thingId.getThing();
        if (thing == null) {
            return null;
        }

        IThingID parentId = thing.getParentID();
        if (parentId == null || parentId.equals(thingId)) {
            return null;
        } else {
            // type 57: task
            if (parentId.isValid() && parentId.getTypeID() == 57) {
                return parentId;
            } else {
                return retrieveParentTask(parentId);
            }
        }

    }

    // Key handed to the TLSByteArrayOutputStream that buffers the compressed copy in
    // _updateContent.
    protected static final String BAOS_KEY = ContentMechanics.class
            .getName();

    // Static, so it is shared by every instance in this class loader. It is set only after
    // registerWithMetadataServices succeeds, so a failed run is tried again on the next init call.
    protected static boolean s_init = false;

    // The superclass init runs first. Metadata registration is attempted only while
    // PortalSystem.getState() returns 2 and it has not yet succeeded. Any failure is wrapped in
    // InitializationException.
    public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);

        try {
            if (PortalSystem.getState() == 2 && !s_init) {
                registerWithMetadataServices();
                s_init = true;
            }
        } catch (Exception exp) {
            // The stack trace is logged here because the wrapping exception carries only the
            // message text.
            logger.error("Failure", exp);
            throw new InitializationException(Mech.class, "POP.003.0006", new Object[] {
                    exp.getMessage()
            }, 2);
        }
    }

    // For a valid item in state 1 asked for a "content" link, the superclass link gets a
    // hiddenRequest flag. Example: "/x/doc" becomes "/x/doc?hiddenRequest=true". Every other case
    // returns the superclass link unchanged.
    public String getLink(IURI itemId, String type) throws PortalException {
        if (itemId instanceof IThingID && "content".equals(type)) {
            IThingID thingId = (IThingID) itemId;
            if (thingId.isValid() && thingId.getThing().getState() == 1) {
                StringBuffer link = new StringBuffer(256);
                link.append(super.getLink(itemId, type));
                link.append('?');
                link.append("hiddenRequest=true");
                return link.toString();
            }
        }

        return super.getLink(itemId, type);
    }

    // A content item that has an inso URI links as "portal_content", and one without it links as
    // "content". Non-content items, and a MetaException while reading the URI, fall through to the
    // superclass.
    public String getDefaultLinkType(IURI itemId) {
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID) itemId;
            if (thingId.getThing() instanceof IContent) {
                IContent content = (IContent) thingId.getThing();
                try {
                    return (content.getInsoURI() != null) ? "portal_content"
                            : "content";
                } catch (MetaException e) {
                }
            }
        }

        return super.getDefaultLinkType(itemId);
    }

    // Builds an icon path only for valid content items in state 1: the cluster context path, then
    // "/ui/images/", then "ref_" when the type starts with "reference", then the icon name for the
    // mime type after MimeUtil.stripEncoding. Example: context "/portal" with type
    // "reference.link" gives "/portal/ui/images/ref_" plus the mapped name. Otherwise the
    // superclass decides.
    protected String getBaseTypeIcon(IURI itemId, String type) throws PortalException {
        String icon = null;
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID) itemId;
            IThing thing = thingId.getThing();
            if (thingId.isValid() && thingId.getThing()
                    .getState() == 1 && thing instanceof IContent) {
                IContent content = (IContent) thing;
                IClusterProvider cp = PortalSystem
                        .getComponentProvider(IClusterProvider.class);
                String contentType = MimeUtil.stripEncoding(content.getMimeType());
                // A missing mime type is passed to the icon lookup as an empty string rather than
                // null.
                contentType = (contentType == null) ? "" : contentType;
                StringBuffer buf = new StringBuffer(256);
                buf.append(cp.getContextPath());
                buf.append("/ui/images/");
                if (type != null && type.startsWith("reference")) {
                    buf.append("ref_");
                }
                buf.append(IconMapUtil.getIconName(contentType));
                icon = buf.toString();
            }
        }

        if (icon == null) {
            icon = super.getBaseTypeIcon(itemId, type);
        }

        return icon;
    }

    // A null type selects the plain content URI lookup in getContentStore.
    public InputStream getContent(IThingID itemId) throws PortalException {
        return getContent(itemId, null);
    }

    // The stream is taken from the store and the store is released before returning. The caller
    // owns the stream, and _updateContent and createVersion close it after reading.
    public InputStream getContent(IThingID itemId, String type) throws PortalException {
        InputStream content = null;
        IContentStore store = getContentStore(itemId, type);
        if (store != null) {
            content = store.getInputStream(false);

            store.release();
        }

        return content;
    }

    public IContentStore getContentStore(IThingID itemId) throws PortalException {
        return getContentStore(itemId, null);
    }

    // The item must be an IContent, or the cast fails. The inso URI is used only when the type is
    // exactly "text/html" and an inso URI exists; in that case the type is not passed on. Every
    // other combination looks up the content URI with the type. Example: "text/html" without an
    // inso URI looks up the content URI with "text/html". A missing content URI or a null lookup
    // result both throw POP.003.0135.
    public IContentStore getContentStore(IThingID itemId, String type) throws PortalException {
        IContent thing = (IContent) itemId.getThing();
        IContentService contentService = getService(itemId);
        IContentStore contentStore = null;

        IURI insoURI = thing.getInsoURI();
        if ("text/html".equals(type) && insoURI != null) {
            contentStore = contentService.lookup(insoURI);
        } else {
            if (thing.getContentURI() == null) {
                throw new PortalException(Mech.class, "POP.003.0135", new Object[] {
                        itemId.toString()
                });
            }
            contentStore = contentService.lookup(thing.getContentURI(), type);
        }

        if (contentStore == null) {
            throw new PortalException(Mech.class, "POP.003.0135", new Object[] {
                    itemId.toString()
            });
        }

        return contentStore;
    }

    // A versioned item that is not checked out is checked out first (after the checkout permission
    // check), then checked in with a PortalFileBean keyed "__update__" and the localized
    // automatic.versioning comment. The encoding is taken from the mime type. checkIn always
    // clears the user lock, so an item that was already checked out is checked out again
    // afterwards. Unversioned items are written directly.
    public void updateContent(IThingID itemId, IThingID userId, InputStream content,
            String mimeType, boolean insoConvert, String originalPath)
            throws PortalException {
        // see if we should auto-version this content
        // need to check for access (except when checking it out and checking it in)
        if (isVersioned(itemId)) {
            // Recorded before anything changes, because it decides both whether to check out now
            // and whether to restore the lock after checkIn.
            boolean isCheckedOut = isCheckedOut(itemId);
            if ( !isCheckedOut) {
                checkCheckOut(itemId, userId);
                checkOut(itemId, userId);
            }
            // Other checks are done by versioning mechanics
            checkCheckIn(itemId, userId);
            String encoding = MimeUtil.getEncoding(mimeType);
            checkIn(itemId, userId,
                    new PortalFileBean("__update__", content, originalPath, mimeType,
                            insoConvert),
                    PortalSystem.localizeMessage(Mech.class, "automatic.versioning", null, false),
                    encoding);

            // Restores the lock that checkIn removed through setUserLock, leaving the item checked
            // out as it was before the call.
            if (isCheckedOut) {
                checkOut(itemId, userId);
            }
        } else {
            _updateContent(itemId, userId, content, mimeType, insoConvert, originalPath);
        }
    }

    // Writes content without any versioning logic; checkIn and setCurrentVersion call this
    // directly, because updateContent would send versioned items back into checkIn. The steps are:
    // load the thing for update, require an available service, ensure a content URI, bind the
    // data, save the content info, bind a compressed copy to the same URI, then mark the item
    // modified.
    protected void _updateContent(IThingID itemId, IThingID userId, InputStream content,
            String mimeType, boolean insoConvert, String originalPath)
            throws PortalException {
        IContent thing = (IContent) itemId.getMetaContext().getThingService()
                .getThingFromIDForUpdate(itemId);
        try {
            IContentService contentService = getService(itemId);
            // A missing service and an unavailable one both raise POP.003.0069; the service name
            // argument is null when no service was found.
            if ((contentService == null)
                    || (contentService != null && !contentService.isAvailable())) {
                String cService = null;
                if (contentService != null) {
                    cService = contentService.getContentServiceName();
                }
                throw new PortalException(Mech.class,
                        "POP.003.0069",
                        new Object[] {
                                cService
                        });
            }

            IURI contentUri = thing.getContentURI();
            // A new URI is generated from the item's name in the portal system locale's language
            // and its database id. Copies rely on this, because copy clears the content URI before
            // writing.
            if (contentUri == null) {
                IGlobalProvider gp = PortalSystem
                        .getComponentProvider(IGlobalProvider.class);
                contentUri = contentService.generateContentURI(
                        thing.getName(gp.getPortalSystemLocale().getLanguage()),
                        thing.getDbID().toString());
            } else {
                // A URI containing "CONTENT_REF:" refers to data stored elsewhere, so nothing is
                // written and the item is not marked modified. The finally block still refreshes
                // the thing.
                if (contentUri.toString().contains("CONTENT_REF:")) {
                    return;
                }
            }

            IContentStore contentStore = contentService.createContent();
            contentStore.setThingId(itemId);
            contentStore.setInsoConvert(insoConvert);
            contentStore.setInputStream(content);
            // The mime type of the file may be unknown
            if (StringTools.isEmpty(mimeType)) {
                if (logger.isInfoEnabled()) {
                    logger.info("Setting NULL mimeType on file: [id, name] [" + itemId.getDbID()
                            + ", " + thing.getName() + "]");
                }
            } else {
                contentStore.setMimeType(mimeType);
            }
            // The URI returned by bind, which may differ from the one passed in, is the one saved
            // on the item and used for the compressed copy.
            contentUri = contentService.bind(contentUri, contentStore);
            // The length is read before release and is stored, with isImported false, through
            // setContentInfo.
            long contentLength = contentStore.getLength();
            contentStore.release();

            thing.setContentInfo(contentLength, originalPath, mimeType, false, contentUri);

            // Refreshes the local copy so the getContent call below, which reads the thing through
            // itemId, works from the content info just saved.
            itemId.getMetaContext().getThingService().refreshLocalThingOnly(itemId);

            // Store a compressed copy of the updated content.
            if (!MimeUtil.isCompressed(mimeType)) {
                InputStream newContentInputStream = getContent(itemId);
                byte[] byteArray = null;
                int byteCount = 0;
                if (newContentInputStream != null) {
                    // The reread data is compressed into this buffer through
                    // CompressedOutputStream.
                    ByteArrayOutputStream baos = new TLSByteArrayOutputStream(
                            BAOS_KEY);
                    try {
                        FileUtil.copyStream(
                                newContentInputStream,
                                new CompressedOutputStream(baos));
                        newContentInputStream.close();
                    } catch (IOException ioe) {
                        throw new PortalException(ioe);
                    }
                    // The input stream built below is bounded by size(), the number of bytes
                    // written, rather than by the array's length.
                    byteArray = ((TLSByteArrayOutputStream) baos).toByteArrayNoCopy();
                    byteCount = baos.size();
                } else {
                    // With no stream to read, an empty array with byteCount 0 is bound, so a
                    // compressed entry is still created.
                    byteArray = new byte[0];
                }

                // bind the compressed data to the same content URI
                contentStore = contentService.createContent();
                contentStore.setInsoConvert(false);
                contentStore.setInputStream(new ByteArrayInputStream(
                        byteArray, 0, byteCount));
                contentStore.setMimeType(COMPRESSED_MIME_TYPE);
                contentStore.setThingId(itemId);

                contentService.bind(contentUri, contentStore);
                contentStore.release();

            }

            thing.setModified(userId);

            // The inso event is fired only when the caller asked for conversion; checkIn and
            // setCurrentVersion pass true when the item already has an inso URI.
            if (insoConvert) {
                fireInsoEvent(itemId, userId);
            }
        } finally {
            // Runs on every exit, including the CONTENT_REF return and exceptions, so the local
            // copy of the thing is refreshed in each case.
            itemId.getMetaContext().getThingService().refreshLocalThingOnly(itemId);
        }
    }

    // The superclass runs first. The thing's cache entry is flushed only when the item's state is
    // 3.
    public void prepareForDeletion(IThingID itemId) throws PortalException {
        super.prepareForDeletion(itemId);
        if (itemId.getThing().getState() == 3) {
            itemId.getMetaContext().getThingService().flushCache(itemId);
        }
    }

    // The stored data is destroyed through the item's content service before super.destroy, while
    // the content URI can still be read from the thing. A null id or a non-content thing skips
    // straight to the superclass.
    public void destroy(IThingID itemID) throws PortalException {

        if (itemID != null) {
            IThing thing = itemID.getMetaContext().getThingService()
                    .getThingFromID(itemID, true);

            if (thing instanceof IContent) {
                IContent content = (IContent) thing;

                if (thing != null) {
                    IContentService contentService = getService(itemID);
                    contentService.destroyRoot(content.getContentURI());
                }
            }
        }

        super.destroy(itemID);
    }

    // After super.create, a "CONTENT_REF:" URI in the properties is recorded as is, and no data is
    // copied. contentLength is parsed from a String, and a missing or unparsable value leaves 0:
    // "2048" gives 2048 and "abc" gives 0. Otherwise a String origFileName is resolved to a URI
    // and its content is copied in. The encoding from the properties is then applied to the mime
    // type. contentURI must be an IURI and contentLength a String, or the casts fail.
    public IThingID create(IThingID containerId, IThingID userId, int xtype,
            Map<String, ? extends Object> properties, Locale locale) throws PortalException {
        IThingID childId = super.create(containerId, userId, xtype, properties, locale);
        Content content = (Content) childId.getThing();

        IURI contentURI = (IURI) properties.get("contentURI");
        if (contentURI != null && contentURI.toString().startsWith("CONTENT_REF:")) {
            long contentLength = 0;
            String contentLenString = (String) properties.get("contentLength");
            if (contentLenString != null) {
                try {
                    contentLength = Long.parseLong(contentLenString);
                } catch (NumberFormatException e) {
                }
            }

            String origFileName = (String) properties.get("origFileName");

            String mimeType = (String) properties.get("mimeType");
            boolean isImported = false;
            content.setContentInfo(contentLength, origFileName, mimeType, isImported,
                    contentURI);
        } else {
            Object contentFile = properties.get("origFileName");

            // Only a String value is resolved with acquireURI; any other value, such as a file
            // bean, is not copied here.
            if (contentFile instanceof String) {
                IURI uri = PortalSystem.getPortalSystem().acquireURI(
                        (String) contentFile);
                if (uri != null) {
                    copyContent(childId, userId, uri, (String) contentFile);
                }
            }

            String encoding = getEncoding(properties);

            // An empty encoding leaves the content info untouched. A null mime type becomes ""
            // before MimeUtil.setEncoding is applied.
            if (content != null && !StringTools.isEmpty(encoding)) {
                String mimeType = content.getMimeType();
                mimeType = (mimeType == null) ? "" : mimeType;
                mimeType = MimeUtil.setEncoding(mimeType, encoding);
                content.setContentInfo(content.getContentLength(),
                        content.getOrigFileName(),
                        mimeType,
                        content.getIsImported(),
                        content.getContentURI());
            }
        }

        return childId;
    }

    // The new child's content URI is cleared before copying. Because of that, _updateContent
    // generates a fresh URI for it instead of binding over the source item's data. The source data
    // is then copied from the source's URI.
    public IThingID copy(IThingID containerId, IThingID userId, IThingID childId)
            throws PortalException {
        IThingID newChildId = super.copy(containerId, userId, childId);
        IContent child = (IContent) childId.getThing();
        IContent newChild = (IContent) newChildId.getThing();
        newChild.setContentInfo(newChild.getContentLength(),
                newChild.getOrigFileName(), newChild.getMimeType(),
                newChild.getIsImported(), null);

        copyContent(newChildId, userId, child.getContentURI(), child.getOrigFileName());

        return newChildId;
    }

    // The source store is found through IContentManager, and its stream, mime type and inso flag
    // are passed to updateContent, so a versioned target gets an automatic version. A null URI or
    // store copies nothing. The store is released even when the update fails.
    protected void copyContent(IThingID itemId, IThingID userId, IURI contentId,
            String originalPath) throws PortalException {
        IContentManager manager = PortalSystem
                .getComponentProvider(IContentManager.class);
        if (contentId != null) {
            IContentStore store = (IContentStore) manager.lookup(contentId);
            if (store != null) {
                try {
                    updateContent(itemId, userId, store.getInputStream(true),
                            store.getMimeType(), store.getInsoConvert(),
                            originalPath);
                } finally {
                    store.release();
                }
            }
        }
    }

    // Every content item can be versioned, whatever its id.
    public boolean isVersionable(IThingID itemId) {
        // Enables content versioning.
        return true;
    }

    // Creates versioned storage in the branch, named after the content item. When the resource is
    // a DCResource, the cache of its parent container is invalidated so the new version is listed.
    // The current content is then written, followed by mime type, original file name, the
    // description as comment, and the user.
    protected IVersion createVersion(IThingID itemId, IThingID userId, IVersionSession verSession,
            IBranch verBranch) throws PortalException {
        IContent theContent = (IContent) itemId.getThing();
        IVersionedStorage theVersionedStorage = verSession.createVersionedStorage(verBranch,
                theContent.getName());

        // invalidate the cache of the container holding the new version resource
        IResource res = theVersionedStorage.getResource();
        if (res instanceof DCResource) {
            DCResource dcres = (DCResource) res;
            IThingID parentID = dcres.getThing().getParentID();
            invalidateContainerCache(parentID);
        }

        InputStream is = getContent(itemId);
        // A reference item with no readable stream gets an empty stream, so the version records
        // zero bytes.
        if (is == null) {
            IURI contentURI = theContent.getContentURI();
            if (contentURI != null && contentURI.toString().contains("CONTENT_REF:")) {
                is = new ByteArrayInputStream(new byte[0]);
            }
        }
        // The stream is closed even if the write fails; a failed close is only logged.
        try {
            theVersionedStorage.write(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
        theVersionedStorage.setMimeType(theContent.getMimeType());
        theVersionedStorage.setFileName(theContent.getOrigFileName());
        theVersionedStorage.setComment(theContent.getDescription());
        theVersionedStorage.setUser(userId.toString());

        if (logger.isInfoEnabled()) {
            logger.info(
                    "ContentMechanics.createVersion() : user adding file to versioning :\n\turi -> "
                            + itemId.toString() + "\n\tuser's uri -> "
                            + userId.toString());
        }

        return theVersionedStorage;
    }

    // Switches a branch to an existing version. The version is made effective in the sandbox, its
    // bytes are buffered, the item's version info is pointed at it with update type 1003 (the
    // value checkIn requires), and the bytes are rewritten through _updateContent using the
    // version's mime type and file name. The sandbox is then saved, the item is renamed to the
    // version's name, and it is marked modified.
    public void setCurrentVersion(IThingID itemId, IThingID userId, String sVersionId)
            throws PortalException {

        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;

        IContent versionedItem = (IContent) itemId.getThing();

        try {
            IMechanicsManager mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm
                    .getMechanics("versioning");
            IMetaContext metaCtx = itemId.getMetaContext();
            IVersionSession verSession = vsm.getAdminSession(metaCtx);

            // get the branch
            IBranch branch = verSession.getBranchById(versionedItem.getVersionInfo()
                    .getUpdateID());
            ISandbox sandbox = branch.getSandbox();

            // get the storage
            IVersionedStorage storage = (IVersionedStorage) verSession.getVersionById(sVersionId);

            // set this version as the new current version
            sandbox.setAsEffectiveVersion(storage);

            storage.setUser(userId.toString());
            // create the output stream in the exact size needed
            baos = new ByteArrayOutputStream((int) storage.getSize());

            FileUtil.copyStream(storage.read(), baos);

            // if debug level, log the new version ID
            if (logger.isDebugEnabled()) {
                logger.debug("VersionableMechanics.setCurrentVersion() : new version ID for version control item -> "
                        + storage.getId());
            }

            versionedItem.getVersionInfo().updateVersion(
                    storage.getId(),
                    1003,
                    branch.getId(),
                    verSession.getVersionService().getServiceID());

            // Items that already have an inso URI are converted again after the rewrite, because
            // this flag becomes _updateContent's insoConvert argument.
            boolean bInsoConvert = versionedItem.getInsoURI() != null;
            if (bInsoConvert) {
                versionedItem.setContentInfo(versionedItem.getContentLength(),
                        versionedItem.getOrigFileName(), versionedItem.getMimeType(),
                        versionedItem.getIsImported(), versionedItem.getContentURI());
            }

            // The buffered bytes are copied into the stream that _updateContent reads.
            bais = new ByteArrayInputStream(baos.toByteArray());
            _updateContent(versionedItem.getThingID(), userId, bais, storage.getMimeType(),
                    bInsoConvert, storage.getFileName());

            try {
                bais.close();
            } catch (IOException ex) {
                logger.warn("VersionableMechanics.setCurrentVersion() : Unable to close input stream. Ignored.",
                        ex);
            }

            try {
                baos.close();
            } catch (IOException ex) {
                logger.warn("VersionableMechanics.setCurrentVersion() : Unable to close output stream. Ignored.",
                        ex);
            }

            // Saved only after the content rewrite has succeeded.
            sandbox.saveToBranch();
            versionedItem.setName(storage.getName());

            versionedItem.setModified(userId);
        } catch (IOException ex) {
            throw new PortalException(ex);
        }
    }

    // Checking out only sets the user lock; checkIn and undoCheckOut clear it again.
    public void checkOut(IThingID itemId, IThingID userId) throws PortalException {
        setUserLock(itemId, userId, true, null);
    }

    // dataToBeCheckedIn must be an IPortalFileBean, and the item's update type must be 1003, or
    // POP.003.0070 is thrown. The data is buffered once and written both to the modified version
    // storage and, through _updateContent, to the content. The version info changes only when the
    // storage id changes: old "v1" with new "v2" calls updateVersion with "v2", while equal ids
    // skip the call. The sandbox is then saved and the lock removed.
    public void checkIn(IThingID itemId, IThingID userId, Object dataToBeCheckedIn, String sComment,
            String encoding) throws PortalException {
        // prepare data for setting the comment on the backing store version and for updating the
        // meta-data
        IPortalFileBean portalFile = (IPortalFileBean) dataToBeCheckedIn;
        String origFilePath = portalFile.getOrigFilename();
        String mimeType = portalFile.getContentType();

        // A null comment is stored as an empty string on the version.
        sComment = (sComment == null) ? "" : sComment;

        try {
            IContent versionedItem = (IContent) itemId.getThing();
            if (1003 != versionedItem
                    .getVersionInfo().getUpdateType()) {
                // the thing is not checked out. complain.
                throw new PortalException(Mech.class, "POP.003.0070", new Object[] {
                        itemId.getThing().getName()
                });
            }

            String sVersionID = versionedItem.getVersionInfo().getVersionID();

            if (logger.isDebugEnabled()) {
                logger.debug("ContentMechanics.CheckIn() : updating content for version control item :\n\tversioned item uri -> "
                        + itemId.toString() + "\n\tsVersionID -> " + sVersionID);
            }

            IMechanicsManager mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm
                    .getMechanics("versioning");
            IMetaContext metaCtx = itemId.getMetaContext();
            IVersionSession verSession = vsm.getAdminSession(metaCtx);

            // get the branch
            IBranch branch = verSession.getBranchById(versionedItem.getVersionInfo()
                    .getUpdateID());
            ISandbox sandbox = branch.getSandbox();

            // get the storage
            IVersionedStorage storage = (IVersionedStorage) verSession.getVersionById(sVersionID);

            // A non-null encoding is merged into the mime type, which is then used for both the
            // version storage and the content.
            if (encoding != null) {
                mimeType = MimeUtil.setEncoding(mimeType, encoding);
            }

            // The storage returned by modifyVersion, not the original lookup, receives the write
            // and the metadata.
            storage = (IVersionedStorage) sandbox.modifyVersion(storage);

            // buffer the content data, it is written both to the version store and the content
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The whole upload is held in memory so it can be read twice from the same bytes.
            FileUtil.copyStream(portalFile.getInputStream(), baos);

            boolean bInsoConvert = versionedItem.getInsoURI() != null;
            if (bInsoConvert) {
                versionedItem.setContentInfo(versionedItem.getContentLength(),
                        versionedItem.getOrigFileName(), versionedItem.getMimeType(),
                        versionedItem.getIsImported(), versionedItem.getContentURI());
            }

            ByteArrayInputStream bais;
            bais = new ByteArrayInputStream(baos.toByteArray());

            storage.write(bais);
            storage.setComment(sComment);
            storage.setUser(userId.toString());
            storage.setName(versionedItem.getName());
            storage.setMimeType(mimeType);

            // The file name on the version and in the content info is replaced only when a
            // non-empty original path was supplied.
            if (!StringTools.isEmpty(origFilePath)) {
                storage.setFileName(origFilePath);
                versionedItem.setContentInfo(versionedItem.getContentLength(),
                        origFilePath, mimeType, versionedItem.getIsImported(),
                        versionedItem.getContentURI());
            }

            // set this version as the new current version
            sandbox.setAsEffectiveVersion(storage);

            try {
                bais.close();
            } catch (IOException ex) {
                logger.warn("ContentMechanics.CheckIn() : Unable to close input stream used to write to version control system. Ignored.",
                        ex);
            }

            String newVersionID = storage.getId();

            if (logger.isDebugEnabled()) {
                logger.debug("ContentMechanics.CheckIn() : new version ID for version control item :\n\tversioned item uri -> "
                        + itemId.toString() + "\n\tnew version -> " + newVersionID);
            }

            if (!newVersionID.equals(sVersionID)) {
                // update the version info only when the version ID changed
                versionedItem.getVersionInfo().updateVersion(
                        newVersionID,
                        1003,
                        branch.getId(),
                        verSession.getVersionService().getServiceID());

            }

            // try to update the content
            bais = new ByteArrayInputStream(baos.toByteArray());
            _updateContent(versionedItem.getThingID(), userId,
                    bais, mimeType, bInsoConvert, origFilePath);

            try {
                bais.close();
            } catch (IOException ex) {
                logger.warn("ContentMechanics.CheckIn() : Unable to close input stream used to update content. Ignored.",
                        ex);
            }

            // Runs after the content write, so a failure in _updateContent leaves the branch
            // unsaved and the lock in place.
            sandbox.saveToBranch();

            // remove lock on thing
            setUserLock(itemId, userId, false, null);

            // update modification user
            versionedItem.setModified(userId);
        } catch (IOException ex) {
            throw new PortalException(ex);
        }
    }

    // Clears the lock with a null user and does not touch content or versions.
    public void undoCheckOut(IThingID itemId, IThingID userId) throws PortalException {
        setUserLock(itemId, null, false, null);
    }

    /**
     * Returns the IContentService instance responsible for managing the state of the specified item.
     * 
     * @param itemId
     *        IThingID container for desired item.
     * @throws PortalException
     */
    public IContentService getService(IThingID itemId) throws PortalException {
        // Returns the default component when itemId is null, when the item has no content URI, or
        // when acquireService finds nothing for that URI. Otherwise it returns the service that
        // owns the URI.
        IContentManager contentManager = PortalSystem
                .getComponentProvider(IContentManager.class);
        IContentService contentService = (IContentService) contentManager.getDefaultComponent();
        if (itemId == null) {
            return contentService;
        }

        IContent thing = (IContent) itemId.getMetaContext().getThingService()
                .getThingFromID(itemId, true);
        IURI contentUri = thing.getContentURI();

        if (contentUri != null) {
            IContentService cs = contentManager.acquireService(contentUri);
            if (cs != null) {
                contentService = cs;
            }
        }

        return contentService;
    }

    /**
     * Register the service component with the parent metadata service.
     * 
     * @param serviceName
     * @throws PortalException
     */
    public void registerServiceWithMetadata(String serviceName) throws PortalException {
        // Creates a "content" service thing named after the component, placed in the
        // folder.content.service folder and owned by the admin user. The component's configuration
        // element is then pushed to the content manager for that new thing.
        IMetaManager metaManager = PortalSystem
                .getComponentProvider(IMetaManager.class);

        IContentManager contentManager = PortalSystem
                .getComponentProvider(IContentManager.class);

        IServiceThingService thingService = metaManager.getDefaultContext()
                .getServiceThingService();

        IThingID serviceFolder = (IThingID) PortalSystem.getPortalSystem()
                .acquireURI("folder.content.service");

        IThingID adminID = metaManager.getDefaultContext().getUserService()
                .getAdminUserID();

        IComponent component = contentManager.getComponent(serviceName);
        IThingID serviceID = thingService.createService("content",
                component.getComponentName(), serviceFolder,
                adminID);

        Element element = component.getComponentData().getConfig();
        contentManager.updateContentService(serviceID, element);
    }

    /**
     * Obtain a list of configured services.
     * 
     * @param cookie
     *        IPagingCookie container from which the operation parameters will be read.
     * @return IListView component containing the search result. This retrieved component implements
     *         the IListView interface.
     * @exception PortalException
     *            Raised when an error occurs during the process to obtain the desired services.
     */
    public IListView<IContentService> getServices(IPagingCookie cookie) throws PortalException {

        // Only values that are IContentService instances are listed. The cookie's incoming values
        // are overwritten so the page covers the whole list: with 3 components of which 2 are
        // services, start is 1, total 2 and end 2.
        IContentManager contentManager = PortalSystem
                .getComponentProvider(IContentManager.class);

        Map<String, ?> components = contentManager.getComponents();

        IListView<IContentService> view = TemporaryListViewFactory.acquireListView(components
                .size());

        Iterator<?> it = components.values().iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof IContentService) {
                view.add((IContentService) next);
            }
        }

        cookie.setStart(1);
        cookie.setTotal(view.size());
        cookie.setEnd(view.size());

        // the cookie covers the whole list, from first to last
        view.setCookie(cookie);
        return view;
    }

    protected void registerWithMetadataServices() throws PortalException {
        // Reconciles metadata with the configured components, which must all be IComponent. The
        // map serves as a set of configured names. Existing "content" service things in state 1
        // are deleted when their name is not configured and are removed from the set when it is;
        // the names left over are then registered. Example: configured {A,B} and recorded {A,C}
        // deletes C, keeps A and registers B.
        IMetaManager metaManager = PortalSystem
                .getComponentProvider(IMetaManager.class);

        IContentManager contentManager = PortalSystem
                .getComponentProvider(IContentManager.class);

        Map<String, Object> contentServices = new HashMap<String, Object>(contentManager
                .getComponents().size());
        Iterator<?> it = contentManager.getComponents().values().iterator();
        while (it.hasNext()) {
            contentServices.put(((IComponent) it.next()).getComponentName(), "");
        }

        IThingIDList thingList = metaManager.getDefaultContext().getServiceThingService()
                .getServiceIDs("content");

        // Cycle through thing services and remove any services that are not
        // registered.
        if (thingList.getList() != null) {
            Iterator<IThingID> it1 = thingList.getList().iterator();
            while (it1.hasNext()) {
                IThingID thingID = it1.next();
                if (thingID.getThing().getState() == 1) {
                    IGlobalProvider gp = PortalSystem
                            .getComponentProvider(IGlobalProvider.class);
                    String name = thingID.getThing().getName(gp.getPortalSystemLocale().getLanguage());
                    if ( !contentServices.containsKey(name)) {
                        delete(thingID);
                    } else {
                        contentServices.remove(name);
                    }
                }
            }
        }

        it = contentServices.keySet().iterator();
        while (it.hasNext()) {
            String component = (String) it.next();
            registerServiceWithMetadata(component);
        }
    }

    @Override
    protected Map<String, Object> getPropertiesForRemoteCloning(IThingID srcItemId,
            IThingID userId, IMetaContext destMC, Map<String, ?> maps)
            throws PortalException {
        // The origFileName entry is replaced by a PortalFileBean stored under the original file
        // name itself, or under "origFileName" when that name is empty. Example: "report.pdf"
        // gives properties["report.pdf"] holding the bean with the source stream. "savehtml" is
        // added when the source has an inso URI. No store means no stream entry.
        Map<String, Object> properties = super.getPropertiesForRemoteCloning(srcItemId, userId,
                destMC, maps);

        // Stream for file is set below
        properties.remove("origFileName");
        IContent srcContent = (IContent) srcItemId.getThing();

        IContentStore store = lookupRemoteContentStore(srcContent, null);
        if (store != null) {
            if (srcContent.getInsoURI() != null) {
                properties.put("savehtml", "true");
            }
            String sOrigFileName = srcContent.getOrigFileName();
            sOrigFileName = StringTools.isEmpty(sOrigFileName) ? "origFileName"
                    : sOrigFileName;
            properties.put(
                    sOrigFileName,
                    new PortalFileBean("ContentCloner_getSrcProperties"
                            + srcItemId.toString(), store.getInputStream(true),
                            srcContent.getOrigFileName(),
                            srcContent.getMimeType(), srcContent.getInsoURI() != null));
        }
        return properties;
    }

    /**
     * Looks up the content store of the given content. Returns null when the content has no
     * content URI or the lookup fails.
     * 
     * @param srcContent
     *        The original content
     * @param srcContSvc
     *        If set, the content URI is rewritten to point below this content service's name.
     * @return the content store, or null
     * @throws PortalException
     */
    protected IContentStore lookupRemoteContentStore(IContent srcContent,
            IContentService srcContSvc) throws PortalException {
        // With a service given, the URI's second segment is swapped for the service's name: a URI
        // with segments content/old/x.txt becomes /content/svc/x.txt for service "svc". With no
        // service, as in remote cloning, the stored URI is used unchanged.
        IContentStore store = null;

        IURI uri = srcContent.getContentURI();
        if (srcContSvc != null) {
            // replace the second segment of the content URI with the content service name
            String sSrcContOnDestUri = PathUtil.appendPath(uri.getSegment(0),
                    srcContSvc.getContentServiceName());
            sSrcContOnDestUri = PathUtil.ensureStartingSlash(PathUtil
                    .appendPath(sSrcContOnDestUri, uri.getSegments(2)));
            uri = TemporaryURIFactory.acquireURI(sSrcContOnDestUri);
        }

        if (uri == null) {
            return null;
        }

        IContentManager manager = PortalSystem
                .getComponentProvider(IContentManager.class);

        // A NullPointerException from the lookup is treated as a missing store and yields null,
        // like a null URI.
        try {
            store = (IContentStore) manager.lookup(uri);
        } catch (NullPointerException ex) {
            store = null;
        }

        return store;
    }

    // Builds the bean from an open stream; the same constructor is used for automatic check-ins
    // and clone properties.
    public IPortalFileBean createFileBean(String key, InputStream inStream,
            String filename, String contentType, boolean insoConvert)
            throws PortalException {
        return new PortalFileBean(key, inStream, filename, contentType, insoConvert);
    }

    // Builds the bean from a full file name instead of a stream.
    public IPortalFileBean createFileBean(String key, String fullFileName,
            String filename, String contentType, boolean insoConvert) {
        return new PortalFileBean(key, fullFileName, filename, contentType, insoConvert);
    }

}
