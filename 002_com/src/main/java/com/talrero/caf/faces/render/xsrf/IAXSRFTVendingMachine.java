package com.talrero.caf.faces.render.xsrf;

public interface IAXSRFTVendingMachine
{
}
