/*
 * Turns server JSON text into campaign model objects for the offerwall and for native reward ads.
 * parseCampaignList is the main path: it checks the response flags, then walks up to five campaign
 * arrays in a fixed order and appends each kept item to one shared list. Along the way it uses the
 * private install check to drop items whose target or detarget package rules fail.
 * parseCampaignDetail and parseCampaign each read a single object and return null when parsing
 * throws, while parseSubTabs always returns at least one tab. parseCampaigns reuses the list
 * parser to pick out the OfferData items, and toAds maps those into the models a host app draws.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.nativead.custom.ApCustomRewardCPMModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 서버로 부터 전달된 String 데이터를 파싱하는 클래스.. 
 */
public class CampaignParser {

    
    /**
     * @param campaignDetailStr 서버로 부터 전달받은 캠페인 Detail
     * @return CampaignData Campaign Detail, 파싱 실패 시 null
     */
    public static CampaignData parseCampaignDetail(String campaignDetailStr) {
        // The object is filled field by field inside the try. Any exception below discards it and
        // the method returns null, so a caller never gets a half-filled detail. Each key is copied
        // only when present and not JSON null; otherwise the object keeps its own defaults.
        CampaignData campaignData = new CampaignData();
        try {
        	// 줄바꿈을 이스케이프하고 첫 '{' 부터 마지막 '}' 까지만 JSON 으로 사용
        	campaignDetailStr = campaignDetailStr.replaceAll("\r\n", "\\\\r\\\\n");
            // Example: for the input cb({"id":"7"}); startIdx is 3 and endIdx is the last closing
            // brace, so only {"id":"7"} is parsed. With no opening brace at all, startIdx is -1,
            // substring throws, and the catch returns null.
            int startIdx = campaignDetailStr.indexOf("{");
            int endIdx = campaignDetailStr.lastIndexOf("}");
			JSONObject jsonObj = new JSONObject(campaignDetailStr.substring(startIdx, endIdx + 1));
			
			// getInt throws if the value is neither a number nor numeric text. That sends control
			// to the catch and makes the whole detail null, not just this field.
			if (jsonObj.has("participation_type_no") && !jsonObj.isNull("participation_type_no"))
				campaignData.setPartiTypeCode(jsonObj.getInt("participation_type_no"));
								
			if (jsonObj.has("integration_type_no") && !jsonObj.isNull("integration_type_no"))
				campaignData.setIntegrationTypeCode(jsonObj.getInt("integration_type_no"));
			
			// auth
			if (jsonObj.has("auth") && !jsonObj.isNull("auth"))
				campaignData.setAuth(jsonObj.getString("auth"));

			// campaign key
			if (jsonObj.has("campaign_key") && !jsonObj.isNull("campaign_key"))
				campaignData.setCampaignKey(jsonObj.getString("campaign_key"));
							
			// title
			if (jsonObj.has("title") && !jsonObj.isNull("title"))
				campaignData.setTitle(jsonObj.getString("title"));

			// description
			if (jsonObj.has("description") && !jsonObj.isNull("description"))
				campaignData.setDescription(jsonObj.getString("description"));
			
			// reward
			if (jsonObj.has("reward") && !jsonObj.isNull("reward"))
				campaignData.setRewardQuantity(jsonObj.getLong("reward"));

			// package name
			if (jsonObj.has("package_name") && !jsonObj.isNull("package_name"))
				campaignData.setPackageName(jsonObj.getString("package_name"));

			// redirect url
			if (jsonObj.has("redirect_url") && !jsonObj.isNull("redirect_url"))
				campaignData.setRedirectUrl(jsonObj.getString("redirect_url"));

			// custom_param
			if (jsonObj.has("custom_param") && !jsonObj.isNull("custom_param"))
				campaignData.setCustomParam(jsonObj.getString("custom_param"));

			// id
			if (jsonObj.has("id") && !jsonObj.isNull("id"))
				campaignData.setId(jsonObj.getString("id"));

			// click url
			if (jsonObj.has("click_url") && !jsonObj.isNull("click_url"))
				campaignData.setClickUrl(jsonObj.getString("click_url"));

			// reward condition
			if (jsonObj.has("reward_condition_sec") && !jsonObj.isNull("reward_condition_sec"))
				campaignData.setRewardConditionSec(jsonObj.getInt("reward_condition_sec"));
			
			// Landing web browser
			if (jsonObj.has("landing_web_browser") && !jsonObj.isNull("landing_web_browser"))
				campaignData.setLandingWebBrowser(jsonObj.getBoolean("landing_web_browser"));
			
			// Series
			if (jsonObj.has("series") && !jsonObj.isNull("series")) {
				// getString returns the text of the value even when it is a JSON array, so the
				// array is re-parsed from that text. This accepts either a real array or a string
				// holding one. An empty array leaves the series unset rather than set to an empty
				// list.
				String seriesTmp = jsonObj.getString("series");
				
				JSONArray tempJsonArray = new JSONArray(seriesTmp);
				if (tempJsonArray.length() > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < tempJsonArray.length(); i++) {
						String seriesPID = tempJsonArray.getString(i);
						list.add(seriesPID);
					}
					campaignData.setSeries(list);
				}				
			}
			
			// Landing URL
			if (jsonObj.has("landing_url") && !jsonObj.isNull("landing_url"))
				campaignData.setLandingUrl(jsonObj.getString("landing_url"));
			
			// impression urls
			if (jsonObj.has("impression_urls") && !jsonObj.isNull("impression_urls")) {
				// Same array handling as the series: an empty array leaves the impression URLs
				// unset, and each element is read as text, so numbers become their string form.
				String impressionUrls = jsonObj.getString("impression_urls");
				JSONArray tempJsonArray = new JSONArray(impressionUrls);

				if (tempJsonArray.length() > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < tempJsonArray.length(); i++) {
						String element = tempJsonArray.getString(i);
						list.add(element);
					}
					campaignData.setImpressionUrls(list);
				}
			}
			
			// click tracking urls
			if (jsonObj.has("click_tracking_urls") && !jsonObj.isNull("click_tracking_urls")) {
				// Click tracking URLs follow the same rule: they are stored only when the
				// re-parsed array has at least one element.
				String clickTrackingUrls = jsonObj.getString("click_tracking_urls");
				JSONArray tempJsonArray = new JSONArray(clickTrackingUrls);

				if (tempJsonArray.length() > 0) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < tempJsonArray.length(); i++) {
						String element = tempJsonArray.getString(i);
						list.add(element);
					}
					campaignData.setClickTrackingUrls(list);
				}
			}
			
			// Webview cache
			if (jsonObj.has("use_webview_cache") && !jsonObj.isNull("use_webview_cache"))
				campaignData.setUseWebViewCache(jsonObj.getBoolean("use_webview_cache"));

			// Scroll threshold
			if (jsonObj.has("webview_scroll_threshold") && !jsonObj.isNull("webview_scroll_threshold"))
				campaignData.setWebViewScrollThreshold(jsonObj.getInt("webview_scroll_threshold"));		
			
			// is completed
			if (jsonObj.has("is_completed") && !jsonObj.isNull("is_completed"))
				campaignData.setCompleted(jsonObj.getBoolean("is_completed"));

			// ssp
			if (jsonObj.has("ssp_app_key") && !jsonObj.isNull("ssp_app_key"))
				campaignData.setSspAppKey(jsonObj.getString("ssp_app_key"));

			if (jsonObj.has("ssp_placement_id") && !jsonObj.isNull("ssp_placement_id"))
				campaignData.setSspPlacementId(jsonObj.getString("ssp_placement_id"));	
			
			if (jsonObj.has("script_id") && !jsonObj.isNull("script_id"))
				campaignData.setScriptId(jsonObj.getString("script_id"));	
			
        } catch (Exception e) {
            // Parse errors are only printed. The caller sees null and cannot tell which key
            // failed.
            e.printStackTrace();
            return null;
        }

        return campaignData;
    }

    /**
     * @param con
     * @param campaignListStr 서버로 부터 전달받은 캠페인 목록
     * @return CampaignListResult
     */
    public static CampaignListResult parseCampaignList(Context con, String campaignListStr) {
        // The result object is returned on every path, including parse failure, so callers must
        // inspect it rather than expect an exception. campaignList stays null until the first
        // section that has items creates it. It is attached to the result only when the method
        // reaches its end without an uncaught exception.
        CampaignListResult result = new CampaignListResult();
        ArrayList<Campaign> campaignList = null;

        try 
        {
        	// A malformed top-level document throws here and lands in the outer catch, which
        	// returns the result with nothing set.
        	JSONObject js2 = new JSONObject(campaignListStr);
        	
        	// 참여 타입 코드와 패키지명은 항목 사이에서 초기화되지 않고 이전 값을 유지
        	int partiTypeCode = 0;
        	String packageName = "";
        	
        	// IsTest both sets the global test-mode flag and is stored as the result flag. When
        	// Result is also present it overwrites that flag, so IsTest decides the result flag
        	// only in responses that lack Result.
        	if(js2.has("IsTest")){
        		AdPopcornManager.isTestMode = js2.getBoolean("IsTest");
        		result.setResult(js2.getBoolean("IsTest"));
        	}
        	
        	boolean isResult = false;
        	if(js2.has("Result")){
        		isResult = js2.getBoolean("Result");
        		result.setResult(isResult);
        	}
        	
        	if(js2.has("ResultCode")){
        		result.setResultCode(js2.getInt("ResultCode"));
        	}
        	        	
        	// With Result absent or false, the method returns here, before any list is parsed and
        	// before setCampaignList is called, even if IsTest set the result flag to true.
        	if(isResult == false){
        		return result;
        	}
        	
        	if(js2.has("TotalPageIdx")){
        		result.setTotalPageIdx(js2.getInt("TotalPageIdx"));
        	}
        	
        	if(js2.has("TotalRewardQuantity")){
        		result.setTotalRewardQuantity(js2.getLong("TotalRewardQuantity"));
        	}        	
        	
        	// RewardCurrency must be read before the sections below, because webtoon, CPM and news
        	// items copy it as their reward unit through getRewardCurrency.
        	if(js2.has("RewardCurrency")){
        		result.setRewardCurrency(js2.getString("RewardCurrency"));
        	}
        	
        	// 캐쉬 삭제
        	if(js2.has("ResetSgn")){
        		// The cache is cleared only when ResetSgn is true; a false value is read and
        		// ignored. When this method is reached through parseCampaigns, the context passed
        		// here is null.
        		boolean resetSgn = js2.getBoolean("ResetSgn");
        		if(resetSgn){
        			CacheUtil.clearCache(con);	
        		}
        	}
        	
        	// ##### 웹툰 Start #####
        	try{
        	// This section has its own try. An error in any webtoon item prints a trace and skips
        	// the rest of the webtoon array, while items already added are kept; parsing then
        	// continues with the scheduled section. getJSONArray in the condition throws if the
        	// key holds something other than an array, and this try absorbs that too.
        	if(js2.has("WebtoonCampaigns") && !js2.isNull("WebtoonCampaigns") && js2.getJSONArray("WebtoonCampaigns").length() > 0){
        		
        		String WebtoonCampaignsStr = js2.getString("WebtoonCampaigns");        		
        		JSONArray tempArray = new JSONArray(WebtoonCampaignsStr);
        		campaignList = new ArrayList<Campaign>();
        		
        		for(int i =0 ;i < tempArray.length();i++){
        			Campaign campaign = new Campaign();
        			JSONObject js = tempArray.getJSONObject(i);
        			
                	if(js.has("PartiTypeCode") && !js.isNull("PartiTypeCode")){
                		// The value is written to the method-wide partiTypeCode, which later
                		// sections read for their default messages and their install check.
                		partiTypeCode = js.getInt("PartiTypeCode");
                		campaign.setPartiTypeCode(partiTypeCode);
                	}
        			
        			// id
                	if(js.has("Id") && !js.isNull("Id")){
                		campaign.setId(js.getString("Id"));
                	}
        			// key
                	if(js.has("Key") && !js.isNull("Key")){
                		campaign.setCampaignKey(js.getString("Key"));
                	}
        			// reward
                	if(js.has("Reward") && !js.isNull("Reward")){
                		// Webtoon rewards are read with getInt, so a non-integer reward throws and
                		// ends the webtoon section at this item.
                		campaign.setRewardQuantity(js.getInt("Reward"));
                	}
        			// title
                	if(js.has("Title") && !js.isNull("Title")){
                		campaign.setTitle(js.getString("Title"));
                	}
        			
        			// description
                	if(js.has("Description") && !js.isNull("Description")){
                		campaign.setDescription(js.getString("Description"));
                	}

        			// ClickUrl, https 가 아니면 https 로 변경
                	if(js.has("ClickUrl") && !js.isNull("ClickUrl")){
        				String rdu = js.getString("ClickUrl");
        				if(rdu == null || !rdu.contains("https://")){
        					rdu = rdu.replace("http", "https");
        				}
                		campaign.setClickUrl(rdu);
                	}
                	
        			// cta
                	if(js.has("CTA") && !js.isNull("CTA")){
                		campaign.setCta(js.getString("CTA"));
                	}
                	// The same image URL is stored both as the image and as the main image.
                	if(js.has("ImageUrl") && !js.isNull("ImageUrl")){
                		campaign.setImageUrl(js.getString("ImageUrl"));
                		campaign.setMainImageUrl(js.getString("ImageUrl"));
                	}
                	
                	if(js.has("IconUrl") && !js.isNull("IconUrl")){
                		campaign.setIconImageUrl(js.getString("IconUrl"));
                	}
                	
        			// IntegrationTypeCode
        			if (js.has("IntegrationTypeCode") && !js.isNull("IntegrationTypeCode"))
        				campaign.setIntegrationTypeCode(js.getInt("IntegrationTypeCode"));
                	
        			// ConditionText
                	if(js.has("ConditionText") && !js.isNull("ConditionText")){
                		campaign.setRewardCondition(js.getString("ConditionText"));
                	}
                	
        			// Reward Condition
                	if(js.has("RewardConditionSec") && !js.isNull("RewardConditionSec")){
                		campaign.setRewardConditionSec(js.getInt("RewardConditionSec"));
                	}else{
                		campaign.setRewardConditionSec(31); // default 31초
                	}
                	
        			// webview cache
        			if (js.has("UseWebViewCache") && !js.isNull("UseWebViewCache"))
        				campaign.setUseWebViewCache(js.getBoolean("UseWebViewCache"));
        			
        			// webview scroll threshold
        			if (js.has("WebViewScrollThreshold") && !js.isNull("WebViewScrollThreshold"))
        				campaign.setWebViewScrollThreshold(js.getInt("WebViewScrollThreshold"));			
        			
        			// Landing web browser 
        			if (js.has("LandingWebBrowser") && !js.isNull("LandingWebBrowser"))
        				campaign.setLandingWebBrowser(js.getBoolean("LandingWebBrowser"));
        			else
        				campaign.setLandingWebBrowser(false);
        			
        			// 연계광고 Series
        			if(js.has("Series") && !js.isNull("Series")) {
        				// The series uses the same text re-parse as in parseCampaignDetail. An
        				// unparsable series throws into the webtoon section's catch, which drops
        				// this item and every item after it in the webtoon array.
        				String seriesTmp = js.getString("Series");

        				JSONArray tempJsonArray = new JSONArray(seriesTmp);
						if (tempJsonArray.length() > 0) {
							List<String> list = new ArrayList<String>();
							for (int j = 0; j < tempJsonArray.length(); j++) {
								String seriesPID = tempJsonArray.getString(j);
								list.add(seriesPID);
							}
							campaign.setSeries(list);
						}			
        			}
        			
        			// LandingURL 처리
        			if (js.has("LandingUrl") && !js.isNull("LandingUrl"))
        				campaign.setLandingUrl(js.getString("LandingUrl"));
					
        			// Webtoon items are marked unscheduled and take the response-wide currency as
        			// their unit, since webtoon entries carry no unit of their own.
        			campaign.setScheduled(false);
        			campaign.setRewardUnit(result.getRewardCurrency());
                	
                	campaignList.add(campaign);
        		}
        	}
        	} catch(Exception e){
        		// Only printed. campaignList keeps what was added before the failure and may
        		// already be non-null, and the next sections reuse it.
        		e.printStackTrace();
        	}
        	// ##### 웹툰 End #####
        	
        	
        	// ##### Scheduled Campaign Start #####
        	if(js2.has("ScheduledCampaigns") && !js2.isNull("ScheduledCampaigns") && js2.getJSONArray("ScheduledCampaigns").length() > 0){
        		
        		String ScheduledCampaignsStr = js2.getString("ScheduledCampaigns");        		
        		JSONArray tempArray = new JSONArray(ScheduledCampaignsStr);
        			
        		// The list is created only if no earlier section did, so every section appends to
        		// the same list. The order is webtoon, scheduled, regular, CPM, then news items.
        		if(campaignList == null){
        			campaignList = new ArrayList<Campaign>();
        		}
        		
        		for(int i =0 ;i < tempArray.length();i++){
        			Campaign campaign = new Campaign();
        			JSONObject js = tempArray.getJSONObject(i);
        			
        			// IconImgURL
                	if(js.has("IconImgURL") && !js.isNull("IconImgURL")){
                		campaign.setIconImageUrl(js.getString("IconImgURL"));
                	}
                	
        			// Key
                	if(js.has("Key") && !js.isNull("Key")){
                		campaign.setCampaignKey(js.getString("Key"));
                	}
                	
        			// Package Name
                	if(js.has("PackageName") && !js.isNull("PackageName")){
            			// packageName is also method-wide. The regular section's participation
            			// type 10 check reads it, so an item there without PackageName is tested
            			// against the last name seen here or earlier.
            			packageName = js.getString("PackageName");
                		campaign.setPackageName(packageName);
                	}

                	if(js.has("PartiTypeCode") && !js.isNull("PartiTypeCode")){
                		partiTypeCode = js.getInt("PartiTypeCode");
                		campaign.setPartiTypeCode(partiTypeCode);
                	}
                	
        			//Target package name 처리
        			boolean isTarget = true;
        			// isTarget starts true, so without a TargetPackageName rule the item is kept
        			// unless a detarget rule removes it. Failures inside this block are absorbed,
        			// and isTarget keeps whatever value it had reached.
        			try{
        				if(js.has("TargetPackageName") && !js.isNull("TargetPackageName")){
        					String targetPackageInfo = js.getString("TargetPackageName");
        					if(targetPackageInfo != null && targetPackageInfo.length() > 0){        						
        						
        						// Scheduled items give targets as comma-separated text, unlike the
        						// JSON arrays of the regular section. Example: "a.app, b.app"
        						// splits into "a.app" and " b.app", each trimmed; isTarget becomes
        						// true as soon as one is installed and stays false if none is. " ,
        						// " leaves isTarget false because every entry is blank and
        						// skipped. "," splits into nothing, which takes the else branch
        						// and keeps the item.
        						String[] array = targetPackageInfo.split(",");
        						
        						if(array != null && array.length > 0){
        							isTarget = false;
        							for(int j=0 ; j < array.length;j++){
        								array[j] = array[j].trim();
        								
        								try{	        		        		
	        								if(array[j] != null && array[j].length() > 0){
	            								isTarget = isPackageInstalled(con, array[j]);	
	            								if(isTarget){
	            									break;
	            								}
	        								}	        								
	        							} catch(Exception e){}
        							}
        						} else {
        							isTarget = true;
        						}        						
        					}
        				}		        				
        			} catch(Exception e){}
        			
        			// Detargeting runs only for items that are still targeted. Any installed
        			// detarget package flips isTarget to false and stops the loop. Example:
        			// "x.app,y.app" with only y.app installed ends with isTarget false.
        			try{
	        			// DetargetPackageName 처리
	        			if(isTarget){
	        				if(js.has("DetargetPackageName") && !js.isNull("DetargetPackageName")){
	        					String detargetPackageInfo = js.getString("DetargetPackageName");
	        					if(detargetPackageInfo != null && detargetPackageInfo.length() > 0){        						
	        						
	        						String[] array = detargetPackageInfo.split(",");
	        						
	        						if(array != null && array.length > 0){
	        							for(int j=0 ; j < array.length;j++){
	        								array[j] = array[j].trim();
	        								
	        								try{
	        									if(array[j] != null && array[j].length() > 0){
	        										isTarget = !isPackageInstalled(con, array[j]);
	        										if(isTarget == false){
	        											break;
	        										}	
	        									}
	        								} catch(Exception e){}        								
	        							}
	        						}						
	        					}        					
	        				}
	        			}
        			} catch(Exception e){}
                	
            		// Reward
                	if(js.has("Reward") && !js.isNull("Reward")){
                		// Scheduled items keep the reward as the server's raw text via setReward,
                		// not as a number.
                		campaign.setReward(js.getString("Reward"));
                	} 

            		// Title
                	if(js.has("Title") && !js.isNull("Title")){
                		campaign.setTitle(js.getString("Title"));
                	} 
            		
            		// ScheduleTime
                	if(js.has("ScheduleTime") && !js.isNull("ScheduleTime")){
                		campaign.setScheduleTime(js.getString("ScheduleTime"));
                	} 

            		// ScheduleTypeCode
                	if(js.has("ScheduleTypeCode") && !js.isNull("ScheduleTypeCode")){
                		campaign.setScheduleTypeCode(js.getInt("ScheduleTypeCode"));
                	} 
                	                	
                	// Every scheduled item is marked scheduled, but only those that passed both
                	// package checks are added; the others are parsed and then dropped.
                	campaign.setScheduled(true);
                	if(isTarget){
                		campaignList.add(campaign);
                	}
        		}
        	}
        	// ##### Scheduled Campaign End #####
        	
        	// ##### Campaign Start #####
        	if(js2.has("Campaigns") && !js2.isNull("Campaigns") && js2.getJSONArray("Campaigns").length() > 0){
        		
        		// Like the scheduled section, this one relies on the outer catch. A failure in any
        		// regular item therefore leaves the result without a campaign list.
        		String ScheduledCampaignsStr = js2.getString("Campaigns");        		
        		JSONArray tempArray = new JSONArray(ScheduledCampaignsStr);
        			
        		if(campaignList == null){
        			campaignList = new ArrayList<Campaign>();
        		}
        		
        		for(int i =0 ;i < tempArray.length();i++){
        			Campaign campaign = new Campaign();
        			JSONObject js = tempArray.getJSONObject(i);

        			// Each regular item starts targeted, and the target, detarget and
        			// participation type 10 checks below decide whether it reaches the list.
        			boolean isTarget = true;
                		// Regular entries carry their own auth key and spell the description key
                		// Desc, rather than the Description used by webtoon and news entries.
                		if(js.has("Auth") && !js.isNull("Auth")){
                			campaign.setAuth(js.getString("Auth"));
                		}
                		
                		if(js.has("Desc") && !js.isNull("Desc")){
                			campaign.setDescription(js.getString("Desc"));
                		}
                		
                		if(js.has("IconImgURL") && !js.isNull("IconImgURL")){
                			campaign.setIconImageUrl(js.getString("IconImgURL"));
                		} 
                		
                		if(js.has("IsChoiceOffer") && !js.isNull("IsChoiceOffer")){
                			campaign.setChoiceOffer(js.getBoolean("IsChoiceOffer"));
                		}
                		
                		if(js.has("Key") && !js.isNull("Key")){
                			campaign.setCampaignKey(js.getString("Key"));
                		} 

                		if(js.has("PackageName") && !js.isNull("PackageName")){
                			packageName = js.getString("PackageName");
                			campaign.setPackageName(packageName);
                		} 
                		
                		if(js.has("PartiTypeCode") && !js.isNull("PartiTypeCode")){
                			partiTypeCode = js.getInt("PartiTypeCode");
                			campaign.setPartiTypeCode(partiTypeCode);
                		} 

                		if(js.has("BadgeTypeCode") && !js.isNull("BadgeTypeCode")){
                			campaign.setBadgeTypeCode(js.getInt("BadgeTypeCode"));
                		} 
                		
        				if(js.has("IsOverseaOffer") && !js.isNull("IsOverseaOffer")){
        					campaign.setOverseaOffer(js.getBoolean("IsOverseaOffer"));
                		}
        				
            			//Target package name 처리
        				try{
            				// Targets here are a JSON array of names, parsed from the value's
            				// text. An empty array leaves isTarget true; a non-empty one sets it
            				// false and keeps the item only if some listed package is installed.
            				// If the text is not a JSON array, the exception is absorbed before
            				// isTarget changes, so the item stays targeted.
            				if(js.has("TargetPackageName") && !js.isNull("TargetPackageName")){
            					String targetPackageInfo = js.getString("TargetPackageName");
            					if(targetPackageInfo != null && targetPackageInfo.length() > 0){        						
            	        			JSONArray targetArray = new JSONArray(targetPackageInfo);
            	        			String targets[] = new String[targetArray.length()];
            	        			
            	        			for(int j=0; j < targetArray.length(); j++){
            	        				targets[j] = targetArray.getString(j);
            	        			}
        							
            	        			if(targets.length > 0){
            	        				isTarget = false;
            							for(int j1=0 ; j1 < targets.length;j1++){
            								targets[j1] = targets[j1].trim();
            								
            								try{	        		        		
    	        								if(targets[j1] != null && targets[j1].length() > 0){
    	        									isTarget = isPackageInstalled(con, targets[j1]);	
    	            								if(isTarget){
    	            									break;
    	            								}
    	        								}	        								
    	        							} catch(Exception e){}
            							}
            						}     						
            					}
            				}		        				
            			} catch(Exception e){}
            			
                		// DetargetPackageName 처리
            			try{
    	        			// Same rule as in the scheduled section, but over a JSON array. The
    	        			// first installed detarget package makes isTarget false and ends the
    	        			// loop. An unparsable value leaves isTarget as it was.
    	        			if(isTarget){
    	        				if(js.has("DetargetPackageName") && !js.isNull("DetargetPackageName")){
    	        					String detargetPackageInfo = js.getString("DetargetPackageName");
    	        					if(detargetPackageInfo != null && detargetPackageInfo.length() > 0){        						
    	        						JSONArray detargetArray = new JSONArray(detargetPackageInfo);
    	        	        			String detargets[] = new String[detargetArray.length()];
    	        	        			
    	        	        			for(int j=0; j < detargetArray.length(); j++){
    	        	        				detargets[j] = detargetArray.getString(j);
    	        	        			}
    	        							
    	        	        			if(detargets.length > 0){
    	        	        				for(int j1=0 ; j1 < detargets.length;j1++){
    	        	        					detargets[j1] = detargets[j1].trim();
    	        								
    	        								try{
    	        									if(detargets[j1] != null && detargets[j1].length() > 0){
    	        										isTarget = !isPackageInstalled(con, detargets[j1]);
    	        										if(isTarget == false){
    	        											break;
    	        										}	
    	        									}
    	        								} catch(Exception e){}        								
    	        							}
    	        						}						
    	        					}        					
    	        				}
    	        			}
            			} catch(Exception e){}
                		
                		// Reward
                    	if(js.has("Reward") && !js.isNull("Reward")){
                    		campaign.setReward(js.getString("Reward"));
                    	} 
                		
        				// Title
                    	if(js.has("Title") && !js.isNull("Title")){
                    		campaign.setTitle(js.getString("Title"));
                    		// The plain title also seeds the feed title, so FeedTitle, read
                    		// further down, overrides it only when present.
                    		campaign.setFeedTitle(js.getString("Title"));                    		
                    	} 
                    	
                    	// Special Offer 처리
                    	if(js.has("IsSpecialOffer") && !js.isNull("IsSpecialOffer")){
                    		campaign.setSpecialOffer(js.getBoolean("IsSpecialOffer"));
                    	} 

                    	// Special Offer 처리
                    	if(js.has("SpecialOfferImgURL") && !js.isNull("SpecialOfferImgURL")){
                    		// The special offer image becomes the main image here, but
                    		// FeedMainImgURL is read later and replaces it when both are given.
                    		campaign.setSpecialOfferImageUrl(js.getString("SpecialOfferImgURL"));
                    		
                    		// Main Image에 우선 적용하도록 처리
                    		campaign.setMainImageUrl(js.getString("SpecialOfferImgURL"));                    		
                    	}
                    	
                    	if(js.has("RewardCondition") && !js.isNull("RewardCondition")){
                    		campaign.setRewardCondition(js.getString("RewardCondition"));
                    	}
                    	
						// Redirect url 처리
                    	if(js.has("UseRedirectURL") && !js.isNull("UseRedirectURL")){
                    		campaign.setUseRedirectUrl(js.getBoolean("UseRedirectURL"));
                    	}                    	
						
                    	if(js.has("RedirectURL") && !js.isNull("RedirectURL")){
                    		campaign.setRedirectUrl(js.getString("RedirectURL"));
                    	} 
                    	
            			// RewardDetail is read as text and re-parsed, so it may be an object or a
            			// string holding one. A failure here propagates to the outer catch and
            			// drops the list from the result. Quantity is read with getLong, unlike
            			// the integer rewards of the webtoon, CPM and news sections.
            			if(js.has("RewardDetail") && !js.isNull("RewardDetail")){
            				String rewardDetailStr = js.getString("RewardDetail");
            				JSONObject rewardDetailJsonObj = new JSONObject(rewardDetailStr);
            				
            				// Reward
            				if(rewardDetailJsonObj.has("Quantity") && !rewardDetailJsonObj.isNull("Quantity")){
            					campaign.setRewardQuantity(rewardDetailJsonObj.getLong("Quantity"));
            				}
            				
            				// Unit
            				if(rewardDetailJsonObj.has("Unit") && !rewardDetailJsonObj.isNull("Unit")){
            					campaign.setRewardUnit(rewardDetailJsonObj.getString("Unit"));
            				}
            			}
            			
            			if(js.has("FeedTitle") && !js.isNull("FeedTitle")){
            				String feedTitle = js.getString("FeedTitle");
            				campaign.setFeedTitle(feedTitle);
            			}
            			
            			if(js.has("FeedDesc") && !js.isNull("FeedDesc")){
            				String feedDesc = js.getString("FeedDesc");
            				campaign.setFeedDescription(feedDesc);
            			}
            			
            			if(js.has("FeedMainImgURL") && !js.isNull("FeedMainImgURL")){
            				String feedMainImgURL = js.getString("FeedMainImgURL");
            				campaign.setMainImageUrl(feedMainImgURL);
            			}

            			if(js.has("FeedDetailImgURL") && !js.isNull("FeedDetailImgURL")){
            				String feedDetailImgURL = js.getString("FeedDetailImgURL");
            				campaign.setFeedDetailImageUrl(feedDetailImgURL);
            			}
            			
            			if(js.has("FeedParticipationStep") && !js.isNull("FeedParticipationStep")){
            				String FeedParticipationStep = js.getString("FeedParticipationStep");
            				campaign.setFeedParticipationStep(FeedParticipationStep);
            			}
            			
            			if(js.has("FeedParticipationImgURL") && !js.isNull("FeedParticipationImgURL")){
            				String FeedParticipationImgURL = js.getString("FeedParticipationImgURL");
            				campaign.setFeedParticipationImageUrl(FeedParticipationImgURL);
            			}
            			
            			if(js.has("FeedMustReadDesc") && !js.isNull("FeedMustReadDesc")){
            				String FeedMustReadDesc = js.getString("FeedMustReadDesc");
            				campaign.setFeedMustReadDescription(FeedMustReadDesc);
            			}
            			
            			// Offer Wall Sub tab일때의 Sub tab number 처리
            			if(js.has("SubTabNo") && !js.isNull("SubTabNo")){
            				// Stored only when present; items without SubTabNo keep the Campaign
            				// default for it.
            				int subTabNo = js.getInt("SubTabNo");
            				campaign.setSubTabNo(subTabNo);
            			}
            			
            			// Reward Condition
                    	if(js.has("RewardConditionSec") && !js.isNull("RewardConditionSec")){
                    		// Regular items default to 20 seconds, while webtoon and news items
                    		// default to 31.
                    		campaign.setRewardConditionSec(js.getInt("RewardConditionSec"));
                    	}else{
                    		campaign.setRewardConditionSec(20); // default 20초
                    	}
                    	
            			// webview cache
            			if (js.has("UseWebViewCache") && !js.isNull("UseWebViewCache"))
            				campaign.setUseWebViewCache(js.getBoolean("UseWebViewCache"));
            			
            			// webview scroll threshold
            			if (js.has("WebViewScrollThreshold") && !js.isNull("WebViewScrollThreshold"))
            				campaign.setWebViewScrollThreshold(js.getInt("WebViewScrollThreshold"));	
            			           			            					
            			// Offer Detail 사전 안내 Case 처리
            			try{
                			// Detail 안내 Case 파싱
                			if(js.has("DetailRewardConditionMessageList") && !js.isNull("DetailRewardConditionMessageList")){
                				
                				// A key that is present but holds an empty string leaves the
                				// messages unset. Only a missing or JSON-null key falls back to
                				// the default messages below.
                				String detailRewardConditionMessageListStr = js.getString("DetailRewardConditionMessageList");        				
                				if(detailRewardConditionMessageListStr != null && detailRewardConditionMessageListStr.length() > 0){
                					JSONArray tempJsonArray = new JSONArray(detailRewardConditionMessageListStr);
                					
                					List<String> list = new ArrayList<String>();
                					for (int z = 0; z < tempJsonArray.length(); z++) {
                						String element = tempJsonArray.getString(z);
                						list.add(element);
                					}
                					campaign.setDetailRewardConditionMessages(list);
                				}                				
                        	} else {
                        		// 목록이 없으면 기본 안내 문구 사용
                        		List<String> list = new ArrayList<String>(); 
                        		StringResources2 stringResource = StringResources2.getInstance();
                        		
                        		// partiTypeCode is the method-wide variable, so when this item has
                        		// no PartiTypeCode the choice rests on the last code parsed from
                        		// an earlier item or section. Code 35 gets two special messages;
                        		// any other code gets one default message.
                        		if(partiTypeCode == 35){
                        			list.add(stringResource.specialCpeConditionMessageFirst);
                        			list.add(stringResource.specialCpeConditionMessageSecond);
                        		} else {
                        			list.add(stringResource.defaultCpeConditionMessage);                    			
                        		}
                        		
                        		campaign.setDetailRewardConditionMessages(list);
                        	}
                    	} catch(Exception e){}
               			
            			// Participation steps have their own try, so bad step data leaves them
            			// unset without dropping the campaign.
            			try{	            			
		            			// P Step 파싱
		            			if(js.has("ParticipationStepMessageList") && !js.isNull("ParticipationStepMessageList")){
		            				String participationStepMessageListStr = js.getString("ParticipationStepMessageList");
		            				if(participationStepMessageListStr != null && participationStepMessageListStr.length() > 0){
		            					JSONArray array = new JSONArray(participationStepMessageListStr);
		            					List<String> list = new ArrayList<String>();
		            					for(int z=0; z<array.length();z++){
		            						String obj = array.getString(z);
		            						list.add(obj);
		            					}
		            					campaign.setParticipationStepMessages(list);
		            				}
		            				
		                    	} 
            			} catch(Exception e){}
                    	                	
                    	campaign.setScheduled(false);
                    	// With code 10, the install check replaces the outcome of the target and
                    	// detarget checks: the item is kept only when packageName is installed,
                    	// whatever those checks decided. Because packageName carries over between
                    	// items, an item without PackageName is checked against the last name
                    	// seen.
                    	if(partiTypeCode == 10){
                    		// 참여 타입 10은 패키지가 설치되어 있어야만 목록에 추가
                    		if(partiTypeCode == 10){
                    			isTarget = isPackageInstalled(con, packageName);
                    		}                  		
                    	}
                    	if(isTarget){
                    		campaignList.add(campaign);
                    	}
        		}
        	}
        	// ##### Campaign End #####
        	
        	// ##### CPM Campaign Start #####
        	try{
        	// CPM items get their own try. A failure keeps the CPM items already added and moves
        	// on to the news section, and a non-array value for the key is absorbed here too.
        	if(js2.has("CPMCampaigns") && !js2.isNull("CPMCampaigns") && js2.getJSONArray("CPMCampaigns").length() > 0){
        		
        		String ScheduledCampaignsStr = js2.getString("CPMCampaigns");        		
        		JSONArray tempArray = new JSONArray(ScheduledCampaignsStr);
        			
        		if(campaignList == null){
        			campaignList = new ArrayList<Campaign>();
        		}
        		
        		for(int i =0 ;i < tempArray.length();i++){
        			// CPM and news items are built as OfferData, which is how parseCampaigns later
        			// tells them apart from the Campaign objects of the other sections.
        			Campaign campaign = new OfferData();
        			JSONObject js = tempArray.getJSONObject(i);
        			
        			if(js.has("Auth") && !js.isNull("Auth")){
        				campaign.setAuth(js.getString("Auth"));
        			}
        			
        			if(js.has("PartiTypeCode") && !js.isNull("PartiTypeCode")){
        				campaign.setPartiTypeCode(js.getInt("PartiTypeCode"));
        			}
        			
        			if(js.has("Id") && !js.isNull("Id")){
        				// The CPM id is read as an integer and stored as its decimal text, so 1024
        				// becomes "1024". A non-numeric id throws and ends the CPM section at this
        				// item.
        				campaign.setId(js.getInt("Id") + "");
        			}
        			
        			if(js.has("Key") && !js.isNull("Key")){
        				campaign.setCampaignKey(js.getString("Key"));
        			}
        			
        			if(js.has("Name") && !js.isNull("Name")){
        				campaign.setName(js.getString("Name"));
        			}
        			
    				// Impression URL
                	if(js.has("ImpressionURLs") && !js.isNull("ImpressionURLs")){
            			// Empty URL arrays leave the list unset, and each element is read as text.
            			String impressionURLsStr = js.getString("ImpressionURLs");
            			JSONArray array = new JSONArray(impressionURLsStr);
            			
            			if(array.length() > 0){
            				List<String> list = new ArrayList<String>();
            				for(int j =0; j < array.length();j++){
            					String impressionUrl = array.getString(j);
            					list.add(impressionUrl);
            				}
            				campaign.setImpressionUrls(list);
            			}
                	}
                	
    				// ClickTracking URL
                	if(js.has("ClickTrackingURLs") && !js.isNull("ClickTrackingURLs")){
            			String ClickTrackingURLsStr = js.getString("ClickTrackingURLs");
            			JSONArray array = new JSONArray(ClickTrackingURLsStr);
            			
            			if(array.length() > 0){
            				List<String> list = new ArrayList<String>();
            				for(int j =0; j < array.length();j++){
            					String impressionUrl = array.getString(j);
            					list.add(impressionUrl);
            				}
            				campaign.setClickTrackingUrls(list);
            			}
                	}
                	
            		// Reward
                	if(js.has("Reward") && !js.isNull("Reward")){
                		campaign.setRewardQuantity(js.getInt("Reward"));
                	} 

            		// Title
                	if(js.has("Title") && !js.isNull("Title")){
                		campaign.setTitle(js.getString("Title"));
                	} 
                	
            		// description
                	if(js.has("Description") && !js.isNull("Description")){
                		campaign.setDescription(js.getString("Description"));
                	}
                	
            		// ClickUrl: where a CPM campaign takes the user
                	if(js.has("ClickUrl") && !js.isNull("ClickUrl")){
                		// The click URL is also used as the landing URL. Unlike in the webtoon and
                		// news sections, it is stored without the https rewrite.
                		campaign.setClickUrl(js.getString("ClickUrl"));
                		campaign.setLandingUrl(js.getString("ClickUrl"));
                	}
                	 
            		// CTA
                	if(js.has("CTA") && !js.isNull("CTA")){
                		campaign.setCta(js.getString("CTA"));
                	} 
                	
            		// iconUrl
                	if(js.has("IconUrl") && !js.isNull("IconUrl")){
                		campaign.setIconImageUrl(js.getString("IconUrl"));
                		campaign.setIconImageUrl(js.getString("IconUrl"));
                	} 
                	
            		// imageUrl
                	if(js.has("ImageUrl") && !js.isNull("ImageUrl")){
                		campaign.setImageUrl(js.getString("ImageUrl"));
                		campaign.setMainImageUrl(js.getString("ImageUrl"));
                	} 
                	
            		// isDeeplink
                	if(js.has("IsDeeplink") && !js.isNull("IsDeeplink")){
                		campaign.setDeeplink(js.getBoolean("IsDeeplink"));
                	}
                	
        			// IntegrationTypeCode
                	if(js.has("IntegrationTypeCode") && !js.isNull("IntegrationTypeCode")){
                		campaign.setIntegrationTypeCode(js.getInt("IntegrationTypeCode"));
                	}

        			// ConditionText
                	if(js.has("ConditionText") && !js.isNull("ConditionText")){
                		campaign.setRewardCondition(js.getString("ConditionText"));
                	}    
                	
                	// CPM items always open in a web browser, whatever the entry says. They take
                	// the response currency as their reward unit.
                	campaign.setLandingWebBrowser(true);                	
                	campaign.setScheduled(false);
        			campaign.setRewardUnit(result.getRewardCurrency());
                	campaignList.add(campaign);
        		}
        	}        	
        	} catch(Exception e){
        		e.printStackTrace();
        	}
        	// ##### CPM Campaign End #####

            // ##### 실시간뉴스 Campaign Start #####
        	try{
        	// News items follow the webtoon field layout but are built as OfferData, so
        	// parseCampaigns returns them alongside CPM items. An error ends only this section.
        	if(js2.has("NewsCampaigns") && !js2.isNull("NewsCampaigns") && js2.getJSONArray("NewsCampaigns").length() > 0){
        		
        		String ScheduledCampaignsStr = js2.getString("NewsCampaigns");        		
        		JSONArray tempArray = new JSONArray(ScheduledCampaignsStr);
        			
        		if(campaignList == null){
        			campaignList = new ArrayList<Campaign>();
        		}
        		
        		for(int i =0 ;i < tempArray.length();i++){
        			Campaign campaign = new OfferData();
        			JSONObject js = tempArray.getJSONObject(i);        			
        			
        			if(js.has("PartiTypeCode") && !js.isNull("PartiTypeCode")){
        				campaign.setPartiTypeCode(js.getInt("PartiTypeCode"));
        			}
        			
        			if(js.has("Id") && !js.isNull("Id")){
        				// News ids are read as text, unlike the integer CPM ids.
        				campaign.setId(js.getString("Id"));
        			}
        			
        			if(js.has("Key") && !js.isNull("Key")){
        				campaign.setCampaignKey(js.getString("Key"));
        			}
        			
            		// Reward
                	if(js.has("Reward") && !js.isNull("Reward")){
                		campaign.setRewardQuantity(js.getInt("Reward"));
                	} 

            		// Title
                	if(js.has("Title") && !js.isNull("Title")){
                		campaign.setTitle(js.getString("Title"));
                	} 
                	
            		// description
                	if(js.has("Description") && !js.isNull("Description")){
                		campaign.setDescription(js.getString("Description"));
                	}
                	
            		// ClickUrl, https 가 아니면 https 로 변경
                	if(js.has("ClickUrl") && !js.isNull("ClickUrl")){
            			String rdu = js.getString("ClickUrl");
            			if(rdu == null || !rdu.contains("https://")){
            				rdu = rdu.replace("http", "https");
            			}
                		campaign.setClickUrl(rdu);
                	}
                	 
            		// CTA
                	if(js.has("CTA") && !js.isNull("CTA")){
                		campaign.setCta(js.getString("CTA"));
                	} 
                	
            		// imageUrl
                	if(js.has("ImageUrl") && !js.isNull("ImageUrl")){
                		campaign.setImageUrl(js.getString("ImageUrl"));
                		campaign.setMainImageUrl(js.getString("ImageUrl"));
                	} 
                	
            		// iconUrl
                	if(js.has("IconUrl") && !js.isNull("IconUrl")){
                		campaign.setIconImageUrl(js.getString("IconUrl"));
                	} 

        			// IntegrationTypeCode
                	if(js.has("IntegrationTypeCode") && !js.isNull("IntegrationTypeCode")){
                		campaign.setIntegrationTypeCode(js.getInt("IntegrationTypeCode"));
                	}

        			// ConditionText
                	if(js.has("ConditionText") && !js.isNull("ConditionText")){
                		campaign.setRewardCondition(js.getString("ConditionText"));
                	}    

                	// Reward Condition
                	if(js.has("RewardConditionSec") && !js.isNull("RewardConditionSec")){
                		campaign.setRewardConditionSec(js.getInt("RewardConditionSec"));
                	}else{
                		campaign.setRewardConditionSec(31); // default 31초
                	}
                	
        			// webview cache
        			if (js.has("UseWebViewCache") && !js.isNull("UseWebViewCache"))
        				campaign.setUseWebViewCache(js.getBoolean("UseWebViewCache"));
        			
        			// webview scroll threshold
        			if (js.has("WebViewScrollThreshold") && !js.isNull("WebViewScrollThreshold"))
        				campaign.setWebViewScrollThreshold(js.getInt("WebViewScrollThreshold"));
        			
        			// Landing web browser 
        			if (js.has("LandingWebBrowser") && !js.isNull("LandingWebBrowser"))
        				campaign.setLandingWebBrowser(js.getBoolean("LandingWebBrowser"));
        			else
        				campaign.setLandingWebBrowser(false);
        			
                	campaign.setScheduled(false);
                	campaign.setRewardUnit(result.getRewardCurrency());
                	campaignList.add(campaign);
        		}
        	}       	
        	} catch(Exception e){
        		e.printStackTrace();
        	}
        	// ##### 실시간뉴스 Campaign End #####
        	
            result.setCampaignList(campaignList);
        } catch (Exception e) {
            // Reached when the top-level parse, the scheduled section or the regular section
            // throws. The partly filled result is still returned, with setCampaignList never
            // called.
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * @param con
     * @param str 서버로 부터 전달받은 캠페인
     * @return Campaign, 파싱 실패 시 null
     */
    public static Campaign parseCampaign(Context con, String str) {
    	// Reads the fields of one regular campaign with the same keys as the regular list section.
    	// It adds no reward condition default, message lists or sub tab number. It returns null
    	// instead of a partial object when an uncaught exception occurs.
    	Campaign campaign = new Campaign();

        try 
        {
        	// A malformed string throws here, and the method returns null.
        	JSONObject js = new JSONObject(str);
			
        	if(js.has("Auth") && !js.isNull("Auth")){
        		campaign.setAuth(js.getString("Auth"));
        	}
			
        	if(js.has("Desc") && !js.isNull("Desc")){
        		campaign.setDescription(js.getString("Desc"));
        	}
			
        	if(js.has("IconImgURL") && !js.isNull("IconImgURL")){
        		campaign.setIconImageUrl(js.getString("IconImgURL"));
        	} 
			
        	if(js.has("IsChoiceOffer") && !js.isNull("IsChoiceOffer")){
        		campaign.setChoiceOffer(js.getBoolean("IsChoiceOffer"));
        	}
			
        	if(js.has("Key") && !js.isNull("Key")){
        		campaign.setCampaignKey(js.getString("Key"));
        	} 

			
        	if(js.has("PackageName") && !js.isNull("PackageName")){
        		campaign.setPackageName(js.getString("PackageName"));
        	} 
			
        	if(js.has("PartiTypeCode") && !js.isNull("PartiTypeCode")){
        		campaign.setPartiTypeCode(js.getInt("PartiTypeCode"));
        	} 

        	if(js.has("BadgeTypeCode") && !js.isNull("BadgeTypeCode")){
        		campaign.setBadgeTypeCode(js.getInt("BadgeTypeCode"));
        	} 
			
			if(js.has("IsOverseaOffer") && !js.isNull("IsOverseaOffer")){
				campaign.setOverseaOffer(js.getBoolean("IsOverseaOffer"));
    		}
			
			//Target package name 처리
			boolean isTarget = true;
			try{
				if(js.has("TargetPackageName") && !js.isNull("TargetPackageName")){
					String targetPackageInfo = js.getString("TargetPackageName");
					if(targetPackageInfo != null && targetPackageInfo.length() > 0){        						
	        			JSONArray targetArray = new JSONArray(targetPackageInfo);

	        			String targets[] = new String[targetArray.length()];
	        			for(int i=0; i < targetArray.length(); i++){
	        				targets[i] = targetArray.getString(i);
	        			}						
	        			if(targets.length > 0){
							isTarget = false;
							for(int i=0 ; i < targets.length;i++){
								targets[i] = targets[i].trim();
		        				try{	        		        		
		        					if(targets[i] != null && targets[i].length() > 0){
		        						isTarget = isPackageInstalled(con, targets[i]);	
	            						if(isTarget){
	            							break;
	            						}
		        					}	        								
		        				} catch(Exception e){}
							}
	        			} else {
	        				isTarget = true;
	        			}        						
					}
				}		        				
			} catch(Exception e){}
			
			// DetargetPackageName 처리
			try{
				if(isTarget){
					if(js.has("DetargetPackageName") && !js.isNull("DetargetPackageName")){
						String detargetPackageInfo = js.getString("DetargetPackageName");
						if(detargetPackageInfo != null && detargetPackageInfo.length() > 0){        						
							JSONArray detargetArray = new JSONArray(detargetPackageInfo);

		        			String detargets[] = new String[detargetArray.length()];
		        			for(int i=0; i < detargetArray.length(); i++){
		        				detargets[i] = detargetArray.getString(i);
		        			}						
							if(detargets.length > 0){
								for(int i=0 ; i < detargets.length;i++){
									detargets[i] = detargets[i].trim();
									try{
										if(detargets[i] != null && detargets[i].length() > 0){
											isTarget = !isPackageInstalled(con, detargets[i]);
											if(isTarget == false){
												break;
											}	
										}
									} catch(Exception e){}        								
								}
							}						
						}        					
					}
				}
			} catch(Exception e){}
        	
    		// Reward
        	if(js.has("Reward") && !js.isNull("Reward")){
        		// The reward is kept as raw text; RewardDetail below fills in the numeric quantity
        		// and the unit.
        		campaign.setReward(js.getString("Reward"));
        	} 
			
        	// Original Title 처리..
    		if(js.has("Title") && !js.isNull("Title")){
        		campaign.setTitle(js.getString("Title"));
        		// As in the list parser, the title seeds the feed title, and FeedTitle below
        		// overrides it when present.
        		campaign.setFeedTitle(js.getString("Title"));        		
        	} 
        	
        	// Special Offer 처리
        	if(js.has("IsSpecialOffer") && !js.isNull("IsSpecialOffer")){
        		campaign.setSpecialOffer(js.getBoolean("IsSpecialOffer"));
        	} 

        	// Special Offer 처리
        	if(js.has("SpecialOfferImgURL") && !js.isNull("SpecialOfferImgURL")){
        		campaign.setSpecialOfferImageUrl(js.getString("SpecialOfferImgURL"));
        		
        		// Main Image에 우선 적용하도록 처리
        		campaign.setMainImageUrl(js.getString("SpecialOfferImgURL"));        		
        	}
        	
        	if(js.has("RewardCondition") && !js.isNull("RewardCondition")){
        		campaign.setRewardCondition(js.getString("RewardCondition"));
        	}
        	
			// Redirect url 처리
        	if(js.has("UseRedirectURL") && !js.isNull("UseRedirectURL")){
        		campaign.setUseRedirectUrl(js.getBoolean("UseRedirectURL"));
        	}                    	
			
        	if(js.has("RedirectURL") && !js.isNull("RedirectURL")){
        		campaign.setRedirectUrl(js.getString("RedirectURL"));
        	} 
        	
			if(js.has("RewardDetail") && !js.isNull("RewardDetail")){
				String rewardDetailStr = js.getString("RewardDetail");
				// A RewardDetail that is neither an object nor object text throws and makes the
				// whole result null.
				JSONObject rewardDetailJsonObj = new JSONObject(rewardDetailStr);
				
				// Reward
				if(rewardDetailJsonObj.has("Quantity") && !rewardDetailJsonObj.isNull("Quantity")){
					campaign.setRewardQuantity(rewardDetailJsonObj.getLong("Quantity"));
				}
				
				// Unit
				if(rewardDetailJsonObj.has("Unit") && !rewardDetailJsonObj.isNull("Unit")){
					campaign.setRewardUnit(rewardDetailJsonObj.getString("Unit"));
				}
			}
			
			if(js.has("FeedTitle") && !js.isNull("FeedTitle")){
				String feedTitle = js.getString("FeedTitle");
				campaign.setFeedTitle(feedTitle);
			}
			
			if(js.has("FeedDesc") && !js.isNull("FeedDesc")){
				String feedDesc = js.getString("FeedDesc");
				campaign.setFeedDescription(feedDesc);
			}
			
			if(js.has("FeedMainImgURL") && !js.isNull("FeedMainImgURL")){
				String feedMainImgURL = js.getString("FeedMainImgURL");
				// Read after SpecialOfferImgURL, so the feed main image replaces the special offer
				// image as the main image when both are given.
				campaign.setMainImageUrl(feedMainImgURL);
			}

			if(js.has("FeedDetailImgURL") && !js.isNull("FeedDetailImgURL")){
				String feedDetailImgURL = js.getString("FeedDetailImgURL");
				campaign.setFeedDetailImageUrl(feedDetailImgURL);
			}
			
			if(js.has("FeedParticipationStep") && !js.isNull("FeedParticipationStep")){
				String FeedParticipationStep = js.getString("FeedParticipationStep");
				campaign.setFeedParticipationStep(FeedParticipationStep);
			}
			
			if(js.has("FeedParticipationImgURL") && !js.isNull("FeedParticipationImgURL")){
				String FeedParticipationImgURL = js.getString("FeedParticipationImgURL");
				campaign.setFeedParticipationImageUrl(FeedParticipationImgURL);
			}
			
			if(js.has("FeedMustReadDesc") && !js.isNull("FeedMustReadDesc")){
				String FeedMustReadDesc = js.getString("FeedMustReadDesc");
				campaign.setFeedMustReadDescription(FeedMustReadDesc);
			}
			
            campaign.setScheduled(false);
        } catch (Exception e) {
        	campaign = null;
        }

        return campaign;
    }
    
    /**
     * @param con
     * @param str 서버로 부터 전달받은 Sub tab 정보
     * @return Sub tab 목록, 비어 있으면 "전체" 탭 하나
     */
    public static List<SubTab> parseSubTabs(Context con, String str) {
    	// Tabs are collected in server order, and the finally block guarantees the returned list
    	// is never empty.
    	List<SubTab> array = new ArrayList<SubTab>();
    	
        try {
        	JSONObject js = new JSONObject(str);
			// getJSONArray throws if the key holds a non-array. The catch only prints, and the
			// finally block then adds the default tab.
			if(js.has("SubTabInfos") && !js.isNull("SubTabInfos")){
				JSONArray jsArray = js.getJSONArray("SubTabInfos");
				if(jsArray != null && jsArray.length() > 0){
					for(int i =0; i < jsArray.length();i++){
						JSONObject js2 = jsArray.getJSONObject(i);
						// A tab entry that lacks SubTabNo or SubTabTitle is still added, keeping
						// the SubTab default for that field.
						SubTab subTab = new SubTab();						
						
						if(js2.has("SubTabNo") && !js2.isNull("SubTabNo")){
							subTab.setSubTabNo(js2.getInt("SubTabNo"));
						}
						
						if(js2.has("SubTabTitle") && !js2.isNull("SubTabTitle")){
							subTab.setSubTabTitle(js2.getString("SubTabTitle"));
						}
						
						array.add(subTab);
					}
				}
			}            
        } catch (Exception e) {
        	e.printStackTrace();
        } finally{
        	// Runs after both success and failure. When no tab was parsed, a single tab numbered 0
        	// with the title "전체" is added. If the failure came after some tabs were added, those
        	// partial tabs are returned and no default is added.
        	if(array.size() == 0){
        		SubTab subTab = new SubTab();
        		subTab.setSubTabTitle("전체");
        		subTab.setSubTabNo(0);
        		array.add(subTab);
        	}        	
        }

        return array;
    }
    
    /**
     * The reward CPM campaigns of a native ad response, read as the offerwall list reads its CPM
     * and news lists: at most max of them (max below 1: all); null when the response has none.
     */
    public static List<OfferData> parseCampaigns(String str, int max) {
        // A null context is passed, so in the list parser every install check fails on
        // getPackageManager, the exception is absorbed, and the package counts as not installed.
        // That filtering affects only scheduled and regular items. Those are never OfferData, so
        // the filter below drops them anyway, leaving only CPM and news items.
        List<Campaign> campaigns = parseCampaignList(null, str).getCampaigns();
        // Without a list there is nothing to filter, so null is returned, just as for an empty
        // selection below.
        if (campaigns == null) {
            return null;
        }
        List<OfferData> offers = new ArrayList<OfferData>();
        for (Campaign campaign : campaigns) {
            // A max below 1 means no limit. Example: max 2 with five OfferData items keeps the
            // first two in list order, CPM before news; the loop still visits the rest but adds
            // none.
            if (campaign instanceof OfferData && (max < 1 || offers.size() < max)) {
                offers.add((OfferData) campaign);
            }
        }
        // Returns null rather than an empty list, so callers check for null to detect that there
        // are no offers.
        return offers.isEmpty() ? null : offers;
    }

    /** What a host draws of each campaign; the id is what it clicks and reports impressions with (a news item's id, else its key). */
    public static List<ApCustomRewardCPMModel> toAds(List<OfferData> campaigns) {
        // One model is built per offer, in input order. campaigns must not be null, since it is
        // iterated directly.
        List<ApCustomRewardCPMModel> ads = new ArrayList<ApCustomRewardCPMModel>();
        for (OfferData campaign : campaigns) {
            // News items are identified by campaign id and all others by campaign key. The host's
            // click and impression reports therefore use whichever identifier that kind of offer
            // carries.
            ads.add(new ApCustomRewardCPMModel(campaign.isNewsCampaign() ? campaign.getCampaignId() : campaign.getCampaignKey(),
                    campaign.getTitle(), campaign.getDescription(), campaign.getThumbnailUrl(), campaign.getCampaignCondition(),
                    campaign.getCta(), campaign.getRewardAmount()));
        }
        return ads;
    }

    private static boolean isPackageInstalled(Context context, String packagename) {
    	try{
	        // Asks the package manager for the app's info with no flags. Any exception, including
	        // the not-found case or a null context, counts as not installed.
	        context.getPackageManager().getApplicationInfo(packagename, 0);
	        return true;
    	}catch(Exception e){
    		return false;
    	}	        
    }
}
