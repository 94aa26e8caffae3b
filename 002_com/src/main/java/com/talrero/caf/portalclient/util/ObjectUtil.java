package com.talrero.caf.portalclient.util;

/**
 * The portal client's name for the CAF object utilities (equal, getProperty, ...); all of them are
 * those of com.talrero.caf.common.ObjectUtil.
 */
public class ObjectUtil extends com.talrero.caf.common.ObjectUtil
{
}
