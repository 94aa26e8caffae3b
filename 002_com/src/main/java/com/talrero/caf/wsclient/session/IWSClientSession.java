package com.talrero.caf.wsclient.session;

public interface IWSClientSession
{
}
