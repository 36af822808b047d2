/*
 * Receives the integer codes posted through OmSessionBase.sendMessage and acts on them on the
 * handler's thread. The owner is held only weakly, so a message that arrives after the session
 * object has been collected is dropped.
 */
package ads.omid;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import logging.AdLog;

public final class OmMessageHandler extends Handler {
	public final WeakReference ownerRef;

	public OmMessageHandler(final OmSessionBase owner) {
		this.ownerRef = new WeakReference(owner);
	}

	@Override
	public final void handleMessage(final Message msg) {
		OmSessionBase owner = (OmSessionBase) this.ownerRef.get();
		if (owner != null) {
			try {
				// Codes 0 and 1 both start verification. Codes 2 to 5 only dereference tracker, so
				// their one possible effect is a caught exception when tracker is null.
				switch (msg.what) {
					case 0:
						owner.listener.startVerification();
						break;
					case 1:
						owner.listener.startVerification();
						break;
					case 2:
						owner.tracker.getClass();
						break;
					case 3:
						owner.tracker.getClass();
						break;
					case 4:
						owner.tracker.getClass();
						break;
					case 5:
						owner.tracker.getClass();
				}
			} catch (Exception e) {
				if (AdLog.debug) {
					e.printStackTrace();
				}
			}
		}

	}
}
