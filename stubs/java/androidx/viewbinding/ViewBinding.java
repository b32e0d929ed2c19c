// Stand-in for AndroidX ViewBinding's ViewBinding (androidx.databinding:viewbinding), which no registry here
// serves: what the generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
