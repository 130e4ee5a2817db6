/*
 * Stand-in for a device's managed dialogs under Robolectric. Robolectric's own Activity shadow
 * shows a managed dialog by calling onPrepareDialog before the dialog has made its views, which a
 * device never does: there Activity.showDialog creates the dialog, with its views, before
 * onPrepareDialog fills them. This shadow of Activity, registered for every run in
 * robolectric.properties, lets Activity's own showDialog, dismissDialog and removeDialog run.
 */
package com.bradelia.chessii.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Override
    @Implementation
    protected void showDialog(int id) {
        reflector(ManagedDialogs.class, activity).showDialog(id);
    }

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, activity).showDialog(id, args);
    }

    @Override
    @Implementation
    protected void dismissDialog(int id) {
        reflector(ManagedDialogs.class, activity).dismissDialog(id);
    }

    @Override
    @Implementation
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        void showDialog(int id);

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
