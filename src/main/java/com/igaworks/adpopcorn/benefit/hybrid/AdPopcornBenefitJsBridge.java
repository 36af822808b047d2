/*
 * Exposes SDK actions to JavaScript in a WebView: opening a placement or the offerwall, setting
 * the user id, loading RCPM native campaigns and reporting their impressions and clicks, and
 * querying the earnable total reward. Results come back to the page asynchronously. Each callback
 * builds a JavaScript object literal as a string, and callEvent posts it to the view's thread.
 * There it is dispatched as a window CustomEvent named "NativeEvent", with the object in
 * detail.data. The context is held weakly, so once it is collected the calls receive null. Most
 * methods swallow their exceptions, and the page gets no event for them.
 */
package com.igaworks.adpopcorn.benefit.hybrid;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.AdpopcornBenefit;
import com.igaworks.adpopcorn.AdpopcornExtension;
import com.igaworks.adpopcorn.RcpmCampaignLoader;
import com.igaworks.adpopcorn.benefit.ApBenefitPlacementEventListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMError;
import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMModel;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdPopcornBenefitJsBridge implements ApBenefitPlacementEventListener, AdPopcornBenefitRewardCPMEventListener {
    private WeakReference<Context> contextRef;
    public static final String TAG = "AdPopcornBenefitJsBridge";
    private WebView webView;

    /**
     * Created on the first loadNativeRCPMCampaign call and reused afterwards; impression and click
     * calls do nothing until it exists.
     */
    private RcpmCampaignLoader rcpmLoader;

    public AdPopcornBenefitJsBridge(Context context, WebView webView) {
        contextRef = new WeakReference<Context>(context);
        this.webView = webView;
    }

    @JavascriptInterface
    public void openPlacement(String devUserId) {
        try {
            AdLog.log(contextRef.get(), TAG, "openPlacement : " + devUserId, 3);

            // Passes this bridge as the placement listener, so a load failure is shown to the user
            // as a toast.
            AdpopcornBenefit.openPlacement(contextRef.get(),  devUserId, AdPopcornBenefitJsBridge.this);
        } catch (Exception e) {
        }
    }

    public void onPlacementLoadSuccess() {
    }

    @Override
    public void onPlacementLoadFailed(String message) {
        showToast(message);
    }

    public void onShowToast(String message) {
    }

    @JavascriptInterface
    public void openOfferwall(){
        try {
            AdLog.log(contextRef.get(), TAG, "openOfferwall", 3);

            Adpopcorn.openOfferwall(contextRef.get());
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setUserId(String devUserId){

        try {
            AdLog.log(contextRef.get(), TAG, "setUserId : " + devUserId, 3);

            Adpopcorn.setUserId(contextRef.get(), devUserId);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void loadNativeRCPMCampaign(){
        try {
            AdLog.log(contextRef.get(), TAG, "loadNativeRCPMCampaign", 3);
            // Reusing the loader keeps the same instance for the later impression and click calls;
            // the listener is set again on each load.
            if (rcpmLoader == null) {
                rcpmLoader = new RcpmCampaignLoader(contextRef.get());
            }
            rcpmLoader.setEventListener(this);
            rcpmLoader.load();
        } catch (Exception e) {
        }
    }

    private void showToast(final String message){
        try{
            // Posting through the WebView creates the Toast on that view's thread, whatever thread
            // delivers the callback.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(contextRef.get(), message, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex){
                    }
                }
            });
        }
        catch (Exception ex){
        }
    }

    @Override
    public void onLoadSuccess(List<ApCustomRewardCPMModel> campaignList) {
        // A null list sends no event to the page at all.
        if(campaignList != null) {
            try {
                JSONArray customRewardCPMCampaignListJsonArray = new JSONArray();

                for(int i = 0; i < campaignList.size(); i++) {
                    JSONObject campaignAJsonObject = new JSONObject();

                    if(campaignList.get(i).getImageURL() != null){
                        // Every CR or LF is removed from each string field, so "Hello\nWorld"
                        // becomes "HelloWorld". Null fields are left out of the object, and Reward
                        // is always written.
                        campaignAJsonObject.put("ImageURL", campaignList.get(i).getImageURL().replaceAll("(\r\n|\r|\n|\n\r)",""));
                    }
                    if(campaignList.get(i).getTitle() != null){
                        campaignAJsonObject.put("Title", campaignList.get(i).getTitle().replaceAll("(\r\n|\r|\n|\n\r)",""));
                    }
                    if(campaignList.get(i).getDescription() != null){
                        campaignAJsonObject.put("Description", campaignList.get(i).getDescription().replaceAll("(\r\n|\r|\n|\n\r)",""));
                    }
                    if(campaignList.get(i).getCondition() != null){
                        campaignAJsonObject.put("Condition", campaignList.get(i).getCondition().replaceAll("(\r\n|\r|\n|\n\r)",""));
                    }
                    if(campaignList.get(i).getCta() != null){
                        campaignAJsonObject.put("CTA", campaignList.get(i).getCta().replaceAll("(\r\n|\r|\n|\n\r)",""));
                    }
                    if(campaignList.get(i).getId() != null){
                        campaignAJsonObject.put("Id", campaignList.get(i).getId().replaceAll("(\r\n|\r|\n|\n\r)",""));
                    }
                    campaignAJsonObject.put("Reward", campaignList.get(i).getReward());

                    customRewardCPMCampaignListJsonArray.put(campaignAJsonObject);
                }
                String campaignListDataString = customRewardCPMCampaignListJsonArray.toString().replaceAll("(\r\n|\r|\n|\n\r)","");

                AdLog.log(contextRef.get(), TAG, "onLoadSuccess : " + campaignListDataString, 3);

                // Escape for embedding in a JavaScript template literal
                String escapedData = campaignListDataString.replace("\\", "\\\\").replace("`", "\\`").replace("${", "\\${");

                callEvent("{Result:true, EventName:'rcpmNativeLoadSuccess', Data:`"+ escapedData +"`, ResultMessage:'load success'}");
            } catch (Exception e) {
                // A failure while building the JSON is reported to the page as the same
                // load-failed event.
                onLoadFailed(new ApCustomRewardCPMError(200, "Exception"));
            }
        }
    }

    @Override
    public void onLoadFailed(ApCustomRewardCPMError failedMessage) {
        // The error object is not passed on; the page always receives the same fixed failure
        // message.
        callEvent("{Result:false, EventName:'rcpmNativeLoadFailed', Data:'', ResultMessage:'load failed'}");
    }

    @JavascriptInterface
    public void impressionNativeRCPMCampaign(String inputParam) {
        try {
            AdLog.log(contextRef.get(), TAG, "impressionNativeRCPMCampaign : " + inputParam, 3);

            if (rcpmLoader != null) {
                rcpmLoader.impression(inputParam);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void clickNativeRCPMCampaign(String inputParam){
        try {
            AdLog.log(contextRef.get(), TAG, "clickNativeRCPMCampaign : " + inputParam, 3);

            if (rcpmLoader != null) {
                rcpmLoader.click(inputParam);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Example: name "NativeEvent" and value {Result:true} produce window.dispatchEvent(new
     * CustomEvent("NativeEvent", {detail: {data: {Result:true}}})); value is inserted as raw code,
     * so it must be a valid JavaScript expression.
     */
    private String buildEventScript(String name, String value){
        StringBuffer eventScript = new StringBuffer();
        eventScript.append("window.dispatchEvent(\n");

        eventScript.append("   new CustomEvent(\""+name+"\", {\n");
        eventScript.append("           detail: {\n");

        eventScript.append("               data: "+value+"\n");
        eventScript.append("           }\n");
        eventScript.append("       }\n");
        eventScript.append("   )\n");
        eventScript.append(");");

        AdLog.log(contextRef.get(), TAG, "publishEvent : " + eventScript.toString(), 3);

        return eventScript.toString();
    }

    private void callEvent(String value){
        try{
            final String v = value;

            AdLog.log(contextRef.get(), TAG, "callEvent : " + v, 3);

            // evaluateJavascript must run on the WebView's UI thread, while bridge methods and SDK
            // callbacks may arrive on other threads, so the call is posted.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String value = v;
                    if (value != null){
                        // Any newline in the value is turned into <br>, so no raw line break ends
                        // up inside a quoted string in the script.
                        value = v.replace("\n", "<br>");
                    }
                    webView.evaluateJavascript(buildEventScript("NativeEvent", value), null);
                }
            });
        }
        catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void getEarnableTotalRewardInfo(){
        try {
            AdLog.log(contextRef.get(), TAG, "getEarnableTotalRewardInfo", 3);

            AdpopcornExtension.getEarnableTotalRewardInfo(contextRef.get(), new IAPRewardInfoCallbackListener() {
                @Override
                public void OnEarnableTotalRewardInfo(boolean isSuccess, int totalCount, String totalReward) {
                    if (!isSuccess) {
                        callEvent("{Result:false, EventName:'OnEarnableTotalRewardInfo', Data:'', ResultMessage:'fail'}");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("totalCount", totalCount);
                        jsonObject.put("totalReward", totalReward);

                        // Escape for embedding in a single-quoted JavaScript string literal
                        String escapedData = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");

                        callEvent("{Result:true, EventName:'OnEarnableTotalRewardInfo', Data:'"+escapedData+"', ResultMessage:'success'}");

                    } catch (Exception ex) {
                        callEvent("{Result:false, EventName:'OnEarnableTotalRewardInfo', Data:'', ResultMessage:'fail'}");
                    }
                }
            });
        } catch (Exception e) {
            // If the request itself throws, the page still gets an OnEarnableTotalRewardInfo
            // event, with empty Data and the message 'fail'.
            callEvent("{Result:true, EventName:'OnEarnableTotalRewardInfo', Data:'', ResultMessage:'fail'}");
        }
    }
}
