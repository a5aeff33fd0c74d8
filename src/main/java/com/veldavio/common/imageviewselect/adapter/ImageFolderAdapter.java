/*
 * RecyclerView adapter that shows one row per media folder, with a 300x300 thumbnail of its first
 * image, its name and its image count. Callers supply folders through bindFolder and register a
 * listener; tapping a row refreshes all rows, then passes that folder's name and images to the
 * listener.
 */
package com.veldavio.common.imageviewselect.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veldavio.common.R;
import com.veldavio.common.imageviewselect.model.LocalMedia;
import com.veldavio.common.imageviewselect.model.LocalMediaFolder;
import com.veldavio.common.imageviewselect.utils.DraweeUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount is zero before bindFolder runs; bindFolder stores the caller's
     * list reference, which must not be null.
     */
    private List<LocalMediaFolder> folders = new ArrayList<>();
    private Context context;
    /**
     * Optional; row taps do nothing while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String folderName, List<LocalMedia> images);
    }

    public ImageFolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole data set and redraws every row, since no finer change is reported.
     */
    public void bindFolder(List<LocalMediaFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public ImageFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_album_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final LocalMediaFolder folder = folders.get(i);
        DraweeUtils.showThumb(Uri.parse( "file://" + folder.getFirstImagePath()), viewHolder.firstImage, 300, 300);
        viewHolder.folderName.setText(folder.getName());
        viewHolder.imageNum.setText(context.getString(R.string.num_count, folder.getImageNum()));
        // A new listener on each bind captures this row's folder, so a recycled view never reports
        // an earlier folder.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    notifyDataSetChanged();
                    onItemClickListener.onItemClick(folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Finds the thumbnail, name and count views once per inflated row, so binding need not search
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View contentView;
        SimpleDraweeView firstImage;
        TextView folderName, imageNum;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            firstImage = (SimpleDraweeView) itemView.findViewById(R.id.ivFolder);
            folderName = (TextView) itemView.findViewById(R.id.tvFolderName);
            imageNum = (TextView) itemView.findViewById(R.id.tvImageCount);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
