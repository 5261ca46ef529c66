package version;

import android.content.Context;

import dialog.ProgressDialog;

/**
 * App self-update check. The code names no update server and calls checkUpdate only from a
 * disabled branch of MainActivity, so the check does nothing.
 */
public class UpdateManager {

    public UpdateManager(Context context, boolean silent) {
    }

    public void checkUpdate(ProgressDialog progressDialog) {
    }
}
