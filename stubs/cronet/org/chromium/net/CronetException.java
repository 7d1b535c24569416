/*
 * Stand-in for Cronet's CronetException (org.chromium.net): the error handed to
 * UrlRequest.Callback.onFailed.
 */
package org.chromium.net;

import java.io.IOException;

public class CronetException extends IOException {
	public CronetException(String message, Throwable cause) {
		super(message, cause);
	}
}
