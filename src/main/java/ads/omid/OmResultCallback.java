/*
 * Maps the SDK load request's result onto handler codes. A resultCode of 1 with a non-empty
 * response posts 0; a resultCode of 1 with a null or empty response posts nothing; any other code
 * posts 1.
 */
package ads.omid;

import app.api.ApiRequest;

public final class OmResultCallback {
	public final OmSessionBase owner;

	public OmResultCallback(final OmSessionBase owner) {
		this.owner = owner;
	}

	public final void onResult(final int resultCode, final ApiRequest request) {
		if (resultCode == 1) {
			if (request.response != null && !"".equals(request.response)) {
				this.owner.sendMessage(0);
			}
		} else {
			this.owner.sendMessage(1);
		}
	}
}
