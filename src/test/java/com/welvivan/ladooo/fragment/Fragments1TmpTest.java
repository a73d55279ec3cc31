package com.welvivan.ladooo.fragment;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welvivan.ladooo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Fragments1TmpTest {
    @Test
    public void check() throws Exception {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MyThemeInner);
        LayoutInflater li = LayoutInflater.from(c);
        int[] ls = {R.layout.fragment_credit, R.layout.twitt_dialog, R.layout.fragment_featured, R.layout.fragment_getting_started_item,
                R.layout.fragment_offer_status, R.layout.fragment_offersitem_quizview, R.layout.fragment_offersitem_appview,
                R.layout.fragment_offersitem_videoview, R.layout.fragment_offers_result, R.layout.fragment_offers_pending_list,
                R.layout.fragment_offers_list, R.layout.actiivty_webview_loader};
        for (int l : ls) assertNotNull(li.inflate(l, new FrameLayout(c), false));
        assertNotNull(c.getResources().getColorStateList(R.drawable.payment_text_selector));
        assertEquals("ic_offer_notify", c.getResources().getResourceEntryName(2130837836));
        assertEquals("ic_offer_hidden", c.getResources().getResourceEntryName(2130837837));
        assertNotNull(c.getResources().getDrawable(2130837836));
        for (String f : new String[]{"fonts/gt_medium.otf", "fonts/GothamBold.otf", "fonts/GothamBook.otf"})
            assertNotNull(Typeface.createFromAsset(c.getAssets(), f));
        c.getAssets().open("ic_arrow_down_gif.gif").close();
        c.getAssets().open("ic_arrow_deep_down.gif").close();
        assertNotEquals(0, c.getResources().getIdentifier("drawable/" + c.getString(R.string.pager_currency_white), null, c.getPackageName()));
    }
}
