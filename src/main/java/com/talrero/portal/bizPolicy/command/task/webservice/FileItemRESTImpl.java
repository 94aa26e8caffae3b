/*
 * Presents a TaskAttachment received over a web service as a commons-fileupload FileItem, so code
 * that stores uploads can read it. The name and content type come straight from the attachment.
 * The bytes are decoded from its Base64 text on first use and cached, and the size, the stream and
 * the strings all read from that cache.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.render.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;

/**
 * Adapts TaskAttachment item to FileItem. Several FileItem methods
 * are no-ops or unsupported.
 */
public class FileItemRESTImpl implements FileItem
{
   private static final long serialVersionUID = 4180788942535192188L;
   
   TaskAttachment attachment;
   /**
    * Decoded bytes, null until get() first runs; later calls return the same array.
    */
   byte[] decode;

   public FileItemRESTImpl()
   {
   }

   public FileItemRESTImpl(TaskAttachment attachment)
   {
      this.attachment = attachment;
   }
   
   @Override
   public void delete() {
   }

   @Override
   public byte[] get()
   {
      if (decode == null) {
         String data = attachment.getBase64Data();
         // Decoded once and reused; eight Base64 characters without padding give six bytes, and
         // getSize then reports 6.
         decode = Base64.decode(data.getBytes());
      }
      return decode;
   }

   @Override
   public String getContentType()
   {
      return attachment.getContentType();
   }

   @Override
   public String getFieldName() {
      return null;
   }

   @Override
   public InputStream getInputStream() throws IOException
   {
      // Each call returns a new stream over the same cached array.
      return new ByteArrayInputStream(get());
   }

   @Override
   public String getName()
   {
      return attachment.getName();
   }

   @Override
   public OutputStream getOutputStream() throws IOException {
      return null;
   }

   @Override
   public long getSize()
   {
      // Reading the size forces decoding, so it is the decoded byte count and not the length of
      // the Base64 text.
      return get().length;
   }

   @Override
   public String getString()
   {
      // Uses the platform default charset; getString(String) lets the caller choose one instead.
      return new String(get());
   }

   @Override
   public String getString(String encoding) throws UnsupportedEncodingException
   {
      return new String(get(), encoding);
   }

   @Override
   public boolean isFormField() {
      return false;
   }

   @Override
   public boolean isInMemory() {
      return false;
   }

   @Override
   public void setFieldName(String fieldName) {
   }

   @Override
   public void setFormField(boolean isFormField) {
   }

   @Override
   public void write(File file) throws Exception {
   }
   
   @Override
   public FileItemHeaders getHeaders() {
      throw new UnsupportedOperationException("Not implemented");
   }

   @Override
   public void setHeaders(FileItemHeaders headers) {
      throw new UnsupportedOperationException("Not implemented");
   }
}
