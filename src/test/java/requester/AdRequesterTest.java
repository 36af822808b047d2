package requester;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.view.AdTestBase;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest extends AdTestBase {
    boolean limited;

    @Test
    public void advertisingIdIsSentUnlessTrackingIsLimited() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                } else {
                    reply.writeInt(limited ? 1 : 0);
                }
                return true;
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);

        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", requestPage(interstitial()).adManView.mzWebView.requestParams.getString("adid"));
        limited = true;
        assertEquals("", requestPage(interstitial()).adManView.mzWebView.requestParams.getString("adid"));
    }
}
