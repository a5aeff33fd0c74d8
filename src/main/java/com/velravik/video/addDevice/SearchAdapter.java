/*
 * RecyclerView adapter that lists discovered devices with ID, owner, a type label, online status
 * and an add button. It holds its own copy of the list, which updateDataSrc replaces as a whole.
 * Tapping add sends the supplied Handler an empty message whose what is the row position, so the
 * handler must map that index back to the list it passed in.
 */
package com.velravik.video.addDevice;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.video.addDevice.entity.DeviceInfoEntity;
import com.msharepro.camera.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private Context mContext;
    private List<DeviceInfoEntity> mDatas;
    private Handler handler;

    /**
     * Copies datas into a new list, so later changes to the caller's list are not seen until
     * updateDataSrc; datas must be non-null.
     */
    public SearchAdapter(Context mContext, List<DeviceInfoEntity> datas, Handler handler) {
        this.mContext = mContext;
        this.mDatas = new ArrayList<>();
        this.mDatas.addAll(datas);
        this.handler = handler;
    }

    /**
     * Clears, refills and refreshes every row; the caller's list is copied, not kept.
     */
    public void updateDataSrc(List<DeviceInfoEntity> datas) {
        this.mDatas.clear();
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_dev,
                viewGroup, false);
        SearchViewHolder viewholder = new SearchViewHolder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        final DeviceInfoEntity devInfo = mDatas.get(position);
        // A null owner is shown as empty text.
        if(devInfo.getOwnerAccount() == null) {
            holder.mOwnerTv.setText("");
        } else {
            holder.mOwnerTv.setText(devInfo.getOwnerAccount());
        }
        holder.mIdTv.setText(devInfo.getDeviceId());
        // Numeric device-type codes map to fixed labels, for example type 21 shows "BAT_CAMERA";
        // any unlisted code shows an empty label.
        if(devInfo.getDeviceType() == 16) {
            holder.mOnlineType.setText("IPC_PTZ_CAMERA");
        } else if(devInfo.getDeviceType() == 21) {
            holder.mOnlineType.setText("BAT_CAMERA");
        } else if(devInfo.getDeviceType() == 22) {
            holder.mOnlineType.setText("BAT_DOORBELL");
        } else if(devInfo.getDeviceType() == 23) {
            holder.mOnlineType.setText("BAT_SUNCAMER");
        } else if(devInfo.getDeviceType() == 33) {
            holder.mOnlineType.setText("BAT_LED_CAMERA");
        } else {
            holder.mOnlineType.setText("");
        }

        if(devInfo.getOnlineType() == OnlineType.OFFLINE) {
            holder.mAddStatus.setText(R.string.search_state_offline);
        } else if(devInfo.getOnlineType() == OnlineType.ONLINE) {
            holder.mAddStatus.setText(R.string.search_state_online);
        } else if(devInfo.getOnlineType() == OnlineType.OTHER) {
            holder.mAddStatus.setText(R.string.search_state_other);
        } else if(devInfo.getOnlineType() == OnlineType.SUSPEND) {
            holder.mAddStatus.setText(R.string.search_state_susend);
        }

        // A non-blank owner hides the add button and removes its listener. An owner of "  " trims
        // to empty and counts as unowned.
        if(devInfo.getOwnerAccount() != null && !"".equals(devInfo.getOwnerAccount().trim())) {
            holder.mDevAddBtn.setVisibility(View.GONE);
            holder.mDevAddBtn.setOnClickListener(null);
        } else {
            holder.mDevAddBtn.setVisibility(View.VISIBLE);
            // The click sends the position captured at bind time, for example row 3 sends a
            // message with what = 3.
            holder.mDevAddBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(position);
                }
            });
            // The listener is already attached, but OFFLINE hides the button again. OTHER and
            // SUSPEND keep the VISIBLE state set above.
            if(devInfo.getOnlineType() == OnlineType.OFFLINE) {
                holder.mDevAddBtn.setVisibility(View.GONE);
            } else if(devInfo.getOnlineType() == OnlineType.ONLINE) {
                holder.mDevAddBtn.setVisibility(View.VISIBLE);
            }else if(devInfo.getOnlineType() == OnlineType.OTHER) {

            } else if(devInfo.getOnlineType() == OnlineType.SUSPEND) {

            }

        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the child views of item_search_dev, so binding avoids repeated findViewById lookups.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        Button mDevAddBtn;
        TextView mIdTv, mOwnerTv, mOnlineType, mAddStatus;
        TextView mOwnerTitleTv;

        public SearchViewHolder(View itemView) {
            super(itemView);
            mDevAddBtn = (Button)itemView.findViewById(R.id.tv_dev_status);
            mIdTv = (TextView) itemView.findViewById(R.id.tv_id_content);
            mOwnerTv = (TextView)itemView.findViewById(R.id.tv_owner_content);
            mOwnerTitleTv = (TextView)itemView.findViewById(R.id.tv_owner_title);
            mOnlineType = (TextView)itemView.findViewById(R.id.tv_onlinet_content);
            mAddStatus = (TextView)itemView.findViewById(R.id.tv_addstatus_content);
        }
    }

}
