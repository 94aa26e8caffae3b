package com.talrero.rtl.event.ecs;

public interface IJMSSupport {
    public interface IJMSTopic {}
    public interface IJMSQueue {}
    public interface IJMSObject {}
}
