package com.talrero.caf.faces.data.ws.wss;

public class WSSContentProvider
{
}
