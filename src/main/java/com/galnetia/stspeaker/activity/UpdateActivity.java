/*
 * Shows the installed app version and whether a newer remote version exists, on a one-page
 * ViewPager whose page indicator is hidden. initView inflates the page and wires the views, then
 * initData fills in the text from UpdateManager and enables the update button only when an update
 * is needed. This order matters, because initData uses the fields that initView sets. Tapping
 * update opens the update dialog, and the back button finishes the screen.
 */
package com.galnetia.stspeaker.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.view.CirclePageIndicator;
import com.galnetia.pulsea66.view.ThTextView;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.ConnectStateListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;

import java.util.ArrayList;

public class UpdateActivity extends BaseConnectActivity implements ConnectStateListener, View.OnClickListener {
    private View appView;
    private ThTextView mAppUpdateContent;
    private Button mUpdateBtn;
    private CircleAdapter mCircleAdapter;
    /**
     * Pages served by CircleAdapter; initData clears the list and adds only appView.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private ThTextView mAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_update_activity);
        initView();
        initData();
    }
    private void initData() {
        mAppVersion.setText(String.format(getString(R.string.version_num), UpdateManager.getInstance(this).getAppVersion()));
        views.clear();
        views.add(appView);
        // After the list changes, the pager must be told so that it reads the new count of one
        // page.
        mCircleAdapter.notifyDataSetChanged();
        if (UpdateManager.getInstance(this).appNeedUpdate()) {
            mUpdateBtn.setEnabled(true);
            mAppUpdateContent.setText(String.format(getString(R.string.app_update_content),
                    UpdateManager.getInstance(this).getRemoteAppVersion()));
        } else {
            mUpdateBtn.setEnabled(false);
            mAppUpdateContent.setText(String.format(getString(R.string.no_app_update),
                    UpdateManager.getInstance(this).getRemoteAppVersion()));
        }
    }
    private void initView() {
        // Inflated without a parent so that the adapter can add it to the pager itself.
        appView = LayoutInflater.from(this).inflate(R.layout.a66_update_app_page, null);
        findViewById(R.id.back_btn).setOnClickListener(this);

        mCircleAdapter = new CircleAdapter();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(mCircleAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setVisibility(View.INVISIBLE);
        mAppUpdateContent = (ThTextView) appView.findViewById(R.id.content);
        // The update button comes from the activity layout, while the version and content text
        // views come from the inflated page.
        mUpdateBtn = (Button) findViewById(R.id.update);
        mAppVersion = (ThTextView) appView.findViewById(R.id.tv_version_num);
        mUpdateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.update) {
            showAppUpdateDialog();
        }
    }

    private class CircleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a page to its key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance that instantiateItem added for this position.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }
}
