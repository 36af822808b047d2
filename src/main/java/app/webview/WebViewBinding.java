/*
 * View binding for a layout whose root is a ConstraintLayout holding a WebView and a ProgressBar.
 * Both inflate methods inflate the layout and pass its root to bind. bind looks up both children
 * by id and throws if either is absent, so every instance holds non-null views.
 */
package app.webview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrofen.kdol_flutter.R;

public final class WebViewBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final WebView mainWebView;
    public final ProgressBar progressBar;

    private WebViewBinding(ConstraintLayout rootView,
                           WebView webView,
                           ProgressBar progressBar) {
        this.rootView = rootView;
        this.mainWebView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the root element's layout params are not resolved against any
     * container.
     */
    public static WebViewBinding inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and then adds the view by hand, so attachToParent
     * true requires a non-null parent.
     */
    public static WebViewBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebViewBinding bind(View rootView) {
        // id records which lookup is in progress, so after a failure the message names the missing
        // view: webView is checked first, then progressBar.
        int id = R.id.webView;
        WebView wv = ViewBindings.findChildViewById(rootView, id);
        if (wv != null) {
            id = R.id.progressBar;
            ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
            if (pb != null) {
                // The root must be a ConstraintLayout, or this cast throws ClassCastException.
                return new WebViewBinding((ConstraintLayout) rootView, wv, pb);
            }
        }
        String msg = "Missing required view with ID: ";
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException(msg.concat(resName));
    }


}
