/*
 * Shows transaction rows in a RecyclerView, one TransactionData per row. setData copies the given
 * list without null entries and asks for a full redraw, and getItemCount and getItem read that
 * copy. onBindViewHolder fills each row from it, striping rows by position. It compares the stored
 * wallet address, decoded with Util.aceDecode, with the sender to pick the icon and the amount
 * colour. A row click hands that row's item to the listener set through
 * setOnTransactionListItemClickListener. The Context passed to the constructor serves both for
 * inflating rows and for reading colours and preferences.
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

import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

/**
 * Adapter that shows the new transaction list
 */
public class NewTransactionAdapter extends RecyclerView.Adapter<NewTransactionAdapter.ViewHolder> {
    /**
     * Optional; when null, row clicks do nothing because the handler checks this field at click
     * time.
     */
    private OnTransactionListItemClickListener clickListener = null;
    private final Context context;
    /**
     * Stays null when the constructor gets a null Context, and then onCreateViewHolder inflates
     * nothing.
     */
    private final LayoutInflater inflater;
    /**
     * The adapter's own copy built in setData; it is null until setData first runs, and
     * getItemCount and getItem treat that as an empty list.
     */
    private ArrayList<TransactionData> items = null;

    public NewTransactionAdapter(Context context) {
        this.context = context;
        if (null != this.context) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            this.inflater = null;
        }
    }

    /**
     * @param clickListener list view click listener
     */
    public void setOnTransactionListItemClickListener(OnTransactionListItemClickListener clickListener) {
        // Can be set before or after rows are bound, since each row's handler reads the field only
        // when clicked.
        this.clickListener = clickListener;
    }

    /**
     * Setting up data to to view
     *
     * @param items datas to view
     */
    public void setData(ArrayList<TransactionData> items) {
        // The old list is the adapter's private copy from an earlier call, so clearing it leaves
        // any list a caller passed in untouched.
        if (null != this.items) {
            this.items.clear();
            this.items = null;
        }

        ArrayList<TransactionData> datas = new ArrayList<>();
        // The argument is iterated directly, so it must not be null; null entries are skipped, so
        // three items with one null give a list of two.
        for (TransactionData data : items) {
            if (null == data) {
                continue;
            }
            datas.add(data);
        }

        this.items = datas;
        // Every row is redrawn because the whole list is replaced at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null != this.items) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (null != this.items) {
            TransactionData item = this.items.get(position);
            if (null != item) {
                return 0;
            }
        }
        return position;
    }

    /**
     * Obtain transaction data
     *
     * @param position position of transaction
     * @return transaction data
     */
    public TransactionData getItem(int position) {
        // Positions outside 0..size-1, or a call before setData, give null instead of throwing;
        // onBindViewHolder relies on this to leave such rows unbound.
        if (null != this.items && 0 <= position && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (null == this.inflater) {
            return null;
        }

        View view = this.inflater.inflate(R.layout.mib_item_list_new_transaction, parent, false);
        if (null != view) {
            return new ViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (null == holder) {
            return;
        }

        final TransactionData item = getItem(position);
        if (null == item) {
            return;
        }

        // isIncoming starts true and becomes false only when the decoded stored wallet address
        // equals the sender. It drives both the icon and the amount colour below.
        boolean isIncoming = true;
        // Read from shared preferences on every bind, so a changed stored address shows on the
        // next redraw.
        final String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(this.context));
        final String fromAddress = item.getFrom();
        if (userWalletAddress.equals(fromAddress)) {
            isIncoming = false;
        }

        // Background
        if (null != holder.getBackgroundView()) {
            View backgroundView = holder.getBackgroundView();
            int bgColor = 0;
            // Odd positions get f5f5f5 and even ones ffffff; for example position 3 gives 3 % 2 =
            // 1 and so the f5f5f5 stripe.
            if (0 != (position % 2)) {
                bgColor = this.context.getResources().getColor(R.color.color_text_f5f5f5);
            } else {
                bgColor = this.context.getResources().getColor(R.color.color_text_ffffff);
            }
            backgroundView.setBackgroundColor(bgColor);
        }

        // Icon
        if (null != holder.getIconImageView()) {
            // icon_send_01 is used when isIncoming is true, and icon_send_02 when the stored
            // address is the sender.
            int iconResId = R.drawable.icon_send_02;
            if (isIncoming) {
                iconResId = R.drawable.icon_send_01;
            }
            holder.getIconImageView().setImageResource(iconResId);
        }

        // Address
        if (null != holder.getAddressTextView() && !TextUtils.isEmpty(item.getFrom())) {
            // When the sender is empty the TextView keeps whatever text a recycled row last
            // showed.
            holder.getAddressTextView().setText(item.getFrom());
        }

        // Date
        if (null != holder.getDateTextView() && !TextUtils.isEmpty(Util.dateToString(Util.convertTimeStampToDate(item.getTimestamp())))) {
            // The guard checks that Util.dateToString yields text, but the text shown comes from
            // Util.dateToTimeString of the same converted timestamp.
            String date = Util.dateToTimeString(Util.convertTimeStampToDate(item.getTimestamp()));
            holder.getDateTextView().setText(date);
        }

        // Balance
        if (null != holder.getBalanceTextView() && !TextUtils.isEmpty(Util.mibConvert(item.getValue()))) {
            // The emptiness check uses Util.mibConvert while the shown amount uses
            // Util.mibSendReceiveConvert, with the unit appended below.
            String balanceText = Util.mibSendReceiveConvert(item.getValue());

            // The colour is df000a when isIncoming is false and 1d7bf4 when it is true.
            int textColor = this.context.getResources().getColor(R.color.color_text_df000a);
            if (isIncoming) {
                textColor = this.context.getResources().getColor(R.color.color_text_1d7bf4);
            }
            holder.getBalanceTextView().setTextColor(textColor);

            holder.getBalanceTextView().setText(balanceText + " " + "MIB");
        }

        // Click Listener
        if (null != holder.getConvertView()) {
            // The anonymous listener captures this row's item, so a click reports the item last
            // bound to this view; each rebind replaces the listener.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != clickListener) {
                        clickListener.onClick(item);
                    }
                }
            });
        }
    }

    /**
     * Data ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View convertView = null;
        private View backgroundView = null;
        private ImageView iconImageView = null;
        private TextView addressTextView = null;
        private TextView dateTextView = null;
        private TextView balanceTextView = null;

        /**
         * findViewById gives null when the layout lacks an id, which is why onBindViewHolder
         * checks each getter before use.
         */
        public ViewHolder(View view) {
            super(view);
            this.convertView = view;

            this.backgroundView = this.convertView.findViewById(R.id.mib_item_list_new_transaction_view);
            this.iconImageView = this.convertView.findViewById(R.id.mib_item_list_new_transaction_icon_image_view);
            this.addressTextView = this.convertView.findViewById(R.id.mib_item_list_new_transaction_address_text_view);
            this.dateTextView = this.convertView.findViewById(R.id.mib_item_list_new_transaction_date_text_view);
            this.balanceTextView = this.convertView.findViewById(R.id.mib_item_list_new_transaction_balance_text_view);
        }

        /**
         * @return the convertView
         */
        public View getConvertView() {
            return convertView;
        }

        /**
         * @return the backgroundView
         */
        public View getBackgroundView() {
            return backgroundView;
        }

        /**
         * @return the iconImageView
         */
        public ImageView getIconImageView() {
            return iconImageView;
        }

        /**
         * @return the addressTextView
         */
        public TextView getAddressTextView() {
            return addressTextView;
        }

        /**
         * @return the dateTextView
         */
        public TextView getDateTextView() {
            return dateTextView;
        }

        /**
         * @return the balanceTextView
         */
        public TextView getBalanceTextView() {
            return balanceTextView;
        }
    }

    /**
     * Transaction data list item click listener
     */
    public interface OnTransactionListItemClickListener {
        /**
         * @param transactionData transaction data for user who clicked
         */
        void onClick(TransactionData transactionData);
    }
}
