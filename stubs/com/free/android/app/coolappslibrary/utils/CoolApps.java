// Stand-in for the developer's CoolApps cross-promotion library, written for this app: no
// network and no app list; openCoolApps shows a plain AlertDialog offering to exit the app.
package com.free.android.app.coolappslibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class CoolApps {

    public interface FinishCallback {
        void onFinish();
    }

    public static final class Builder {
        private String applicationId;
        private FinishCallback finishCallback;

        public Builder() {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setFinishCallback(FinishCallback finishCallback) {
            this.finishCallback = finishCallback;
            return this;
        }

        /** Keeps nothing: the stand-in has no data to cache. */
        public Builder cacheData(Context context) {
            return this;
        }

        public CoolApps build() {
            return new CoolApps(applicationId, finishCallback);
        }
    }

    private final String applicationId;
    private final FinishCallback finishCallback;

    private CoolApps(String applicationId, FinishCallback finishCallback) {
        this.applicationId = applicationId;
        this.finishCallback = finishCallback;
    }

    /** Shows the dialog over the activity; the view is not used. */
    public void openCoolApps(Activity activity, View view) {
        new AlertDialog.Builder(activity)
                .setTitle("More apps")
                .setMessage("More apps are offered by the developer of this app.")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
