/*
 * Shows a dialog styled with the app's Dialog theme whose content is the progress_dialog layout,
 * keeping the context it was created with.
 */
package com.lanvovex.go.fantasy.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.lanvovex.go.fantasy.R;

public class ProgressDialog extends Dialog {
    private Context mContext;
    public ProgressDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setContentView(R.layout.progress_dialog);
    }
}
