/*
 * Shows a notification dialog from a push open, choosing its source in order. First choice is the
 * model held by LadoooContext, which also records push-open metrics. Next is a "notificationModel"
 * intent extra, with no metrics recorded. Failing both, the activity finishes and opens the offer
 * screen.
 */
package com.welvivan.ladooo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.EventHelper;

public class PushDialogActivity extends Activity implements PulsaFreeConstants {

    private NotificationModel notificationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is checked before its model, so a missing context falls through to the
        // intent extra.
        if(LadoooContext.getInstance() != null && LadoooContext.getInstance().getNotificationModel() != null) {
            EventHelper.trackPushOpenMetrics(this);
            DialogFactory.getInstance().showNotificationDialog(PushDialogActivity.this, LadoooContext.getInstance().getNotificationModel());
        } else if(getIntent().getExtras() != null && getIntent().hasExtra("notificationModel")){
            NotificationModel notificationModel = (NotificationModel) getIntent().getExtras().get("notificationModel");
            DialogFactory.getInstance().showNotificationDialog(this, notificationModel);
        } else {
            // Finishing first keeps this empty activity off the back stack.
            finish();
            NavigationController.openAppScreen(PushDialogActivity.this, "ladooo://offer");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationModel = null;
    }
}
