package app.ads2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import logging.AdLog;

import bridge.AdHolder;
import bridge.AdWebViewController;

public final class MraidCommandHandler {
    /**
     * Must be assigned before open, close or playVideo can have any effect.
     */
    public AdHolder callback;
    public final Context context;

    public MraidCommandHandler(Context context) {
        this.context = context;
    }

    public final void handleUrl(String url) {
        String[] parts = url.split("://");
        // Nothing follows the scheme separator
        if (parts.length <= 1) {
            return;
        }
        String rest = parts[1];
        if (rest == null || "".equals(rest)) {
            return;
        }
        String[] pathParts = rest.split("\\?");
        // split drops trailing empty strings, so a rest made only of "?" characters yields an
        // empty array.
        if (pathParts.length <= 0) {
            return;
        }
        String command = pathParts[0];
        if (command == null || "".equals(command)) {
            return;
        }
        if ("open".equals(command)) {
            String queryParameter = Uri.parse(url).getQueryParameter("url");
            AdLog.debug("resultUrl ::::: " + queryParameter);
            AdHolder callback = this.callback;
            if (callback != null) {
                // The link opens with the callback manager's context rather than this handler's
                // own context.
                LinkHandler.openUrl(callback.manager.context, queryParameter);
                return;
            }
            return;
        }
        if ("close".equals(command)) {
            AdHolder holder = this.callback;
            if (holder != null) {
                AdWebViewController adWebViewController = holder.manager;
                // close is forwarded as a "close" video event with the holder's ad data and two
                // empty strings.
                adWebViewController.handleVideoEvent(adWebViewController.adController, holder.adData, "close", "", "");
                return;
            }
            return;
        }
        if ("storePicture".equals(command)) {
            if (this.callback != null) {
                Uri.parse(url).getQueryParameter("url");
                return;
            }
            return;
        }
        if ("playVideo".equals(command)) {
            if (this.callback != null) {
                String videoUrl = Uri.parse(url).getQueryParameter("url");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                this.context.startActivity(intent);
                return;
            }
            return;
        }
        if ("createCalendarEvent".equals(command)) {
            return;
        }
        "unload".equals(command);
    }
}
