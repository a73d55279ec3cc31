/*
 * Checks how offers parsed by Gson from one canned server response are sorted into wall tabs and
 * steps, how the onboarding offer is chosen, how offers are ordered and how a reward is written
 * into offer text. JUnit builds a new instance for each test method, so the params, topupValue and
 * currency changes one test makes never reach another. The skipped-offer map in the LadoooContext
 * singleton outlives a test, so the test that uses it clears it before and after.
 */
package com.welvivan.ladooo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.utils.CollectionUtils;
import com.welvivan.ladooo.utils.TextUtils;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The offer states the wall's tabs and pages are built from, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class CoreOfferTest {

    /**
     * Gson's default parsing accepts the single-quoted names and strings. Offer a has two moments,
     * install (complete, worth 4) then open (pending, worth 6), and no params; b, c and d carry
     * appStatus install, complete and exhaust; e has neither params nor moments. onBoardingOffers
     * lists the candidates a and e, joined by a tilde.
     */
    private static final String RESPONSE = "{'status':'success','userMessage':{'onBoardingOffers':'a~e','appMap':{"
            + "'a':{'id':'a','adType':'app','moments':[{'name':'install','status':'complete','value':4},"
            + "{'name':'open','status':'pending','value':6,'offerExpiryTime':'2024-01-01 10:00:00'}]},"
            + "'b':{'id':'b','adType':'cps','params':{'appStatus':'install','pager':'false'}},"
            + "'c':{'id':'c','adType':'video','params':{'appStatus':'complete'}},"
            + "'d':{'id':'d','adType':'app','params':{'appStatus':'exhaust'}},"
            + "'e':{'id':'e','adType':'app'}}}}";

    /**
     * Built per instance, so every test starts from the unmodified parse.
     */
    private final APIResponseMessage response = new Gson().fromJson(RESPONSE, APIResponseMessage.class);
    private final Map<String, AppMessage> offers = response.userMessage.appMap;

    @Test
    public void wallTabsFollowAppStatus() {
        // b is the only offer with appStatus install, so it alone is pending, and c alone is
        // complete. getApps keeps two of the five offers.
        assertEquals("b", CollectionUtils.getPendingApps(offers.values()).get(0).id);
        assertEquals(1, CollectionUtils.getPendingApps(offers.values()).size());
        assertEquals("c", CollectionUtils.getCompletedApps(offers.values()).get(0).id);
        assertEquals(2, CollectionUtils.getApps(offers.values()).size());
        // appStatus exhaust counts as expired; b's pager param false turns its pager off, while a,
        // with no params, shows one.
        assertTrue(offers.get("d").isExpired());
        assertFalse(offers.get("b").showPager());
        assertTrue(offers.get("a").showPager());
    }

    @Test
    public void currentStepIsFirstNotComplete() {
        AppMessage app = offers.get("a");
        // install is complete and open is not, so open is the current moment. The earned amount is
        // 4.0, the value of the completed moment alone rather than 4 + 6.
        assertEquals("open", app.getCurrentMoment().getName());
        assertTrue(app.getCurrentMoment().isPendingMoment());
        assertTrue(app.hasCompletedMoments());
        assertEquals(4.0, app.earnedAmount(), 0.0);
        // e has no moments, so it has no current moment and null comes back.
        assertEquals(null, offers.get("e").getCurrentMoment());
    }

    @Test
    public void onboardingPassesOverSkippedOffers() {
        // The skipped map is shared singleton state, so it is emptied first and again at the end
        // so other tests never see these entries.
        LadoooContext.getInstance().getSkippedOffers().clear();
        // With nothing skipped, a, the first id in onBoardingOffers, is chosen; once a is skipped,
        // the choice moves on to e.
        assertEquals("a", response.getOnBoardingOffer().id);
        LadoooContext.getInstance().getSkippedOffers().put("a", true);
        assertEquals("e", response.getOnBoardingOffer().id);
        // Once e's appStatus is install it stops being a candidate, and with a still skipped no
        // offer is left, so null is returned.
        offers.get("e").params.put("appStatus", "install");
        assertEquals(null, response.getOnBoardingOffer());
        LadoooContext.getInstance().getSkippedOffers().clear();
    }

    @Test
    public void offersWithTheKeyOnComeFirstAndWithItOffLast() {
        AppMessage off = offers.get("d"), plain = offers.get("e"), on = offers.get("c");
        off.params.put("key", "false");
        on.params.put("key", "true");
        // arrange gets null as its first argument and a rule that never matches, so only the key
        // param decides the order: key true first, no key next, key false last, whatever the input
        // order.
        assertEquals(Arrays.asList(on, plain, off), CollectionUtils.arrange(null, Arrays.asList(off, plain, on), (item, context) -> false));
    }

    @Test
    public void aRewardOfAThousandIsWrittenIntoTheOfferText() {
        offers.get("a").topupValue = 1000.0;
        response.userMessage.currencyCode = "Rp";
        response.userMessage.currencyDecimal = false;
        // The reward 1000 with code Rp and currencyDecimal false must follow the prefix as Rp, a
        // space and 1,000 with a thousands separator. The assert checks only the start, so nothing
        // after 1,000 is pinned down.
        assertTrue(TextUtils.getFormattedText(RuntimeEnvironment.getApplication(), "Get ", response.userMessage, offers.get("a"))
                .toString().startsWith("Get Rp 1,000"));
    }
}
