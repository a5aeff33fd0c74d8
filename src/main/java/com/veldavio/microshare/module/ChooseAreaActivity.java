/*
 * Lets the user pick a country or region code from a list supplied by SelectCountryPresenterImpl,
 * saves the pick to shared storage and sets it as this activity's result. onCreate requests the
 * list and shows any previously saved pick. The presenter answers through showCountryCodeList,
 * which fills two index-aligned lists and builds the picker. A picker choice uses one index into
 * both lists. Confirm writes area settings to SystemConfig, then opens LoginActivity and closes
 * this screen.
 */
package com.veldavio.microshare.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;
import com.velravik.video.account.presenter.SelectCountryPresenterImpl;
import com.velravik.video.account.view.ISelectCountryView;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.veldavio.microshare.util.SystemConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseAreaActivity extends AppCompatActivity implements View.OnClickListener, ISelectCountryView {

    private static final String TAG = "ChooseAreaActivity";

    private TextView tvArea;

    //picker view
    private OptionsPickerView pvOptions;

    /**
     * Display labels; index i here must describe the CountryCode at index i of areaList1, because
     * the picker's selected index is used for both lists.
     */
    private ArrayList<String> areaList = new ArrayList<>();
    private ArrayList<CountryCode> areaList1 = new ArrayList<>();
    
    /**
     * Starts as "Asia" and is what Confirm stores as the area, together with serverDomain.
     */
    private String currentArea = "Asia";
    private String serverDomain = SystemConfig.SERVER_DOMAIN;

    private Map<String, List<String>> areaMap;
    private SelectCountryPresenterImpl selectCountryPresenter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);

        //隐藏顶部黑色状态栏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tvArea = (TextView) findViewById(R.id.tvArea);

        findViewById(R.id.llChooseArea).setOnClickListener(this);

        findViewById(R.id.tvConfirm).setOnClickListener(this);
        
        selectCountryPresenter = new SelectCountryPresenterImpl(this);
        // Results arrive through showCountryCodeList; until that callback builds the picker,
        // pvOptions is null and tapping llChooseArea does nothing.
        selectCountryPresenter.getCountryCodeList();

        areaList.clear() ;
        areaList1.clear() ;
        // Restores the last pick saved by setArea under DNCON. A code with name N, region R and
        // phone 44 is shown as "N [R]  [+44]", the same format the picker uses.
        CountryCode con = (CountryCode)CommonUtil.getObjectFromShare(this, ContentCommon.DNCON );
        if(con != null){
            CommonUtil.Log(1, "SHIXCOUN 111" + con.getRegionCode() + "   " +  con.getPhoneCode() + "   " +  con.getRegionName());
            String co = con.getRegionName() + " [" + con.getRegionCode()+"]  [+"+con.getPhoneCode()+"]" ;
            tvArea.setText(co);
        }
    }

    private void initOptionsPickerView(){
        //地区选择器
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(areaList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.picker_area_title));
        pvOptions.setTitleSize(18f);
        pvOptions.setSumitTextSize(16f);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.e("TAG", "onOptionsSelect, options1:" + options1 + ", options2:" + option2 + ", option3:" + options3);
                // Persists the pick and sets the result before the label is updated; both use the
                // same index options1.
                setArea(options1) ;
                tvArea.setText(areaList.get(options1));

                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llChooseArea:
                if (pvOptions != null) {
                    pvOptions.show();
                }
                break;

            case R.id.tvConfirm:

                // Confirm does not require a picked area: it writes the chosen flag, domain and
                // area, then finishes so Back does not return to this screen.
                SystemConfig.getInstance().setChoosedArea(true);
                SystemConfig.getInstance().setServerDomain(serverDomain);
                SystemConfig.getInstance().setArea(currentArea);

                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                this.finish();

                break;

        }
    }

    /**
     * The result carries the CountryCode under "COUNTRYCODE"; it reaches a caller only if this
     * activity was started for a result, once it finishes.
     */
    private void setArea(int i){
        CountryCode con = areaList1.get(i) ;
        CommonUtil.setObjectToShare(this, con,ContentCommon.DNCON);

        Intent intent = new Intent();
        intent.putExtra("COUNTRYCODE", con);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void showCountryCodeList(CountryCodeResult countryCodeResult) {
        // A null result or an empty list leaves the picker unbuilt. Each callback appends to both
        // lists, so a second callback would add duplicate entries and rebuild the picker.
        if(countryCodeResult != null){
            List<CountryCode> countryCodes = countryCodeResult.getCountryCodes();
            if(countryCodes != null && countryCodes.size() > 0){
                for(int i = 0 ; i < countryCodes.size() ; i++){
                    CountryCode con = countryCodes.get(i) ;
                    CommonUtil.Log(1, "SHIXCOUN " + con.getRegionCode() + "   " +  con.getPhoneCode() + "   " +  con.getRegionName());
                    String co = con.getRegionName()  + " [" + con.getRegionCode()+"]  [+"+con.getPhoneCode()+"]" ;
                    areaList.add(co) ;
                    areaList1.add(con) ;
                }
                // Built only after both lists are filled, because setPicker is given areaList
                // directly.
                initOptionsPickerView();
            }
        }
    }
}
