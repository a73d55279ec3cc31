package in.dortarix.godel.core;

/**
 * The text an OTP was looked for in and the OTP found; sms is null when none was found.
 */
public class OtpSms {

    private final String sms;
    private final String otp;

    public OtpSms(String sms, String otp) {
        this.sms = sms;
        this.otp = otp;
    }

    public String getSms() {
        return sms;
    }

    public String getOtp() {
        return otp;
    }
}
