/*
 * Builds a file screen with two tabs, video and image, each backed by a FileFragment shown in a
 * pager, plus an edit toggle and a button that opens the system file picker. initData fills the
 * tab titles before initViews uses them. Tab selection, the edit label and the fragment list are
 * kept in step through the shared fields fragments and isEdit. Video playback is stopped when the
 * activity pauses.
 */
package com.veldavio.microshare.module.me.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.common.widget.ScrollViewPager;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.util.FileHelper;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹activity
 */

public class MyFileActivity extends BaseActivity {
    private SegmentTabLayout smTab;
    private ScrollViewPager viewPager;
    private List<Fragment> fragments;
    private String[] mTitles;  //视频、图片
    private TextView tvEdit, tvFile;
    /**
     * Tracks which label the edit button shows; it is set back to false on every tab switch and by
     * reset().
     */
    private boolean isEdit = false;

    @Override
    protected BasePresenter createPresenter() {
        return null;  //不需要在这里创建Presenter
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file);
    }

    @Override
    protected void initData(Bundle savedInstance) {
        // Title order must match the fragment order added at the end of initViews: index 0 is
        // video, index 1 is image.
        mTitles = new String[]{getResources().getString(R.string.my_file_video),
                getString(R.string.my_file_image)};
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.white);
        smTab = (SegmentTabLayout) findViewById(R.id.smTab);
        smTab.setTabData(mTitles);
        // This listener reads viewPager, tvEdit and fragments, which are assigned further down, so
        // all of them must be set before a tab is selected.
        smTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                tvEdit.setText(getString(R.string.edit));
                // Picks the tab being left: position 0 gives 1 and position 1 gives 0, so that
                // fragment's edit state is reset.
                int notIndex = position == 0 ? 1 : 0;
                ((FileFragment) fragments.get(notIndex)).reset();
                // The edit button is shown only if the newly selected fragment has at least one
                // item.
                tvEdit.setVisibility(((FileFragment) fragments.get(position)).getDataSize() > 0 ? View.VISIBLE : View.GONE);

                isEdit = false;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager = (ScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setCanScroll(false);
        // The null check keeps an existing list instead of replacing it.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FileFragment) fragments.get(viewPager.getCurrentItem())).toogleEdit();
                        // The label is chosen before isEdit flips. When isEdit is false, the label
                        // becomes "finish" and isEdit becomes true; the next click shows "edit"
                        // again.
                        tvEdit.setText(getString(isEdit ? R.string.edit : R.string.finish));
                        isEdit = !isEdit;
                    }
                });

        //跳转手机系统文件管理
        tvFile = (TextView) findViewById(R.id.tvFile);
        tvFile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(FileHelper.APP_DIR_HEAD);
                        // The picker is aimed at the parent of the app directory, not the
                        // directory itself.
                        File parentFlie = new File(file.getParent());

                        Intent intent= new Intent(Intent.ACTION_GET_CONTENT);
                        Uri uri = Uri.fromFile(parentFlie);
                        // Up to Android M, a file URI of the parent directory is used. Later
                        // versions use a FileProvider content URI for the app directory, with the
                        // authority "<package>.provider" and read permission granted.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            uri = Uri.fromFile(parentFlie);
                        } else {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(MyFileActivity.this, getPackageName() + ".provider", file);
                        }
                        intent.setDataAndType(uri, "*/*");

                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // If no activity can handle the chooser, the exception is printed and
                            // the click does nothing else.
                            startActivity(Intent.createChooser(intent, ""));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        // "video" and "image" are added in this order to match the tab titles. The list must be
        // filled before the adapter is set.
        fragments.add(new FileFragment("video"));
        fragments.add(new FileFragment("image"));
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.lyBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // If the video player handles the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the player's shared texture view and releases every video, so playback does not
        // continue in the background.
        JCMediaManager.textureView = null;
        JCVideoPlayer.releaseAllVideos();
    }


    /**
     * Lets other code put the edit button back to its "edit" label and leave edit mode.
     */
    public void reset() {
        tvEdit.setText(R.string.edit);
        isEdit = false;
    }

    public void setEditVisible(int visibility){
        tvEdit.setVisibility(visibility);
    }

    /**
     * Serves the same fragment instances held in fragments. Titles come from the segment tabs,
     * which is why getPageTitle returns null.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
