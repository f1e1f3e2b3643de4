/*
 * Holds the GoogleFitApi given at construction, exposed both as a public field and through a
 * getter.
 */
package net.cachapa.libra.business.action;

import net.cachapa.libra.business.repository.GoogleFitApi;

public class SendToServer {
	public GoogleFitApi mGoogleFitApi;

	public SendToServer(GoogleFitApi googleFitApi) {
		mGoogleFitApi = googleFitApi;
	}

	public GoogleFitApi getGoogleFitApi() {
		return mGoogleFitApi;
	}
}
