package com.talrero.portal.service.content.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.content.IContentEventListener;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.content.IContentURI;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content service that stores the content in the MWS_CONTENT database table
 * rather than in the file system.
 */
public class DBContentService extends BaseContentService {

    /** The logger instance. */
	private Logger logger = LoggerFactory.getLogger(getClass());

	private final static String SELECT_QUERY = "SELECT FILE_CONTENT, FILE_SIZE FROM MWS_CONTENT WHERE FILE_URI = ?";

	private final static String UPDATE_QUERY = "UPDATE MWS_CONTENT SET FILE_CONTENT = ?, FILE_SIZE = ? WHERE FILE_URI = ?";

	private final static String INSERT_QUERY = "INSERT INTO MWS_CONTENT (FILE_CONTENT,FILE_SIZE,FILE_URI) VALUES (?,?,?)";

    private final static String DELETE_QUERY = "DELETE FROM MWS_CONTENT WHERE FILE_URI = ?";

    private final static String DELETE_FOLDER_QUERY = "DELETE FROM MWS_CONTENT WHERE FILE_URI like ? ESCAPE '!'";

    private String datasource = "default";

    /**
     * Initializes the component.
     * 
     * @param data the data for the component
     * @param phase the phase
     * @throws InitializationException
     */
    @Override
	public void init( IComponentData data, String phase ) throws InitializationException 
    {
		super.init(data, phase);
	} // init()
    
    /** Return a new, empty IContentStore. */
    @Override
	public IContentStore createContent() throws MetaException {
        return new ContentStore();
    }
    
    
    /**
     * @see com.talrero.portal.service.content.IContentService#lookup(com.talrero.portal.system.IURI)
     */
    @Override
	public IContentStore lookup(IURI name) throws MetaException 
    {
    	return lookup(name, null);
    }
    
    /**
     * The name is used to locate a resource and the mime type can be used to refine the location or the search.
     * @param name The name of the resource to find.
     * @param mime An optional mime type hint in case there are multiple copies of the data.
     * @return A content store which can be used to deliver the data of the resource, or null if none is stored.
     */
    @Override
    @SuppressWarnings("try")
	public IContentStore lookup(IURI name, String mime) throws MetaException
    {
        // lookup(name) passes a null mime, so the URI is used as given.
        ContentURI uri = ensureContentURI(name, mime);
        if (mime != null) {
            // A mime hint rewrites the extension of the URI, so the row is looked up under the
            // extension for that mime type.
            uri.setMimeType(mime);
        }

        long documentSize = -1;
        InputStream inputStream = null;
        try (ISqlWorker worker = DataManager.createWorker( datasource )) {
               
                // Rows are keyed by the local URI, the part after the service name, not by the
                // full URI.
                ResultSet result = worker.executeQuery(SELECT_QUERY, new String[] { uri.getLocalURI() }, null);
                if (result.next()) {
                    // The whole blob is read into memory, so the returned store never holds an
                    // open database resource.
                    byte[] data = worker.getBlob(result, 1);
                    inputStream = new ByteArrayInputStream(data);
                    // The stored FILE_SIZE column is reported as the length, not the byte array
                    // length.
                    documentSize = result.getLong(2);
                } else {
                    // A missing row yields null rather than an exception. The worker is still
                    // closed by try-with-resources.
                    return null;
                }
            } catch (Exception ex) {
            throw new MetaException(ex);
        }   
        
        IContentStore storable = createContent();
        storable.setInputStream(inputStream);
        storable.setMimeType(uri.getMimeType());
        storable.setLength(documentSize);
        return storable;
    } // lookup()


    /**
     * Bind a storable.
     * @param name the bind context.
     * @param content content store to bind.
     * @return a URI to the newly bound resource.
     * @assume if a storable with the same name already exists, it is replaced.
     */
    @Override
	public IContentURI bind( IURI name, IContentStore content ) throws MetaException
    {
        
        // Deterine what mime type to use when computing the URI.
        if( content == null )
            return ensureContentURI( name, (String) null );
        
        ContentURI uri = ensureContentURI( name, content.getMimeType() );
        try 
        {
            // Passing true keeps the content store as owner of the stream; it is also closed here
            // once copied.
            InputStream is = content.getInputStream(true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            if (is != null)
            {
                FileUtil.copyStream(is, baos);
                is.close();
            }
            byte[] vals = baos.toByteArray();
            baos.close();
            long bytesCopied = vals.length;
            // The length is taken from the bytes actually copied, overwriting any length the
            // caller set; a null stream is stored as zero bytes.
            content.setLength(bytesCopied);
            
            try(ISqlWorker worker = DataManager.createWorker( datasource )){
            	int updated = worker.executeUpdate(UPDATE_QUERY, new Object[] { vals, Long.valueOf(bytesCopied), uri.getLocalURI() }, null);
            	// This upserts: an UPDATE that touches no row is followed by an INSERT. Both run
            	// through the same worker, with no lock between them.
            	if (updated == 0) 
            	{
            		updated = worker.executeUpdate(INSERT_QUERY, new Object[] { vals, Long.valueOf(bytesCopied), uri.getLocalURI() }, null);
            	}
            }
        } 
        catch (Exception ex) 
        {
            throw new MetaException(ex);
        }
                        
        // Fire create event (event type 2)
        fireContentServiceEvent(
            uri, 
            null,
            2, 
            content.getThingId(), 
            content.getInsoConvert()
        );
        
        // Return the URI that is used to retrieve the newly bound item.
        return uri;
    }

    /**
     * Destroy the resource with the given URI.
     * @param name the name of the resource to destroy.
     * @return true if exactly one resource was destroyed.
     */
	public boolean destroy( IURI name ) throws MetaException
    {
        // A null name is reported as "nothing destroyed" rather than thrown.
        if( name == null )
            return false;

        ContentURI uri = ensureContentURI( name, (String) null );        

        try (ISqlWorker worker = DataManager.createWorker( datasource )) {
            int deleted = worker.executeUpdate(DELETE_QUERY, new Object[]{uri.getLocalURI()},null);
            // Zero deleted rows, or more than one, both yield false.
            return (deleted == 1);
        }
        catch( Exception exc )
        {
            throw new MetaException( exc );
        }    
    }

    /**
     * Asynchronous content bind. Currently not supported.
     */
	public IContentURI bindAsync( IURI name, IContentStore content, IContentEventListener eventListener )
        throws MetaException
    {
        throw new MetaException( PortalException.notImplemented( "bindAsync" ) );
    }
    

    /**
     * Copy one resource to another. Currently not supported.
     * @param from The source name and mime type.
     * @param to The destination name.
     * @param mimes The mime type to associate with the destination.
     */
	public IContentURI copy( IURI from, IURI to, String mimes[] ) throws MetaException
    {
        throw new MetaException( PortalException.notImplemented( "copy" ) );
    }

    /**
     * Create a root context; the DB service doesn't explicitly create any root contexts.
     */
	public void createRoot(IURI name) throws MetaException
    {
       
    }

    /**
     * Destroy the root and all of the content stored below its folder.
     * @throws MetaException if the deletion fails.
     */
    @Override
	public void destroyRoot(IURI name) throws MetaException
    {
        if( name == null )
            return;

        ContentURI uri = ensureContentURI( name, (String) null );
        
        String localURI = uri.getLocalURI();
        
        // The last segment is stripped, so the whole containing folder is deleted: "icons/x"
        // deletes every row whose URI begins "icons/".
        String folderURI = StringTools.stripLastSegment(localURI, "/");  
        try (ISqlWorker worker = DataManager.createWorker( datasource )) {
            // In a LIKE pattern, '%' matches any suffix; '_', '%' and '!' inside the folder name
            // are escaped so they match literally.
            String escapedFolderURI = folderURI.replace("!", "!!").replace("%", "!%").replace("_", "!_");
            worker.executeUpdate(DELETE_FOLDER_QUERY, new Object[] { escapedFolderURI+"/%" }, null);
        }
        catch( Exception exc )
        {
            throw new MetaException( exc );
        }    
    }

    /** Return true if the underlying implementation is available. */
    @Override
	public boolean isAvailable()
    {
        // This is always true: no check against the data source is made.
        return true;
    }

  
    /** List all of the entries in the given root. Currently not supported */
	public IContentURI[] listContents( IURI root ) throws MetaException
    {throw new MetaException( PortalException.notImplemented( "listContents" ) );}

    /** List all of the folders in the given root. Currently not supported */
	public IContentURI[]    listRoots( IURI root ) throws MetaException
    {throw new MetaException( PortalException.notImplemented( "listConlistRootstents" ) );}

    
}
