/*
 * Stores a transaction body in memory while small and moves it to a temporary file once it would
 * exceed 102400 bytes. append sends each chunk to the existing file, to a new file seeded with the
 * buffered memory, or to the in-memory stream, and each write goes through writeLimited, which
 * caps the total at the recording limit. Readers get a stream or byte array from whichever store
 * is active, and file contents read by getBytes are held in a soft reference until the next write.
 * Temporary files are deleted when the body becomes unreachable, on clear, or at exit.
 */
package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;
import com.xk72.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Cleaner;
import java.lang.ref.SoftReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TransactionBody
  {
  private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.model.TransactionBody");

  /**
   * Shared cleaner that deletes a body's temporary file once that body becomes unreachable.
   */
  private static final Cleaner cleaner = Cleaner.create();

  private ByteArrayOutputStream memory;
  private File file;
  private byte[] data;
  /**
   * Bytes accepted so far across all stores; compared with limit to truncate further writes.
   */
  private int size;
  private int limit;
  private SoftReference<byte[]> cachedData;

  public static boolean isSmall(byte[] bytes)
    {
    return bytes.length <= 102400;
    }

  TransactionBody()
    {
    // The configured recording limit is in megabytes, e.g. 2 becomes 2097152 bytes; without a
    // context instance it starts at 0.
    limit = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit() * (1024 * 1024) : 0;
    // Zero or negative means no limit.
    if( limit <= 0 )
      limit = Integer.MAX_VALUE;
    }

  TransactionBody(final byte[] initialData)
    {
    this();
    if( initialData.length > 400 * 256 )
      {
      try
        {
        File tempFile = writeTempFile(initialData);
        // The cleanup action captures only the file, not this object, so registering it does not
        // keep the body reachable.
        cleaner.register(this, () -> tempFile.delete());
        this.file = tempFile;
        }
      catch( IOException e )
        {
        logException(e);
        }
      }
    else
      data = initialData;
    }

  public synchronized final void append(byte[] bytes, int length)
    {
    if( file != null )
      {
      // file exists, append to it
      try( FileOutputStream out = new FileOutputStream(file, true) )
        {
        writeLimited(bytes, length, out);
        }
      catch( FileNotFoundException e )
        {
        logger.warn("Transaction body file has disappeared; dropping the rest of the body: {}", file);
        }
      catch( IOException e )
        {
        logger.warn("Transaction body failed to append to file; dropping the rest of the body: {}", file);
        }
      }
    else if( size + length > 400 * 256 )
      {
      // over limit, file doesn't exist, create file and under-lying stream and switch
      try
        {
        File tempFile = createTempFile();
        cleaner.register(this, () -> tempFile.delete());
        file = tempFile;
        try( FileOutputStream out = new FileOutputStream(tempFile) )
          {
          if( memory != null )
            {
            // Buffered bytes go into the new file first so the body keeps its order before the new
            // chunk is written.
            StreamUtils.copy(new ByteArrayInputStream(memory.toByteArray()), out);
            memory = null;
            }
          writeLimited(bytes, length, out);
          }
        }
      catch( IOException e )
        {
        logger.warn("Transaction body failed to create a file to store large body", e);
        }
      }
    else
      {
      if( memory == null )
        memory = new ByteArrayOutputStream();
      try
        {
        writeLimited(bytes, length, memory);
        }
      catch( IOException e )
        {
        logger.warn("Transaction body failed to store in memory", e);
        }
      }
    }

  private void writeLimited(byte[] bytes, int length, OutputStream out) throws IOException
    {
    // Truncates to the space left: with limit 1048576, size 1048000 and length 1000, only 576
    // bytes are written.
    int l = Math.min(length, limit - size);
    out.write(bytes, 0, l);
    size += l;
    // A softly cached copy of the file is stale after any write.
    cachedData = null;
    }

  public synchronized final void consolidate()
    {
    if( memory != null )
      {
      // Moves the buffered bytes into the data array and drops the stream, so later reads return
      // that array.
      data = memory.toByteArray();
      memory = null;
      }
    }

  public synchronized final boolean hasData()
    {
    // A file only counts if it can still be read.
    if( memory == null && data == null )
      if( file == null || !file.canRead() )
        return false;
    return true;
    }

  public synchronized final boolean isInMemory()
    {
    return file == null;
    }

  public synchronized final InputStream getInputStream()
    {
    flushMemory();
    // Checks memory first, then the file, then the consolidated array.
    if( memory != null )
      return new ByteArrayInputStream(memory.toByteArray());
    else if( file != null )
      {
      byte[] body;
      // Reuses bytes cached by getBytes while the soft reference holds them; a missing file yields
      // null.
      if( cachedData != null && (body = cachedData.get()) != null )
        return new ByteArrayInputStream(body);
      try
        {
        return new BufferedInputStream(new FileInputStream(file));
        }
      catch( FileNotFoundException e )
        {
        return null;
        }
      }
    else if( data != null )
      return new ByteArrayInputStream(data);
    return null;
    }

  public synchronized final byte[] getBytes()
    {
    flushMemory();
    if( memory != null )
      return memory.toByteArray();
    else if( file != null )
      {
      byte[] body;
      if( cachedData != null && (body = cachedData.get()) != null )
        return body;
      try
        {
        body = readFile(file);
        }
      catch( IOException e )
        {
        logException(e);
        return null;
        }
      // Softly cached so repeated reads skip the file until memory runs short or another write
      // arrives.
      cachedData = new SoftReference<byte[]>(body);
      return body;
      }
    return data;
    }

  private synchronized void flushMemory()
    {
    if( memory != null )
      {
      try
        {
        memory.flush();
        }
      catch( IOException e )
        {
        logException(e);
        }
      }
    }

  private static void logException(IOException e)
    {
    logger.warn(e.toString(), e);
    }

  public synchronized final void clear()
    {
    if( memory != null )
      {
      try
        {
        memory.close();
        }
      catch( IOException e )
        {
        // ignore
        }
      }
    if( file != null )
      file.delete();
    memory = null;
    data = null;
    file = null;
    cachedData = null;
    }

  private static File tempDir;

  private static File getTempDir() throws IOException
    {
    if( tempDir == null )
      {
      // Reserves a unique name by creating a temp file, then replaces it with a directory of that
      // name, made once and reused.
      File _tempDir = File.createTempFile("charles", null);
      _tempDir.delete();
      _tempDir.mkdir();
      _tempDir.deleteOnExit();
      tempDir = _tempDir;
      }
    return tempDir;
    }

  private static File createTempFile() throws IOException
    {
    File file = File.createTempFile("charles_body", null, getTempDir());
    file.deleteOnExit();
    return file;
    }

  private static File writeTempFile(byte[] data) throws IOException
    {
    File dataFile = createTempFile();
    try( FileOutputStream out = new FileOutputStream(dataFile) )
      {
      out.write(data);
      }
    return dataFile;
    }

  private static byte[] readFile(File file) throws IOException
    {
    // Reads the whole file into one array sized from its length, looping because read may return
    // fewer bytes than asked.
    int len = (int)file.length();
    byte[] buffer = new byte[len];
    try( FileInputStream in = new FileInputStream(file) )
      {
      int offset = 0;
      while( offset < len )
        offset += in.read(buffer, offset, len - offset);
      }
    return buffer;
    }
  }
