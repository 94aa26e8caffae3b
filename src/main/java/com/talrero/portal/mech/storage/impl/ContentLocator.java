/*
 * Resolves "meta:/" locations to content documents and streams them for reading or writing. A
 * location is normalised with PathUtil and acquired through the portal system as an IThingID. The
 * mechanics registered for that thing must be IContentMechanics; if not, the lookup yields null.
 * Reads come from the document's content store. Writes collect bytes in memory and are sent to
 * updateContent only when the returned stream is closed. PortalExceptions are rethrown as
 * IOExceptions that carry only the message.
 */
package com.talrero.portal.mech.storage.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.PathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locator that helps with locating documents using the meta2 service
 * The locator uses "meta:/" URIs to discover an content document store.
 * It uses the store to access a content document (input or output stream)
 * using the document's meta2 IThingID.
 */
public class ContentLocator implements IStreamLocator
{
   /**
    * The protocol prefix this locator reports from getProtocol.
    */
   public static final String PROTOCOL = "meta:/";


   /**
    * No properties are read, so initialisation has no effect.
    */
   @Override
   public void init(Properties properties) throws IOException {
   }

   @Override
   public String getProtocol() throws IOException {
      return ContentLocator.PROTOCOL;
   }

   @Override
   public InputStream getLocationStream(String location) throws IOException {
      try {
         final IContentStore contentStore = getLocatorContentStore(location);
         // A location that does not resolve to a content-capable thing gives null rather than an
         // exception.
         if (contentStore == null) {
            return null;
         }

         return contentStore.getInputStream(false);
      }
      catch (PortalException e) {
         // Only the message is carried over; the PortalException is not attached as the cause.
         throw new IOException(e.getMessage());
      }
   }

	@Override
   public String getRealLocation(String location) throws IOException {
      // Both getLocatorThingID and callers of getPersistentStream use this normalised form of the
      // location.
      return PathUtil.ensureNoProtocolInPath(location);
	}
			
   
 	/**
    * Provides an output stream to write data to.  The location needs to have been obtained
    * from getRealLocation() on this locator instance before using this method.
    * @param location The path, URL, etc location used to obtain this OutputStream
    * @return OutputStream The stream to write out data to.
    * @throws IOException A general IO error has occurred.
    */ 
   @Override
   public OutputStream getPersistentStream(final String location) throws IOException {
      try
      {
         final IThingID locatorThingID = this.getLocatorThingID(location);
         // Writing is only possible for documents that already exist; this locator does not create
         // a new thing.
         if (null == locatorThingID) { // location does not specify existing document
            return null;
         }
         // Nothing is stored at this point; the bytes are sent when the returned stream is closed.
         return new ContentLocatorOutputStream(locatorThingID);
      }
      catch (PortalException e)
      {
         throw new IOException(e.getMessage());
      }
   }
   

   protected IContentStore getLocatorContentStore(String location) throws PortalException, IOException 
   {
      final IThingID thingID = this.getLocatorThingID(location);
      if (null == thingID) {
         return null;
      }
      final IContentMechanics contentMechanics = ContentLocator.getContentMechanics(thingID);
      if (null == contentMechanics) {
         return null;
      }
      return contentMechanics.getContentStore(thingID);
   }
   
   
   protected IThingID getLocatorThingID(String location) throws PortalException, IOException
   {
      String realLocation = this.getRealLocation(location);
      // The acquired URI is cast to IThingID, so a location that resolves to another URI type
      // fails with a ClassCastException.
      return (IThingID)PortalSystem.getPortalSystem().acquireURI(realLocation);
   }
   

   protected static IContentMechanics getContentMechanics(IThingID thingID) throws PortalException 
   {
      final IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider (IMechanicsManager.class);
      // Mechanics that do not implement IContentMechanics leave the result null, and callers treat
      // null as "no content".
      final IMechanics mechanics = mechanicsManager.getMechanics(thingID);
      IContentMechanics contentMechanics = null;
      if (mechanics instanceof IContentMechanics) {
         contentMechanics = (IContentMechanics)mechanics;
      }
      return contentMechanics;
   }
   

   /**
    * Buffers every write in memory and holds the target thing's ID until close.
    */
   public static class ContentLocatorOutputStream extends ByteArrayOutputStream {
      private Logger logger = LoggerFactory.getLogger(this.getClass());
      protected IThingID m_thingID;

      public ContentLocatorOutputStream(IThingID thingID) {
         m_thingID = thingID;
      }

      @Override  
      public synchronized void close() throws IOException {
         // Closing a ByteArrayOutputStream has no effect on its buffer, so buf and count are still
         // readable below.
         super.close();
         try
         {
            // Only the first count bytes of buf are valid. For example, after writing 5 bytes,
            // count is 5 and the stream holds exactly those 5.
            ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, count);
            IContextProvider contextProvider = PortalSystem.getComponentProvider (IContextProvider.class);

            // The acquired context supplies the user ID that updateContent records.
            IContext context = contextProvider.acquireContext(true);
            IContent content = ((IContent)m_thingID.getThing());
            IURI insoURI = content.getInsoURI();
            // hasInso ends up true only when the URI is non-null and its string form is not empty.
            // A URI whose string is empty gives false.
            boolean hasInso = insoURI != null;
            if (hasInso) {
               hasInso = !StringTools.isEmpty(insoURI.toString());
            }
            IContentMechanics contentMechanics = getContentMechanics(m_thingID);
            // This check runs after the thing has been read, so a thing whose mechanics cannot
            // handle content fails only at close time.
            if (contentMechanics == null) {
               throw new IOException("Mechanics of the thing do not handle content");
            }
            // The current MIME type and original file name of the content are passed back
            // unchanged, so only the bytes are replaced.
            contentMechanics.updateContent(m_thingID, context.getUserID(),
                                                     bais,
                                                     content.getMimeType(), 
                                                     hasInso, 
                                                     content.getOrigFileName());
         }
         catch (PortalException e)
         {
            // The full stack trace is logged here because the IOException thrown next keeps only
            // the message.
            logger.warn(e.getMessage(), e);
            throw new IOException(e.getMessage());
         }
      }
   }

}
