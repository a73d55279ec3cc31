/*
 * Base screen with a navigation drawer whose whole setup comes from the subclass's configuration
 * object.
 */
package com.welvivan.ladooo.activity;

import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvivan.ladooo.navdrawer.NavDrawerActivityConfiguration;

/**
 * A toolbar screen with a slide menu. The subclass describes the menu in
 * getNavDrawerConfiguration; setNavConfiguration sets its layout, the drawer and the toggle, and
 * a tapped entry reaches onNavItemSelected with its label.
 */
public abstract class AbstractFragmentActivity extends MainFragmentActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavDrawerActivityConfiguration navConf;

    protected abstract NavDrawerActivityConfiguration getNavDrawerConfiguration();

    protected abstract void onNavItemSelected(String title);

    /**
     * Subclasses call this to build the screen. Until then the toggle is null, and the overrides
     * below pass everything to the superclass.
     */
    protected void setNavConfiguration() {
        navConf = getNavDrawerConfiguration();
        setContentView(navConf.getMainLayout());
        mDrawerLayout = (DrawerLayout) findViewById(navConf.getDrawerLayoutId());
        mDrawerList = (ListView) findViewById(navConf.getLeftDrawerId());
        mDrawerList.setAdapter(navConf.getBaseAdapter());
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                // The clicked position indexes getNavItems, so the configured adapter must list
                // the items in the same order as that array.
                onNavItemSelected(navConf.getNavItems()[position].getLabel());
            }
        });
        mDrawerLayout.setDrawerShadow(navConf.getDrawerShadow(), GravityCompat.START);
        // Runs before the toggle is made and before getSupportActionBar is called below.
        getCToolBar(this);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                navConf.getDrawerOpenDesc(), navConf.getDrawerCloseDesc());
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Matches the toggle's icon to the drawer's current open or closed state, which matters
        // when the activity is recreated with the drawer open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Forwarded so the toggle can redraw for the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home button tap to open or close the drawer; other items go to the
        // superclass.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
