/*
 * Backs a ListView of wallet transactions with collapsible rows. setData keeps a copy of the
 * caller's list without nulls, and getView inflates a normal or stretched layout from each item's
 * change-view flag. A row click leaves at most one item expanded and passes the list to the
 * listener. Each row shows a date header, a MIB amount, a status chosen by a status string, and
 * the counterpart address chosen by a type string. The stretched layout adds block hash, sender,
 * recipient and fee rows.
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

import io.bolt.mibwallet.Data.WalletData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WalletListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Compared with equals in getView, so matching is exact and case-sensitive. A status that
     * matches neither string leaves the status icon and text as the layout defines them.
     */
    private final String completedStatus = "completed";

    private final String pendingStatus = "pending";

    /**
     * Matched exactly against the item's type. The matching string is also inserted into the title
     * format string, so the title shows this literal word.
     */
    private final String receivedType = "Received";
    private final String sentType = "Sent";

    /**
     * Internal codes that pick between the normal and stretched layouts. getItemViewType is not
     * overridden, so the ListView treats all rows as one type.
     */
    private final int normalViewType = 1000;
    private final int changedViewType = 1001;

    private boolean hasSelection = false;
    private int selectedIndex = 0;
    /**
     * Replaced as a whole by setData. Its elements are the caller's objects, and the click handler
     * changes their change-view flags in place.
     */
    private ArrayList<WalletData> items = null;

    private OnWalletListItemClickListener listener = null;

    public void setOnWalletListItemClickListener(OnWalletListItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public WalletListAdapter(Context context) {
        this.context = context;

        if (this.context != null)
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        else
            this.inflater = null;
    }

    /**
     * The previous list is dropped without being cleared. That lets the list the click listener
     * hands out be passed straight back, since it is read after the field changes. Null entries
     * are skipped, and null or empty input gives a count of 0. notifyDataSetChanged makes the
     * ListView request its rows again.
     */
    public void setData(ArrayList<WalletData> items) {
        if (this.items != null) {
            this.items = null;
        }

        ArrayList<WalletData> dataList = new ArrayList<>();

        if (items != null) {
            for (WalletData item : items) {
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

    /**
     * Returns null for an unset list or an out-of-range position instead of throwing. getView then
     * returns the inflated row without filling it.
     */
    @Override
    public WalletData getItem(int position) {
        if (this.items != null && position >= 0 && position < this.items.size())
            return items.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the list without a bounds check, so position must be below getCount(). It needs
     * setData's null filtering to call getIsChangeView safely.
     */
    private int getViewType(int position) {
        WalletData item = this.items.get(position);

        boolean isStretched = item.getIsChangeView();

        if (isStretched) {
            return changedViewType;
        }

        return normalViewType;
    }

    private class WalletItemHolder {
        private View headerView;
        private TextView dateText;
        private ImageView statusImage;
        private TextView statusText;
        private View contentView;
        private TextView titleText;
        private TextView hashText;
        private TextView amountText;
        private TextView hashTimeText;

        /**
         * Found only in the stretched layout. On normal rows these stay null, and the block at the
         * end of getView that fills them runs only for the stretched type.
         */
        private TextView blockHashText;
        private TextView fromText;
        private TextView toText;
        private TextView feeText;
    }

    public interface OnWalletListItemClickListener {
        void OnWalletListClick(ArrayList<WalletData> items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.inflater == null)
            return convertView;

        // A new holder and a freshly inflated row are made on every call, and convertView is not
        // reused.
        WalletItemHolder holder = new WalletItemHolder();
        View v = null;

        int viewType = getViewType(position);

        if (normalViewType == viewType) {
            v = inflater.inflate(R.layout.mib_item_list_wallet, parent, false);

            holder.headerView = v.findViewById(R.id.mib_item_list_wallet_header_view);
            holder.contentView = v.findViewById(R.id.mib_item_list_wallet_view);
            holder.dateText = (TextView) v.findViewById(R.id.mib_item_list_wallet_header_date_text_view);
            holder.titleText = (TextView) v.findViewById(R.id.mib_item_list_wallet_title_text_view);
            holder.amountText = (TextView) v.findViewById(R.id.mib_item_list_wallet_amount_text_view);
            holder.statusImage = (ImageView) v.findViewById(R.id.mib_item_list_wallet_status_image_view);
            holder.statusText = (TextView) v.findViewById(R.id.mib_item_list_wallet_status_text_view);
            holder.hashText = (TextView) v.findViewById(R.id.mib_item_list_wallet_hash_text_view);
            holder.hashTimeText = (TextView) v.findViewById(R.id.mib_item_list_wallet_hash_time_text_view);
        } else {
            v = inflater.inflate(R.layout.mib_item_list_wallet_stretched, parent, false);

            holder.headerView = v.findViewById(R.id.mib_item_list_wallet_stretched_header_view);
            holder.contentView = v.findViewById(R.id.mib_item_list_wallet_stretched_view);
            holder.dateText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_header_date_text_view);
            holder.titleText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_title_text_view);
            holder.amountText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_amount_text_view);
            holder.statusImage = (ImageView) v.findViewById(R.id.mib_item_list_wallet_stretched_status_image_view);
            holder.statusText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_status_text_view);
            holder.hashText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_hash_text_view);
            holder.hashTimeText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_hash_time_text_view);
            holder.blockHashText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_block_hash_text_view);
            holder.fromText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_from_text_view);
            holder.toText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_to_text_view);
            holder.feeText = (TextView) v.findViewById(R.id.mib_item_list_wallet_stretched_tx_fee_text_view);
        }

        WalletData item = getItem(position);

        if (item == null) {
            return v;
        }

        boolean isHeaderView = item.getIsHeader();

        // The header date comes from the day value of the item's creation data, passed through
        // Util.calDate. Rows not flagged as headers hide the bar with GONE.
        if (holder.headerView != null && holder.dateText != null) {
            if (isHeaderView) {
                holder.headerView.setVisibility(View.VISIBLE);

                String displayTime = Util.calDate(item.getWalletCreateAtData().getDateDay());

                if (!TextUtils.isEmpty(displayTime)) {
                    holder.dateText.setText(displayTime);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }

        String calculatedMibValue = Util.mibConvert(item.getAmount());

        if (!TextUtils.isEmpty(calculatedMibValue) && holder.amountText != null) {
            holder.amountText.setText(calculatedMibValue + " MIB");
        }

        // A null status skips this block, leaving the status views as laid out.
        String status = item.getStatus();

        if (status != null && holder.statusImage != null && holder.statusText != null) {
            if (status.equals(completedStatus)) {
                holder.statusImage.setImageResource(R.drawable.icon_complete);
                holder.statusText.setText(R.string.text_complete);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_text_df000a));
            } else if (status.equals(pendingStatus)) {
                holder.statusImage.setImageResource(R.drawable.icon_pending);
                holder.statusText.setText(R.string.text_pending);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.color_text_1d7bf4));
            }
        }

        // Example: for type "Sent", the title is formatted with "Sent" and hashText shows getTo().
        // For "Received", it shows getFrom(). Any other spelling, such as lower-case "received",
        // sets neither the title nor the address.
        String type = item.getType();

        if (!TextUtils.isEmpty(type) && holder.hashText != null && holder.titleText != null) {
            if (type.equals(receivedType)) {
                holder.titleText.setText(String.format(context.getString(R.string.text_wallet_receive_and_sent), type));
                String fromValue = item.getFrom();

                if (!TextUtils.isEmpty(fromValue)) {
                    holder.hashText.setText(fromValue);
                }
            } else if (type.equals(sentType)) {
                holder.titleText.setText(String.format(context.getString(R.string.text_wallet_receive_and_sent), type));
                String toValue = item.getTo();

                if (!TextUtils.isEmpty(toValue)) {
                    holder.hashText.setText(toValue);
                }
            }
        }

        // The pattern gives a 24-hour time to the second. SimpleDateFormat here uses the device's
        // default locale and time zone, so the text depends on device settings.
        SimpleDateFormat transferFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String displayTime = transferFormat.format(item.getWalletCreateAtData().getDate());

        if (!TextUtils.isEmpty(displayTime) && holder.hashTimeText != null) {
            holder.hashTimeText.setText(displayTime);
        }

        // position is captured when the row is bound. Clicking an expanded row collapses it.
        // Clicking a collapsed row expands it and collapses every other item. Only the flags
        // change here; the visible layout changes when the list comes back through setData.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < items.size(); i++) {
                    WalletData itemData = items.get(i);

                    boolean isStretchedView = itemData.getIsChangeView();

                    if (i == position) {
                        items.get(i).setIsChangeView(!isStretchedView);
                    } else {
                        items.get(i).setIsChangeView(false);
                    }
                }

                if (WalletListAdapter.this.listener != null) {
                    listener.OnWalletListClick(items);
                }
            }
        });

        // Only the stretched layout has these extra views. Each value from the item is copied only
        // when non-empty; otherwise the layout text stays.
        if (changedViewType == viewType) {
            String blockHash = item.getBlockHash();

            if (holder.blockHashText != null && !TextUtils.isEmpty(blockHash)) {
                holder.blockHashText.setText(blockHash);
            }

            String from = item.getFrom();

            if (holder.fromText != null && !TextUtils.isEmpty(from)) {
                holder.fromText.setText(from);
            }

            String to = item.getTo();

            if (holder.toText != null && !TextUtils.isEmpty(to)) {
                holder.toText.setText(to);
            }

            // The fee row is given fixed text rather than a value read from the item.
            if (holder.feeText != null && !TextUtils.isEmpty("0.000000 MIB")) {
                holder.feeText.setText("0.000000 MIB");
            }
        }

        return v;
    }

}
