/*
 * Lists mining incomes as rows that each show either a collapsed or an expanded layout, chosen per
 * item from its getIsChangeView flag. setData copies the incomes without null entries, and getView
 * inflates a fresh row of the chosen layout on every call and fills in the header date, amount,
 * status, hash, timestamp and a fixed title. Clicking a row makes that row the only one that can
 * be expanded, by rewriting the flags in the shared list, and then hands the list to the listener.
 * The adapter does not redraw after a click; that is left to whoever receives the list.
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

import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MinerListAdapter extends BaseAdapter
{
    private class MinerListViewHolder {
        private View headerView;
        private View contentView;
        private TextView headerDateTextView;
        private TextView titleTextView;
        private TextView amountTextView;
        private TextView statusTextView;
        private TextView hashTextView;
        private TextView hashTimeTextView;
        private ImageView statusImageView;
    }

    /**
     * Compared with the item's status string in getView; a status matching neither complete nor
     * pending leaves the icon and text as the layout defines them.
     */
    private final String completeStatus = "complete";
    private final String pendingStatus = "pending";
    private final String receivedStatus = "recived";
    private final String sentStatus = "Sent";

    /**
     * Markers for the two row layouts: collapsedViewType picks the collapsed layout and
     * stretchedViewType the expanded one. They are compared only inside this class.
     */
    private final int collapsedViewType = 1000;
    private final int stretchedViewType = 1001;

    private final Context context;
    private final LayoutInflater inflater;

    private boolean expanded = false;
    private int selectedPosition = 0;
    private OnMinerListItemClickListener listener = null;

    /**
     * Shared with the listener, which receives this same list after each click with its expansion
     * flags already changed.
     */
    private ArrayList<IncomesData> incomes = null;

    public MinerListAdapter(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = null;
        if (this.context != null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.inflater = layoutInflater;
    }

    public void setOnMinerListItemClickListener(OnMinerListItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * The old list is only dropped, not cleared, so a list already handed to the listener keeps
     * its contents. A null datas gives an empty adapter.
     */
    public void setData(ArrayList<IncomesData> datas)
    {
        if (incomes != null)
        {
            incomes = null;
        }

        ArrayList<IncomesData> incomeArrayList = new ArrayList<>();
        if (datas != null) {
            for (IncomesData income : datas) {
                if (income == null)
                    continue;

                incomeArrayList.add(income);
            }
        }

        incomes = incomeArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return incomes != null ?   incomes.size() : 0;
    }

    @Override
    public IncomesData getItem(int position) {
        return this.incomes != null && position >= 0 && position < this.incomes.size() ? this.incomes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the item directly, so position must be within incomes.
     */
    private int getViewType(int position)
    {
        if (this.incomes.get(position).getIsChangeView()) {
            return stretchedViewType;
        }
        return collapsedViewType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        if (this.inflater == null) {
            return convertView;
        }

        // convertView is ignored and a new row is inflated each time, because a recycled row may
        // have the other layout. A side effect is that any field not set below shows the layout's
        // default, not a previous row's value.
        final MinerListViewHolder holder = new MinerListViewHolder();
        int viewType = getViewType(position);

        if (collapsedViewType == viewType)
        {
            convertView = this.inflater.inflate(R.layout.mib_item_list_miner, parent, false);
            holder.headerView = convertView.findViewById(R.id.mib_item_list_miner_header_view);
            holder.contentView = convertView.findViewById(R.id.mib_item_list_miner_view);
            holder.headerDateTextView = convertView.findViewById(R.id.mib_item_list_miner_header_date_text_view);
            holder.titleTextView = convertView.findViewById(R.id.mib_item_list_miner_title_text_view);
            holder.amountTextView = convertView.findViewById(R.id.mib_item_list_miner_amount_text_view);
            holder.statusImageView = convertView.findViewById(R.id.mib_item_list_miner_status_image_view);
            holder.statusTextView = convertView.findViewById(R.id.mib_item_list_miner_status_text_view);
            holder.hashTextView = convertView.findViewById(R.id.mib_item_list_miner_hash_text_view);
            holder.hashTimeTextView = convertView.findViewById(R.id.mib_item_list_miner_hash_time_text_view);
        }
        else
        {
            convertView = this.inflater.inflate(R.layout.mib_item_list_miner_stretched, parent, false);
            holder.headerView = convertView.findViewById(R.id.mib_item_list_miner_stretched_header_view);
            holder.contentView = convertView.findViewById(R.id.mib_item_list_miner_stretched_view);
            holder.headerDateTextView = convertView.findViewById(R.id.mib_item_list_miner_stretched_header_date_text_view);
            holder.titleTextView = convertView.findViewById(R.id.mib_item_list_miner_stretched_title_text_view);
            holder.amountTextView = convertView.findViewById(R.id.mib_item_list_miner_stretched_amount_text_view);
            holder.statusImageView = convertView.findViewById(R.id.mib_item_list_miner_stretched_status_image_view);
            holder.statusTextView = convertView.findViewById(R.id.mib_item_list_miner_stretched_status_text_view);
            holder.hashTextView = convertView.findViewById(R.id.mib_item_list_miner_stretched_hash_text_view);
            holder.hashTimeTextView = convertView.findViewById(R.id.mib_item_list_miner_stretched_hash_time_text_view);
        }

        IncomesData income = getItem(position);
        if (income == null) {
            return  convertView;
        }

        boolean isHeader = income.getIsHeader();
        // Header rows show the date produced by Util.calDate from the item's date; other rows hide
        // the header entirely.
        if (holder.headerView != null && holder.headerDateTextView != null)
        {
            if (isHeader)
            {
                holder.headerView.setVisibility(View.VISIBLE);
                String date = Util.calDate(income.getDate());
                if (!TextUtils.isEmpty(date)) {
                    holder.headerDateTextView.setText(date);
                }
            }
            else
                holder.headerView.setVisibility(View.GONE);
        }

        // The converted amount gets a " MIB" suffix; an empty conversion leaves the amount text as
        // inflated.
        String amountText = Util.mibConvert(income.getAmount());
        if (!TextUtils.isEmpty(amountText)) {
            if (holder.amountTextView != null) {
                holder.amountTextView.setText(amountText + " MIB");
            }
        }

        String status = income.getStatus();
        if (!TextUtils.isEmpty(status)) {
            if (holder.statusImageView != null && holder.statusTextView != null) {
                if (status.equals(completeStatus)) {
                    holder.statusImageView.setImageResource(R.drawable.icon_complete);
                    holder.statusTextView.setText(R.string.text_complete);
                    holder.statusTextView.setTextColor(context.getResources().getColor(R.color.color_text_df000a));
                } else if (status.equals(pendingStatus)) {
                    holder.statusImageView.setImageResource(R.drawable.icon_pending);
                    holder.statusTextView.setText(R.string.text_pending);
                    holder.statusTextView.setTextColor(context.getResources().getColor(R.color.color_text_1d7bf4));
                }
            }
        }

        String hashText = income.getHash();
        if (!TextUtils.isEmpty(hashText)) {
            if (holder.hashTextView != null) {
                holder.hashTextView.setText(hashText);
            }
        }

        // Every row gets the same title string, whatever its status.
        String received = context.getString(R.string.text_received_mib_miner);
        holder.titleTextView.setText(received);

        // A new formatter is built for each row, with pattern yyyy-MM-dd HH:mm:ss in the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sendTime = formatter.format(income.getDate());
        if (!TextUtils.isEmpty(sendTime)) {
            if (holder.hashTimeTextView != null) {
                holder.hashTimeTextView.setText(sendTime);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row's flag is flipped and every other row is set to false. For
                // example, if row 0 is expanded and row 2 is clicked, row 0 collapses and row 2
                // expands; clicking row 2 again collapses it, leaving none expanded.
                for(int i=0;i < incomes.size();i++)
                {
                    boolean change = incomes.get(i).getIsChangeView();
                    if(i == position){
                        incomes.get(i).setIsChangeView(!change);
                    }else {
                        incomes.get(i).setIsChangeView(false);
                    }
                }

                // Flags change before the callback, so the listener sees the new state; the layout
                // only changes when getView runs again.
                if (listener != null) {
                    listener.OnMinerListClick(incomes);
                }
            }
        });

        return convertView;
    }

    public interface OnMinerListItemClickListener
    {
        void OnMinerListClick(ArrayList<IncomesData> incomes);
    }
}
