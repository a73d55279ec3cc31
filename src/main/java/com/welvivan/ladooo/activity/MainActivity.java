package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.navdrawer.NavigationController;
import com.welvivan.ladooo.orient.activity.OnboardingOfferActivity;
import com.welvivan.ladooo.orient.activity.ReferralOnBoardingActivity;
import com.welvivan.ladooo.utils.DataUtils;
import com.welvivan.ladooo.utils.DeviceUtils;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;
import com.mitazo.base.device.Device;
import com.mitazo.base.device.DeviceInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher. The first start signs the device up, later starts refresh the cached answer; the
 * answer is cached and the Parse installation saved for the user (once), then the user goes on to
 * the onboarding offer, to the referral onboarding when an install referrer left a share code, or
 * else to the offer wall. Its layout holds R.id.container, where RechargeFragment puts its status
 * screen.
 */
public class MainActivity extends MainFragmentActivity {

    CancelableCallback<APIResponseMessage> startCallback = new CancelableCallback<APIResponseMessage>(
            new Callback<APIResponseMessage>() {
                @Override
                public void success(APIResponseMessage message, Response response) {
                    if (message == null || message.getUserMessage() == null) {
                        DialogFactory.getInstance().showErrorDialog(MainActivity.this, getString(R.string.app_error_txt));
                        return;
                    }
                    boolean signedUp = PulsaFreeUtils.loadAPIResponseMessage() == null;
                    PulsaFreeUtils.writeAPIResponseMessage(message);
                    PulsaFreeUtils.initDevice(message, MainActivity.this);
                    if (signedUp) {
                        PulsaFreeUtils.initializeAsync(MainActivity.this, message);
                    }
                    Genie.getInstance().onActivityStart(MainActivity.this, MainActivity.class.getSimpleName());
                    openNextScreen(message);
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogFactory.getInstance().showErrorDialog(MainActivity.this, getString(R.string.http_network_cancel_err));
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String salt = String.valueOf(System.currentTimeMillis());
        Device device = new Device(this);
        if (PulsaFreeUtils.loadAPIResponseMessage() == null) {
            getAdService().registerPost(DeviceUtils.getIdentifier(this), PulsaFreeUtils.getSecretKey(this, salt), salt,
                    Build.MODEL, DeviceInfo.getIMSIInfo(this), DeviceInfo.getDeviceId(this),
                    DeviceInfo.getScreenHeight(this), DeviceInfo.getScreenWidth(this), Build.VERSION.SDK_INT,
                    getVersionName(), DeviceInfo.getVersionCode(this),
                    device.getLatitude(), device.getLongitude(), device.getAddressLine1(), device.getCity(),
                    device.getState(), PulsaFreeUtils.getCountryCode(this), PulsaFreeUtils.getEmail(),
                    getPackageManager().getInstallerPackageName(getPackageName()), PulsaFreeUtils.getLocale(this),
                    device.getAdvertisingId(), device.getAndroidId(), device.getCarrier(), DataUtils.getAppInfo(this),
                    startCallback);
        } else {
            getAdService().refreshPost(DeviceUtils.getIdentifier(this), PulsaFreeUtils.getSecretKey(this, salt), salt,
                    device.getLatitude(), device.getLongitude(), device.getAddressLine1(), device.getCity(),
                    device.getState(), device.getCountryCode(), PulsaFreeUtils.getLocale(this),
                    device.getAdvertisingId(), device.getAndroidId(), device.getCarrier(), DataUtils.getAppInfo(this),
                    startCallback);
        }
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    final void openNextScreen(APIResponseMessage message) {
        if (message.getOnBoardingOffer() != null) {
            startActivity(new Intent(this, OnboardingOfferActivity.class));
        } else if (LadoooContext.getInstance().getReferralShareCode() != null) {
            startActivity(new Intent(this, ReferralOnBoardingActivity.class));
        } else {
            NavigationController.openAppScreen(this, "ladooo://offer");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startCallback.cancel();
    }
}
