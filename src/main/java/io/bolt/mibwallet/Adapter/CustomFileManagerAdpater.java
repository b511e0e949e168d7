/*
 * Feeds a RecyclerView of saved files and folders: setData copies a FolderData list without its
 * null entries, onCreateViewHolder inflates one row layout, and onBindViewHolder fills the name,
 * icon and folder-icon visibility. Each ViewHolder looks up its child views once in its
 * constructor. A row click reports the entry's name and file path to the registered listener.
 */
package io.bolt.mibwallet.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.bolt.mibwallet.Data.FolderData;
import io.bolt.mibwallet.R;

import java.util.ArrayList;

public class CustomFileManagerAdpater extends RecyclerView.Adapter<CustomFileManagerAdpater.ViewHolder>
{
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Replaced, not modified, by setData; getItem bounds-checks against it.
     */
    private ArrayList<FolderData> folders = null;
    private OnSelectFolderListItemClickListener listener = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View convertView = null;
        private View folderView = null;
        private TextView nameSaveTextView = null;
        private ImageView folderImageView = null;

        public ViewHolder(View itemView) {
            super(itemView);

            this.convertView = itemView;
            this.folderView = itemView.findViewById(R.id.folder_view);
            this.nameSaveTextView = itemView.findViewById(R.id.name_saved);
            this.folderImageView = itemView.findViewById(R.id.folder_image_view);
        }

        public View getConverView() {
            return convertView;
        }

        public View getFolderView() {
            return folderView;
        }

        public TextView getNameSaveTextView() {
            return nameSaveTextView;
        }

        public ImageView getFolderImageView() {
            return folderImageView;
        }
    }

    public CustomFileManagerAdpater(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = null;
        if (this.context != null) {
            layoutInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }
        this.inflater = layoutInflater;
    }

    public void setOnSelectFolderListItemClickListener(OnSelectFolderListItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * A null datas gives an empty list instead of an error.
     */
    public void setData(ArrayList<FolderData> datas)
    {
        if (folders != null) {
            folders.clear();
            folders = null;
        }

        ArrayList<FolderData> folderList = new ArrayList<>();
        if (datas != null) {
            for (FolderData folder:datas) {
                if (folder == null)
                    continue;

                folderList.add(folder);
            }
        }

        folders = folderList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // setData drops nulls, so in practice this returns the position itself; the 0 fallback
        // only applies to a null entry.
        FolderData folder = folders != null ? folders.get(position) : null;
        return folder != null ? position : 0;
    }

    public FolderData getItem(int position) {
        return folders != null && position >= 0 && position < folders.size() ? folders.get(position) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With no inflater, no view can be built, so nothing is created.
        if (this.inflater == null)
            return null;

        View view = this.inflater.inflate(R.layout.list_item_file_manager, parent, false);
        if (view != null) {
            return new ViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        final FolderData folder = getItem(position);
        if (folder == null) {
            return;
        }

        if (holder.getFolderView() != null) {
            // The folder-icon flag decides visibility first; a name containing ".json" below can
            // then force it visible.
            holder.getFolderView().setVisibility(folder.getIsFolderIcon() == true ? View.VISIBLE : View.GONE);
        }

        if (holder.getFolderImageView() != null && holder.getNameSaveTextView() != null) {
            // set mib saved file icon image; a recycled row first gets the row's own icon back
            holder.getFolderImageView().setImageResource(R.drawable.mib_icon_placeholder);
            String nameText = folder.getName();
            if (!TextUtils.isEmpty(nameText)) {
                holder.getNameSaveTextView().setText(nameText);
                // The match is a substring test, so "wallet.json" and also "a.json.bak" get the
                // MIB icon and a visible folder view, whatever getIsFolderIcon said.
                if (nameText.contains(".json")) {
                    holder.getFolderView().setVisibility(View.VISIBLE);
                    holder.getFolderImageView().setImageResource(R.drawable.icon_mib);
                }
            }
        }

        if (holder.getConverView() != null) {
            holder.getConverView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder is captured at bind time. The click is ignored unless both name
                    // and path are non-empty, so the listener never receives an empty value.
                    if (listener != null && !TextUtils.isEmpty(folder.getName()) && !TextUtils.isEmpty(folder.getFilePath())) {
                        listener.onFolderItemClick(folder.getName(), folder.getFilePath());
                    }
                }
            });
        }
    }

    public interface OnSelectFolderListItemClickListener
    {
        void onFolderItemClick(String name, String path);
    }
}
