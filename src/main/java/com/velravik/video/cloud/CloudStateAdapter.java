/*
 * Shows one row per device with its name and a text for its cloud service state, and opens the
 * live camera screen when a row is tapped. updateData replaces the whole list and redraws it. Each
 * bind shows the alias of the attached Device, or the bare device id when there is none, and turns
 * the CloudDetailState into a localized string. A tap finds the device id in the shared
 * SystemValue.mDNDeviceList and stores its index and a device type of 1 in SystemValue before
 * starting DNCloudCameraLiveActivity.
 */
package com.velravik.video.cloud;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.DNCloudCameraLiveActivity;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.msharepro.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per device: its name and the state of its cloud recording service.
 */
public class CloudStateAdapter extends RecyclerView.Adapter<CloudStateAdapter.CloudStateViewHolder> {

    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before any data arrives.
     */
    private List<DeviceCloudInfo> infos = new ArrayList<>();

    public CloudStateAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<DeviceCloudInfo> list) {
        // The caller's list is kept itself, not copied. Changes made to it later only show after
        // another updateData or notify call.
        infos = list;
        notifyDataSetChanged();
    }

    @Override
    public CloudStateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CloudStateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud_state, parent, false));
    }

    @Override
    public void onBindViewHolder(CloudStateViewHolder holder, int position) {
        final DeviceCloudInfo info = infos.get(position);
        holder.tvDevName.setText(info.getDevice() != null ? info.getDevice().getAlias() : info.getDeviceId());
        holder.tvCloudState.setText(getStateText(info));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry is checked. Each match sets shix_position and starts the activity,
                // so a duplicated id starts it once per match and keeps the last index.
                for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                    Device dev = SystemValue.mDNDeviceList.get(i).getDnDevice();
                    // Entries without a Device are skipped. Tapping a device that is missing from
                    // the shared list does nothing.
                    if (dev != null && dev.getDeviceId().equals(info.getDeviceId())) {
                        SystemValue.shix_position = i;
                        SystemValue.shix_devicetype = 1;
                        context.startActivity(new Intent(context, DNCloudCameraLiveActivity.class));
                    }
                }
            }
        });
    }

    private String getStateText(DeviceCloudInfo info) {
        // A null state shows the same text as NOT_SUPPORT and as any state without its own case.
        if (info.getCloudState() == null) {
            return context.getString(R.string.not_support);
        }
        switch (info.getCloudState()) {
            case NOT_OPEN:
                return context.getString(R.string.dev_not_yet_open_cloud);
            case HAS_EXPIRED:
                return context.getString(R.string.has_expired);
            case NEAR_EXPIRE:
                // Days left come from integer division, rounded down: an expiry 60 hours away
                // gives 216000000 / 86400000 = 2.
                return context.getString(R.string.near_expire,
                        (info.getCloudInfo().getExpireTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
            case OPENED_NORMAL:
                // Shows the expiry day as year.month.day in the device's default locale, followed
                // by the expire label.
                return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(info.getCloudInfo().getExpireTime()))
                        + " " + context.getString(R.string.expire);
            default:
                return context.getString(R.string.not_support);
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    /**
     * Looks up the two text views once when a row is inflated, so binding does not search the
     * layout again.
     */
    static class CloudStateViewHolder extends RecyclerView.ViewHolder {
        TextView tvDevName;
        TextView tvCloudState;

        CloudStateViewHolder(View itemView) {
            super(itemView);
            tvDevName = (TextView) itemView.findViewById(R.id.tvDevName);
            tvCloudState = (TextView) itemView.findViewById(R.id.tvCloudState);
        }
    }
}
