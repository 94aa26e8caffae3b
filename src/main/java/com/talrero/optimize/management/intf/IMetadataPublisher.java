package com.talrero.optimize.management.intf;

/**
 * Publishes analysis definitions (dimensions, hierarchies, event maps, KPIs).
 */
public interface IMetadataPublisher
{
    /**
     * Publishes the definition files (*.xml) of a directory (or the one given file), waiting at
     * most timeout milliseconds; the listener, when given, is told the result of each file.
     */
    public void addDefinitions(String path, long timeout, IPublishListener listener) throws Exception;

    /**
     * Told the outcome of publishing one definition file.
     */
    public interface IPublishListener
    {
        /**
         * Called once for each definition file published; success tells whether that file was
         * published, and message carries the detail for that file.
         */
        public void published(String file, boolean success, String message);
    }
}
