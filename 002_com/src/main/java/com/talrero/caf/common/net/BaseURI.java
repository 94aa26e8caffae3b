package com.talrero.caf.common.net;

public class BaseURI {
}
