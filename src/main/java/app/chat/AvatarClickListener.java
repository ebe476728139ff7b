/*
 * Handles taps on the dealph_new avatar screen by checking the clicked view against its buttons
 * and layouts in turn. Camera and album taps build a timestamped .jpg path in
 * ServiceProxy.modeFlag and its Uri in iconUri, then start the capture or the picker with request
 * codes 3 and 5. Ok and cancel end the activity with a result; cancel first deletes that file and
 * resets the shared fields. The gallery tap compresses the current bitmap, shows it and saves it
 * to the path held in modeFlag.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

final class AvatarClickListener implements View.OnClickListener {
    final dealph_new activity;

    AvatarClickListener(dealph_new a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        if (activity.okButton.equals(v)) {
            Intent result = new Intent();
            // Ok returns kindEleven with an empty intent and leaves the file at modeFlag in place.
            activity.setResult(AppConstants.kindEleven, result);
            activity.finish();
        }

        if (activity.cancelButton.equals(v)) {
            // Cancel drops the shared Uri and deletes the file before modeFlag is reset to "0", so
            // no path to that image is kept.
            ServiceProxy.iconUri = null;
            Utils.deleteFile(ServiceProxy.modeFlag);
            ServiceProxy.modeFlag = "0";
            Intent result = new Intent();
            activity.setResult(AppConstants.kindTwelve, result);
            activity.finish();
        }

        if (activity.cameraLayout.equals(v)) {
            String ts = Utils.formatNow("yyMMddHHmmss");
            // The file name is imageDir, channelName and a yyMMddHHmmss timestamp, followed by
            // ".jpg".
            ServiceProxy.modeFlag = new StringBuilder(String.valueOf(ServiceProxy.imageDir))
                    .append(ServiceProxy.channelName).append(ts).append(".jpg").toString();
            ServiceProxy.iconUri = Uri.fromFile(new File(ServiceProxy.modeFlag));
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes its picture to this Uri through the standard "output" extra.
            intent.putExtra("output", ServiceProxy.iconUri);
            activity.startActivityForResult(intent, 3);
        }

        if (activity.albumLayout.equals(v)) {
            String fn = Utils.formatNow("yyMMddHHmmss");
            ServiceProxy.modeFlag = new StringBuilder(String.valueOf(ServiceProxy.imageDir))
                    .append(ServiceProxy.channelName).append(fn).append(".jpg").toString();
            ServiceProxy.iconUri = Uri.fromFile(new File(ServiceProxy.modeFlag));
            Intent pick = new Intent("android.intent.action.GET_CONTENT", null);
            pick.setType("image/*");
            activity.startActivityForResult(pick, 5);
        }

        if (activity.galleryLayout.equals(v) && activity.bitmap != null) {
            // compressBitmap may return null; then nothing is shown or saved and activity.bitmap
            // is left null.
            activity.bitmap = Utils.compressBitmap(activity.bitmap);
            if (activity.bitmap != null) {
                activity.photoView.setImageBitmap(activity.bitmap);
                Utils.saveBitmap(activity.bitmap, ServiceProxy.modeFlag);
            }
        }
    }
}
