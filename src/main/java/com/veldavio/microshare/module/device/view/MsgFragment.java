/*
 * Lists message sources: a fixed system-message row at position 0, then one row per entry in
 * SystemValue.mDNDeviceList that has a platform device whose ID does not contain "BCM".
 * reFreashData rebuilds that list on onResume, when the fragment is unhidden, and through
 * msgRestart. A tap first needs an internet check to pass. Row 0 then opens SystemMessageActivity,
 * and any other row finds its device by ID, stores that index in SystemValue.shix_position and
 * opens AlarmMsgActivity unless the device's online type is OTHER or OFFLINE.
 */
package com.veldavio.microshare.module.device.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.message.SystemMessageActivity;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.MsgMode;

import java.util.ArrayList;

public class MsgFragment extends Fragment{
	private MsgAdapter adapter;
	private ListView listView;


	/**
	 * The adapter wraps this exact ArrayList, so reFreashData clears and refills it in place
	 * instead of replacing it; a new list object would not be seen by the adapter.
	 */
	private ArrayList<MsgMode> list=null;
	private SharedPreferences preSHIX;

	private static final String TAG = MsgFragment.class.getSimpleName();


	private Handler updateUIHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg, null);
		// The list must exist before the adapter is built, because the adapter is handed this
		// instance and the click handler reads rows back from it by position.
		list = new ArrayList<MsgMode>();

		adapter = new MsgAdapter(getActivity(), list);
		initViews(view);

		
		return view;
	}


	public void msgRestart() {
		reFreashData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		CommonUtil.Log5(1,"setUserVisibleHint");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		CommonUtil.Log5(1,"onHiddenChanged");
		if (hidden == false) {
			reFreashData();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		reFreashData();
		super.onResume();
	}

	/**
	 * Rebuilds the rows from the shared device list. Both null checks let it run even if
	 * onCreateView has not created the list or adapter yet.
	 */
	private void reFreashData(){
		if(list==null){
			list=new ArrayList<MsgMode>();
		}
		list.clear();
		if(adapter==null){
			adapter = new MsgAdapter(getActivity(), list);
		}
		// Tells the adapter about the now-empty list before refilling, so it never holds a stale
		// row count while the list is being rebuilt.
		adapter.notifyDataSetChanged();
		// The system row is always added first, and the click handler relies on that by treating
		// position 0 as this row.
		MsgMode msg = new MsgMode();
		msg.setDevName(getResources().getString(R.string.n_message_system));
		msg.setDevId(getResources().getString(R.string.n_message_system_1));
		list.add(msg);

		if (SystemValue.mDNDeviceList != null) {
			for(int i=0;i<SystemValue.mDNDeviceList.size();i++) {

				SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
				// Entries with no Velravik device are skipped, so list positions do not match
				// indexes in mDNDeviceList; lookups go by device ID instead.
				if(deviceBean.getDnDevice()!=null&&deviceBean.getDnDevice().getDeviceId().indexOf("BCM")<0) {
					MsgMode msg2 = new MsgMode();
					msg2.setDevName(deviceBean.getDnDevice().getAlias());
					msg2.setDevId(deviceBean.getDnDevice().getDeviceId());
					list.add(msg2);
				}
			}
		}

        // A second notify after the refill shows the new rows; with an empty or null device list,
        // only the system row remains.
        adapter.notifyDataSetChanged();
	}

	private void initViews(View view) {
		preSHIX = getActivity().getSharedPreferences("loguserpwd", Activity.MODE_PRIVATE);

		listView = (ListView) view.findViewById(R.id.list_msg);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every tap, row 0 included, is blocked with a toast when this check fails.
				boolean isOK=CommonUtil.isInternetRight();
				if(!isOK){
					Toast.makeText(getActivity(), R.string.add_no_internet_show, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent;
				if(position==0){
					// Row 0 opens system messages only when SystemValue.isLonginForAP is not 300;
					// otherwise the tap does nothing.
					if (SystemValue.isLonginForAP != 300) {
						intent = new Intent(getActivity(), SystemMessageActivity.class);
						startActivity(intent);
					}
				}else {
					MsgMode msgmode = list.get(position);

					Device t_device = null;
					if (SystemValue.mDNDeviceList != null) {
						// The loop does not break on a match. If two entries share an ID, ignoring
						// case, the later one wins: for matches at indexes 1 and 4, t_device is
						// the one at 4 and shix_position ends at 4.
						for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
							SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
							if (deviceBean.getDnDevice() != null &&
									deviceBean.getDnDevice().getDeviceId().equalsIgnoreCase(msgmode.getDevId())) {
								t_device = deviceBean.getDnDevice();
								SystemValue.shix_position=i;
							}
						}
					}

					// If no device matched, t_device stays null, both checks fail, and the else
					// branch still opens AlarmMsgActivity.
					if(t_device!=null&&t_device.getOnlineType()== OnlineType.OTHER) {
						Toast.makeText(getActivity(), getResources().getString(R.string.n_ap_status), Toast.LENGTH_SHORT).show();
					}else if(t_device!=null&&t_device.getOnlineType()== OnlineType.OFFLINE){
						Toast.makeText(getActivity(), getResources().getString(R.string.device_status_not_online), Toast.LENGTH_SHORT).show();
					}else{

						// These global values are set before the start so the next screen can read
						// them.
						SystemValue.shix_devicetype=1;
						intent = new Intent(getActivity(), AlarmMsgActivity.class);
						startActivity(intent);
					}
				}
			}

		});
	}


	@Override
	public void onStart() {
		super.onStart();
	}
}
