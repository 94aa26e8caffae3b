package com.talrero.caf.faces.render.xsrf;

public class SecretBasedAXSRFTVendingMachine
{
}
