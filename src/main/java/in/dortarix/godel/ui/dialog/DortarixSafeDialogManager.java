/*
 * Shows a dialog holding an info image that is read from a PNG in app-private storage, and fetches
 * that image in the background when it is missing so that a later call can show it. One manager
 * instance, bound to a browser fragment, is kept per process, and init replaces it.
 * showDortarixSecureDialog inflates the view, reads the stored file on a worker thread, then
 * attaches the bitmap and shows a dialog that is built once and reused. The download task writes
 * the file under the same name the loader reads, and the shared isDownloadingImage flag is checked
 * before a download starts and cleared when one ends. Show, dismiss and download steps are each
 * reported as UI analytics events.
 */
package in.dortarix.godel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.RestClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.FileUtil;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DortarixSafeDialogManager {

    static final String LOG_TAG = DortarixSafeDialogManager.class.getName();

    public static final String DORTARIX_SECURE_LOGO_DIALOG_LABEL = "dortarix_secure_logo_dialog";

    private static final String DORTARIX_INFO_FILE_NAME = "dortarix_info_dialog.png";
    private static final String DORTARIX_INFO_IMAGE_PATH = "imageResources/info/dortarix_info_dialog.png";
    /**
     * getInstance creates this only while it is null, so a fragment passed to later calls is
     * ignored until init or resetSingleton clears it.
     */
    private static DortarixSafeDialogManager _instance = null;

    final DortarixBrowserFragment browserFragment;
    Dialog dortarixSafeDialog;
    /**
     * Set on the downloader's worker thread once the wifi check passes, and cleared in its
     * onPostExecute; while it is true, showDortarixSecureDialog starts no new download.
     */
    boolean isDownloadingImage = false;

    private DortarixSafeDialogManager(DortarixBrowserFragment requestingFragment) {
        browserFragment = requestingFragment;
    }

    public static void init(DortarixBrowserFragment requestingFragment) {
        // Drop any previous instance so the new fragment is used.
        _instance = null;
        getInstance(requestingFragment);
    }

    public void resetSingleton() {
        _instance = null;
    }

    public static DortarixSafeDialogManager getInstance(DortarixBrowserFragment requestingFragment) {
        // Locking on the class object stops two threads from both seeing null and creating two
        // instances.
        synchronized (DortarixSafeDialogManager.class) {
            if (_instance == null) {
                _instance = new DortarixSafeDialogManager(requestingFragment);
            }
            return _instance;
        }
    }

    public void showDortarixSecureDialog () {
        // Inflated before the task runs; if no stored image exists, this view is dropped and
        // nothing is shown on this call.
        final ImageView dortarixSecureView = (ImageView) getDortarixSecureView(R.layout.dortarix_secure_info);
        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                // The false flag reads from internal storage, where ImageDownloader saves the
                // file, not from assets.
                Bitmap bitmapImage = loadBitmapFromFile(browserFragment.getAttachedActivity(), DORTARIX_INFO_FILE_NAME, false);
                // Image not cached yet: fetch it for next time
                if (bitmapImage == null && !isDownloadingImage) {
                    // The base URL comes from the "godel.images" system property, with the
                    // built-in base used when it is unset, and the relative image path is
                    // appended; doInBackground reads only the first argument.
                    new ImageDownloader(browserFragment.getAttachedActivity()).execute(
                            System.getProperty("godel.images", "http://127.0.0.1:8080/godel/") + DORTARIX_INFO_IMAGE_PATH, null, null);
                }
                return bitmapImage;
            }

            @Override
            protected void onPostExecute(Bitmap bitmapImage) {
                try {
                    // By the time loading finishes, the activity may be gone; BadTokenException
                    // below covers a window that dies between this check and show().
                    if (bitmapImage != null && dortarixSecureView != null && browserFragment.getAttachedActivity() != null) {
                        dortarixSecureView.setImageBitmap(bitmapImage);
                        showDortarixSafeDialog(dortarixSecureView);
                    }
                } catch (WindowManager.BadTokenException e) {
                    DortarixLogger.trackAndLogException(LOG_TAG, "Activity was killed while showing Dialog", e);
                } catch (Exception e) {
                    DortarixLogger.trackAndLogException(LOG_TAG, "Exception while showing Dortarix secure Dialog", e);
                }
            }
        }.execute();
    }

    /**
     * Returns null when the file yields no bytes, when the bytes are not a decodable image, or
     * when reading throws; exceptions are logged, not rethrown.
     */
    final Bitmap loadBitmapFromFile(Context context, String filename, boolean isAssetFile) {
        Bitmap bitmapImage = null;

        try {
            byte[] fileByteArray;
            if (isAssetFile) {
                fileByteArray = FileUtil.getAssetFileAsByte(filename, context);
            } else {
                fileByteArray = FileUtil.getInternalStorageFileAsByte(filename, context);
            }
            if (fileByteArray != null) {
                bitmapImage = BitmapFactory.decodeByteArray(fileByteArray, 0, fileByteArray.length);
            }
        } catch (RuntimeException e) {
            DortarixLogger.trackAndLogException(LOG_TAG, "Exception while loading bitmap file", e);
        } catch (Exception e) {
            DortarixLogger.trackAndLogException(LOG_TAG, "Exception while loading bitmap file", e);
        }

        return bitmapImage;
    }

    private View getDortarixSecureView (int layout) {
        return LayoutInflater.from(browserFragment.getAttachedActivity()).inflate(layout, null);
    }

    final void showDortarixSafeDialog(View dortarixSecureView) {
        // Built only once, so while the dialog exists a newly passed view is not set as its
        // content; the cancel listener clears the field, so the next call builds a fresh dialog
        // around the new view.
        if (dortarixSafeDialog == null) {
            dortarixSafeDialog = new Dialog(browserFragment.getAttachedActivity());
            dortarixSafeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dortarixSafeDialog.setCanceledOnTouchOutside(true);
            dortarixSafeDialog.setContentView(dortarixSecureView);
            dortarixSafeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dortarixSafeDialog = null;
                }
            });
        }

        // Shows only if the dialog is not already showing and the fragment reports a current
        // fragment, whose simple class name is recorded, e.g. "showing_at_" plus that name.
        if (dortarixSafeDialog != null && !dortarixSafeDialog.isShowing() && browserFragment.getCurrentFragment() != null) {
            sendDortarixSafeDialogEvent("showing_at_" +
                    browserFragment.getCurrentFragment().getClass().getSimpleName());
            dortarixSafeDialog.show();
        } else {
            sendDortarixSafeDialogEvent("No fragment visible. Not showing dialog");
        }
    }

    public void dismissDortarixSafeDialog() {
        if (dortarixSafeDialog != null && dortarixSafeDialog.isShowing()) {
            // cancel() rather than dismiss() fires the cancel listener, which nulls the field.
            dortarixSafeDialog.cancel();
            DortarixLogger.d(LOG_TAG, "Dismissing dortarix safe dialog");
            sendDortarixSafeDialogEvent("dismiss");
        }
    }

    /**
     * Tracking failures are caught and logged, so analytics errors do not stop the dialog from
     * showing or dismissing.
     */
    private void sendDortarixSafeDialogEvent (String info) {
        try {
            Event event = new Event().setLabel(DORTARIX_SECURE_LOGO_DIALOG_LABEL).setValue(info)
                    .setCategory(Event.Category.UI);
            GodelTracker.getInstance().trackEvent(event);
        } catch (Exception e) {
            DortarixLogger.trackAndLogException(LOG_TAG, "Exception while sending dortarix safe dialog event", e);
        }
    }

    /**
     * Inner, non-static class, so it reads and writes the manager's isDownloadingImage flag and
     * sends events through the manager.
     */
    class ImageDownloader extends AsyncTask<String, Void, Void> {

        private final String LOG_TAG = ImageDownloader.class.getName();
        private Context context;
        ImageDownloader(Context c) {
            context = c;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Only download over wifi
                if (SessionInfo.getInstance().networkInfo(context).equals("wifi")) {

                    sendDortarixSafeDialogEvent("downloading_image");
                    isDownloadingImage = true;
                    Bitmap bitmap;
                    // A RuntimeException from the request, the decode or the save is logged, and
                    // the task still returns normally so onPostExecute clears the flag.
                    byte[] result = RestClient.get(params[0]);
                    bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    sendDortarixSafeDialogEvent("downloaded_image");
                    saveBitmapToFile(context, bitmap, DORTARIX_INFO_FILE_NAME);
                }
            }  catch (RuntimeException e) {
                DortarixLogger.trackAndLogException(LOG_TAG, "Error Downloading Image ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void ignore) {
            isDownloadingImage = false;
        }

        private void saveBitmapToFile(Context context, Bitmap bitmap, String uniqueId) {
            try {
                // Written into the app's private "dortarix" directory under uniqueId, replacing
                // any earlier file with that name.
                File saveFile = new File(context.getDir("dortarix", Context.MODE_PRIVATE), uniqueId);
                FileOutputStream fOut = new FileOutputStream(saveFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
                sendDortarixSafeDialogEvent("saved_image");
            } catch (FileNotFoundException e) {
                DortarixLogger.trackAndLogException(LOG_TAG, "File not found ", e);
            } catch (IOException e) {
                DortarixLogger.trackAndLogException(LOG_TAG, "IO exception ", e);
            }
        }
    }
}
