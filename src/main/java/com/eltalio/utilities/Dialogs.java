/*
 * Builds two modal dialogs from layout resources and wires up their buttons. One dialog lets the
 * user choose the camera or the gallery as a photo source, and the other offers account activation
 * through ActivateAccountTask. Both methods must run on the UI thread of a live activity, and that
 * activity receives every result the dialogs produce.
 */
package com.eltalio.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.tasks.ActivateAccountTask;
import com.bralavio.R;

public class Dialogs {

    /**
     * Function show a Dialog with two images(gallery and camera) for select it.
     * @param activity
     */
    public static void showDialog(final Activity activity) {
        // This overload requires the activity to be a NavigationDrawer; the cast runs only when
        // the camera option is tapped, so any other activity opens the dialog but fails with
        // ClassCastException on that tap.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.upload_photo_dialog);
        dialog.setTitle(R.string.upload_photo);

        LinearLayout cameraPhoto = (LinearLayout) dialog.findViewById(R.id.ll_camera_upload_photos);
        LinearLayout galleryPhoto = (LinearLayout) dialog.findViewById(R.id.ll_gallery_upload_photos);

        cameraPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawer) activity).runCamera();
                dialog.dismiss();
            }
        });
        galleryPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chosen image is delivered to the activity's onActivityResult with request
                // code Globals.GALLERY_RESULT; this class never sees it.
                activity.startActivityForResult(intent, Globals.GALLERY_RESULT);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     *
     * Funcion to show a dialog where user can activate an account
     *
     * @param activity
     */
    public static void showDialog(final String email, final String password, final Activity activity, final TextView errors, final Button signButton) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.activate_account_dialog);
        dialog.setTitle(activity.getResources().getString(R.string.activate_account));

        Button buttonAccept = (Button) dialog.findViewById(R.id.bt_accept_custom_dialog);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept does not close the dialog here; the dialog, error view and sign button
                // are handed to ActivateAccountTask with the credentials, and every tap starts a
                // new task.
                new ActivateAccountTask(email, password, errors, activity, dialog, signButton).execute();
            }
        });
        Button buttonCancel = (Button) dialog.findViewById(R.id.bt_cancel_custom_dialog);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
                dialog.cancel();
            }
        });


        dialog.show();
    }
}
