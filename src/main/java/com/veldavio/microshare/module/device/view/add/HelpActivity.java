/*
 * Shows a help list of six rows, each of which opens TxtActivity with the "postion" extra set to
 * that row's zero-based index.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only sets the layout; the title, status bar and row listeners are set up in initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Delegates to BaseActivity; nothing is loaded here.
        super.initData(savedInstanceState);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        setHeadTitle(getResources().getString(R.string.help_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        // All six rows share this activity as their listener; onClick tells them apart by view id.
        findViewById(R.id.rl_1).setOnClickListener(this);
        findViewById(R.id.rl_2).setOnClickListener(this);
        findViewById(R.id.rl_3).setOnClickListener(this);
        findViewById(R.id.rl_4).setOnClickListener(this);
        findViewById(R.id.rl_5).setOnClickListener(this);
        findViewById(R.id.rl_6).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click. Row ids rl_1 to rl_6 then map to positions
        // 0 to 5; for example, rl_4 opens TxtActivity with postion 3. Other ids are left to the
        // base handler.
        super.onClick(v);

        switch (v.getId()){
            case R.id.rl_1:
                Intent i1 = new Intent(this,TxtActivity.class);
                i1.putExtra("postion",0);
                startActivity(i1);
                break;
            case R.id.rl_2:
                Intent i2 = new Intent(this,TxtActivity.class);
                i2.putExtra("postion",1);
                startActivity(i2);
                break;
            case R.id.rl_3:
                Intent i3 = new Intent(this,TxtActivity.class);
                i3.putExtra("postion",2);
                startActivity(i3);
                break;
            case R.id.rl_4:
                Intent i4 = new Intent(this,TxtActivity.class);
                i4.putExtra("postion",3);
                startActivity(i4);
                break;
            case R.id.rl_5:
                Intent i5 = new Intent(this,TxtActivity.class);
                i5.putExtra("postion",4);
                startActivity(i5);
                break;
            case R.id.rl_6:
                Intent i6 = new Intent(this,TxtActivity.class);
                i6.putExtra("postion",5);
                startActivity(i6);
                break;
        }
    }
}
