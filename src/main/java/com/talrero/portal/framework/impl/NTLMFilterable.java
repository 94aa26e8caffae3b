package com.talrero.portal.framework.impl;

import javax.servlet.Filter;

/**
 * A servlet filter that authenticates requests with NTLM (v1 or v2); the web application installs
 * one of them depending on the configured NTLM authentication.
 */
public interface NTLMFilterable extends Filter
{
}
