/*
 * Stand-in for the portal host's JCR repository service: the SPI RepositoryService named "mws" (a JCR view of the
 * portal's objects) that RepositoryInitializer waits for and RepositoryConfigImpl looks up, and that the host
 * provides outside this tree. This replacement is Apache Jackrabbit's spi2jcr RepositoryService over a plain
 * jackrabbit-core repository with file persistence in <server.home>/data/jcr (java.io.tmpdir when server.home is
 * not set), whose default workspace is "mws". It holds only what is stored in it, not the portal's objects.
 * Jackrabbit's simple security applies: a login without credentials is made as the portal user of the calling
 * thread's context (as the host resolves the caller), and as Jackrabbit's anonymous (read only) when there is none.
 */
package stubs.jcr;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;

import java.io.File;
import java.io.StringReader;

import javax.jcr.Credentials;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.apache.jackrabbit.spi.RepositoryService;
import org.apache.jackrabbit.spi.SessionInfo;
import org.apache.jackrabbit.spi2jcr.BatchReadConfig;
import org.apache.jackrabbit.spi2jcr.RepositoryServiceImpl;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.xml.sax.InputSource;

@Component(service = RepositoryService.class, property = {"name=mws"}, immediate = true)
public class MwsRepositoryService extends RepositoryServiceImpl
{
	private static final String CONFIG =
		"<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE Repository PUBLIC \"-//The Apache Software Foundation//DTD Jackrabbit 2.0//EN\""
		+ " \"http://jackrabbit.apache.org/dtd/repository-2.0.dtd\">\n"
		+ "<Repository>\n"
		+ " <FileSystem class=\"org.apache.jackrabbit.core.fs.local.LocalFileSystem\">"
		+ "<param name=\"path\" value=\"${rep.home}/repository\"/></FileSystem>\n"
		+ " <Security appName=\"Jackrabbit\">\n"
		+ "  <SecurityManager class=\"org.apache.jackrabbit.core.security.simple.SimpleSecurityManager\"/>\n"
		+ "  <AccessManager class=\"org.apache.jackrabbit.core.security.simple.SimpleAccessManager\"/>\n"
		+ "  <LoginModule class=\"org.apache.jackrabbit.core.security.simple.SimpleLoginModule\"/>\n"
		+ " </Security>\n"
		+ " <Workspaces rootPath=\"${rep.home}/workspaces\" defaultWorkspace=\"mws\"/>\n"
		+ " <Workspace name=\"${wsp.name}\">\n"
		+ "  <FileSystem class=\"org.apache.jackrabbit.core.fs.local.LocalFileSystem\">"
		+ "<param name=\"path\" value=\"${wsp.home}\"/></FileSystem>\n"
		+ "  <PersistenceManager class=\"org.apache.jackrabbit.core.persistence.bundle.BundleFsPersistenceManager\"/>\n"
		+ "  <SearchIndex class=\"org.apache.jackrabbit.core.query.lucene.SearchIndex\">"
		+ "<param name=\"path\" value=\"${wsp.home}/index\"/></SearchIndex>\n"
		+ " </Workspace>\n"
		+ " <Versioning rootPath=\"${rep.home}/version\">\n"
		+ "  <FileSystem class=\"org.apache.jackrabbit.core.fs.local.LocalFileSystem\">"
		+ "<param name=\"path\" value=\"${rep.home}/version\"/></FileSystem>\n"
		+ "  <PersistenceManager class=\"org.apache.jackrabbit.core.persistence.bundle.BundleFsPersistenceManager\"/>\n"
		+ " </Versioning>\n"
		+ "</Repository>\n";

	private final RepositoryImpl repository;

	public MwsRepositoryService() throws RepositoryException
	{
		this(startRepository());
	}

	private MwsRepositoryService(RepositoryImpl repository)
	{
		super(repository, new BatchReadConfig());
		this.repository = repository;
	}

	private static RepositoryImpl startRepository() throws RepositoryException
	{
		String serverHome = System.getProperty("server.home", System.getProperty("java.io.tmpdir"));
		File home = new File(new File(serverHome, "data"), "jcr");
		home.mkdirs();
		RepositoryConfig config = RepositoryConfig.create(new InputSource(new StringReader(CONFIG)), home.getAbsolutePath());
		return RepositoryImpl.create(config);
	}

	@Override
	public SessionInfo obtain(Credentials credentials, String workspaceName) throws RepositoryException
	{
		if (credentials == null)
		{
			IContext context;
			try
			{
				context = ContextFactory.acquireContext(false);
			}
			catch (PortalException e)
			{
				throw new RepositoryException(e);
			}
			if (context != null && !context.isAnonymous() && context.getUserName() != null)
			{
				credentials = new SimpleCredentials(context.getUserName(), new char[0]);
			}
		}
		return super.obtain(credentials, workspaceName);
	}

	@Deactivate
	protected void deactivate()
	{
		repository.shutdown();
	}
}
