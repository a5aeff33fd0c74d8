/*
 * Decides whether to show an app update prompt, shows it as a dialog, and sends the user to an app
 * store to upgrade. One shared instance holds the preferences file that stores when the prompt was
 * last shown, and showVersionUpdate reads and rewrites that time so that a prompt which is not
 * forced appears at most once per interval. Tapping update leads one of three ways. With no market
 * list it opens a fixed web store page. Otherwise getAppInfoList keeps only the listed store
 * packages that are installed, and the code opens the single match directly, offers several in a
 * grid, or opens the web page if none is installed.
 */
package com.veldavio.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.entity.AppInfo;
import com.veldavio.common.entity.AppVersionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断软件版本是否需要更新,弹出升级提示框，打开应用市场升级
 */
public final class VersionHelper {

    private static final String TAG = "VersionHelper";

    /**
     * Built lazily by getInstance and reused after that.
     */
    private static VersionHelper versionHelper;

    private static final String VERSION_STATUS = "versionStatus";
    private static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    /**
     * Static so that getInstance can tell whether the preferences file has been opened, and builds
     * a new instance while it is null.
     */
    private static SharedPreferences versionSP;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, so there is at least one day between prompts that are
     * not forced.
     */
    private static long CHECK_INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * Refreshed from preferences at every check that is not forced.
     */
    private long lastUpdateTime = 0;
    /**
     * The app's own package id, used in the web store link.
     */
    private String packageName = "";

    private VersionHelper(Context context) {
        versionSP = context.getSharedPreferences(VERSION_STATUS,
            Activity.MODE_PRIVATE);
        packageName = context.getPackageName();
    }

    public static VersionHelper getInstance(Context context) {
        // Only the context of the call that builds the instance is used; later calls with other
        // contexts get the same instance.
        if (versionHelper == null || versionSP == null) {
            versionHelper = new VersionHelper(context);
        }
        return versionHelper;
    }

    /**
     * When isForceShow is true the interval check is skipped and no time is recorded.
     * appVersionInfo and its update log must be non-null, because both are dereferenced below.
     */
    public void showVersionUpdate(final Activity activity, final AppVersionInfo appVersionInfo, boolean isForceShow) {
        if (versionSP == null) {
            return;
        }

        if (!isForceShow) {

            lastUpdateTime = versionSP.getLong(LAST_UPDATE_TIME, 0);

            // Shows when the server marks the update as forced, when no time is stored yet (0), or
            // when a full interval has passed. Example: last shown 3 hours ago gives 10,800,000 <
            // 86,400,000, so the method returns without a dialog. The time is recorded when the
            // prompt is decided, not when the user acts, and commit writes it synchronously so the
            // next call sees it.
            if ((appVersionInfo.isForceUpdate() || lastUpdateTime == 0) || (System.currentTimeMillis() - lastUpdateTime) >= CHECK_INTERVAL) {
                SharedPreferences.Editor editor = versionSP.edit();
                editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
                editor.commit();
            } else {
                return;
            }

        }

        final Dialog updateDialog = new Dialog(activity, R.style.customDialog);
        final View view = LayoutInflater.from(activity).inflate(
            R.layout.dialog_update_version, null);
        updateDialog.setContentView(view);

        Window dialogWindow = updateDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_slide_top_in_out_fade);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A width of 260 dp, converted to pixels for this screen.
        lp.width = DisplayUtil.dip2px(activity, 260);
        // Taps outside do not close the dialog, but the back key still does unless the update is
        // forced (see below).
        updateDialog.setCanceledOnTouchOutside(false);

        TextView tvUpdateLog = (TextView) updateDialog
            .findViewById(R.id.tvUpdateLog);
        // Turns the two-character sequence backslash-n from the server text into real line breaks.
        tvUpdateLog.setText(appVersionInfo.getUpdateLog().replace("\\n", "\n"));

        TextView tvCancel = (TextView) updateDialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        // For a forced update the back key cannot cancel, and the cancel button and its divider
        // are hidden, so update is the only choice.
        if (appVersionInfo.isForceUpdate()) {
            updateDialog.setCancelable(false);
            tvCancel.setVisibility(View.GONE);
            updateDialog.findViewById(R.id.tvUpdateSplit).setVisibility(View.GONE);
        }

        TextView tvUpdate = (TextView) updateDialog
            .findViewById(R.id.tvUpdate);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A forced dialog stays open, so the user still faces it after coming back from
                // the store.
                if (!appVersionInfo.isForceUpdate()) {
                    updateDialog.dismiss();
                }

                if (StringUtil.isEmpty(appVersionInfo.getMarket())) {
                    // 跳转到小米应用市场
                    openBrowser(activity,
                        String.format("http://app.mi.com/details?id=%s",packageName));
                } else {
                    // The market field holds store package names separated by semicolons, for
                    // example "a;b" gives two candidates. They are kept in this order, minus any
                    // that are not installed.
                    String[] appList = appVersionInfo.getMarket().split(";");

                    long curTime = System.currentTimeMillis();
                    final List<AppInfo> appInfoList = getAppInfoList(activity,
                        appList);
                    Log.e(TAG,("cost time:" + (System.currentTimeMillis() - curTime)));

                    // None of the listed stores is installed, so the code falls back to the web
                    // page.
                    if (appInfoList.size() == 0) {
                        if (!appVersionInfo.isForceUpdate()) {
                            updateDialog.dismiss();
                        }
                        // 跳转到小米应用市场
                        openBrowser(activity,
                            String.format("http://app.mi.com/details?id=%s", packageName));
                    } else if (appInfoList.size() == 1) {
                        AppInfo appInfo = appInfoList.get(0);
                        // Passes the chosen store's package, which limits the intent to that
                        // store, and this app's package id as the item to show.
                        openMarket(activity, appInfo.getPackageName(), activity.getApplication().getPackageName());
                        if (!appVersionInfo.isForceUpdate()) {
                            updateDialog.dismiss();
                        }
                    } else {
                        // With two or more installed stores, a second dialog lets the user pick
                        // one from a grid.
                        final Dialog marketDialog = new Dialog(activity,
                            R.style.customDialog);
                        final View marketView = LayoutInflater.from(activity)
                            .inflate(R.layout.dialog_update_market, null);

                        final GridView gvAppMarket = (GridView) marketView
                            .findViewById(R.id.gvAppMarket);

                        marketDialog.setContentView(marketView);

                        Window dialogWindow = marketDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow
                            .getAttributes();
                        lp.width = DisplayUtil.dip2px(activity, 260);
                        marketDialog.setCanceledOnTouchOutside(false);

                        CommonAdapter<AppInfo> marketAdapter = new CommonAdapter<AppInfo>(
                            activity, appInfoList,
                            R.layout.gv_item_app_market) {
                            @Override
                            public void convert(ViewHolder holder,
                                                AppInfo appInfo) {
                                holder.setText(R.id.tvMarkName,
                                    appInfo.getAppName());
                                holder.setImageDrawable(R.id.ivAppIcon,
                                    appInfo.getAppIcon());
                            }
                        };
                        gvAppMarket.setAdapter(marketAdapter);
                        gvAppMarket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes the same list that was given to the adapter.
                                AppInfo appInfo = appInfoList.get(position);
                                openMarket(activity, appInfo.getPackageName(), activity.getApplication().getPackageName());
                                marketDialog.dismiss();
                            }
                        });
                        marketDialog.show();
                    }
                }
            }

        });
        updateDialog.show();
    }

    /**
     * 打开应用市场
     */
    private void openMarket(Activity activity, String packageName,
                            String myPackageName) {
        // Builds a market details URI for this app. setPackage limits it to the chosen store, and
        // any exception from starting the activity, for example when no activity matches, becomes
        // a toast.
        Uri uri = Uri.parse("market://details?id=" + myPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtil.showToast(activity, "打开应用市场失败, 请稍后重试");
        }
    }

    /**
     * 打开浏览器
     */
    private void openBrowser(Activity activity, String url) {
        // An empty URL gets a toast and nothing is launched.
        if (StringUtil.isEmpty(url)) {
            CommonUtil.showToast(activity, "无法打开链接地址");
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system pick a handler for the URL; if none can start, the catch
            // below shows a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtil.showToast(activity, "打开链接失败, 请稍后再试");
        }
    }

    /**
     * 获取应用市场的信息
     */
    private List<AppInfo> getAppInfoList(Context context, String[] appList) {
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();

        // Null or empty input gives an empty list, which the caller treats as no store installed.
        if (appList == null || appList.length <= 0) {
            return appInfoList;
        }

        PackageManager pm = context.getPackageManager();
        for (String appPackageName : appList) {
            ApplicationInfo appInfo = null;
            try {
                // Packages that are not installed throw NameNotFoundException and are skipped, so
                // the result holds only installed apps.
                appInfo = pm.getApplicationInfo(appPackageName, 0);
                if (appInfo == null) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            AppInfo tmpInfo = new AppInfo();
            tmpInfo.appName = appInfo.loadLabel(pm).toString();
            try {
                // If this lookup fails, the entry is still added with its label and icon but with
                // no package name or version.
                PackageInfo pinfo = pm.getPackageInfo(appPackageName, 0);

                tmpInfo.packageName = pinfo.packageName;
                tmpInfo.versionName = pinfo.versionName;
                tmpInfo.versionCode = pinfo.versionCode;

            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            tmpInfo.appIcon = appInfo.loadIcon(context.getPackageManager());

            appInfoList.add(tmpInfo);

        }

        return appInfoList;
    }
}
