package com.talrero.caf.faces.context.inproc;

public class InprocServletResponse
{
}
