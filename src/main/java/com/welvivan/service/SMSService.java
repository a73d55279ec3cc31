package com.welvivan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.ServiceUtils;

/**
 * Started every 30 s by the OTP alarm (PulsaFreeUtils.startSMSService): looks for the
 * verification SMS in the inbox and, when found, verifies it for the stored mobile number.
 */
public class SMSService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String code = DataUtils.fetchOtpFromInbox(this);
        if (code != null) {
            ServiceUtils.verificationListener(getApplicationContext(), LadoooContext.getInstance().getMobileNo(), code);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
