/*
 * Derives a short text summary of a transaction: AMF method names or a JSON "method" field from
 * the request, or image or SWF dimensions from the response. getTransactionInfo checks the cache,
 * computes on a miss and stores only non-null results, so a transaction with no summary is
 * examined again on each call.
 */
package com.xk72.charles.gui.session;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.rpc.AMFMethod;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.charles.gui.lib.ImageInfo;
import com.xk72.charles.gui.transaction.viewers.json.JsonDetector;
import com.xk72.charles.model.Transaction;
import com.xk72.json.LenientJsonObject;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.util.SwfReader;

import java.io.IOException;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionInfo {

	/**
	 * Weak keys let an entry disappear once its transaction is no longer referenced elsewhere.
	 */
	private static WeakHashMap<Transaction, Object> transactionInfoCache = new WeakHashMap<>();
	
	public static Object getTransactionInfo(final Transaction transaction) {
		synchronized (transactionInfoCache) {
			if (transactionInfoCache.containsKey(transaction))
				return transactionInfoCache.get(transaction);
		}
	
		// Computed outside the lock, so two threads that miss at once may both compute, and the
		// later put overwrites the earlier one.
		final Object transactionInfo = computeTransactionInfo(transaction);
		if (transactionInfo != null) {
			synchronized (transactionInfoCache) {
				transactionInfoCache.put(transaction, transactionInfo);
			}
		}
		return transactionInfo;
	}

	private static Object computeTransactionInfo(final Transaction transaction) {
		try {
			synchronized (transaction) {
				final Fields requestHeader = transaction.getRequestHeader();
				if (requestHeader != null && transaction.hasRequestBody()) {
					final String contentType = BodyUtils.getContentType(requestHeader, true, transaction.getPath());
					// Method names are joined with commas, so calls named load and save give
					// "load, save"; an empty method list yields an empty string, which is cached.
					if (contentType != null && (contentType.equals("application/x-amf") || contentType.equals("application/x-amf3-object"))) { //$NON-NLS-1$ //$NON-NLS-2$
						final AMFDecoder amfDecoder = new AMFDecoder();
						final AMFMethodList amfMethodList = AMFRPC.parseMethods(transaction, AMFRPC.decode(transaction.getDecodedRequestBody(), amfDecoder), null);
	
						final StringBuffer sb = new StringBuffer();
						for (final AMFMethod method : amfMethodList) {
							if (sb.length() > 0)
								sb.append(", "); //$NON-NLS-1$
							sb.append(method.getName());
						}
						return sb.toString();
				    } else if (JsonDetector.isJson(contentType, requestHeader, null)) {
				    	try {
				    		final JSONObject jsonObject = new LenientJsonObject(BodyUtils.getDecodedBody(requestHeader, transaction.getDecodedRequestBody()));
				    		// A JSONException from parsing or reading the field is swallowed, and
				    		// the checks fall through to the response body.
				    		final String method = jsonObject.getString("method");
				    		return method;
				    	} catch (final JSONException e) { }
				    }					
				}
				
				final Fields responseHeader = transaction.getResponseHeader();
				if (responseHeader != null && transaction.hasResponseBody()) {
					final String contentType = BodyUtils.getContentType(responseHeader, false, transaction.getPath());
					// An image that ImageInfo does not find valid falls through to the SWF check;
					// a valid 640 by 480 image gives "640 × 480".
					if (contentType != null && contentType.startsWith("image/")) {
						final ImageInfo imageInfo = new ImageInfo();
						imageInfo.read(transaction.getDecodedResponseBodyStream());
						if (imageInfo.isValid())
							return imageInfo.getWidth() + " \u00d7 " + imageInfo.getHeight();
					} 
					// SWF is recognised either by content type or by inspecting the decoded body,
					// so a mislabelled SWF still matches.
					if ((contentType != null && contentType.equals("application/x-shockwave-flash")) || SwfReader.isSwf(transaction.getDecodedResponseBodyStream())) { //$NON-NLS-1$
						final SwfReader swfReader = new SwfReader();
						swfReader.read(transaction.getDecodedResponseBodyStream());
						// frame size is given in twips (1/20 pixel)
						return swfReader.getTags().getWidth() / 20L + " \u00d7 " + swfReader.getTags().getHeight() / 20L + " v" + swfReader.getWidth() + " " + swfReader.getFrameRate() + "fps"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				}
				// Reached when headers or bodies are missing or no format matched; an IOException
				// from any decoding step also gives null, which is never cached.
				return null;
			}
		} catch (final IOException e) {
			return null;
		}
	}
	
}
