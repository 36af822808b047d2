// Stand-in for androidx.databinding:viewbinding (not served on Maven Central): the interface of a view-binding class.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
