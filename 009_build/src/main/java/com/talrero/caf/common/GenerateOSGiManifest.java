package com.talrero.caf.common;

public class GenerateOSGiManifest {
    public interface IResourceLocator {}
}
