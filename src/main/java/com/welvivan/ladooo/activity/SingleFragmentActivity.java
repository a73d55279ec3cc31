package com.welvivan.ladooo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.model.APIResponseMessage;

/**
 * Shows one fragment under the toolbar, the way PayTMFragmentActivity shows its fragment; the
 * subclass makes the fragment from its intent.
 */
public abstract class SingleFragmentActivity extends MainFragmentActivity {

    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Toolbar toolBar = getCToolBar(this);
        APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        if (responseMessage != null)
            updateActionBar(toolBar, true, responseMessage.getUserMessage());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, newFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
