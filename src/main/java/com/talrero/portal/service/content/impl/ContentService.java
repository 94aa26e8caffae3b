package com.talrero.portal.service.content.impl;

import com.talrero.portal.service.content.AsyncProcessManager;
import com.talrero.portal.service.content.IContentEventListener;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.content.IContentURI;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.io.FileIOManager;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Default webMethods implementation of content service. <br>
 * 
 * Class that is used for creation of ContentURIs on the File System or implemented on a
 * particular NFS. Creation, lookup, deletion can be performed.
 * 
 * Implements all necessary methods that are required for ContentService.
 * Binding a ContentStore allows for the creation of links
 * within the Content Service. This class contains the implementation for copying
 * which allows movement from link to link on the File System. Destroy is also
 * implemented, which just removes files from the hard drive.
 * 
 * The key to this class is how its structured, it contains a static variable
 * for directories and levels. The idea is that any URI path has to be hashable
 * in order for fast lookup and no bottlenecks are encountered. <br>
 *  
 * Ex. <br>
 * /root/0/4/5/12938498293481/00103404.doc
 * <br>
 */
public class ContentService extends BaseContentService {

	private org.slf4j.Logger logger  = org.slf4j.LoggerFactory.getLogger(this.getClass());
	
	
	/**
	 * Unique serial version id
	 */
	private static final long serialVersionUID = 4915869062351700443L;

	/**
	 * Initializes the Content Service.
	 * 
	 * @param data Component Data used to construct the Content Service
	 * @param phase The phase that the content service is being initialized on 
	 * @throws InitializationException
	 */
	public void init(IComponentData data, String phase) throws InitializationException {
		super.init(data, phase);
		// The root directory is created on demand; mkdirs failure is not reported here.
		File file = new File(m_root);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * Shutdown the content service
	 */
	public void shutdown() {
		super.shutdown();
	}

	/**
	 * Creates an empty content object to be used for content binding.
	 * 
	 * @return IContentStore, empty to be used for content binding.
	 * @throws MetaException
	 */
	public IContentStore createContent() throws MetaException {
		return new ContentStore();
	}

	/**
	 * Creating a link between the IURI and a IContentStore(stream)
	 * 
	 * This method will bind an IURI with a content store, in this case it will
	 * map the rawData in the IContentStore stream to its filesystem file
	 * replica.
	 * 
	 * @param uri the URI that is to be bonded by the content service.
	 * @param content The content store object that is used for linking binding process
	 * @return IContentURI created binding
	 * @throws MetaException
	 */
	public IContentURI bind(IURI uri, IContentStore content) throws MetaException {
		perfStart("Content Bind");
		try {
			// The store's mime type goes onto a cloned URI, so the caller's URI keeps its own mime
			// type.
			ContentURI contentURI = ensureContentURI(uri, content != null ? content.getMimeType() : null);

			File phys = null;
			// A null store binds nothing and returns the URI without writing a file or firing an
			// event.
			if (content != null) {
				// ensure path exists
				ensurePathExists(contentURI);
				phys = new File(m_root, contentURI.getLocalURI());

				// Now bind store
				FileOutputStream fos = null;
				// The file IO manager is preferred once initialized; otherwise a plain stream is
				// opened.
				if (FileIOManager.isInitialized())
					fos = FileIOManager.getFileIOManager().getFileOutputStream(phys);
				else
					fos = new FileOutputStream(phys);
				try {
					// Now bind stream
					int bytes = FileUtil.copyStream(content.getInputStream(true), fos);
				    // The byte count returned by the copy becomes the store's length.
				    content.setLength(bytes);
				} catch (Exception e) {
					logger.error("Unable to bind content");
					logger.error("\tinput file: " + content.getThingId().getThing().getName());
					logger.error("\toutput file: " + phys.toString());
					logger.error(e.getMessage(),e);
					throw e;
				} finally {
					// The stream is flushed and closed even when the copy fails, so the partial
					// file is not held open.
					fos.flush();
					fos.close();
				}
				
				// Fire content service event of the bind
				fireContentServiceEvent(contentURI, phys.getAbsolutePath(), 2, content.getThingId(), content.getInsoConvert());
			}
			return contentURI;
		} catch (Exception e) {
			throw new MetaException(e);
		} finally {
			perfEnd("Content Bind");
		}
	}
	
	/**
	 * Asynchronous Bind is performed here.
	 *
	 * Binding is normally a synchronous process, this hands the bind to the
	 * AsyncProcessManager instead.
	 */
	public IContentURI bindAsync(IURI uri, IContentStore content, IContentEventListener listener) throws MetaException {
		// Unlike bind, a null store here throws NullPointerException before any work starts.
		ContentURI contentURI = ensureContentURI(uri, content.getMimeType());
		contentURI.setMimeType(content.getMimeType());
		// The write happens later through AsyncProcessManager; the URI returned may not yet point
		// to an existing file.
		AsyncProcessManager.asyncBind(content, this, contentURI, listener);
		return contentURI;
	}
	
	/**
	 * Looks up the IContentStore by using its IURI
	 * 
	 * This lookup looks up the an IContentStore object through the IURI, using
	 * the symbolic/file path captured by the URI as its lookup basis.
	 * 
	 * @param uri IURI of the content object
	 * @return IContentStore found through URI
	 * @throws MetaException
	 */
	public IContentStore lookup(IURI uri) throws MetaException {
		try {
			ContentURI contentURI = ensureContentURI(uri, null);
			
			File phys = new File(m_root, contentURI.getLocalURI());
			// A missing file gives null rather than an exception, which copyUriList relies on to
			// skip absent sources.
			if (!phys.exists())
				return null;
			FileInputStream fis = null;
			if (FileIOManager.isInitialized())
				fis = FileIOManager.getFileIOManager().getFileInputStream(phys);
			else
				fis = new FileInputStream(phys);
			IContentStore content = new ContentStore();
			// The opened stream is handed to the store; the caller must close it.
			content.setInputStream(fis);
			content.setMimeType(contentURI.getMimeType());
			content.setLength(phys.length());
			return content;
		} catch (Exception e) {
			throw new MetaException(e);
		}
	}

	
	public IContentStore lookup(IURI uri, String mimeType) throws MetaException {
		// .. to add mime type, cast as a ContentUri and set this thru setMimeType
		ContentURI contentUri = ensureContentURI(uri, mimeType);
		return lookup(contentUri);
	}
	
	
	/**
	 * Creates the root URIs.
	 * 
	 * Creates the directory for the given URI if it does not exist.
	 * 
	 * @param uri IURI of the root
	 * @return void
	 * @throws MetaException
	 */
	public void createRoot(IURI uri) throws MetaException {
		ContentURI contentURI = ensureContentURI(uri, null);
		// Make sure we have an uri of some sort
		if (uri != null) {
			// The URI argument is checked after conversion, which is harmless since a null URI
			// converts to null and is then skipped.
			File phys = new File(m_root, contentURI.getLocalURI());
			if (!phys.exists())
				phys.mkdirs();
		}
	}

	/**
	 * Method that is used for copying objects in the content service.
	 * 
	 * Copies the content found at the source into the target, either once per
	 * given MIME type or for every file next to the source.
	 * 
	 * @param from The URI that is to copied
	 * @param to The URI where the copy is placed
	 * @param types The different mime types that are to be created.
	 * @return IContentURI of the copy to location
	 * @throws MetaException
	 */
	public IContentURI copy(IURI from, IURI to, String[] types) throws MetaException {
		// Handle copying different types
		IURI[] urilist = null;
		if ((types != null) && (types.length != 0)) {
			// The source extension is stripped and each mime type's extension appended, e.g.
			// "a/b.doc" with one PDF type gives "a/b" + that extension.
			String baseFrom = from.toString();
			int end = baseFrom.lastIndexOf('.');
			if (end != -1)
				baseFrom = baseFrom.substring(0, end);
			urilist = new ContentURI[types.length];
			for (int i = 0; i < types.length; i ++)
				urilist[i] = acquireURI(baseFrom + MimeUtil.getMimeExtension(types[i]));
		} else {
			// With no types, every file in the source's parent directory is copied, not only the
			// source file.
			urilist = listContents(acquireURI(from.getSegments(0, from.getSize() - 1)));
		}
		// All sources are bound to the same target, so each later copy overwrites the previous
		// one.
		return copyUriList(urilist,	to);
	}

	/**
	 * Destroys the file in content service pointed by the IURI.
	 * 
	 * @param uri The URI that is being destroyed
	 * @throws MetaException
	 */
	public boolean destroy(IURI uri) throws MetaException {
		if (uri == null)
			return false;
		try {
			ContentURI contentURI = ensureContentURI(uri, null);
			File phys = new File(m_root, contentURI.getLocalURI());
			// Returns false instead of throwing when the file is missing or cannot be deleted.
			return phys.delete();
		} catch (Exception e) {
			throw new MetaException(e);
		}
	}

	/**
	 * Removes all the information contained as a root.
	 * 
	 * Removes the parent directory of the URI's file recursively, or the file
	 * itself if it has no parent.
	 * 
	 * @param uri The URI of the content
	 */
	public void destroyRoot(IURI uri) throws MetaException {
		if (uri != null) {
			try {
				ContentURI contentURI = ensureContentURI(uri, null);
				if (contentURI != null) {
					File phys = new File(m_root, contentURI.getLocalURI());

					// Since destroyRoot is a directory, we need to remove it by looking at its
					// parent, and a recursion lookup through its children, checking for all paths
					// and depth, to remove the whole root.
					File parent = phys.getParentFile();
					// The whole parent directory is removed, including sibling files of the URI's
					// file.
					if (parent != null) {
						FileUtil.removeDir(parent);
					} else
						phys.delete();
				}
			} catch (Exception e) {
				throw new MetaException(e);
			}
		}
	}

	/**
	 * Lists the directories under the given URI.
	 * 
	 * @param uri The root URI where the function will attempt to extract URIs
	 * @return IURI[] List of URIs found through list
	 * @throws MetaException
	 */
	public IContentURI[] listRoots(IURI uri) throws MetaException {
		return listEx(uri, FileFilter.FILTER_DIRS_ONLY);
	}

	/**
	 * Lists the files under the given URI.
	 * 
	 * @param uri The URI whose files are listed
	 * @return IContentURI[] all the files
	 * @throws MetaException
	 */
	public IContentURI[] listContents(IURI uri) throws MetaException {
		return listEx(uri, FileFilter.FILTER_FILES_ONLY);
	}

	/**
	 * Generic file filter class that shows files and directories
	 * 
	 */
	public class FileFilter implements FilenameFilter {
		/**
		 * Filter identifiers
		 */
		public final static int FILTER_FILES_ONLY = 1;
		public final static int FILTER_DIRS_ONLY = 2;
		public final static int FILTER_DIRSANDFILES = 3;

		protected int m_filter = 0;

		/**
		 * Constructor accepts a filter identifier
		 */
		public FileFilter(int filter) {
			m_filter = filter;
		}

		/**
		 * Returns true if file accepted, false otherwise
		 */
		public boolean accept(File dir, String name) {
			try {
				File file = new File(dir, name);
				switch (m_filter) {
				case FILTER_FILES_ONLY:
					return file.isFile();
				case FILTER_DIRS_ONLY:
					return file.isDirectory();
				default:
					return true;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			return false;
		}
	}

	/**
	 * Lists the entries under the given URI (or the root) that pass the filter.
	 * 
	 * @param uri
	 * @param filter
	 * @return IURI[] List of URIs found
	 */
	protected IContentURI[] listEx(IURI uri, int filter) {
		File phys = null;
		ContentURI contentURI = null;
		if (uri != null) {
			contentURI = ensureContentURI(uri, null);
			phys = new File(m_root, contentURI.getLocalURI());
		} else
			phys = new File(m_root);
		// list returns null when phys is not a readable directory, and that null is passed through
		// to callers.
		String[] files = phys.list(new FileFilter(filter));

		if (files == null)
			return null;

		IContentURI[] list = new IContentURI[files.length];
		for (int i = 0; i < files.length; i++){
			// Child URIs are built from the given URI's string; with no URI the bare file name is
			// used, which acquireURI re-homes under this service.
			list[i] = acquireURI(((contentURI == null ? "" : contentURI.toString())) + PathUtil.ensureStartingSlash(files[i]));
			}
		return list;
	}

	/**
	 * Checks that the paths exist and create them if they do not.
	 * 
	 * @param contentURI The IURI to ensure its path
	 * @throws IOException
	 */
	protected void ensurePathExists(ContentURI contentURI) throws IOException {
		File phys;
		// A null local path means the file sits directly under m_root, so no directories are
		// created.
		if (contentURI.getLocalPath() != null) {
			phys = new File(m_root, contentURI.getLocalPath());
			if (!phys.exists())
				phys.mkdirs();
		}
	}

	/**
	 * Internal copyUriList method that copies a ContentURI from one location to
	 * another.
	 * 
	 * @param from The ContentURI to copy from
	 * @param to The ContentURI to copy to
	 * @return IContentURI copied to ContentURI
	 * @throws MetaException
	 */
	protected IContentURI copyUriList(IURI[] from, IURI to) throws MetaException {
		IContentURI copyTo = null;
		IContentStore content;
		// Returns the URI of the last successful bind, or null if no source exists.
		for (int i = 0; i < from.length; i++) {
			content = lookup(from[i]);
			if (null != content)
				copyTo = bind(to, content);
		}
		return copyTo;
	}

	
	public boolean isAvailable() {
		File root = new File(m_root);
		try {
			// Reports only whether the root path exists; it may exist as a plain file.
			return root.exists();
		} catch (Exception e) {
			return false;
		}
	}
}
