/*
 * Feeds a list of components read from a file into the inherited deployment step. init reads the
 * configured file with one component per line and trims each line. It joins the lines into a CSV
 * string, stores that string under the "components" property and then calls the parent init. Any
 * exception raised along the way is wrapped in an InitializationException.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployBootstrapComponentsWithDependenciesIS extends DeployBootstrapComponentsWithDependencies
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException
    {
        try
        {
            String configFile = componentData.getConfigFile();
            String components = getComponentsFromFile(configFile);
            // The property is set before super.init runs, so the parent init already sees the list
            // that was read from the file.
            componentData.getProperties().put("components", components);
            super.init(componentData, phase);
        }
        catch (Exception ex)
        {
            throw new InitializationException(ex, 2);
        }
    }

    /**
     * Reads the components from the given file, one per line.
     * Components are returned in CSV format.
     * 
     * @param filePath
     * @return components in CSV format 
     */
    protected String getComponentsFromFile(String filePath)
    {
        List<String> components = new ArrayList<String>();
        try (InputStream in = FileUtil.getInputStream(filePath))
        {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in)))
            {
                String line = null;
                while ( (line = br.readLine()) != null)
                {
                    // Lines are only trimmed, so a blank line adds an empty entry to the list.
                    components.add(line.trim());
                }
            }
        }
        catch (IOException ioe)
        {
            // A read error is only logged. Lines read before the failure are still returned, and a
            // file that cannot be opened gives the CSV of an empty list.
            logger.warn("Could not read components from " + filePath + ": " + ioe.getMessage());
        }
        return StringTools.getCsvFromList(components);
    }

}
