/*
 * Hands perf data persistence to ObjectUtil: save writes the data to a location, load reads it
 * back and casts it to IPerfData, and getInputStream turns the data into bytes in memory and wraps
 * them in a stream.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObjectPerfSerializer implements IPerfSerializer {

  public void save(IPerfData data, String location) throws IOException, RtlException {
    ObjectUtil.saveObjectToLocation(data, location);
  }

  public IPerfData load(String location) throws IOException, RtlException {
    return (IPerfData)ObjectUtil.loadObjectFromLocation(location);
  }

  @Override
  public InputStream getInputStream(IPerfData data) throws IOException, RtlException {
    return new ByteArrayInputStream(ObjectUtil.save(data));
  }

}
