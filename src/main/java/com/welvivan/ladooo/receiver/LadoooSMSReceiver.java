/*
 * Reads each incoming SMS from the pdus extra, logs an sms.receive event and tries to pull a
 * verification code from the body with DataUtils.parseSmsString. When PulsaFreeUtils.checkSender()
 * is true, only senders whose address contains "ladooo" are parsed. A found code logs
 * sms.otp.receive and starts the SMS service. It is then broadcast inside the app as otp_code if
 * login is already verified; otherwise it goes to ServiceUtils.verificationListener with the
 * stored mobile number.
 */
package com.welvivan.ladooo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;

import java.util.HashMap;

public class LadoooSMSReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    HashMap<String,String> statsObject = new HashMap<>();
    final Bundle bundle = intent.getExtras();
    if (bundle != null) {
      // Expects a pdus array whenever extras exist; this cast and the loop are outside the try, so
      // only the per-message work is guarded.
      final Object[] pdusObj = (Object[]) bundle.get("pdus");
      statsObject.put("userId",DeviceUtils.getIdentifier(context));
      for (int i = 0; i < pdusObj.length; i++) {
        SmsMessage currentMessage = SmsMessage
          .createFromPdu((byte[]) pdusObj[i]);
        String senderNumber = currentMessage.getOriginatingAddress();
        String message = currentMessage.getMessageBody().toString();
        try {
          // One stats map serves every PDU in the broadcast; userId is written before the loop and
          // written again below with the same value.
          StatsWrapper.logEvent(context, "sms.receive",statsObject);
          String code = null;
          if (PulsaFreeUtils.checkSender()) {
            if (senderNumber != null && senderNumber.contains("ladooo")) {
              code = DataUtils.parseSmsString(message);
            }
          } else {
            code = DataUtils.parseSmsString(message);
          }
          if (code != null) {
            statsObject.put("userId",DeviceUtils.getIdentifier(context));
            StatsWrapper.logEvent(context, "sms.otp.receive",statsObject);
            PulsaFreeUtils.startSMSService(context, true);
              if (LadoooContext.getInstance().getLoginVerified()) {
                  final Intent msgIntent = new Intent(
                          "SmsMessage.intent.MAIN").putExtra(
                          "otp_code", code);
                  // Setting the package limits the otp_code broadcast to this app's own receivers.
                  msgIntent.setPackage(context.getPackageName());
                  context.sendBroadcast(msgIntent);
              } else {
                  ServiceUtils.verificationListener(context,
                          LadoooContext.getInstance().getMobileNo(), code);
              }
          }
        } catch (Exception e) {
          // The catch sits inside the loop, so a failure on one message does not stop the
          // remaining PDUs.
          e.printStackTrace();
        }
      }
    }
  }
}
