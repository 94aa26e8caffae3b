package com.talrero.caf.jcr.faces.bean;

public class RepositorySessionManager
{
}
