/*
 * Shows one list of cameras that merges the platform account's devices with locally cached P2P
 * devices, and starts the live, hotspot, edit, share, settings and delete flows from it. The list
 * is SystemValue.mDNDeviceList, shared with other screens; each SHIXDeviceBean row holds either a
 * platform device (getDnDevice) or a local Device (getOldDevice). Local rows come from
 * DeviceCacheUtil through syncLocalDevices and get SDK sessions through DeviceManager, whose
 * status changes arrive in onDeviceStatusChanged. Platform rows come from MainPresenterImpl
 * through showDeviceListPage or showEmptyPage and are placed at the front of the list. Other
 * screens steer it through SystemValue flags read in checkFlags and through local broadcasts,
 * which cause a refresh or a delayed reload of the platform list.
 */
package com.veldavio.microshare.module.device.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.utils.MetaDataUtil;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.NDNCameraLiveActivity;
import com.velravik.video.mainpage.main.model.MainModelImpl;
import com.velravik.video.mainpage.main.presenter.MainPresenterImpl;
import com.velravik.video.mainpage.main.view.MainView;
import com.velravik.video.setting.model.SettingModelImpl;
import com.velravik.video.setting.presenter.SettingPresenterImpl;
import com.velravik.video.setting.view.SettingView;
import com.velravik.video.share.view.AddSharerActivity;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.CacheDevice;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.add.AddDeviceActivity;
import com.veldavio.microshare.module.device.view.add.AddDeviceByTypeActivity;
import com.veldavio.microshare.module.device.view.add.ApConnectActivity;
import com.veldavio.microshare.module.device.view.live.CameraLiveActivity;
import com.veldavio.microshare.module.device.view.live.DoorbellNotifyActivity;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceCacheUtil;
import com.veldavio.microshare.util.DeviceManager;

import java.util.List;

/**
 * Device list (first tab): the platform account's devices and the local P2P/AP devices kept by
 * DeviceCacheUtil, all in SystemValue.mDNDeviceList.
 */
public class DeviceFragment extends Fragment implements MainView, SettingView, DeviceSDK.DeviceStatusCallback {

    private ListView lvDevice;
    private TextView tvNoDevice;
    private ProgressBar pbLoading;
    /**
     * Built in onCreateView over SystemValue.mDNDeviceList; null before that, which updateList
     * checks for.
     */
    private CommonAdapter<SHIXDeviceBean> adapter;
    private MainPresenterImpl mainPresenter;
    private SettingPresenterImpl settingPresenter;
    /**
     * Bound to the looper of the thread that creates the fragment; onDeviceStatusChanged relies on
     * it to move SDK callbacks onto that thread before touching the list.
     */
    private Handler handler = new Handler();

    /**
     * Asks the platform for the account's device list unless SystemValue.isLonginForAP equals 300;
     * the answer comes back in showDeviceListPage or showEmptyPage. One shared instance lets
     * removeCallbacks cancel an earlier delayed run before a new one is posted, so at most one
     * delayed reload is pending.
     */
    private Runnable reloadRemote = new Runnable() {
        @Override
        public void run() {
            if (SystemValue.isLonginForAP != 300) {
                mainPresenter.loadDevicesRemote();
            }
        }
    };

    /**
     * Registered in onCreate for four local actions: add/update, password change and wifi change
     * all take the else branch and refresh at once, while the delete action waits before
     * reloading.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("delete.dn.device.action".equals(intent.getAction())) {
                // The settings screen has asked the platform to delete the device; the list is
                // read again once that is done.
                SystemValue.isWaitRefresh = false;
                // Removing before posting restarts the wait: two delete broadcasts 1 s apart give
                // a single reload 2 s after the second one.
                handler.removeCallbacks(reloadRemote);
                handler.postDelayed(reloadRemote, 2000);
            } else {
                refresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the presenter's MainView, so loadDevicesRemote results arrive in
        // showDeviceListPage, showEmptyPage and the loading methods below.
        mainPresenter = new MainPresenterImpl(this, new MainModelImpl());
        // MeFragment logs the platform account out through it.
        SystemValue.mainPresenter = mainPresenter;
        // Used here for deleting platform devices; its results land in onDeviceDeleted,
        // onDeviceDeletedFail and the loading callbacks.
        settingPresenter = new SettingPresenterImpl(new SettingModelImpl(), this);
        // Paired with removeDeviceStatusCallback in onDestroy.
        DeviceSDK.getInstance().addDeviceStatusCallback(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("add.or.update.device.action");
        filter.addAction("device.pwd.changed.action");
        filter.addAction("device.wifi.changed.action");
        filter.addAction("delete.dn.device.action");
        // Unregistered in onDestroy; since it is registered before the view exists, updateList has
        // to cope with a null adapter.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        lvDevice = (ListView) view.findViewById(R.id.lvDevice);
        tvNoDevice = (TextView) view.findViewById(R.id.tvNoDevice);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        view.findViewById(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddDeviceByTypeActivity.class));
            }
        });
        // Each row shows the name, an id and a status text; for local devices of type 39 the id
        // column shows the AP name instead of the device id. A row with no platform device is
        // assumed to hold a local Device.
        adapter = new CommonAdapter<SHIXDeviceBean>(getActivity(), SystemValue.mDNDeviceList, R.layout.lv_item_device) {
            @Override
            public void convert(ViewHolder holder, SHIXDeviceBean bean) {
                ((TextView) holder.getView(R.id.tvDevName)).setText(getName(bean));
                ((TextView) holder.getView(R.id.tvDevId)).setText(bean.getDnDevice() != null ? bean.getDnDevice().getDeviceId()
                        : bean.getOldDevice().getDeviceType() == 39 ? bean.getOldDevice().getDeviceAPName()
                        : bean.getOldDevice().getDeviceId());
                ((TextView) holder.getView(R.id.tvDevStatus)).setText(getStatusResId(bean));
            }
        };
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added, so the position indexes SystemValue.mDNDeviceList
                // directly.
                openDevice(position);
            }
        });
        lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(position);
                // Returning true consumes the long press, so no item click fires after the menu
                // opens.
                return true;
            }
        });
        // First fill of the list: merges cached local devices, reconnects them, redraws and asks
        // the platform for its list.
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so flags left by a screen that just closed are handled at once.
        checkFlags();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A fragment shown again by the host's show/hide gets no onResume, so the same flag
            // check runs here.
            checkFlags();
        }
    }

    /**
     * MainActivity came back from another screen.
     */
    public void mainOnRestart() {
        // While SystemValue.isWaitRefresh is set, returning to MainActivity does not refresh; the
        // delete broadcast clears it.
        if (!SystemValue.isWaitRefresh) {
            refresh();
        }
    }

    /**
     * Reacts to what the add, AP and settings screens left behind.
     */
    private void checkFlags() {
        if (SystemValue.isGoToAPView) {
            // The phone joined a camera's hotspot (ApConnectActivity), or the AP live view gave up
            // waiting for video and asks to be opened again.
            SystemValue.isGoToAPView = false;
            // getWifiSSID returns an empty string when there is no connection info, so the prefix
            // test below fails and nothing opens.
            String ssid = getWifiSSID();
            if (ssid.startsWith("BCM_")) {
                Intent intent = new Intent(getActivity(), NDNCameraLiveActivity.class);
                // The live screen gets the SSID without the surrounding quotes Android reports.
                intent.putExtra("apnowssid", ssid);
                startActivity(intent);
            }
        }
        // syncLocalDevices saves the devices marked 110/111 by the screen that changed them and
        // rebuilds the session of those marked 111.
        if (SystemValue.isInfoChange) {
            SystemValue.isInfoChange = false;
            syncLocalDevices();
        }
        if (SystemValue.isAddOrApConfig || SystemValue.isRefreshAP) {
            // The platform adds the device after the add screen has closed.
            SystemValue.isAddOrApConfig = false;
            SystemValue.isRefreshAP = false;
            handler.removeCallbacks(reloadRemote);
            // Same delayed, de-duplicated reload as the delete broadcast uses.
            handler.postDelayed(reloadRemote, 2000);
        }
        // Called even when no flag was set, so status texts and a waiting doorbell push are
        // handled on every resume.
        updateList();
    }

    /**
     * Merges the cache into the list, then reconnects each local device that already has a session
     * (userId > 0) and is not at status 202; type 39 devices are skipped because they never get a
     * session here.
     */
    private void refresh() {
        syncLocalDevices();
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            Device device = SystemValue.mDNDeviceList.get(i).getOldDevice();
            if (device != null && device.getDeviceType() != 39 && device.getUserId() > 0 && device.getDeviceStatus() != 202) {
                DeviceManager.getInstance().reConnectDevice(device);
            }
        }
        updateList();
        // Run directly rather than posted, so the platform request starts now; a delayed reload
        // already queued is not cancelled and still runs later.
        reloadRemote.run();
    }

    /**
     * Puts the cached local devices into the list, saves and connects the ones the add/edit
     * screens marked (110 added, 111 changed).
     */
    private void syncLocalDevices() {
        // Each cached device is turned into a Device row unless an equal row is already in the
        // list.
        List<CacheDevice> cacheDevices = DeviceCacheUtil.getInstance(getActivity()).getAllDevice();
        for (int i = 0; i < cacheDevices.size(); i++) {
            CacheDevice cache = cacheDevices.get(i);
            // Type 39 entries must match on both device id and AP name, others on id alone, both
            // ignoring case; for example two cached type 39 devices with one id but AP names A and
            // B give two rows.
            if (findOldDevice(cache.getDeviceId(), cache.getDeviceType() == 39 ? cache.getDeviceAPName() : null) == null) {
                Device device = new Device();
                device.setDid(cache.getDid());
                device.setDeviceId(cache.getDeviceId());
                device.setDeviceName(cache.getDeviceName());
                device.setDeviceType(cache.getDeviceType());
                device.setDeviceMgrUser(cache.getDeviceMgrUser());
                device.setDeviceMgrUserPwd(cache.getDeviceMgrUserPwd());
                device.setDeviceVersion(cache.getSysVersion());
                device.setMcuVersion(cache.getMcuVersion());
                device.setDeviceAPName(cache.getDeviceAPName());
                if (device.getDeviceType() == 39) {
                    // Type 39 devices start at status -1, and the loop below gives them no
                    // session.
                    device.setDeviceStatus(-1);
                }
                // Appended at the end, after any platform rows that showDeviceListPage put at the
                // front.
                SystemValue.mDNDeviceList.add(new SHIXDeviceBean(null, device, 10));
            }
        }
        // Rebuilt from scratch each time, so shixDevicesArray ends up holding every local Device
        // now in mDNDeviceList, in list order.
        SystemValue.shixDevicesArray.clear();
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            Device device = SystemValue.mDNDeviceList.get(i).getOldDevice();
            if (device == null) {
                continue;
            }
            SystemValue.shixDevicesArray.add(device);
            // The mark is read before it is reset below, so a device marked 111 still counts as
            // changed in the session check further down.
            int mark = device.getIsAddOrEditeOrUpdate();
            if (mark == 110 || mark == 111) {
                DeviceCacheUtil.getInstance(getActivity()).addOrUpdateDevice(device);
                // Reset after saving so the next sync does not save it again.
                device.setIsAddOrEditeOrUpdate(0);
            }
            // Type 39 devices are saved to the cache above but get no SDK session.
            if (device.getDeviceType() == 39) {
                continue;
            }
            if (device.getUserId() <= 0 || mark == 111) {
                // 111: new name, type or password, so the session is made again with them.
                if (device.getUserId() > 0) {
                    DeviceManager.getInstance().destoryDevice(device);
                }
                // Status 202 is set before connecting; refresh's reconnect loop skips devices in
                // this status.
                device.setDeviceStatus(202);
                // connectDevice runs only if createDevice reports success; otherwise the device
                // stays at 202 with no connection attempt.
                if (DeviceManager.getInstance().createDevice(device)) {
                    DeviceManager.getInstance().connectDevice(device);
                }
            }
        }
    }

    /**
     * Matches the device id ignoring case; when apName is given the AP name must also match,
     * ignoring case. Returns the first matching local Device, or null.
     */
    private Device findOldDevice(String deviceId, String apName) {
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            Device device = SystemValue.mDNDeviceList.get(i).getOldDevice();
            if (device != null && device.getDeviceId().equalsIgnoreCase(deviceId)
                    && (apName == null || apName.equalsIgnoreCase(device.getDeviceAPName()))) {
                return device;
            }
        }
        return null;
    }

    private void updateList() {
        // Broadcasts and SDK callbacks can arrive before onCreateView has built the adapter, so
        // redrawing is skipped then.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The empty-list text counts platform and local rows together.
        tvNoDevice.setVisibility(SystemValue.mDNDeviceList.isEmpty() ? View.VISIBLE : View.GONE);
        // Each redraw is also a chance to ring a pending doorbell push, since its device may just
        // have appeared in the list.
        ringPushedDoorbell();
    }

    /**
     * A doorbell push the app was opened from (kept by WelcomeActivity and MainActivity in
     * SystemValue.RecivePushId / ReciveMessage) rings once its device is in the list.
     */
    private void ringPushedDoorbell() {
        String pushId = SystemValue.RecivePushId;
        // An id shorter than 5 characters is treated as no pending push.
        if (pushId == null || pushId.length() < 5) {
            return;
        }
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(i);
            Intent intent = new Intent(getActivity(), DoorbellNotifyActivity.class);
            // Platform devices match when their id starts with the pushed id; local devices match
            // when their id equals the pushed id with every underscore turned into a hyphen, so a
            // push id AB_12 matches local id AB-12.
            if (bean.getDnDevice() != null && bean.getDnDevice().getDeviceId().startsWith(pushId)) {
                if (bean.getDnDevice().getOnlineType() == OnlineType.OTHER) {
                    // Still the saved entry from the last run: the platform has not answered yet.
                    return;
                }
                // Platform devices answer the CGI commands as admin.
                intent.putExtra("deviceName", bean.getDnDevice().getAlias());
                intent.putExtra("deviceMgrUser", "admin");
                intent.putExtra("deviceType", bean.getDeviceType());
            } else if (bean.getOldDevice() != null && bean.getOldDevice().getDeviceId().equals(pushId.replaceAll("_", "-"))) {
                Device device = bean.getOldDevice();
                intent.putExtra("deviceName", device.getDeviceName());
                intent.putExtra("deviceMgrUser", device.getDeviceMgrUser());
                intent.putExtra("deviceMgrUserPwd", device.getDeviceMgrUserPwd());
                intent.putExtra("deviceType", device.getDeviceType());
            } else {
                continue;
            }
            // The pushed id is passed as received, not the matched device's own id.
            intent.putExtra("deviceId", pushId);
            intent.putExtra("alarmMsg", SystemValue.ReciveMessage);
            // The push is cleared only here, once an activity is started, so an unmatched push or
            // one whose device is still OTHER waits for the next updateList.
            SystemValue.RecivePushId = null;
            SystemValue.ReciveMessage = null;
            startActivity(intent);
            // Only the first matching row is rung.
            return;
        }
    }

    private String getName(SHIXDeviceBean bean) {
        // Platform rows show their alias, local rows their device name.
        return bean.getDnDevice() != null ? bean.getDnDevice().getAlias() : bean.getOldDevice().getDeviceName();
    }

    private int getStatusResId(SHIXDeviceBean bean) {
        if (bean.getDnDevice() == null) {
            // Local rows take their status text from DeviceManager; platform rows map their online
            // type below.
            return DeviceManager.getInstance().getDeviceStatusResId(bean.getOldDevice());
        }
        OnlineType type = bean.getDnDevice().getOnlineType();
        if (type == OnlineType.ONLINE) {
            return R.string.device_status_online;
        } else if (type == OnlineType.OFFLINE) {
            return R.string.device_status_not_online;
        } else if (type == OnlineType.SUSPEND) {
            return R.string.device_status_sleep;
        }
        // Any other online type, OTHER included, shows the unknown status.
        return R.string.device_status_unknown;
    }

    private void openDevice(int position) {
        SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(position);
        Device device = bean.getOldDevice();
        if (bean.getDnDevice() != null) {
            // Only OFFLINE blocks opening; SUSPEND and the other types still go to the live
            // screen.
            if (bean.getDnDevice().getOnlineType() == OnlineType.OFFLINE) {
                Toast.makeText(getActivity(), R.string.device_status_not_online, Toast.LENGTH_SHORT).show();
                return;
            }
            // No extras are put here; the row position and type 1 are left in SystemValue for the
            // live screen.
            SystemValue.shix_position = position;
            SystemValue.shix_devicetype = 1;
            startActivity(new Intent(getActivity(), NDNCameraLiveActivity.class));
        } else if (device.getDeviceType() == 39) {
            SystemValue.finishCount = 0;
            String ssid = getWifiSSID();
            // Already on this camera's hotspot when the SSID has the BCM_ prefix and contains the
            // device's AP name, for example AP name X1 and SSID BCM_X1.
            if (ssid.startsWith("BCM_") && ssid.contains(device.getDeviceAPName())) {
                Intent intent = new Intent(getActivity(), NDNCameraLiveActivity.class);
                intent.putExtra("apnowssid", ssid);
                startActivity(intent);
            } else {
                // Joins the camera's hotspot first; it sets isGoToAPView when the phone is on it.
                Intent intent = new Intent(getActivity(), ApConnectActivity.class);
                intent.putExtra("deviceType", 39);
                intent.putExtra("deviceapname", device.getDeviceAPName());
                intent.putExtra("deviceName", device.getDeviceName());
                startActivity(intent);
            }
        } else if (device.getDeviceStatus() == 204) {
            SystemValue.shix_position = position;
            SystemValue.shix_devicetype = 10;
            Intent intent = new Intent(getActivity(), CameraLiveActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
        } else {
            // Any other status shows its text and starts a new connection attempt; the user taps
            // again once the status changes.
            Toast.makeText(getActivity(), DeviceManager.getInstance().getDeviceStatusResId(device), Toast.LENGTH_SHORT).show();
            DeviceManager.getInstance().reConnectDevice(device);
        }
    }

    private void showMenu(final int position) {
        final SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(position);
        String[] items = {getString(R.string.edit_device), getString(R.string.delete_device)};
        // The third item depends on the row: share for platform devices DeviceHelper reports as
        // the account's own, settings for local devices not of type 39, and none otherwise.
        if (bean.getDnDevice() != null && DeviceHelper.isMyDevice(bean.getDnDevice())) {
            items = new String[]{items[0], items[1], getString(R.string.share_device)};
        } else if (bean.getDnDevice() == null && bean.getOldDevice().getDeviceType() != 39) {
            items = new String[]{items[0], items[1], getString(R.string.setting)};
        }
        new AlertDialog.Builder(getActivity()).setTitle(getName(bean)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 2 exists only in those two cases, and which one it is follows from whether
                // the row holds a platform device.
                if (which == 2 && bean.getDnDevice() == null) {
                    // A P2P camera's settings, as its AP live view opens them.
                    SystemValue.shix_position = position;
                    SystemValue.shix_devicetype = 10;
                    Intent intent = new Intent(getActivity(), DeviceSettingsActivity.class);
                    intent.putExtra("device", bean.getOldDevice());
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else if (which == 2) {
                    Intent intent = new Intent(getActivity(), AddSharerActivity.class);
                    intent.putExtra("deviceId", bean.getDnDevice().getDeviceId());
                    startActivity(intent);
                } else if (which == 0) {
                    Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                    if (bean.getDnDevice() != null) {
                        SystemValue.shix_position = position;
                        intent.putExtra("isedit", 2);
                    } else {
                        intent.putExtra("isedit", 1);
                        intent.putExtra("device", bean.getOldDevice());
                    }
                    startActivity(intent);
                } else {
                    // Index 1 is delete, asked for again in a confirmation dialog.
                    confirmDelete(bean);
                }
            }
        }).show();
    }

    private void confirmDelete(final SHIXDeviceBean bean) {
        new AlertDialog.Builder(getActivity()).setTitle(getName(bean)).setMessage(R.string.delete_device_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bean.getDnDevice() != null) {
                            // Platform deletion is asynchronous: the row stays until
                            // onDeviceDeleted refreshes and the platform's new list no longer
                            // contains it.
                            settingPresenter.deleteDevice(bean.getDnDevice().getDeviceId(), MetaDataUtil.getCoreCode(getActivity()));
                        } else {
                            // Local deletion takes effect at once: the session is closed, the
                            // cache entry and both shared lists are updated, then the list is
                            // redrawn.
                            DeviceManager.getInstance().destoryDevice(bean.getOldDevice());
                            DeviceCacheUtil.getInstance(getActivity()).deleteDevice(bean.getOldDevice());
                            SystemValue.shixDevicesArray.remove(bean.getOldDevice());
                            SystemValue.mDNDeviceList.remove(bean);
                            updateList();
                        }
                    }
                }).show();
    }

    private String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null connection info gives an empty string below rather than null.
        String ssid = wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
        if (ssid == null) {
            return "";
        }
        // Android reports a known SSID inside double quotes; stripping them lets the BCM_ prefix
        // test work, and the length check keeps a lone quote character from reaching substring(1,
        // 0), which would throw.
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending reload and queued status updates, so none of them runs after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        DeviceSDK.getInstance().removeDeviceStatusCallback(this);
    }

    // ------------------------------------------------------------ platform device list (MainView)

    @Override
    public void showLoading() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the platform part of the list at the front, in the platform's order: each device's
     * old bean is taken out and reinserted at index insert, or a new bean is made. For a list P1,
     * P2, L1 and an answer P2, P3 the first loop gives P2, P3, P1, L1, and the sweep from the end
     * down to index 2 removes P1, leaving P2, P3, L1.
     */
    @Override
    public void showDeviceListPage(List<com.velravik.sdk.platform.entity.device.Device> devices) {
        // The account answered, so it is logged in on the platform (ApConfigActivity waits for this).
        SystemValue.isLoginSucess = true;
        int insert = 0;
        for (int i = 0; i < devices.size(); i++) {
            com.velravik.sdk.platform.entity.device.Device device = devices.get(i);
            SHIXDeviceBean bean = removeDnDevice(device.getDeviceId());
            if (bean == null) {
                bean = new SHIXDeviceBean(device, null, 1);
            }
            // Reused beans get the fresh device object, so alias and online type come from this
            // answer.
            bean.setDnDevice(device);
            SystemValue.mDNDeviceList.add(insert++, bean);
        }
        // What is left after the new ones are the devices the account no longer has.
        for (int i = SystemValue.mDNDeviceList.size() - 1; i >= insert; i--) {
            if (SystemValue.mDNDeviceList.get(i).getDnDevice() != null) {
                SystemValue.mDNDeviceList.remove(i);
            }
        }
        updateList();
    }

    /**
     * Removes and returns the first bean whose platform device id matches, ignoring case; it
     * searches the whole list, rows already placed included.
     */
    private SHIXDeviceBean removeDnDevice(String deviceId) {
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(i);
            if (bean.getDnDevice() != null && bean.getDnDevice().getDeviceId().equalsIgnoreCase(deviceId)) {
                return SystemValue.mDNDeviceList.remove(i);
            }
        }
        return null;
    }

    @Override
    public void showEmptyPage() {
        // Any platform answer, even an empty one, marks the account as logged in, as
        // showDeviceListPage does; every platform row is removed and local rows stay.
        SystemValue.isLoginSucess = true;
        for (int i = SystemValue.mDNDeviceList.size() - 1; i >= 0; i--) {
            if (SystemValue.mDNDeviceList.get(i).getDnDevice() != null) {
                SystemValue.mDNDeviceList.remove(i);
            }
        }
        updateList();
    }

    @Override
    public void notifyLogoutState(String state) {
        // Only the exact state SUCCESS clears the login flag; any other value leaves it as it was.
        if ("SUCCESS".equals(state)) {
            SystemValue.isLoginSucess = false;
        }
    }

    // ------------------------------------------------------------ local device sessions

    /**
     * Called on the SDK's thread; the list is only touched on the main thread.
     */
    @Override
    public void onDeviceStatusChanged(final long userId, final int deviceStatus) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A runnable already queued still runs if the fragment is no longer attached, and
                // then does nothing.
                if (!isAdded()) {
                    return;
                }
                for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                    Device device = SystemValue.mDNDeviceList.get(i).getOldDevice();
                    // Every local device with that session id gets the new status, not just the
                    // first one found.
                    if (device != null && device.getUserId() == userId) {
                        device.setDeviceStatus(deviceStatus);
                    }
                }
                updateList();
            }
        });
    }

    @Override
    public void onDeviceP2PModeChanged(long userId, int mode) {
    }

    // ------------------------------------------------------------ deleting a platform device (SettingView)

    @Override
    public void onDeviceDeleted() {
        // Refreshing requests the platform list again, and its answer drops the deleted row.
        refresh();
    }

    @Override
    public void onDeviceDeletedFail() {
        // On failure the row is left in the list unchanged.
        Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoading() {
        // Platform deletion shows the same spinner as list loading.
        showLoading();
    }

    @Override
    public void onLoadFinish() {
        hideLoading();
    }

    /**
     * The SettingView callbacks from here on do nothing on this screen; the only call it makes on
     * settingPresenter is deleteDevice.
     */
    @Override
    public void onGetOwner(String devOwner) {
    }

    @Override
    public void onGetProducer(String producer) {
    }

    @Override
    public void onGetProductType(String productType) {
    }

    @Override
    public void onGetDeviceFirmwaveVersion(String ssVersion, String fsVersion, boolean hasNewVersion) {
    }

    @Override
    public void onGetDeviceId(String devId, String devAlias) {
    }

    @Override
    public void onFirmwaveInfo(DevFirmwaveInfo firmwaveInfo, DevFirmwaveInfo upgradeInfo) {
    }

    @Override
    public void onGetUpdateFirmwaveInfo(String devId, String firmwaveVersion, String content) {
    }
}
