/*
 * Runs the SDK's HTTP calls and a local installed-package check on background threads, then hands
 * each result back on the main thread to a listener registered under a request code. Each public
 * request method stores the caller's listener in a bounded map keyed by code, then starts a
 * PostRequestThread, GetRequestThread or CheckPackageNameThread depending on that code. For some
 * codes, a POST thread first prepares the shared SDK parameters, waiting up to three seconds for
 * the advertising id. It then builds the body, sends it, and follows redirects by hand, posting
 * the body again each time. Each thread packs the body, a timeout flag and any extras into an
 * ApiResponse and calls notifyResponse. Every request thread passes its URL through server(), so a
 * system property can swap the host.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApNetworkController {

	private static String logTag = "APNetworkController";
	/**
	 * Static and bound to the main looper, so every instance delivers callbacks on the UI thread,
	 * whichever worker finished the request.
	 */
	private static Handler mainHandler = new Handler((Looper.getMainLooper()));

	private Context context;

	public ApNetworkController(Context context) {
		this.context = context;
	}

	/**
	 * Keyed by request code with insertion order kept, so the first key is always the oldest
	 * registration; created lazily by putListener.
	 */
	private LinkedHashMap<Integer, NetResponseListener> listeners;

	/**
	 * One listener per code: registering a different listener for a code that is already present
	 * replaces the earlier one.
	 */
	private void putListener(int code, NetResponseListener listener) {
		if (listeners == null) {
			listeners = new LinkedHashMap<Integer, NetResponseListener>();
		}
		// drop the oldest entry once more than 15 listeners are kept
		if (listeners.size() > 15) {
			// Removes only the first key in insertion order. No ConcurrentModificationException
			// arises because the loop breaks before the iterator advances again. Trace: at 16
			// entries one is dropped, leaving 15, and the put brings it back to 16, so the map
			// holds at most 16 listeners.
			for (Integer code2 : listeners.keySet()) {
				listeners.remove(code2);
				break;
			}
		}
		// Registering the same listener object again for a code leaves the map unchanged.
		if ( listeners.get(code) != null && listeners.get(code) == listener) {
		} else {
			listeners.put(code, listener);
		}
	}

	// Follows up to 5 redirects by hand, only towards http/https targets.
	private InputStream openConnectionCheckRedirects(URLConnection c) {
		boolean redirect;
		InputStream in = null;
		try {
			int redirectCount = 0;
			do {
				redirect = false;
				if (c instanceof HttpURLConnection) {
					HttpURLConnection http = (HttpURLConnection) c;
					// Turning off automatic following lets the loop see each 3xx response and
					// check its target's scheme and the hop count.
					http.setInstanceFollowRedirects(false);
				}
				in = c.getInputStream();
				if (c instanceof HttpURLConnection) {
					HttpURLConnection http = (HttpURLConnection) c;
					int stat = http.getResponseCode();
					// Statuses 300 to 307, except 304 and 306, count as redirects; for example 302
					// is followed, while 304 falls through and its stream is returned.
					if (stat >= 300 && stat <= 307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
						URL base = http.getURL();
						String loc = http.getHeaderField("Location");
						URL target = null;
						AdLog.log(context, logTag, "openConnectionCheckRedirects, loc: " + loc, 3);
						if (loc != null) {
							// Resolving against the current URL turns a relative Location such as
							// "/next" into an absolute URL on the same host.
							target = new URL(base, loc);
						}
						http.disconnect();
						// Returns null when there is no Location, the scheme is neither http nor
						// https, or five hops have already been followed. redirectCount starts at
						// 0, so the sixth redirect response is the one refused.
						if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https")) || redirectCount >= 5) {
							return null;
						} else {
							redirect = true;
							// The new connection starts with default settings, which for
							// HttpURLConnection means a GET request.
							c = target.openConnection();
							redirectCount++;
						}
					}
				}
			} while (redirect == true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is the stream of the last response obtained, or null if the first request failed.
		return in;
	}

	// Same as openConnectionCheckRedirects, but posts the JSON body again to every redirect target.
	private InputStream openConnectionWithJsonBody(URLConnection c, String jsonBody) {
		boolean redirect;
		InputStream in = null;
		try {
			int redirectCount = 0;
			do {
				redirect = false;
				if (c instanceof HttpURLConnection) {
					HttpURLConnection http = (HttpURLConnection) c;
					http.setInstanceFollowRedirects(false);
				}
				in = c.getInputStream();
				if (c instanceof HttpURLConnection) {
					HttpURLConnection http = (HttpURLConnection) c;
					int stat = http.getResponseCode();
					if (stat >= 300 && stat <= 307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
						URL base = http.getURL();
						String loc = http.getHeaderField("Location");
						URL target = null;
						AdLog.log(context, logTag, "openConnectionCheckRedirectsJsonBody, loc: " + loc, 3);
						if (loc != null) {
							target = new URL(base, loc);
						}
						http.disconnect();
						if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https")) || redirectCount >= 5) {
							return null;
						} else {
							redirect = true;
							c = target.openConnection();
							((HttpURLConnection) c).setRequestMethod("POST");
							c.setDoInput(true);
							c.setDoOutput(true);
							c.setReadTimeout(10000);
							c.setConnectTimeout(10000);
							{
								c.setRequestProperty("User-Agent", System.getProperty("http.agent"));
								c.setRequestProperty("Content-Type", "application/json");
							}
							// The body is written here, and the next loop pass calls
							// getInputStream, which sends it to the redirect target.
							OutputStream out = c.getOutputStream();
							out.write(jsonBody.getBytes());
							out.flush();
							out.close();
							redirectCount++;
						}
					}
				}
			} while (redirect == true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Turns a request code into the tag used when logging responses; codes without a label here,
	 * such as 10, 22 and 23, fall back to "HttpRequestThread".
	 */
	private String getActionName(int code) {
		try {
			if (code == 0) {
				return "CHECK_CAMPAIGN";
			} else if (code == 1) {
				return "JOIN_CAMPAIGN";
			} else if (code == 2) {
				return "CHECK_AND_JOIN_CAMPAIGN";
			} else if (code == 3) {
				return "CHECK_PACKAGE_NAME";
			} else if (code == 4) {
				return "CHECK_PACKAGE_NAME_AND_JOIN_CAMPAIGN";
			} else if (code == 5) {
				return "COMPLETE_REWARD_APP_INSTALL";
			} else if (code == 6) {
				return "GET_CAMPAIGN_LIST";
			} else if (code == 7) {
				return "GET_CS_CAMPAIGN_LIST";
			} else if (code == 8) {
				return "SEND_CS";
			} else if (code == 9) {
				return "GET_REWARD_HISTORY";
			} else if (code == 11) {
				return "GET_VIDEO_AD_INFO";
			} else if (code == 12) {
				return "COMPLETE_REWARD_VIDEO";
			} else if (code == 13) {
				return "AUTO_COMPLETE_REWARD_CPI";
			} else if (code == 14) {
				return "CHECK_URL";
			} else if (code == 15) {
				return "GET_PENDING_CLIENT_REWARD";
			} else if (code == 16) {
				return "COMPLETE_CLIENT_REWARD";
			} else if (code == 17) {
				return "LOAD_VIDEO_LIST";
			} else if (code == 18) {
				return "JOIN_REWARD_VIDEO_AD";
			} else if (code == 19) {
				return "COMPLETE_REWARD_APP_EXECUTE";
			} else if (code == 20) {
				return "COLLECT_ADPOPCORN_ACTION";
			}
			else if (code == 21) {
				return "GET_EARNABLE_REWARD_INFO";
			}
			else if (code == 24) {
				return "TRY_PARTICIPATE_CAMPAIGN";
			}
			else if (code == 25) {
				return "OPEN_CAMPAIGN_PAGE";
			}
			else if (code == 27) {
				return "JOIN_CPM_CAMPAIGN";
			}else if (code == 28) {
				return "COMPLETE_CPM_CAMPAIGN";
			}else if (code == 29) {
				return "JOIN_NEWS_CAMPAIGN";
			}else if (code == 30) {
				return "COMPLETE_NEWS_CAMPAIGN";
			}else if (code == 26) {
				return "GET_REWARD_CPM";
			}else if (code == 31) {
				return "COMPLETE_CPC_20_CAMPAIGN";
			}else if (code == 32) {
				return "JOIN_WEBTOON_CAMPAIGN";
			}else if (code == 33) {
				return "COMPLETE_WEBTOON_CAMPAIGN";
			}else if (code == 34) {
				return "GET_NATIVE_REWARD";
			}else if (code == 35) {
				return "JOIN_CAMPAIGN_V2";
			}else if (code == 36) {
				return "COMPLETE_CAMPAIGN_V2";
			}else if (code == 37) {
				return "BENEFIT_METADATA";
			}else if (code == 38) {
				return "BENEFIT_CAMPAIGN";
			}
		} catch (Exception e) {
		}
		return "HttpRequestThread";
	}

	/**
	 * Registers under code 6 and starts the offerwall POST. The option becomes the page index in
	 * the body, and an option of 1 also refreshes the signing state when the parameters are
	 * already initialized.
	 */
	public void requestOfferwall(int option, NetResponseListener listener) {
		putListener(6, listener);
		new PostRequestThread(6, option).start();
	}

	/**
	 * Posts delivery to the main thread. A listener registered for the code is called alone and
	 * then removed, except for code 16, whose listener stays. With no listener for the code, every
	 * registered listener receives the response under that code.
	 */
	private void notifyResponse(final int requestCode, final ApiResponse response) {
		try {
			// mainHandler is set when the class loads, so this only recreates it if it has been
			// cleared.
			if (mainHandler == null) {
				mainHandler = new Handler((Looper.getMainLooper()));
			}
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (listeners != null) {
							NetResponseListener listener = listeners.get(requestCode);
							if (listener == null) {
								for (Iterator<Integer> iterator = listeners.keySet().iterator(); iterator.hasNext();) {
									NetResponseListener other = listeners.get(iterator.next());
									if (other != null) {
										other.onNetResponseListener(requestCode, response);
									}
								}
							} else {
								listener.onNetResponseListener(requestCode, response);
								if (requestCode == 16) {
									// do not remove listener
								} else {
									listeners.remove(requestCode);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private class PostRequestThread extends Thread {
		private String tag = "PostHttpRequestThread";
		String url;
		/**
		 * waitingForAdInfo and timeoutCount are shared between the ad-id callback and the fallback
		 * timer. Both are read and written while holding the thread object's monitor, so that only
		 * one of the two sends the request.
		 */
		private boolean waitingForAdInfo;
		int requestCode;
		/**
		 * Set only when a SocketTimeoutException is caught; it is passed to the response as the
		 * timeout flag.
		 */
		private boolean success;
		private String responseBody = "";
		AdRequestParams parameterManager;
		String extraInfo;

		private int timeoutCount;
		private String paramName;
		private JSONArray paramArray;
		private JSONObject jsonBody;

		private String requestBody;
		private boolean useJsonBody;
		private int option;

		/**
		 * No body is stored; the body comes from parameterManager for the codes that sendRequest
		 * builds itself.
		 */
		public PostRequestThread(int code, String url) {
			waitingForAdInfo = true;
			timeoutCount = 0;
			this.requestCode = code;
			this.url = server(url);
			this.success = false;
			this.useJsonBody = true;

			parameterManager = AdPopcornManager.getInstance(context).getSdkConfig();
		}

		public PostRequestThread(int code, String url, JSONObject jsonBody) {
			waitingForAdInfo = true;
			timeoutCount = 0;
			this.requestCode = code;
			this.url = server(url);
			this.success = false;
			this.useJsonBody = true;
			this.jsonBody = jsonBody;

			parameterManager = AdPopcornManager.getInstance(context).getSdkConfig();
		}

		/**
		 * paramName and paramArray form the body only for code 20.
		 */
		public PostRequestThread(int code, String url, String paramName, JSONArray paramArray) {
			waitingForAdInfo = true;
			timeoutCount = 0;
			this.requestCode = code;
			this.url = server(url);
			this.success = false;
			this.useJsonBody = true;
			this.paramName = paramName;
			this.paramArray = paramArray;

			parameterManager = AdPopcornManager.getInstance(context).getSdkConfig();
		}

		/**
		 * extraInfo is copied onto the response only for code 16.
		 */
		public PostRequestThread(int code, String url, JSONObject jsonBody, String extraInfo) {
			waitingForAdInfo = true;
			timeoutCount = 0;
			this.requestCode = code;
			this.url = server(url);
			this.success = false;
			this.useJsonBody = true;
			this.jsonBody = jsonBody;
			this.extraInfo = extraInfo;

			parameterManager = AdPopcornManager.getInstance(context).getSdkConfig();
		}

		/**
		 * Used only by requestOfferwall; option is 0 in every other constructor because int fields
		 * default to zero.
		 */
		public PostRequestThread(int requestCode, int option) {
			waitingForAdInfo = true;
			timeoutCount = 0;
			this.requestCode = requestCode;
			url = server("https://api.offerwall.example/ap/v1/sdk/media/offerwall");
			this.success = false;
			parameterManager = AdPopcornManager.getInstance(context).getSdkConfig();
			this.option = option;
			timeoutCount = 0;
			waitingForAdInfo = true;
			useJsonBody = true;
		}

		void sendRequest() {
			URLConnection con = null;
			OutputStream out = null;
			BufferedWriter writer = null;
			InputStream in = null;
			try {
				AdLog.log(context, tag, "url = " + url, 3);
				// The cast assumes an http or https URL, since every request is sent as an
				// HttpURLConnection POST.
				con = (new URL(url)).openConnection();
				((HttpURLConnection) con).setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setReadTimeout(10000);
				con.setConnectTimeout(10000);
				con.setRequestProperty("User-Agent", System.getProperty("http.agent"));

				// Picks the body by code. Code 6 adds the page index, the next group sends the
				// base parameters, code 20 sends the array, codes 24 and 25 send the campaign_key
				// read from jsonBody, and code 38 sends the base parameters with contents_type
				// set.
				if(requestCode == 6) {
					requestBody = parameterManager.buildParamsJsonWithPageIdx(context, option);
				} else if (requestCode == 17 || requestCode == 21
						|| requestCode == 26 || requestCode == 34 || requestCode == 22) {
					requestBody = parameterManager.buildParamsJsonWithString(context, "", "");
				} else if (requestCode == 20) {
					requestBody = parameterManager.buildParamsJsonWithArray(context, paramName, paramArray);
				} else if (requestCode == 24 || requestCode == 25) {
					// A jsonBody without "campaign_key" throws a JSONException here, which the
					// catch turns into an empty response.
					requestBody = parameterManager.buildParamsJsonWithString(context, "campaign_key",jsonBody.getString("campaign_key"));
				}else if(requestCode == 38) {
					JSONObject j = parameterManager.buildParamsJson(context);
					if(j != null)
						j.put("contents_type",4);
					requestBody = j.toString();
				}

				if (useJsonBody) {

					con.setRequestProperty("Content-Type", "application/json");

					// The body goes to the first connection, and openConnectionWithJsonBody then
					// reads the response. The same string is passed so that any redirect target
					// receives an identical body.
					out = con.getOutputStream();
					if(requestCode == 6) {
						AdLog.log(context, tag, "useJsonBody parameter = " + requestBody.toString(), 3);
						out.write(requestBody.toString().getBytes());
						out.flush();
						out.close();

						in = openConnectionWithJsonBody(con, requestBody.toString());
					} else if (requestCode == 17
							|| requestCode == 20
							|| requestCode == 24
							|| requestCode == 25
							|| requestCode == 21
							|| requestCode == 26 || requestCode == 34
							|| requestCode == 22 || requestCode == 38) {
						AdLog.log(context, tag, "useJsonBody parameter = " + requestBody.toString(), 3);
						out.write(requestBody.toString().getBytes());
						out.flush();
						out.close();

						in = openConnectionWithJsonBody(con, requestBody.toString());
					} else {
						// Codes not built above send the caller's JSON object unchanged.
						AdLog.log(context, tag, "useJsonBody parameter = " + jsonBody.toString(), 3);
						out.write(jsonBody.toString().getBytes());
						out.flush();
						out.close();

						in = openConnectionWithJsonBody(con, jsonBody.toString());
					}

				} else {
					AdLog.log(context, tag, "q = " + requestBody, 3);

					out = con.getOutputStream();
					writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
					writer.write("q=" + requestBody);
					writer.flush();
					writer.close();
					out.close();

					in = openConnectionCheckRedirects(con);
				}
				if (in != null) {
					StringBuilder builder = new StringBuilder();
					// readLine drops line breaks, so a multi-line response is joined into one line
					// before it is stored.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					// Evaluate the string that came back
					this.responseBody = builder.toString();
					try {
						// Pretty-prints the body with a four-space indent when it parses as a JSON
						// object; otherwise the catch logs the raw text.
						AdLog.log(context, getActionName(requestCode), "httpResponseString: " + new JSONObject(this.responseBody).toString(4).trim(), 3);
					} catch (Exception e) {
						AdLog.log(context, getActionName(requestCode), "httpResponseString: " + this.responseBody, 3);
					}
				}
			} catch (SocketTimeoutException e) {
				// A timeout yields an empty body with the timeout flag set; any other failure
				// below yields an empty body with the flag left false.
				e.printStackTrace();
				this.success = true;
				this.responseBody = "";
			} catch (Exception e) {
				e.printStackTrace();
				this.responseBody = "";
			} finally {
				// The stream is closed and the connection disconnected whether the request
				// succeeded or not.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null) {
					((HttpURLConnection) con).disconnect();
				}
			}

			ApiResponse response = new ApiResponse();
			response.setTimeout(success);
			response.setResponseBody(responseBody);
			if (requestCode == 6) {
				// Clears the flag that run set for code 6, so the next request for a
				// parameter-building code checks it afresh.
				parameterManager.setInitialized(false);
			}

			if (requestCode == 16) {
				response.setExtraInfo(extraInfo);
			}
			// The response is delivered even after a failure, so listeners always hear back from a
			// request that reached this point.
			notifyResponse(requestCode, response);
		}

		@Override
		public void run() {
			super.run();
			try {
				// These codes need signed SDK parameters before sending; every other code sends
				// straight away.
				if (requestCode == 6
						|| requestCode == 17
						|| requestCode == 20
						|| requestCode == 24
						|| requestCode == 25
						|| requestCode == 21
						|| requestCode == 26
						|| requestCode == 34
						|| requestCode == 22
						|| requestCode == 38) {

					if (requestCode == 6) {
						// Code 6 sets the flag before it is checked, so the offerwall request does
						// not wait for the advertising id.
						parameterManager.setInitialized(true);
					}

					if(parameterManager.getInitialized()) {
						AdLog.log(context, tag, "AdPOPcornParameter already initialized", 3);
						if(option == 1) {
							// Option 1 refreshes the signature using the ad id already held by the
							// config.
							parameterManager.refreshSignState(context, parameterManager.getAdid());
						}
						sendRequest();
					}
					else {
						AdLog.log(context, tag, "AdPOPcornParameter creating...", 3);

						// The advertising id may come back directly from this call or later
						// through the callback.
						final AdIdClient.AdInfo adInfo = AdIdLoader.getInstance(context).requestAdInfo(context, new AdIdClient.AdInfoCallback() {

							@Override
							public void onResult(AdIdClient.AdInfo adInfo) {
								if (adInfo != null) {
									AdLog.log(context, tag, "onResult, adInfo adid : " + adInfo.getId(), 3);
									boolean send;
									synchronized (PostRequestThread.this) {
										// The callback sends only if the timer has not fired yet;
										// clearing waitingForAdInfo stops the timer from sending
										// as well.
										send = timeoutCount == 0;
										if (send) {
											waitingForAdInfo = false;
										}
									}
									if(send) {
										parameterManager.refreshSignState(context, adInfo.getId());
										sendRequest();
									}

								}
							}
						});

						if(adInfo != null) {
							// When an AdInfo comes back at once, run ends here without starting
							// the timer, so only the callback can send.
							return;
						}

						// without an ad id after 3 seconds, send the request with an empty one
						try {
							Timer t = new Timer();
							t.schedule(new TimerTask() {
								@Override
								public void run() {
									boolean send;
									synchronized (PostRequestThread.this) {
										// The timer sends with an empty ad id only if the callback
										// has not sent yet. Trace: if the id arrives at 5 s, the
										// timer at 3 s has already cleared the flag and set
										// timeoutCount to 1, so the late callback skips and one
										// request goes out.
										send = waitingForAdInfo;
										if (send) {
											waitingForAdInfo = false;
											timeoutCount += 1;
										}
									}
									if (send) {
										AdLog.log(context, tag, "AdInfo timeout", 3);
										parameterManager.refreshSignState(context, "");

										sendRequest();
									}
								}
							}, 3000);
						}catch (Exception e) {}
					}
				} else {
					sendRequest();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the flag after a failure makes the next request for these codes go
				// through the ad-id path again.
				parameterManager.setInitialized(false);
			}
		}

	}

	/**
	 * Checks whether a package is installed, with no network call, and reports the result through
	 * the same listener mechanism.
	 */
	private class CheckPackageNameThread extends Thread {
		private Context context;
		private int requestCode;
		private boolean installed;
		private String packageName;

		public CheckPackageNameThread(Context context, int code, String param) {
			this.context = context;
			this.requestCode = code;
			this.packageName = param;
			this.installed = false;
		}

		@Override
		public void run() {
			super.run();
			AdLog.log(context, getActionName(requestCode), "CheckPackageNameThread: " + this.packageName, 3);
			// The lookup is attempted only for a non-null name; otherwise installed stays false.
			if ((this.packageName != null || this.packageName != null && !this.packageName.equals("default_schema"))) {
				try {
					// getApplicationInfo throws when the package is absent, so reaching the next
					// line means it is installed.
					context.getPackageManager().getApplicationInfo(packageName, 0);
					installed = true;
				} catch (Exception e) {
				}
			}
			ApiResponse response = new ApiResponse();
			response.setInstalled(installed);
			notifyResponse(requestCode, response);
		}
	}

	/**
	 * Sends a GET with 10-second timeouts and follows redirects by hand. For code 37 it echoes its
	 * param back on the response.
	 */
	private class GetRequestThread extends Thread {
		private final String tag = "GetHttpRequestThread";
		String url;
		String param;
		int requestCode;
		boolean success;
		String responseBody = "";

		@Override
		public void run() {
			super.run();
			URLConnection con = null;
			InputStream in = null;
			try {
				AdLog.log(context, tag, "url = " + url, 3);
				con = (new URL(url)).openConnection();
				((HttpURLConnection) con).setRequestMethod("GET");
				con.setDoInput(true);
				con.setReadTimeout(10000);
				con.setConnectTimeout(10000);
				in = openConnectionCheckRedirects(con);
				if (in != null) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					// Evaluate the string that came back
					this.responseBody = builder.toString();
					try {
						AdLog.log(context, getActionName(requestCode), "httpResponseString: " + new JSONObject(this.responseBody).toString(4).trim(), 3);
					} catch (Exception e) {
						AdLog.log(context, getActionName(requestCode), "httpResponseString: " + this.responseBody, 3);
					}
				}
			} catch (SocketTimeoutException e) {
				// The timeout flag is set and the body stays empty; other failures leave both at
				// their defaults.
				this.success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null) {
					((HttpURLConnection) con).disconnect();
				}
			}

			ApiResponse response = new ApiResponse();
			response.setTimeout(success);
			response.setResponseBody(responseBody);
			// Only a non-empty param is copied, so code 14, which passes null, gets a response
			// without one.
			if (this.param != null && this.param.length() > 0) {
				response.setParam(this.param);
			}
			notifyResponse(requestCode, response);
		}

		private GetRequestThread(int code, String url, String param) {
			this.requestCode = code;
			this.url = server(url);
			this.param = param;
			this.success = false;
		}
	}

	/**
	 * The SDK's servers are on the hosts that the code names. The system property
	 * "kdol.adpopcornServer" (scheme://host:port) puts another server in their place, such as the
	 * stand-in on 127.0.0.1. It is read when a request is made, which may be sent later.
	 */
	public static String server(String url) {
		String server = System.getProperty("kdol.adpopcornServer", "");
		int path = url.indexOf('/', url.indexOf("://") + 3);
		// An empty property returns the URL unchanged; a URL with no path maps to the bare server
		// value.
		return server.isEmpty() ? url : server + (path < 0 ? "" : url.substring(path));
	}

	public interface NetResponseListener {
		/**
		 * Called on the main thread with the original request code, so a listener shared by
		 * several codes can tell the responses apart.
		 */
		void onNetResponseListener(int requestCode, ApiResponse response);
	}

	/**
	 * The listener is registered for any code, but a request starts only for the listed codes;
	 * param is used as the URL.
	 */
	public void requestWithString(int requestCode, String param, NetResponseListener requestListener) {
		putListener(requestCode, requestListener);
		if (requestCode == 17 	|| requestCode == 26
			|| requestCode == 34 || requestCode == 38
			|| requestCode == 21 || requestCode == 22) {
			new PostRequestThread(requestCode, param).start();
		}
	}

	public void requestWithStrings(int requestCode, String param1, String param2, NetResponseListener requestListener) {
		putListener(requestCode, requestListener);
		Thread t = null;
		if (requestCode == 3) {
			t = new CheckPackageNameThread(context, 3, param1);
			t.start();
		} else if (requestCode == 4) {
			t = new CheckPackageNameThread(context, 4, param1);
			t.start();
		} else if (requestCode == 14) {
			// Code 14 builds the GET URL by joining the two strings, for example a base and a
			// query.
			t = new GetRequestThread(14, param1 + param2, null);
			t.start();
		} else if (requestCode == 37) {
			// Code 37 uses param1 as the URL and param2 as the value echoed on the response.
			t = new GetRequestThread(37, param1, param2);
			t.start();
		}
	}

	/**
	 * Starts a POST for any code; the key and array form the body only when the code is 20.
	 */
	public void requestWithJsonArray(int requestCode, String url, String key, JSONArray jsonArray, NetResponseListener requestListener) {
		try {
			putListener(requestCode, requestListener);
			new PostRequestThread(requestCode, url, key, jsonArray).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Each listed code posts the given object as-is, except 24 and 25, which send only its
	 * campaign_key, and 34 and 38, which send the SDK parameters instead.
	 */
	public void requestWithJsonObject(int requestCode, String url, JSONObject jsonObject, NetResponseListener requestListener) {
		putListener(requestCode, requestListener);
		if (requestCode == 13 		|| requestCode == 11
			|| requestCode == 18 		|| requestCode == 19
			|| requestCode == 7 		|| requestCode == 8
			|| requestCode == 9 		|| requestCode == 12
			|| requestCode == 1 				|| requestCode == 0
			|| requestCode == 2 	|| requestCode == 5
			|| requestCode == 24 	|| requestCode == 25
			|| requestCode == 27 		|| requestCode == 28
			|| requestCode == 29 		|| requestCode == 30
			|| requestCode == 31 	|| requestCode == 32
			|| requestCode == 33 	|| requestCode == 35
			|| requestCode == 36 	|| requestCode == 34
			|| requestCode == 38) {
			new PostRequestThread(requestCode, url, jsonObject).start();
		}
	}

	/**
	 * Code 16's response carries extraInfo, and its listener stays registered after each delivery.
	 */
	public void requestWithJsonObjectAndString(int requestCode, String url, JSONObject jsonObject, String extraInfo, NetResponseListener requestListener) {
		putListener(requestCode, requestListener);
		if (requestCode == 15|| requestCode == 16) {
			new PostRequestThread(requestCode, url, jsonObject, extraInfo).start();
		}
	}

}
