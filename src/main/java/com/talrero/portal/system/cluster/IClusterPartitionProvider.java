package com.talrero.portal.system.cluster;

import com.talrero.portal.system.IComponentProvider;

import java.util.List;

/**
 * Provider for the partitions a cluster is split into. Each server is expected to sit in one
 * partition, so lookups by partition name or by server name each resolve to a single partition.
 */
public interface IClusterPartitionProvider extends IComponentProvider {
    /**
     * @return a new IPartition
     */
    IPartition createPartition();

    /**
     * @return IPartitions
     */
    List<IPartition> getPartitions();

    /**
     * Get IPartition with given name
     * 
     * @param name
     * @return IPartition
     */
    IPartition getPartition(String name);

    /**
     * Get IPartition including server with given name
     * 
     * @param  serverName
     * @return IPartition
     */
    IPartition getPartitionWithServerName(String serverName);

    /**
     * @return First partition
     */
    IPartition getFirstPartition();

    /**
     * @return Last partition in list
     */
    IPartition getLastPartition();

    /**
     * Given the server name, will check the partition configuration if server's
     * name is in the config file.
     * 
     * @param  serverName
     * @return True if in config, else false
     */
    boolean isServerNameInConfig(String serverName) throws Exception;
}
