package testing;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Robolectric's Activity shadow answers getCurrentFocus from its own field: answer from the window. */
@Implements(Activity.class)
public class FocusActivityShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected View getCurrentFocus() {
        return activity.getWindow().getCurrentFocus();
    }
}
