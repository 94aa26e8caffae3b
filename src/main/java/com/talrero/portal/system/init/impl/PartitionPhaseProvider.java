/*
 * Before the usual phase startup, points the phase configuration at a partition-specific document
 * when this server belongs to a named partition other than 'default'. The partition is looked up
 * from the server's portal.node.name property. The switch happens only when the config:/ locator
 * is a ClusterConfigLocator and the partition file can be opened.
 */
package com.talrero.portal.system.init.impl;

import com.talrero.portal.system.cluster.impl.ClusterPartitionProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;

import java.io.IOException;
import java.io.InputStream;

public class PartitionPhaseProvider  extends ClusterPhaseProvider{

    public static final String SERVER_NAME_KEY = "portal.node.name";
    public static final String DEFAULT_PARTITION_NAME = "default";

    public PartitionPhaseProvider() {
    }

    @Override
    public void initializePhases(String config) throws InitializationException {
        String serverName = System.getProperty(SERVER_NAME_KEY,"");
        String partitionName = ClusterPartitionProvider.getPartitionNameWithServerName(serverName);
        if(partitionName != null && !partitionName.equalsIgnoreCase(DEFAULT_PARTITION_NAME)) {
            // For a partition named east, the location is config:/eastPhaseProvider.xml.
            String phaseConfigLocation = "config:/" + partitionName	+ "PhaseProvider.xml";
            try {
            	IStreamLocator locator = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol("config:/");
            	if(locator instanceof ClusterConfigLocator) {
                    ClusterConfigLocator clusterConfigLocator = (ClusterConfigLocator)locator;
                    InputStream phaseCfgStream = clusterConfigLocator.getLocationStream(phaseConfigLocation);
                    // The stream is opened only to test that the file is there. Setting
                    // PHASE_CONFIG before super.initializePhases makes bootstrapComponent load
                    // this file.
                    if(phaseCfgStream!=null) {
                    	System.setProperty(PHASE_CONFIG,phaseConfigLocation);
                    	phaseCfgStream.close();
                    }
            	}
            } catch (IOException e) {
	            throw new InitializationException(e, 2);
            }
        }
        super.initializePhases(config);
    }
}
