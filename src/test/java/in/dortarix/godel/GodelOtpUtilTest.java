/*
 * Checks OtpUtil.extractOtpFromText on bank-style texts. It must find the code whether it follows
 * "OTP is" or precedes "One Time Password", and must accept a null sender. Without an OTP, both
 * sms and otp are null.
 */
package in.dortarix.godel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.dortarix.godel.core.OtpSms;
import in.dortarix.godel.util.OtpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GodelOtpUtilTest {

    @Test
    public void otpFoundBeforeOrAfterItsNameAndNotInOtherNumbers() {
        OtpUtil util = new OtpUtil(RuntimeEnvironment.getApplication());
        // The amount 1500.00 in the same text is not taken; only the six digits after "OTP is"
        // are.
        assertEquals("482913", util.extractOtpFromText("HDFC", "Your OTP is 482913 for Rs 1500.00 at SHOP").getOtp());
        assertEquals("7731", util.extractOtpFromText(null, "7731 is your One Time Password for txn of Rs 150").getOtp());
        OtpSms none = util.extractOtpFromText("HDFC", "Rs 1500.00 debited from a/c 4421");
        assertNull(none.getSms());
        assertNull(none.getOtp());
    }
}
