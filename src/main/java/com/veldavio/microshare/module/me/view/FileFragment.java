/*
 * Shows the user's saved videos (.mp4) or images (.jpg) from one folder tree in a two-column grid,
 * where each file is named by its creation time in milliseconds. fetchData scans the folder
 * through getVideoFile, sorts the entries newest first and posts message 1 or 2 to handler, which
 * shows the grid or the empty state. For videos, a background thread then makes missing preview
 * images and reads durations, refreshing the grid after each file. In edit mode, chooseMap holds
 * the checked files, and the delete dialog removes them from disk and then from the adapter.
 */
package com.veldavio.microshare.module.me.view;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecycleViewHolder;
import com.veldavio.common.adapter.RecyclerViewCommonAdapter;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.previewpicture.util.LookBigPicUtil;
import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.common.widget.RefreshItemDecoration;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseFragment;
import com.veldavio.microshare.module.me.model.entity.FileModel;
import com.veldavio.microshare.util.FileHelper;
import com.veldavio.microshare.util.ImageUtil;
import com.veldavio.microshare.util.TimeUtil;
import com.threadpool.ThreadPoolExecutor;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyFileActivity is expected as the host: activity is cast to it to toggle its edit button and to
 * reset it after a delete.
 */
public class FileFragment extends BaseFragment {

    private static final String TAG="FileFragment";
    private LinearLayout llNoData;
    private TextView tvTips;
    private IRecyclerView rvVideo;
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    private RecyclerViewCommonAdapter<FileModel> adapterVideo;
    /**
     * getVideoFile adds the scanned entries to this same list in place and returns it; on message
     * 1 the list is handed to the adapter.
     */
    private List<FileModel> listFile = new ArrayList<>();
    /**
     * Filled only for the image type, in the same newest-first order as the grid, so a grid
     * position can index into it for the full-screen viewer.
     */
    private List<String> imagePathList = new ArrayList<>();
    private String type;
    private Map<String, FileModel> videoThumbMap = new HashMap<>();
    /**
     * Turns the millisecond timestamp parsed from a file name into the title shown under each
     * cell.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean isEdit = false;
    private LinearLayout llDelete;
    private CheckBox cbSelectAll;
    private Dialog deleteDialog;
    /**
     * Checked files, keyed by createTime. Two files with the same timestamp in different
     * subfolders share one key, so checking both keeps only the later one.
     */
    private Map<Long,FileModel> chooseMap = new HashMap<>();

    /**
     * Both sizes are set once in onCreateView and applied to every cell's icon in convert.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Stays true for the no-argument constructor; otherwise the type constructor decides between
     * videos and images.
     */
    private boolean isVideo = true;
    /**
     * Receives the result of a scan. Message 1 shows the grid and enables the host's edit button.
     * Message 2 shows the empty-state text for the current type and hides that button. Both hide
     * the loading indicator first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            if (msg.what == 1) {
                rvVideo.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
                // The host can already be gone when a delayed message arrives.
                if(activity!=null){
                    ((MyFileActivity)activity).setEditVisible(View.VISIBLE);
                }
                adapterVideo.setData(listFile);
                adapterVideo.notifyDataSetChanged();
            } else if (msg.what == 2) {
                rvVideo.setVisibility(View.GONE);
                tvTips.setText(getString(isVideo ? R.string.my_file_no_video :R.string.my_file_no_image));
                llNoData.setVisibility(View.VISIBLE);
                if(activity!=null){
                    ((MyFileActivity)activity).setEditVisible(View.GONE);
                }
            }
        }
    };

    /**
     * Leaves type null, so fetchData takes the video branch and scans VIDEO_PATH.
     */
    public FileFragment() {
    }

    /**
     * Only the exact string "video" selects videos; any other value selects images. A null type
     * throws a NullPointerException here.
     */
    public FileFragment(String type) {
        this.type = type;
        this.isVideo=type.equals("video");
    }

    /**
     * The large loading overlay is left as a no-op; this fragment uses showLoading and hideLoading
     * instead.
     */
    @Override
    public void showLoadingLarger(String msg) {

    }

    @Override
    public void hideLoadingLarger() {

    }

    /**
     * No presenter: scanning, thumbnailing and deleting are all done directly in this fragment.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_file, null);
        setLazyLoad(true);
        // Half the screen width minus a 4dp gap, at a 16:9 ratio. Example: width 1080 px and 4dp =
        // 12 px give (1080 - 12) / 2 = 534 wide and 534 × 0.5625 = 300.375, which is cut to 300
        // high.
        imageWidth = (int) ((MicroShareApplication.width - DisplayUtil.dip2px(getActivity(), 4)) / 2f);
        imageHeight = (int) (imageWidth * 0.5625f);
        initViews(view);
        initAdapter();
        return view;
    }

    /**
     * The dialog is built once, here, and is shown by the delete button in llDelete only when
     * something is checked.
     */
    private void initDeleteDialog() {
        deleteDialog = new Dialog(activity, R.style.customDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_equ);
        deleteDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(getResources().getString(R.string.dialog_please_wait));
                Log.e(TAG,"Delete file size:"+chooseMap.size());
                deleteDialog.dismiss();
                // Files are deleted off the UI thread; their entries leave the adapter list on the UI
                // thread, together with the notify, so the grid never lays out a list changed under it.
                ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG,"Delete file size:"+chooseMap.size());
                        // Each chosen file is deleted, and for videos also its preview image; the
                        // results of delete are not checked.
                        for (FileModel fileModel : chooseMap.values()) {
                            File file = new File(fileModel.getFilePath());
                            file.delete();
                            if(isVideo){
                                File previewFile=new File(fileModel.getPreviewFilePath());
                                previewFile.delete();
                            }
                        }
                        Log.e(TAG,"Delete file success.");
                        // Adapter and view changes must happen on the UI thread, so the cleanup
                        // hops back there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(activity!=null){
                                    adapterVideo.getData().removeAll(chooseMap.values());
                                    ((MyFileActivity)activity).reset();
                                    FileFragment.this.reset();
                                    FileFragment.this.hideLoading();
                                    showToast(R.string.filemanager_delete_success);
                                    // Deleting the last file gives the same empty state as message
                                    // 2.
                                    if(adapterVideo.getData().size()==0){
                                        rvVideo.setVisibility(View.GONE);
                                        tvTips.setText(getString(isVideo ? R.string.my_file_no_video :R.string.my_file_no_image));
                                        llNoData.setVisibility(View.VISIBLE);
                                        if(activity!=null){
                                            ((MyFileActivity)activity).setEditVisible(View.GONE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void initViews(View view) {
        llNoData = (LinearLayout) view.findViewById(R.id.llNoData);
        tvTips = (TextView) view.findViewById(R.id.tvTips);
        rvVideo = (IRecyclerView) view.findViewById(R.id.rvMyFile);
        // Two columns, matching imageWidth being half the screen width.
        rvVideo.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        RefreshItemDecoration refreshItemDecoration = new RefreshItemDecoration(getActivity(), 0);
        refreshItemDecoration.setDividerHeight(21);
        refreshItemDecoration.setDividerColor(R.color.white);
        rvVideo.addItemDecoration(refreshItemDecoration);
        jcVideoPlayerStandard = (JCVideoPlayerStandard) view.findViewById(R.id.jcVideoPlayer);

        llDelete=(LinearLayout)view.findViewById(R.id.llDelete);
        cbSelectAll=(CheckBox)llDelete.findViewById(R.id.cbSelectAll);
        // Select-all rebuilds the selection from scratch: checking puts every adapter entry in
        // chooseMap, unchecking leaves it empty. A rebind then redraws every checkbox from the
        // map. setChecked(false) in reset and toogleEdit fires this listener too, but only when
        // the box was checked.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chooseMap.clear();
                if(isChecked){
                    for (FileModel fileModel : adapterVideo.getData()) {
                        chooseMap.put(fileModel.getCreateTime(),fileModel);
                    }
                }
                adapterVideo.notifyDataSetChanged();
            }
        });
        // Lets the label toggle the checkbox, which in turn runs the listener above.
        llDelete.findViewById(R.id.tvSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSelectAll.setChecked(!cbSelectAll.isChecked());
            }
        });
        llDelete.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, a toast is shown instead of the confirmation dialog.
                if(chooseMap.isEmpty()){
                    showToast(R.string.filemanager_not_choose_file);
                }else{
                    deleteDialog.show();
                }
            }
        });
        llDelete.setOnClickListener(this);
        initDeleteDialog();
    }

    @Override
    public void fetchData() {
        showLoading(getString(R.string.loading_tips));
        // The scan is posted on a new Handler with a 300 ms delay, so it runs on the looper of the
        // thread that called fetchData, after the loading indicator has been shown.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                listFile = getVideoFile(listFile, new File(isVideo ? FileHelper.VIDEO_PATH : FileHelper.IMAGE_PATH));
                Log.e(TAG,"list file size:"+listFile.size());
                // Cleared before each scan so the viewer list does not keep paths from an earlier
                // load.
                imagePathList.clear();
                if (CollectionUtil.isEmpty(listFile)) {
                    handler.sendEmptyMessage(2);
                } else {
                    // Newest first. Comparing instead of subtracting avoids int overflow on large
                    // gaps. Example: createTime 2000 against 1000 returns -1, so 2000 comes first.
                    Collections.sort(listFile, new Comparator<FileModel>() {
                        @Override
                        public int compare(FileModel lhs, FileModel rhs) {
                            long ltime = lhs.getCreateTime();
                            long rtime = rhs.getCreateTime();
                            if (ltime > rtime) {
                                return -1;
                            } else if (ltime < rtime) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    handler.sendEmptyMessage(1);
                    if ("image".equalsIgnoreCase(type)) {
                        for (FileModel fileModel : listFile) {
                            imagePathList.add(fileModel.getFilePath());
                        }
                    } else {
                        // Decoding video frames is slow, so previews and durations are filled in
                        // on a separate thread after the grid is already shown.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < listFile.size(); i++) {
                                    FileModel fileModel = listFile.get(i);
                                    File file = new File(fileModel.getPreviewFilePath());
                                    // savePreviewImage also sets the duration, so readVideoTime is
                                    // needed only when the preview already exists on disk.
                                    if (!file.exists()) {
                                        savePreviewImage(fileModel);
                                    } else {
                                        readVideoTime(fileModel);
                                    }
                                    // Refreshing after each file lets thumbnails and times appear
                                    // one by one instead of all at the end.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapterVideo.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                }

            }
        }, 300);
    }

    private void initAdapter() {
        // The adapter starts with an empty list; the real data arrives through handler message 1.
        adapterVideo = new RecyclerViewCommonAdapter<FileModel>(getActivity(), R.layout.rv_item_my_file, new ArrayList<FileModel>()) {
            @Override
            protected void convert(RecycleViewHolder holder, final FileModel fileModel, int position) {
                ImageView ivIcon = (ImageView) holder.getView(R.id.ivIcon);
                ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Sizes are forced on every bind because cells are recycled.
                ivIcon.getLayoutParams().width = imageWidth;
                ivIcon.getLayoutParams().height = imageHeight;

                ImageView ivPlay = (ImageView) holder.getView(R.id.ivPlay);
                TextView tvTime = (TextView) holder.getView(R.id.tvTime);
                CheckBox cbSelect=(CheckBox)holder.getView(R.id.cbSelect);
                if (isVideo) {
                    // In edit mode the duration and the play icon are hidden so the checkbox is
                    // not covered.
                    tvTime.setVisibility(isEdit ?View.GONE:View.VISIBLE);
                    tvTime.setText(fileModel.getVideoTime());
                    Glide.with(activity).load(fileModel.getPreviewFilePath())
                            .placeholder(R.drawable.home_nopicture)
                            .into(ivIcon);
                    ivPlay.setVisibility(isEdit ?View.GONE:View.VISIBLE);
                    holder.setText(R.id.tvTitle, fileModel.getFileName());
                } else {
                    ivPlay.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    Glide.with(activity).load(fileModel.getFilePath())
                            .placeholder(R.drawable.home_nopicture).into(ivIcon);
                    holder.setText(R.id.tvTitle, fileModel.getFileName());
                }
                Log.e(TAG,"image path list:"+imagePathList.size());

                holder.getView(R.id.ivIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isEdit){ //编辑状态
                            // Tapping the picture in edit mode flips the checkbox, whose listener
                            // below updates chooseMap.
                            cbSelect.setChecked(!cbSelect.isChecked());
                        }else{
                            if (isVideo) {
                                // Saved progress is cleared so every playback starts from the
                                // beginning of the local file.
                                JCUtils.clearSavedProgress(getActivity(), "file://" + fileModel.getFilePath());
                                jcVideoPlayerStandard.setUp("file://" + fileModel.getFilePath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, fileModel.getFileName());
                                // A static setting: fullscreen opens in landscape, which triggers
                                // the landscape branch of onConfigurationChanged.
                                JCVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                jcVideoPlayerStandard.onStateNormal();
                                jcVideoPlayerStandard.startVideo();
                                jcVideoPlayerStandard.startWindowFullscreen();
                            } else {
                                // imagePathList is in the grid's newest-first order; the grid
                                // position is shifted down by 2 before it is passed to the viewer.
                                LookBigPicUtil.lookBigPic(getActivity(), ivIcon, imagePathList,  position-2, 10, 21,2, true, true);
                            }
                        }
                        
                    }
                });
                
                // The listener must be replaced before setChecked below. Otherwise a recycled
                // view's old listener, bound to another file, would fire and add or remove the
                // wrong key.
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.e(TAG,"onCheckedChanged:"+isChecked);
                        if(isChecked){
                            chooseMap.put(fileModel.getCreateTime(),fileModel);
                        }else{
                            Log.e(TAG,"choose size remove size");
                            chooseMap.remove(fileModel.getCreateTime());
                        }
                    }
                });
                
                // Checkbox state is rebuilt from chooseMap on every bind, because recycled views
                // keep their previous state.
                if(isEdit){
                    cbSelect.setVisibility(View.VISIBLE);
                    cbSelect.setChecked(chooseMap.containsKey(fileModel.getCreateTime()));
                }else{
                    cbSelect.setVisibility(View.GONE);
                }
            }
        };
        rvVideo.setIAdapter(adapterVideo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Transparent status bar while the player is in landscape, yellow otherwise.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setStatusBarColor(android.R.color.transparent);
        } else {
            activity.setStatusBarColor(R.color.yellow);
        }
    }

    /**
     * listFiles is called only for its filter; the array it returns is ignored. Accepted files are
     * added to list inside accept. Names without a dot are treated as folders and searched
     * recursively. Example: "1500000000000.mp4" gives createTime 1500000000000 and a formatted
     * date as its title. "clip.mp4" fails to parse and is skipped. "1500000000000.a.jpg" has the
     * extension ".a.jpg" and is skipped. A missing folder makes listFiles return null, and nothing
     * is added.
     */
    private List<FileModel> getVideoFile(final List<FileModel> list, File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                // The first dot splits the name, so everything after it counts as the extension.
                int i = name.indexOf('.');
                if (i != -1) {
                    String fileName = name.substring(0, i);
                    name = name.substring(i);
                    long createTime=0;
                    try {
                        createTime=Long.valueOf(fileName);//用创建时间作为文件名称
                        fileName=dateFormat.format(new Date(createTime));
                    }catch (Exception e){
                        return false;
                    }
                    if (isVideo) {
                        if (name.equalsIgnoreCase(".mp4")) {
                            FileModel video = new FileModel();
                            long length = file.getUsableSpace();
                            video.setFileName(fileName);
                            video.setFilePath(file.getAbsolutePath());
                            video.setFileSize(file.length());
                            video.setCreateTime(createTime);
                            list.add(video);
                            return true;
                        }
                    } else {
                        if (name.equalsIgnoreCase(".jpg")) {
                            FileModel video = new FileModel();
                            long length = file.getUsableSpace();
                            video.setFileName(fileName);
                            video.setFilePath(file.getAbsolutePath());
                            video.setFileSize(file.length());
                            video.setCreateTime(createTime);
                            list.add(video);
                            return true;
                        }
                    }
                } else {
                    if (file.isDirectory()) {
                        getVideoFile(list, file);
                        return false;
                    }
                }
                return false;
            }
        });
        return list;
    }

    /**
     * Writes a frame of the video to the preview path and sets the duration text. Durations come
     * in milliseconds and are cut to whole seconds: "65432" becomes 65 before
     * TimeUtil.getTimeDesc. The duration is parsed before the bitmap is saved, so a missing
     * duration throws, is caught, and leaves no preview file; the next fetch then tries again.
     */
    private void savePreviewImage(FileModel fileModel) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileModel.getFilePath());
            Bitmap bitmap = retriever.getFrameAtTime();
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            fileModel.setVideoTime(TimeUtil.getTimeDesc(Integer.parseInt(duration) / 1000));
            // kind is fixed to MINI_KIND, so the frame is saved at full size.
            int kind = MediaStore.Video.Thumbnails.MINI_KIND;
            if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }

            if (bitmap != null) {
                ImageUtil.saveBitmap(bitmap, fileModel.getPreviewFilePath());
            }
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                // Release is in finally so the native retriever is freed on every path, including
                // a failed setDataSource.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the duration is read; it uses the same millisecond-to-seconds conversion as
     * savePreviewImage, and any runtime failure leaves the time unset.
     */
    private void readVideoTime(FileModel fileModel) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileModel.getFilePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            fileModel.setVideoTime(TimeUtil.getTimeDesc(Integer.parseInt(duration) / 1000));
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVideo) {//控制回退按钮
            // The root view has to hold focus to get key events at all.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back first lets the player leave fullscreen; if it does, the event
                            // is consumed, otherwise false passes it on to the host.
                            if (JCVideoPlayer.backPress()) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and drops the player's surface.
        JCMediaManager.textureView = null;
        JCVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending scan results are dropped so they don't touch views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 编辑与非编辑状态切换
     */
    public void toogleEdit() {
        // Each switch starts with an empty selection; the rebind then shows or hides every
        // checkbox together.
        isEdit=!isEdit;
        chooseMap.clear();
        cbSelectAll.setChecked(false);
        llDelete.setVisibility(isEdit?View.VISIBLE:View.GONE);
        adapterVideo.notifyDataSetChanged();
    }
    
    /**
     * 状态重置
     */
    public void reset(){
        // Unlike toogleEdit, this always ends in non-edit mode, whatever the state was before.
        isEdit=false;
        chooseMap.clear();
        cbSelectAll.setChecked(false);
        llDelete.setVisibility(View.GONE);
        adapterVideo.notifyDataSetChanged();
    }
    
    /**
     * 当前数据大小
     */
    public int getDataSize(){
        // Returns 0 before initAdapter has run as well as when the list is empty.
        if(adapterVideo!=null&&adapterVideo.getData().size()>0){
            return adapterVideo.getData().size();
        }
        return 0;
    }
}
