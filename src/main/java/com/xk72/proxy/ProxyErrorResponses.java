/*
 * Builds and writes a complete HTTP error response: an HTML body made from the error.html template
 * and the errors resource bundle, then a status line and headers, then the body. When a ProxyEvent
 * is given, the headers, body, size and end time are recorded on it before writing, so the event
 * holds the response even if the write fails. An IOException while writing gives a false result,
 * not an exception.
 */
package com.xk72.proxy;

import com.xk72.util.NameUtils;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.util.FileNameParts;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Code for writing client responses for generic errors or Charles proxy errors (HTTP 403)
 */
public final class ProxyErrorResponses
{
  private static final Logger logger = LoggerFactory.getLogger("com.xk72.proxy.ProxyErrors");

  public static boolean writeErrorResponse(String message, Exception e, OutputStream outputStream)
  {
    // Shorthand with no event, status 403, an HTTP/1.0 status line and preferClose, which together
    // produce a Connection: close header.
    return writeErrorResponse(null, 403, message, e, outputStream, true, true);
  }

  public static boolean writeErrorResponse(ProxyEvent event, int statusCode, String message, Exception e,
                                           OutputStream outputStream, boolean isHttp10, boolean preferClose)
  {
    CountingOutputStream output;
    // A stream that already counts is written to directly. Any other stream is wrapped in a
    // buffer, which is why the flush below must run before returning.
    if (outputStream instanceof CountingOutputStream)
      output = (CountingOutputStream)outputStream;
    else
      output = new CountingOutputStream(new BufferedOutputStream(outputStream));

    if (logger.isTraceEnabled())
      logger.trace("Charles Error \"" + message + "\": " + e);
    byte[] content = buildErrorBody(message, e);

    HttpFields headers = new HttpFields();
    if (isHttp10)
      headers.setResponseStatus("HTTP/1.0", statusCode, statusText(statusCode));
    else
      headers.setResponseStatus("HTTP/1.1", statusCode, statusText(statusCode));
    headers.addField("Server", "Charles");
    headers.addField("Cache-Control", "must-revalidate,no-cache,no-store");
    headers.addField("Content-Type", "text/html;charset=ISO-8859-1");
    // Uses the length of the encoded bytes, not of the string, so it matches what is written.
    headers.addField("Content-Length", String.valueOf(content.length));
    // preferClose picks the header name, Connection or Proxy-Connection. The HTTP version picks
    // the value: close for 1.0, keep-alive for 1.1.
    if (isHttp10)
    {
      if (preferClose)
        headers.addField("Connection", "close");
      else
        headers.addField("Proxy-Connection", "close");
    }
    else
    {
      // HTTP 1.1 defaults to keep-alive
      if (preferClose)
        headers.addField("Connection", "keep-alive");
      else
        headers.addField("Proxy-Connection", "keep-alive");
    }
    if (event != null)
    {
      event.setResponseHeader(headers);
      event.setResponseSize(content.length);
      event.setReceivingBuffer(content);
      event.setReceivingBufferLength(content.length);
      event.setEndTime(new Date());
    }

    try
    {
      output.writeHeaders(headers, true);
      output.write(content);
      output.flush();
      return true;
    }
    catch (IOException ioException)
    {
      logger.trace("IOException writing http formatted error", ioException);
      return false;
    }
  }

  private static byte[] buildErrorBody(String message, Exception e)
  {
    String errorTemplate = loadErrorTemplate();
    String template;
    // A non-null message is a key suffix: for "x" the bundle keys are title.x and message.x.
    // ResourceBundle.getString throws MissingResourceException if either key is absent.
    if (message != null)
    {
      errorTemplate = NameUtils.replace(errorTemplate, "{title}", AMFRPC.escapeHtml(lookupMessage("title." + message)));
      errorTemplate = NameUtils.replace(errorTemplate, "{message}", AMFRPC.escapeHtml(lookupMessage("message." + message)));

    }
    else
    {
      // Without a key, the title is fixed and the text comes from the exception's message, or is
      // empty when there is no exception.
      errorTemplate = NameUtils.replace(errorTemplate, "{title}", "Failure");
      errorTemplate = NameUtils.replace(errorTemplate, "{message}", e != null ? AMFRPC.escapeHtml(e.getMessage()) : "");
    }
    errorTemplate = NameUtils.replace(errorTemplate, "{exception}", e != null ? AMFRPC.escapeHtml(e.toString()) : "");
    template = FileNameParts.finishTemplate(errorTemplate);

    byte[] content;
    try
    {
      // Matches the charset declared in Content-Type. Java requires every platform to support
      // ISO-8859-1.
      content = template.getBytes("ISO-8859-1");
    }
    catch (UnsupportedEncodingException unused)
    {
      content = template.getBytes();
    }
    return content;
  }

  private static String statusText(int statusCode)
  {
    // Only 403 has its own reason phrase. For example, 502 gives a status line ending in "502
    // Error".
    switch (statusCode)
    {
    case 403:
      return "Forbidden";
    default:
      return "Error";
    }
  }

  private static String loadErrorTemplate()
  {
    // Loaded through the thread's context class loader. A missing resource or a read error returns
    // a plain message with no placeholders, so the replacements leave it as the whole body.
    try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("error.html"))
    {
      if (is == null)
        return "Error template missing";
      else
      {
        StringBuffer template = new StringBuffer();
        byte[] buffer = new byte[8192];
        for (int bytes = is.read(buffer, 0, buffer.length); bytes != -1; bytes = is.read(buffer, 0, buffer.length))
          template.append(new String(buffer, 0, bytes));
        return template.toString();
      }
    }
    catch (IOException e)
    {
      return "IOException reading error template: " + e;
    }
  }

  private static String lookupMessage(String key)
  {
    return ResourceBundle.getBundle("errors").getString(key);
  }
}
