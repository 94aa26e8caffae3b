package com.talrero.caf.portalclient.util;

public class ObjectUtil {
}
