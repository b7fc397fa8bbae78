/*
 * Shows firmware and app update status on two swipeable pages and starts the chosen update.
 * initView inflates both pages and builds the pager, dialogs and button; initData fills the
 * version labels, adds the pages to the adapter list and picks the starting page. Page 0 is
 * firmware and page 1 is the app. Each page change rewrites the title and enables the shared
 * update button only when that kind of update is needed. The button opens the OTA confirmation
 * dialog or the app update dialog, whose choice reaches onStartUpdateVersion. OTA progress then
 * comes back through the OtaUpdateListener methods, which drive the loading indicator and the
 * success or retry dialogs.
 */
package com.galnetia.pulsea66.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.cloud.ui.view.Toast2Dialog;
import com.galnetia.cloud.ui.view.ToastDialog;
import com.galnetia.cloud.utils.LogUtils;
import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.update.OtaUpdateHandler;
import com.galnetia.pulsea66.update.OtaUpdateResult;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.ActivityTask;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.view.CirclePageIndicator;
import com.galnetia.pulsea66.view.ThTextView;
import com.galnetia.pulsea66.view.UpdateVersionDialog;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stspeaker.manager.AppManager;

import java.util.ArrayList;

/**
 * 固件和APP升级
 */
public class UpdateActivity extends BaseTransportActivity implements View.OnClickListener, OtaUpdateHandler.OtaUpdateListener, UpdateVersionDialog.UpdateVersionDialogListener {
    private String TAG = UpdateActivity.class.getSimpleName();

    private ViewPager mViewPager;
    private CirclePageIndicator indicator;
    /**
     * Confirmation dialog for the firmware update. Its click listener is this activity, so
     * confirming reaches onStartUpdateVersion with type OTA.
     */
    private OtaDialog mOtaDialog;
    private ThTextView mFirmwareUpdateContent;
    private ThTextView mFirmwareVersion;
    private ThTextView mAppUpdateContent;
    private ThTextView mAppVersion;
    private TextView mTitleView;
    /**
     * Backing list for CircleAdapter. Position 0 is the firmware page and position 1 the app page,
     * matching the checks in onPageSelected and showUpdateDialog.
     */
    private ArrayList<View> views = new ArrayList<>();
    private View firmwareView,appView;
    private CircleAdapter mCircleAdapter;
    private Button mUpdateBtn;
    private ToastDialog successDialog;
    /**
     * Created on the first failure and reused after that.
     */
    private Toast2Dialog mToast2Dialog;

    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_update_activity);
        initView();
        initData();
    }

    private void initData() {
        mUpdateManager = UpdateManager.getInstance(this);

        mAppVersion.setText(String.format(getString(R.string.version_num), mUpdateManager.getAppVersion()));
        mFirmwareVersion.setText(String.format(getString(R.string.version_num), mUpdateManager.getLocalFirmwareInfoFromMemory()));

        // The adapter was attached in initView while this list was empty, so it is notified after
        // the pages are added.
        views.clear();
        views.add(firmwareView);
        views.add(appView);
        mCircleAdapter.notifyDataSetChanged();

        // The app page opens first only when the app needs an update and the firmware does not.
        // Every other case starts on firmware, including when both need updates.
        if (mUpdateManager.appNeedUpdate()&&!mUpdateManager.otaNeedUpdate()) {
            indicator.setCurrentItem(1);
            updateApp();
        } else {
            updateFirmware();
        }
        
        // Swiping between pages re-runs the matching update method, so the title and button follow
        // the visible page.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    updateFirmware();
                } else {
                    updateApp();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateApp() {
        mTitleView.setText(R.string.update_app_title);
        // Both pages share one button, so its enabled state is reset whenever the app page is
        // shown.
        if (mUpdateManager.appNeedUpdate()) {
            mUpdateBtn.setEnabled(true);
            mAppUpdateContent.setText(String.format(getString(R.string.app_update_content), UpdateManager.getInstance(this).getRemoteAppVersion()));
        } else {
            mUpdateBtn.setEnabled(false);
            mAppUpdateContent.setText(String.format(getString(R.string.no_app_update), UpdateManager.getInstance(this).getRemoteAppVersion()));
        }
    }

    private void updateFirmware() {
        mTitleView.setText(R.string.update_firmware_title);
        if (mUpdateManager.otaNeedUpdate()) {
            mUpdateBtn.setEnabled(true);
            mFirmwareUpdateContent.setText(String.format(getString(R.string.firmware_update_content), UpdateManager.getInstance(this).getRemoteFirmwareVersion()));
        } else {
            mUpdateBtn.setEnabled(false);
            mFirmwareUpdateContent.setText(String.format(getString(R.string.no_firmware_update), UpdateManager.getInstance(this).getRemoteFirmwareVersion()));
        }
    }

    private void initView() {
        
        // The pages are inflated without a parent and are attached only when the adapter
        // instantiates them.
        firmwareView= LayoutInflater.from(this).inflate(R.layout.a66_update_firmware_page, null);
        appView = LayoutInflater.from(this).inflate(R.layout.a66_update_app_page, null);
        findViewById(R.id.back_btn).setOnClickListener(this);

        mCircleAdapter = new CircleAdapter();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCircleAdapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setSnap(true);
        indicator.setViewPager(mViewPager);
        
        mFirmwareUpdateContent = (ThTextView) firmwareView.findViewById(R.id.content);
        mFirmwareVersion = (ThTextView) firmwareView.findViewById(R.id.tv_version_num);
        
        mAppUpdateContent = (ThTextView) appView.findViewById(R.id.content);
        mAppVersion = (ThTextView) appView.findViewById(R.id.tv_version_num);
        
        mTitleView = (TextView) findViewById(R.id.title);
        
        mUpdateBtn = (Button) findViewById(R.id.update);
        mUpdateBtn.setOnClickListener(this);
        // The same dialog instance is reused for every firmware update click.
        mOtaDialog = new OtaDialog(this);
        mOtaDialog.setUpdateType(UpdateVersionDialog.UpdateType.OTA);
        mOtaDialog.setClickListener(this);
        successDialog = new ToastDialog(this, getString(R.string.update_success));
        // Confirming the success message runs gotoLampControlActiviy.
        successDialog.setClickListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                gotoLampControlActiviy();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.update) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        // The button acts on whichever page is visible now, not on the page chosen at start.
        int pos = mViewPager.getCurrentItem();
        LogUtils.i(TAG, "viewpager position is: " + pos);
        if (pos == 0) {
            mOtaDialog.show();
        } else if (pos == 1) {
            showAppUpdateDialog();
        }
    }
    
    @Override
    public void onStartUpdateVersion(UpdateVersionDialog.UpdateType type) {
        Log.i(TAG, "onStartUpdateVersion type: " + type);
        if (type == UpdateVersionDialog.UpdateType.OTA) {
            // The lamp address from AppSession is passed along, and this activity receives the
            // start, progress, result and stop callbacks.
            mUpdateManager.updateOta(AppSession.getLampAddress(this), this);
        } else if (type == UpdateVersionDialog.UpdateType.APP) {
            UpdateManager.getInstance(this).showAppStoreSelection();
        }
    }
    
    @Override
    public void onOtaUpdateStart() {
        Log.i(TAG, "onOtaUpdateStart .......");
        startLoading();
    }
    
    @Override
    public void onOtaUpdateProgress(int progress) {
        
    }
    
    @Override
    public void onOtaUpdateResult(final OtaUpdateResult result) {
        Log.i(TAG, "Ota update result = " + result);
        finishLoading();
        // Loading is hidden first for every result. On success, the dialog shown next leads to the
        // search-and-connect screen.
        if (result == OtaUpdateResult.UpdateSuccessed) {
            successDialog.show();
        } else {
            if (mToast2Dialog == null) {
                mToast2Dialog = new Toast2Dialog(this, getString(R.string.settings_update_fail));
            }
            // A result that arrives while the failure dialog is still open is dropped, so the
            // dialog keeps its first message and listener.
            if (mToast2Dialog.isShowing()) {
                return;
            }
            // With no network, the message is prefixed with the network notice; other failures
            // show the plain failure text.
            if (result == OtaUpdateResult.NetworkNotConnected) {
                mToast2Dialog.setMessage(getString(R.string.network_is_not_connect) + getString(R.string.settings_update_fail));
            } else {
                mToast2Dialog.setMessage(getString(R.string.settings_update_fail));
            }
            
            // The listener is replaced on each failure so it reads the current result. Positive
            // retries the OTA with the same address unless the device was disconnected; in that
            // case, as with negative, it opens the scan screen.
            mToast2Dialog.setClickListener(new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (result == OtaUpdateResult.DeviceIsDisconnected) {
                            gotoChangeLampActivity();
                        } else {
                            mUpdateManager.updateOta(AppSession.getLampAddress(UpdateActivity.this), UpdateActivity.this);
                        }
                        
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        gotoChangeLampActivity();
                    }
                }
            });
            mToast2Dialog.show();
        }
    }
    /**
     * 跳转到搜索界面
     */
    private void gotoChangeLampActivity(){
        // The scan screen is requested before this activity finishes.
        toShowScanDevice();
        finish();
    }
    
    private void gotoLampControlActiviy() {
        finishLoading();
        // Both activity stacks are cleared and the control panel is sent a finish broadcast. Then
        // the search screen is started with the reconnect extra set to true.
        ActivityTask.getInstance().finishAllActivity();
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(UpdateActivity.this, SearchAndConnectActivity.class);
        sendBroadcast(new Intent(ControlPannelActivity.BLECONTROLFINISH));
        intent.putExtra("reconnect", true);
        UpdateActivity.this.startActivity(intent);
    }

    @Override
    public void onOtaUpdateStop() {
        finishLoading();
    }
    /**
     * Supplies the OTA title and content text to UpdateVersionDialog through its two overridden
     * init methods.
     */
    class OtaDialog extends UpdateVersionDialog {

        public OtaDialog(Context context) {
            super(context);
        }
        
        /**
         * 初始化Content
         */
        @Override
        public String initContent() {
            return UpdateActivity.this.getString(R.string.Ota_update_content);
        }
        
        /**
         * 初始化标题
         */
        @Override
        public String initTitle() {
            return UpdateActivity.this.getString(R.string.Ota_update_title);
        }

    }

    /**
     * Pages are the prebuilt views themselves. instantiateItem adds the view at that position and
     * returns it as the key, and isViewFromObject compares by identity. destroyItem removes the
     * same view so it can be added again later.
     */
    private class CircleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

}
