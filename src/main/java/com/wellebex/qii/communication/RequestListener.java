package com.wellebex.qii.communication;

import com.wellebex.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This interface defines what should be implemented by listeners who want to
 * be informed of the status of an asynchronous request.
 * 
 *
 */
public interface RequestListener {
	/**
	 * Called with a String response when an asynchronous request has
	 * successfully completed.
	 * 
	 * @param response
	 */
	public void onComplete(String response);

	/**
	 * This receives the response as raw bytes rather than as a String, for requests whose body is
	 * binary.
	 */
	public void onComplete4binary(ByteArrayOutputStream responseOS);

	/**
	 * Called when an IOException occurs.
	 * 
	 * @param e
	 */
	public void onIOException(IOException e);

	/**
	 * Called when an WeiboException occurs.
	 * 
	 * @param e
	 */
	public void onError(WeiboException e);
}
