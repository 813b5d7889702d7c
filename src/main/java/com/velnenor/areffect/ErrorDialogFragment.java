/*
 * Shows one of three full-screen error dialogs, chosen by a type code that create stores in the
 * fragment arguments and onCreateDialog reads back. The latest-version and wrong-version dialogs
 * share one builder that offers a cancel button and, when the store can open the intent, an update
 * button. The false-application dialog has a single button. Every button and a cancel finish the
 * hosting activity, and a solid black view is added over the activity content whenever a dialog is
 * built.
 */
package com.velnenor.areffect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ErrorDialogFragment extends DialogFragment {

    private static final String ARGS_DTYPE = "dtype";
    /**
     * Dialog type codes. Any other value makes onCreateDialog return null.
     */
    static final int DTYPE_LATEST_VERSION_DIALOG = 1;
    static final int DTYPE_FALSE_APPLICATION_DIALOG = 2;
    static final int DTYPE_WRONG_VERSION_DIALOG = 3;

    /**
     * Create an instance of this DialogFragment
     *
     * @return ErrorDialogFragment created
     */
    public static ErrorDialogFragment create(int dtype) {
        // The type goes in the arguments Bundle rather than a field, so it is still there when the
        // framework recreates the fragment and calls onCreateDialog again.
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DTYPE, dtype);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Backing out of any dialog ends the activity, the same as its buttons do.
        getActivity().finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getInt returns 0 when the key is absent, which falls to the default case and produces no
        // dialog.
        int dtype = args.getInt(ARGS_DTYPE);
        Dialog dlg = null;

        switch (dtype) {
            case DTYPE_LATEST_VERSION_DIALOG:
                dlg = createLatestVersionDialog();
                break;

            case DTYPE_FALSE_APPLICATION_DIALOG:
                dlg = createFalseApplicationDialog();
                break;

            case DTYPE_WRONG_VERSION_DIALOG:
                dlg = createWrongVersionDialog();
                break;

            default:
                break;
        }

        /*
         * Cover the activity content behind the dialog:
         *
         * 1. Add a full-screen background view on top of the content
         * 2. Fill the background view with a solid color
         */
        if (null != dlg) {
            // addContentView adds the layer beside the existing content rather than replacing it,
            // so each call to onCreateDialog stacks another black layer.
            Activity act = getActivity();
            LinearLayout subLayout = new LinearLayout(act);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            subLayout.setLayoutParams(params);

            View backgroundView = new View(act);
            backgroundView
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            subLayout.addView(backgroundView);

            // The color of the background view is set to black
            backgroundView.setBackgroundColor(Color.BLACK);

            act.addContentView(subLayout,
                    new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }

        return dlg;
    }

    private Dialog createLatestVersionDialog() {
        final String pkgName = getActivity().getPackageName();
        Resources resources = getActivity().getResources();

        // getIdentifier looks strings up by name in the hosting app's package at run time and
        // returns 0 when a name is missing. These names must therefore exist in that app's
        // resources.
        int title = resources.getIdentifier(
                "error_latest_version_dialog_title", "string", pkgName);

        int message = resources.getIdentifier(
                "error_latest_version_dialog_text", "string", pkgName);

        int cancel = resources.getIdentifier(
                "get_latest_version_dialog_cancel", "string", pkgName);

        int update = resources.getIdentifier(
                "get_latest_version_dialog_update", "string", pkgName);

        return createUpdateDialog(title, message, cancel, update);
    }

    private Dialog createWrongVersionDialog() {
        final String pkgName = getActivity().getPackageName();
        Resources resources = getActivity().getResources();

        int title = resources.getIdentifier(
                "error_wrong_version_dialog_title", "string", pkgName);

        int message = resources.getIdentifier(
                "error_wrong_version_dialog_text", "string", pkgName);

        // Cancel and update labels are shared with the latest-version dialog; only the title and
        // message differ.
        int cancel = resources.getIdentifier(
                "get_latest_version_dialog_cancel", "string", pkgName);

        int update = resources.getIdentifier(
                "get_latest_version_dialog_update", "string", pkgName);

        return createUpdateDialog(title, message, cancel, update);
    }

    private Dialog createFalseApplicationDialog() {
        final String pkgName = getActivity().getPackageName();
        Resources resources = getActivity().getResources();

        int title = resources.getIdentifier(
                "error_false_application_dialog_title", "string", pkgName);

        int message = resources.getIdentifier(
                "error_false_application_dialog_text", "string", pkgName);

        int ok = resources.getIdentifier(
                "error_false_application_dialog_ok", "string", pkgName);

        // The only button finishes the activity, so no update path is offered after a signature
        // rejection.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                })
                .create();
    }

    private Dialog createUpdateDialog(int title, int message, int cancel, int update) {
        // Opens the add-on's store listing. setPackage limits the intent to the store app, so no
        // other handler can take it.
        final Intent storeIntent = new Intent(
                Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.velnenor.androidapp.cameraaddon.areffect"));
        storeIntent.setPackage("com.android.vending");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                });

        // The update button is only offered when the store can handle the intent
        PackageManager pm = getActivity().getPackageManager();
        if (null != pm) {
            // resolveActivity returns null when nothing can handle the intent, for example when
            // the store isn't installed. In that case only the cancel button remains.
            if (null != storeIntent.resolveActivity(pm)) {
                builder.setPositiveButton(update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishing right after the launch closes this activity while the store
                        // opens on top.
                        getActivity().startActivity(storeIntent);
                        getActivity().finish();
                    }
                });
            }
        }

        return builder.create();
    }

}
