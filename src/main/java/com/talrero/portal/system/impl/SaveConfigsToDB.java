/*
 * Pushes the local config files into the cluster store during initialization, but only when the
 * locator for "config:/" is a ClusterConfigLocator. It picks a source folder, scans it with
 * include and exclude patterns taken from the component properties, and then handles each matched
 * file in turn. cluster.xml is merged attribute by attribute into the cluster provider's config
 * and persisted, while every other file is passed to putConfig. Outside a container each pushed
 * file is then deleted locally. Any exception becomes an InitializationException, and shutdown
 * does nothing.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.impl.ClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.DirectoryScanner;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Pushes local config files into the cluster database during initialization
 */
public class SaveConfigsToDB implements IInitializable
{

    private Logger logger = LoggerFactory.getLogger(this.getClass());

	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			// The locator chosen for "config:/" decides everything: for any other locator type,
			// init returns without touching files.
			IStreamLocator locator = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol("config:/");

			// Checking if this is a cluster node.
			if (locator instanceof ClusterConfigLocator) {
				ClusterConfigLocator clusterConfigLocator = (ClusterConfigLocator) locator;
                File configFolder = new File(clusterConfigLocator.getRealLocation("config:/"));

				// In a container, a cluster_cfg directory inside the configs volume replaces the
				// default folder. If the volume is null or that directory is absent, the locator's
				// config:/ location is kept.
				if(PortalSystem.isContainer()) {
					Path configsVolume = PortalSystem.getContainerConfig().getConfigsVolume();
					if(configsVolume != null) {
						Path clusterCfgPath = configsVolume.resolve("cluster_cfg");
						if (Files.exists(clusterCfgPath)) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Configs volume found.");
                            }
                            configFolder = new File(clusterConfigLocator.getRealLocation(clusterCfgPath.toString()));
						}
					}
				}

                // Includes go straight to an array for the scanner, while excludes stay a list so
                // the derby entries can be appended before they are converted below.
                String[] includes = ListTools.objectToList(data.getProperties().get("includes")).toArray(new String[0]);
                List excl = ListTools.objectToList(data.getProperties().get("excludes"));

                // Skip cluster.xml and email.properties for embedded derby db
                IConnectionInfo connInfo = ConnectionManager.getConnInfo("default");
                if (logger.isDebugEnabled()) {
                    logger.debug("Obtained connection info.");
                }
                // With no "default" connection info, or with any other server type, the exclude
                // list stays exactly as configured.
                if(connInfo != null && "derby".equals(connInfo.getServerType())) {
                    excl.add("cluster.xml");
                    excl.add("email.properties");
                }
                String[] excludes = (String[])excl.toArray(new String[0]);

                DirectoryScanner scanner = new DirectoryScanner(configFolder, includes, excludes);
                if(logger.isDebugEnabled()) {
                    logger.debug("Scanning config folder: " + configFolder);
                }
                // Each returned name is resolved against configFolder further down, so the names
                // are treated as paths relative to that folder.
                List<String> configFiles = scanner.getIncludedFiles();
                for(String config: configFiles) {
                    if(logger.isDebugEnabled()) {
                        logger.debug("Found config: " + config);
                    }
                }

				for(String file : configFiles) {
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Pushing %s to DB", file));
					}

					// Only an exact root-level "cluster.xml" takes this branch; a name such as
					// "sub/cluster.xml" goes through putConfig like any other file.
					if (file.equals("cluster.xml")) {
						IClusterProvider provider = PortalSystem.getComponentProvider(IClusterProvider.class);

						Path clusterXml = configFolder.toPath().resolve(file);
						Element configInfo = XMLUtil.loadDocument(clusterXml.toString()).getDocumentElement();
						String jndiUrl = configInfo.getAttribute("jndiProviderUrl");
						String useDbJms = configInfo.getAttribute("useDbJms");
						String frontEndUrl = configInfo.getAttribute(ClusterProvider.FRONTENDURL_PROPERTY);
						String frontEndSecurePort = configInfo.getAttribute(ClusterProvider.FRONTENDSECUREPORT_PROPERTY);

						// A non-empty jndiProviderUrl wins and useDbJms is then ignored. If both
						// are empty, neither is set.
						if (!StringTools.isEmpty(jndiUrl)) {
							provider.getComponentData().getConfig().setAttribute("jndiProviderUrl", jndiUrl);
						} else if (!StringTools.isEmpty(useDbJms)) {
							provider.getComponentData().getConfig().setAttribute("useDbJms", useDbJms);
						}

						// The front-end port and URL are copied unconditionally, so a missing
						// attribute is copied as whatever getAttribute returned for it.
						provider.getComponentData().getConfig().setAttribute(ClusterProvider.FRONTENDSECUREPORT_PROPERTY, frontEndSecurePort);
						provider.getComponentData().getConfig().setAttribute(ClusterProvider.FRONTENDURL_PROPERTY, frontEndUrl);

						provider.persistConfigFile(false);
					} else {
						clusterConfigLocator.putConfig(Paths.get(configFolder.getAbsolutePath()).resolve(file).toString());
					}

					// In a container the local files stay. Otherwise each file is removed right
					// after its own push, cluster.xml included.
					if(!PortalSystem.isContainer()) {
						if(logger.isDebugEnabled()) {
							logger.debug("Deleting local config: " + file);
						}
						new File(configFolder, file).delete();
					}
				}
			}
		} catch(Exception e) {
			// A failure on one file stops the loop, so later files are not pushed. Outside a
			// container, the earlier files have already been deleted locally.
			throw new InitializationException(e, 2);
		}
	}

	public void shutdown() {
	}

}
