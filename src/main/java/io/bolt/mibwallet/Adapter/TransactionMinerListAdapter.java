/*
 * Backs a ListView of miner reward transactions in which each row can be shown collapsed or
 * expanded. setData takes a copy of the caller's list without null entries and asks for a redraw.
 * getView picks a layout from each item's change-view flag, then fills in the date header, amount,
 * status, hash and time. A row click flips that flag on the clicked item and clears it on every
 * other item, so at most one row is expanded. It then hands the same list to the listener, and the
 * new layouts appear only once that list comes back through setData.
 */
package io.bolt.mibwallet.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.bolt.mibwallet.Data.TransactionMinerData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

public class TransactionMinerListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    
    private final String completeStatus = "complete";
    private final String pendingStatus = "pending";

    private final String receivedType = "recived";
    private final String sentType = "Sent";

    /**
     * Internal codes that getViewType returns to choose between the normal and stretched layouts.
     * getItemViewType is not overridden, so the ListView itself sees only one row type.
     */
    private final int normalViewType = 1000;
    private final int changedViewType = 1001;

    private boolean hasSelection = false;
    private int selectedIndex = 0;

    /**
     * setData builds the list object, but its elements are the caller's objects, and the click
     * handler changes their change-view flags in place.
     */
    private ArrayList<TransactionMinerData> items = null;

    /**
     * May stay null. A click then still toggles the flags, but nothing calls setData or
     * notifyDataSetChanged, so row layouts do not change until the next setData.
     */
    private OnMinerListItemClickListener listener = null;

    public void setOnMinerListItemClickListener(OnMinerListItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    /**
     * context may be null. The inflater then stays null, and getView returns convertView unchanged
     * instead of building a row.
     */
    public TransactionMinerListAdapter(Context context) {
        this.context = context;

        if (this.context != null)
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        else
            this.inflater = null;
    }

    /**
     * Builds a new list that leaves out null entries, so getViewType and the click handler can
     * call methods on every element without checking. The old list is one this method built; it is
     * not cleared when it is the list passed in (as the click listener hands it out), since it is
     * copied from. Null or empty input gives a count of 0.
     */
    public void setData(ArrayList<TransactionMinerData> items) {
        if (this.items != null && this.items != items) {
            this.items.clear();
            this.items = null;
        }

        ArrayList<TransactionMinerData> dataList = new ArrayList<>();

        if (items != null) {
            for (TransactionMinerData item : items) {
                if (item == null) {
                    continue;
                }

                dataList.add(item);
            }
        }

        this.items = dataList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.items != null)
            return this.items.size();

        return 0;
    }

    @Override
    public TransactionMinerData getItem(int i) {
        // Returns null for an unset list or an out-of-range index instead of throwing. getView
        // relies on this and returns the bare inflated row when the item is null.
        if (this.items != null && i >= 0 && i < this.items.size())
            return items.get(i);

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reads the list directly, without getItem's bounds check, so position must be below
     * getCount(). A true change-view flag selects the stretched layout.
     */
    private int getViewType(int position) {
        TransactionMinerData item = this.items.get(position);

        boolean isStretched = item.getIsChangeView();

        if (isStretched) {
            return changedViewType;
        }

        return normalViewType;
    }

    private class TransactionMinerItemHolder {
        private View headerView;
        private TextView dateText;
        private ImageView statusImage;
        private TextView statusText;
        private View contentView;
        private TextView titleText;
        private TextView hashText;
        private TextView amountText;
        private TextView hashTimeText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.inflater == null)
            return convertView;

        // A new holder and a freshly inflated row are made on every call. convertView is not
        // reused, and the holder lives only for this call instead of being stored on the view as a
        // tag.
        TransactionMinerItemHolder holder = new TransactionMinerItemHolder();
        View v = null;

        int viewType = getViewType(position);

        if (normalViewType == viewType) {
            v = inflater.inflate(R.layout.mib_item_list_miner, parent, false);

            holder.headerView = v.findViewById(R.id.mib_item_list_miner_header_view);
            holder.contentView = v.findViewById(R.id.mib_item_list_miner_view);
            holder.dateText = (TextView) v.findViewById(R.id.mib_item_list_miner_header_date_text_view);
            holder.titleText = (TextView) v.findViewById(R.id.mib_item_list_miner_title_text_view);
            holder.amountText = (TextView) v.findViewById(R.id.mib_item_list_miner_amount_text_view);
            holder.statusImage = (ImageView) v.findViewById(R.id.mib_item_list_miner_status_image_view);
            holder.statusText = (TextView) v.findViewById(R.id.mib_item_list_miner_status_text_view);
            holder.hashText = (TextView) v.findViewById(R.id.mib_item_list_miner_hash_text_view);
            holder.hashTimeText = (TextView) v.findViewById(R.id.mib_item_list_miner_hash_time_text_view);
        } else {
            // The stretched layout fills the same holder fields as the normal one, only from its
            // own view ids.
            v = inflater.inflate(R.layout.mib_item_list_miner_stretched, parent, false);

            holder.headerView = v.findViewById(R.id.mib_item_list_miner_stretched_header_view);
            holder.contentView = v.findViewById(R.id.mib_item_list_miner_stretched_view);
            holder.dateText = (TextView) v.findViewById(R.id.mib_item_list_miner_stretched_header_date_text_view);
            holder.titleText = (TextView) v.findViewById(R.id.mib_item_list_miner_stretched_title_text_view);
            holder.amountText = (TextView) v.findViewById(R.id.mib_item_list_miner_stretched_amount_text_view);
            holder.statusImage = (ImageView) v.findViewById(R.id.mib_item_list_miner_stretched_status_image_view);
            holder.statusText = (TextView) v.findViewById(R.id.mib_item_list_miner_stretched_status_text_view);
            holder.hashText = (TextView) v.findViewById(R.id.mib_item_list_miner_stretched_hash_text_view);
            holder.hashTimeText = (TextView) v.findViewById(R.id.mib_item_list_miner_stretched_hash_time_text_view);
        }

        TransactionMinerData item = getItem(position);

        if (item == null) {
            return v;
        }

        boolean isHeaderView = item.getIsHeader();

        // Only rows flagged as headers show the date bar; all others hide it with GONE, so it
        // takes no space. If the formatted date is empty, the date text keeps its layout value.
        if (holder.headerView != null && holder.dateText != null) {
            if (isHeaderView) {
                holder.headerView.setVisibility(View.VISIBLE);

                String displayTime = Util.calDate(Util.convertTimeStampToDate(String.valueOf(item.getTimestamp())));

                if (!TextUtils.isEmpty(displayTime)) {
                    holder.dateText.setText(displayTime);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }

        // The result of Util.mibConvert gets a " MIB" suffix. An empty result leaves the amount
        // view's existing text.
        String calculatedMibValue = Util.mibConvert(item.getValue());

        if (!TextUtils.isEmpty(calculatedMibValue) && holder.amountText != null) {
            holder.amountText.setText(calculatedMibValue + " MIB");
        }

        // A status of 1 means complete. Every other value, including 0 and negatives, shows the
        // pending icon, text and colour.
        boolean isCompleted = false;

        if (item.getStatue() == 1) {
            isCompleted = true;
        }

        if (holder.statusImage != null && holder.statusText != null) {
            if (isCompleted) {
                holder.statusImage.setImageResource(R.drawable.icon_complete);
                holder.statusText.setText(R.string.text_complete);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_text_df000a));
            } else {
                holder.statusImage.setImageResource(R.drawable.icon_pending);
                holder.statusText.setText(R.string.text_pending);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_text_1d7bf4));
            }
        }

        String hashValue = item.getHash();

        if (!TextUtils.isEmpty(hashValue) && holder.hashText != null) {
            holder.hashText.setText(hashValue);
        }

        // The title is the same miner-received string for every row, whatever the item holds.
        holder.titleText.setText(context.getString(R.string.text_received_mib_miner));

        // Uses the same timestamp path as the header, but formats with dateToString instead of
        // calDate. The long timestamp is first turned into its decimal string because
        // convertTimeStampToDate is called with a String.
        String displayTime = Util.dateToString(Util.convertTimeStampToDate(String.valueOf(item.getTimestamp())));

        if (!TextUtils.isEmpty(displayTime) && holder.hashTimeText != null) {
            holder.hashTimeText.setText(Util.dateToString(Util.convertTimeStampToDate(String.valueOf(item.getTimestamp()))));
        }

        // position is captured when the row is bound. Example with three items and item 0
        // expanded: clicking row 2 sets item 2 to true and items 0 and 1 to false. Clicking row 2
        // again sets it back to false, leaving every row collapsed. Only the flags change here;
        // the redraw depends on the listener passing the list back to setData.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < items.size(); i++) {
                    TransactionMinerData itemData = items.get(i);
                    boolean isStretchedView = itemData.getIsChangeView();

                    if (i == position) {
                        items.get(i).setIsChangeView(!isStretchedView);
                    } else {
                        items.get(i).setIsChangeView(false);
                    }
                }

                if (TransactionMinerListAdapter.this.listener != null) {
                    listener.OnMinerListClick(items);
                }
            }
        });

        return v;
    }

    /**
     * Receives the adapter's own list, not a copy, after the change-view flags have been updated.
     */
    public interface OnMinerListItemClickListener {
        void OnMinerListClick(ArrayList<TransactionMinerData> items);
    }
}
