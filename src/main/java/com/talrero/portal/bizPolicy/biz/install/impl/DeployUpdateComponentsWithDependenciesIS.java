/*
 * Applies an optional component update file. The configured path is resolved with
 * FileUtil.getRealLocationAtIS, and if nothing exists there, init only logs and returns. Otherwise
 * the resolved path replaces the config file and the inherited file-based deployment runs. After
 * that, the file is copied next to itself with an ".installed" suffix.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployUpdateComponentsWithDependenciesIS extends DeployBootstrapComponentsWithDependenciesIS
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException
    {
        try
        {
            String configFile = componentData.getConfigFile();
            String realLocation = FileUtil.getRealLocationAtIS(configFile);
            Path path = Paths.get(realLocation);
            if (!Files.exists(path))
            {
                logger.info("Upgrade file not present " + realLocation);
            }
            else
            {
                logger.info("Processing component update file " + realLocation);
                // This must come before super.init, because the parent init reads its component
                // list from componentData.getConfigFile().
                componentData.setConfigFile(realLocation);
                super.init(componentData, phase);
                logger.info("TaskEngine component updated installed."); 
                // The copy runs only when super.init returned without throwing. A failed
                // deployment therefore leaves no ".installed" file behind.
                FileUtil.copyFile(realLocation, realLocation + ".installed", true);
            }
        }
        catch (Exception ex)
        {
            throw new InitializationException(ex, 2);
        }
    }
}
