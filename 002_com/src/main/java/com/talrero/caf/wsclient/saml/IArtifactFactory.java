package com.talrero.caf.wsclient.saml;

public interface IArtifactFactory
{
}
