package com.talrero.caf.common;

public class GenerateOSGiManifest {
    /**
     * Reads resources named by logical locations (for example "config:/x.bnd").
     */
    public interface IResourceLocator {
        public java.io.InputStream getLocationStream(String location) throws java.io.IOException;
    }
}
