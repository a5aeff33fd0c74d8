/*
 * Walks the search step of adding a device with one key. It sends the Wi-Fi name and password from
 * the launching Intent through SmartAddPresenterImpl. It starts SearchDevPresenterImpl with this
 * activity as its ISearchDevView and lists the devices it reports back. Each batch of results
 * arrives in onSearchDeviceInfoResultBack, and updateList merges it into mDatas, the one list
 * shared with SearchAdapter, then refreshes the count label. Tapping a row goes through handlerDN,
 * which opens the alias screen for that row's device id. Both presenters are stopped in onStop.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velravik.video.addDevice.SearchAdapter;
import com.velravik.video.addDevice.entity.DeviceInfoEntity;
import com.velravik.video.addDevice.entity.WifiInfoEntity;
import com.velravik.video.addDevice.presenter.SearchDevPresenterImpl;
import com.velravik.video.addDevice.presenter.SmartAddPresenterImpl;
import com.velravik.video.addDevice.view.ISearchDevView;
import com.google.gson.Gson;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OneKeyAddDeviceVelravikSearchActivity2 extends BaseActivity implements ISearchDevView{

	RecyclerView mRecycView;
    /**
     * This is the backing list passed to SearchAdapter, and handlerDN indexes into it. updateList
     * only appends to it or edits entries in place, so an existing row keeps its position.
     */
    private List<DeviceInfoEntity> mDatas = new ArrayList<DeviceInfoEntity>();
    private Dialog helpDialog;
    private ImageView ivGif;
	SearchAdapter mAdapter;

	private TextView tvNum;
	private String wifiName;
	private String wifiPwd;


	private SearchDevPresenterImpl mSearchPresenter;
	
	private SmartAddPresenterImpl msmartAddPresenter;



	/**
	 * 点击单个item，跳转到设备命名页面
	 */
	private Handler handlerDN = new Handler(new Handler.Callback() {
		
		// msg.what is read as a row position in mDatas, so it must lie in 0..size-1. The device id
		// at that position becomes the deviceId extra for the alias screen.
		@Override
		public boolean handleMessage(Message msg) {
			
			Intent it = new Intent(OneKeyAddDeviceVelravikSearchActivity2.this,OneKeyAddDeviceVelravikAliasActivity.class);
			it.putExtra("deviceId",mDatas.get(msg.what).getDeviceId());
			startActivity(it);
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_key_add_device_velravik_search);
		tvNum = (TextView) findViewById(R.id.search_num);
		mRecycView = (RecyclerView) findViewById(R.id.search_recyc_view);
		LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRecycView.setLayoutManager(lm);
		mAdapter = new SearchAdapter(this, mDatas, handlerDN);
		mRecycView.setAdapter(mAdapter);

		// The extras are read under the keys wifyName and wifyPass, so a caller must use exactly
		// these spellings or both values arrive as null.
		wifiName=getIntent().getStringExtra("wifyName");
		wifiPwd=getIntent().getStringExtra("wifyPass");

		// The search is started here, in onCreate, so the Wi-Fi values must already be read on the
		// two lines above.
		initSearchDevice();
		initResetDialog();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

	}

	/**
	 * 初始化大拿设备搜索
	 */
	private void initSearchDevice() {
		System.out.println("searchO --------------");
		msmartAddPresenter	= new SmartAddPresenterImpl();
		mSearchPresenter = new SearchDevPresenterImpl(this);
		//发送wifi信息
		WifiInfoEntity entity1 = new WifiInfoEntity();
		entity1.setSsid(wifiName);
		entity1.setPassword(wifiPwd);
		// The credentials go out first and the device search starts right after. Both keep running
		// until onStop stops them.
		msmartAddPresenter.startSmartAdd(entity1);
		//开始搜索设备
		mSearchPresenter.startSearchDevice();
	}
	
	private void initResetDialog() {
		helpDialog = new Dialog(this, R.style.customDialog);
		helpDialog.setCanceledOnTouchOutside(false);
		helpDialog.setContentView(R.layout.dialog_get_help);

		helpDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				helpDialog.dismiss();
			}
		});

		Window window = helpDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog spans the screen width minus 40dp converted to pixels. For example, a 1080px
		// screen where 40dp is 120px gives 960px.
		int width = this.getResources().getDisplayMetrics().widthPixels
				- DisplayUtil.dip2px(this, 40);
		layoutParams.width = width;
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void initViews() {
		setHeadTitle(getResources().getString(R.string.add_device_velravik_ssarch_title));
		showBack(true);
		setBackImageResouce(R.drawable.live_back);
		setStatusBarColor(R.color.yellow);

		TextView tvHelp = (TextView) findViewById(R.id.tvOperator);
		tvHelp.setText(getResources().getString(R.string.add_device_velravik_ssarch_help));
		tvHelp.setVisibility(View.VISIBLE);
		tvHelp.setOnClickListener(this);

		ivGif = (ImageView)findViewById(R.id.ivGif);
		Glide.with(this).load(R.drawable.wifi).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivGif);


	}

	@Override
	protected void initEvents() {

	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStop stops both the credential sending and the search whenever this screen stops,
		// including when handlerDN opens the alias screen.
		if (null != msmartAddPresenter) {
			msmartAddPresenter.stopSmartAdd();
		}
		if (null != mSearchPresenter) {
			mSearchPresenter.stopSearchDevice();
		}

	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.tvOperator: //帮助
				helpDialog.show();
				break;
			default: break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}






	
	@Override
	public void onSearchDeviceInfoResultBack(List<DeviceInfoEntity> list) {
		// The presenter calls this with each batch of found devices. Merging, deduplication and
		// the count refresh all happen in updateList.
		updateList(list);
		
	}


	@Override
	public void onStartSearchingDevice() {
		System.out.println("zpx onSearchDevice dana  onStartSearchingDevice ");
	}

	@Override
	public void onStopSearchingDevice() {
		System.out.println("zpx onSearchDevice dana  onStopSearchingDevice ");
	}
	
	 /**
     * 将搜索结果合并到列表并刷新
     * @param list 搜索到的设备
     */
    private void updateList(List<DeviceInfoEntity> list) {

        Gson gson=new Gson();
        Log.e("TAG","zpx onSearchDevice 大拿 list="+gson.toJson(list));
		// len1 is taken before any adds, so the inner loop below compares new entries only against
		// devices held before this batch.
		int len1=mDatas.size();
		int len2=list.size();
        // For the first non-empty result, every entry whose id is non-blank is added without
        // further checks.
        if(len1==0){
            for (int i = 0; i < len2; i++) {
            	DeviceInfoEntity d2=list.get(i);
				// Entries whose device id is null or only whitespace are dropped, because
				// handlerDN needs a device id to open the alias screen.
				if(null == d2.getDeviceId() || "".equals(d2.getDeviceId().trim())) {
                	
                }else {
                	 mDatas.add(d2);
                }
               
            }

            mAdapter.updateDataSrc(mDatas);

            tvNum.setText(getResources().getString(R.string.add_device_velravik_ssarch_num1) + mDatas.size() + getResources().getString(R.string.add_device_velravik_ssarch_num2));
        }else{

            // New devices are collected here and appended only after the scan, so mDatas does not
            // grow while it is being indexed by j.
            List<DeviceInfoEntity> Newlist = new ArrayList<>();
            for (int i = 0; i < len2; i++) {
            	DeviceInfoEntity d2=list.get(i);
            	boolean isAdd =false;
            	for(int j=0;j<len1;j++) {
            		DeviceInfoEntity d1=mDatas.get(j);
            		// A blank id marks the entry as handled, so it is never added to Newlist.
            		if(null == d2.getDeviceId() || "".equals(d2.getDeviceId().trim())) {
                     	isAdd =true;
                     }else {
                    	 // A known id is not added again; only its owner account is refreshed from
                    	 // the newer result. Example: mDatas holds A and B, and the batch holds B
                    	 // with owner X, C, and a blank id. Then B gets owner X, C is appended,
                    	 // the blank entry is dropped, and the label shows 3.
                    	 if (d2.getDeviceId().equals(d1.getDeviceId())) {
                         	mDatas.get(j).setOwnerAccount(d2.getOwnerAccount());
                         	isAdd =true;
                         }
                     }
            	}
            	if(!isAdd) {
            		Newlist.add(d2);
            	}

            }
            mDatas.addAll(Newlist);

            mAdapter.updateDataSrc(mDatas);

            // The label is built as the num1 text, then the current list size, then the num2 text.
            tvNum.setText(getResources().getString(R.string.add_device_velravik_ssarch_num1) + mDatas.size() + getResources().getString(R.string.add_device_velravik_ssarch_num2));
        }

    }

}
