/*
 * Shows one of six help topics, picking the title and body text from the postion intent extra in
 * initViews.
 */
package com.veldavio.microshare.module.device.view.add;

import android.os.Bundle;
import android.widget.TextView;

import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class TxtActivity extends BaseActivity {

    /**
     * Index of the help topic to show; it is 0 when the extra is absent.
     */
    private int postion=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        // The extra key is spelled postion, and callers must use that exact spelling.
        postion = getIntent().getIntExtra("postion",0);
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        TextView tv_show = (TextView) findViewById(R.id.tv_show);

        // Values 0 to 5 map to help_content_1 to 6 for the title and help_txt_1 to 6 for the body,
        // so 2 shows topic 3. Any other value matches no case, leaving the title and text as the
        // layout and base class set them.
        switch (postion){
            case 0:
                setHeadTitle(getResources().getString(R.string.help_content_1));
                tv_show.setText(R.string.help_txt_1);
                break;
            case 1:
                setHeadTitle(getResources().getString(R.string.help_content_2));
                tv_show.setText(R.string.help_txt_2);
                break;
            case 2:
                setHeadTitle(getResources().getString(R.string.help_content_3));
                tv_show.setText(R.string.help_txt_3);
                break;
            case 3:
                setHeadTitle(getResources().getString(R.string.help_content_4));
                tv_show.setText(R.string.help_txt_4);
                break;
            case 4:
                setHeadTitle(getResources().getString(R.string.help_content_5));
                tv_show.setText(R.string.help_txt_5);
                break;
            case 5:
                setHeadTitle(getResources().getString(R.string.help_content_6));
                tv_show.setText(R.string.help_txt_6);
                break;


        }


    }

    @Override
    protected void initEvents() {

    }


}
