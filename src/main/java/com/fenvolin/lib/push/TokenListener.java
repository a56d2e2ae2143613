/*
 * Receives the saved tokens in place of the library's own upload.
 */
package com.fenvolin.lib.push;

import java.util.List;

public interface TokenListener {
	void onTokensReady(List<PushToken> tokens);
}
