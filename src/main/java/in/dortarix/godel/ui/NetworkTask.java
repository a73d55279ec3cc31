/*
 * Wraps AsyncTask so that a subclass supplies only doInBackground and, if it needs them,
 * onPostExecute and onAlertDismiss. Each call to execute builds a new AsyncTask. Its background
 * step catches any exception, logs it, and wraps either the result or the exception in an
 * AsyncTaskResult. Back on the main thread, an error opens a non-cancelable "No Internet" dialog
 * whose text comes from setMessage, and dismissing it calls onAlertDismiss. Otherwise the result
 * goes to the subclass's onPostExecute. setMessage must be called before a failure, or the dialog
 * has no message text.
 */
package in.dortarix.godel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import in.dortarix.godel.util.DortarixLogger;

public abstract class NetworkTask<Params, Progress, Result> {

    /**
     * Built once from the constructor's context and reused for every error dialog this task shows.
     */
    private final AlertDialog.Builder builder;
    static final String LOG_TAG = NetworkTask.class.getName();

    public NetworkTask(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onError(Exception e) {
        builder.setMessage(getMessage())
                .setTitle("No Internet")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
        // Set after show(), and it still fires when the OK button closes the dialog.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               onAlertDismiss(dialog);
            }
        });
    }
    protected void onAlertDismiss(DialogInterface dialog) {
    }

    protected void onPostExecute(Result result) {

    }

    public void execute(Params... params) {
        // A fresh AsyncTask per call allows execute to run more than once, which a single
        // AsyncTask does not.
        new AsyncTask<Params, Progress, AsyncTaskResult<Result>>(){
            @Override
            protected final AsyncTaskResult<Result> doInBackground(Params... params) {
                AsyncTaskResult<Result> response;
                try {
                    response = new AsyncTaskResult<Result>(NetworkTask.this.doInBackground(params));
                } catch (Exception e) {
                    DortarixLogger.trackAndLogException(LOG_TAG, "Exception while executing network task " + e.getMessage(), e);
                    response = new AsyncTaskResult<Result>(e);
                }
                return response;
            }
            @Override
            protected final void onPostExecute(AsyncTaskResult<Result> result) {
                // Error is non-null only when an exception was caught, so a null result still
                // reaches onPostExecute.
                if (result.getError() != null) {
                    onError(result.getError());
                } else {
                    NetworkTask.this.onPostExecute(result.getResult());
                }
            }
        }.execute(params);
    }

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Each instance is built with exactly one of a result or an error; the other field stays null.
     */
    public class AsyncTaskResult<T> {
        private T result;
        private Exception error;

        public T getResult() {
            return result;
        }

        public Exception getError() {
            return error;
        }

        public AsyncTaskResult(T result) {
            this.result = result;
        }

        public AsyncTaskResult(Exception error) {
            this.error = error;
        }
    }
}
