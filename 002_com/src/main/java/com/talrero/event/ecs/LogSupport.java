package com.talrero.event.ecs;

import com.talrero.rtl.event.ecs.ILogSupport;

public class LogSupport implements ILogSupport
{
}
