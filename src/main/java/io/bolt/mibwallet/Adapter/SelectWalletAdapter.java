/*
 * Shows the stored wallets in a RecyclerView so one can be picked. setData copies the list without
 * null entries and redraws. onBindViewHolder fills each row with the wallet name, the address
 * decoded with Util.aceDecode, the balance string and a main-wallet marker. A row click reports
 * the row's position, not the WalletDBData, to the listener set through
 * setOnWalletListItemClickListener, so the receiver reads the item back through getItem or from
 * the list it supplied.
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

import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

/**
 * Adapter that shows the wallet list for selection
 */
public class SelectWalletAdapter extends RecyclerView.Adapter<SelectWalletAdapter.ViewHolder> {
    private OnSelectWalletListItemClickListener clickListener = null;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setData first runs; getItemCount and getItem then behave as if the list were
     * empty.
     */
    private ArrayList<WalletDBData> items = null;

    public SelectWalletAdapter(Context context) {
        this.context = context;
        if (null != this.context) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            // With a null Context there is no inflater, and onCreateViewHolder builds no row view.
            this.inflater = null;
        }
    }

    /**
     * @param clickListener list view click listener
     */
    public void setOnWalletListItemClickListener(OnSelectWalletListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Setting up data to to view
     *
     * @param items datas to view
     */
    public void setData(ArrayList<WalletDBData> items) {
        // Only the adapter's private copy is cleared, never the list a caller passed in.
        if (null != this.items) {
            this.items.clear();
            this.items = null;
        }

        ArrayList<WalletDBData> datas = new ArrayList<>();
        // A null argument leaves an empty list, so getItemCount then returns 0; null entries
        // inside the list are dropped.
        if (items != null) {
            for (WalletDBData data : items) {
                if (null == data) {
                    continue;
                }
                datas.add(data);
            }
        }
        this.items = datas;
        // Redraws every row, which also renews the positions captured by each row's click handler.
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
            WalletDBData item = this.items.get(position);
            if (null != item) {
                return 0;
            }
        }
        return position;
    }

    /**
     * Obtain wallet data
     *
     * @param position position of wallet
     * @return wallet data
     */
    public WalletDBData getItem(int position) {
        // Out-of-range positions or a missing list give null, and onBindViewHolder then leaves the
        // row as it was.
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

        View view = this.inflater.inflate(R.layout.mib_item_list_select_wallet, parent, false);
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

        final WalletDBData item = getItem(position);
        if (null == item) {
            return;
        }

        // wallet name
        if (null != holder.getWalletNameTextView()) {
            String walletName =  item.getWalletName();
            // An empty name leaves the previous text of a recycled row in place.
            if (!TextUtils.isEmpty(walletName)) {
                holder.getWalletNameTextView().setText(walletName);
            }
        }

        // main iamge
        if (null != holder.getMainIconImageView()) {
            boolean isMain = false;
            // The marker shows when getIsMain() returns 0 and hides for any other value, so for
            // example 1 hides it.
            if (item.getIsMain() == 0) {
                isMain = true;
            }

            int viewState = View.GONE;
            if (isMain) {
                viewState = View.VISIBLE;
            }

            // Visibility is set in both cases, so a recycled row that showed the marker loses it
            // when the new wallet is not the main one.
            holder.getMainIconImageView().setVisibility(viewState);
        }

        // wallet address
        if (null != holder.getWalletAddressTextView()) {
            // The stored address is decoded before display; an empty result leaves the earlier
            // text in place.
            String walletAddress = Util.aceDecode(item.getWalletAddress());
            if (!TextUtils.isEmpty(walletAddress)) {
                holder.getWalletAddressTextView().setText(walletAddress);
            }
        }

        // wallet balance
        if (null != holder.getWalletBalanceTextView()) {
            // The balance string is shown as stored, with no unit or conversion added here.
            String walletBalance = item.getBalance();
            if (!TextUtils.isEmpty(walletBalance)) {
                holder.getWalletBalanceTextView().setText(walletBalance);
            }
        }

        // select button
        if (null != holder.getConvertView()) {
            // The position is the one captured when this row was bound; the full redraw from
            // setData binds rows again and refreshes it.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != clickListener) {
                        clickListener.OnWalletListClick(position);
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
        private TextView walletNameTextView = null;
        private TextView walletAddressTextView = null;
        private TextView walletBalanceTextView = null;
        private ImageView mainIconImageView = null;

        /**
         * Each lookup gives null if the layout lacks that id, and the getters then return null,
         * which onBindViewHolder checks.
         */
        public ViewHolder(View view) {
            super(view);
            this.convertView = view;
            this.walletNameTextView = convertView.findViewById(R.id.mib_item_list_select_wallet_name_text_view);
            this.walletAddressTextView = convertView.findViewById(R.id.mib_item_list_select_wallet_address_text_view);
            this.walletBalanceTextView = convertView.findViewById(R.id.mib_item_list_select_wallet_balance_text_view);
            this.mainIconImageView = convertView.findViewById(R.id.mib_item_list_select_wallet_main_icon_image_view);
        }

        /**
         * @return the convertView
         */
        public View getConvertView() {
            return convertView;
        }


        /**
         * @return the walletNameTextView
         */
        public TextView getWalletNameTextView() {
            return walletNameTextView;
        }

        /**
         * @return the walletAddressTextView
         */
        public TextView getWalletAddressTextView() {
            return walletAddressTextView;
        }

        /**
         * @return the walletBalanceTextView
         */
        public TextView getWalletBalanceTextView() {
            return walletBalanceTextView;
        }

        /**
         * @return the mainIconImageView
         */
        public ImageView getMainIconImageView() {
            return mainIconImageView;
        }
    }

    /**
     * Wallet list item click listener
     */
    public interface OnSelectWalletListItemClickListener {
        /**
         * @param position position of the clicked wallet
         */
        void OnWalletListClick(int position);
    }
}
