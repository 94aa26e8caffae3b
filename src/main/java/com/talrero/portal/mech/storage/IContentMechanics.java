package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.content.IContentService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.InputStream;

/**
 * This interface describes the mechanics for managing IContent
 */

public interface IContentMechanics 
   extends IVersionableMechanics
{
//==============================================================================
// Property constants
//==============================================================================

   /**
    * The bean property name for obtaining the (user-specified) external name for
    * an IDocument as a java.lang.String value.
    */
   public final static String PROP_CONTENT = "origFileName";
   /**
    * The bean property name for obtaining the (system-managed) URI for the
    * content of an IDocument as a third-party java.net.URI value.
    */
   public final static String PROP_CONTENT_URI = "contentURI";

   /**
    * The bean property name for obtaining whether the (system-managed)
    * content URI is to be versioned.
    */
   public final static String PROP_CONTENT_VERSIONED = "isVersioned";

   /**
    * The bean property name for obtaining the mime type of the
    * IDocument as a java.lang.String value.
    */
   public final static String PROP_CONTENT_MIME_TYPE = "mimeType";

   /**
    * The bean property name for obtaining the length of the
    * content of the IDocument as a java.lang.Long value.
    */
   public final static String PROP_CONTENT_LENGTH = "contentLength";

//==============================================================================
// IContent Services
//==============================================================================

   public IContentService getService(IThingID service)
      throws PortalException;

   /**
    * Returns the registered content services one page at a time; matching gives the page position.
    */
   public IListView<IContentService> getServices(IPagingCookie matching)
      throws PortalException;

   /**
    * Registers a content service under name, storing it together with its metadata.
    */
   public void registerServiceWithMetadata(String name)
      throws PortalException;

//==============================================================================
// Support methods
//==============================================================================

   public IPortalFileBean createFileBean(
      String filename, InputStream stream, String mimeType, String origFileName, boolean versioned)
      throws PortalException;

   /**
    * Text form of createFileBean that takes content as a String instead of a stream. Unlike the
    * stream form, it declares no PortalException.
    */
   public IPortalFileBean createFileBean(
      String filename, String text, String mimeType, String origFileName, boolean versioned);

}
