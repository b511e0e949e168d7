/*
 * Backs a ListView of transactions where each row shows either a compact layout or an expanded one
 * with block hash, sender, receiver and fee. The layout comes from the item's own isChangeView
 * flag, so the expansion state lives in the TransactionData objects rather than in the adapter.
 * Clicking a row flips that row's flag, clears every other, and passes the whole list to the
 * listener; the adapter does not redraw itself then, so the new layouts appear once the list is
 * refreshed, for example through setData. In expanded rows a tx view asks the listener to open the
 * transaction's hash on a scan site.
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

import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;
import io.bolt.mibwallet.Utils.Util;

import java.util.ArrayList;

/**
 * Adapter that manages the part that shows the transaction
 */
public class TransactionListAdapter extends BaseAdapter {
    /* 트랜잭션 상태 문자열 */
    private final String completedStatus = "completed";
    private final String pendingStatus = "pending";
    /* 수신/송신 문자열 */
    private final String receivedText = "Received";
    private final String sentText = "Sent";
    /* 아이템뷰 타입 */
    private final int viewTypeNormal = 1000;
    /**
     * The two view-type values are only compared with each other inside this class, so any two
     * distinct numbers would do.
     */
    private final int viewTypeChanged = 1001;
    /* Flag for view change */
    private boolean expanded = false;
    /* 선택된 데이터 */
    private int selectedIndex = 0;
    /* 데이터 */
    private ArrayList<TransactionData> transactions = null;
    /* 클릭 처리 리스너 */
    private OnWalletListItemClickListener clickListener = null;
    /* Context */
    private final Context context;
    /* 화면에 뿌려줄 뷰 */
    private final LayoutInflater inflater;

    public TransactionListAdapter(Context context) {
        this.context = context;
        if (null != this.context) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            // Without a Context there is no inflater, and getView then returns the recycled view
            // unchanged.
            this.inflater = null;
        }
    }

    /**
     * @param clickListener list view click listener
     */
    public void setOnWalletListItemClickListener(OnWalletListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Setting up data to to view
     *
     * @param items datas to view
     */
    public void setData(ArrayList<TransactionData> items) {
        // Only the reference is dropped; the previous list and its items are not cleared.
        if (null != this.transactions) {
            this.transactions = null;
        }

        ArrayList<TransactionData> datas = new ArrayList<>();
        // A null argument gives an empty list, and null entries are skipped so getViewType reads
        // flags only from real items.
        if (items != null) {
            for (TransactionData data : items) {
                if (null == data) {
                    continue;
                }
                datas.add(data);
            }
        }
        // The list is new but holds the same TransactionData objects, so isChangeView flags set by
        // clicks travel with the items the caller holds.
        this.transactions = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != this.transactions) {
            return this.transactions.size();
        }
        return 0;
    }

    @Override
    public TransactionData getItem(int position) {
        // Gives null for positions outside the list or before setData, and getView then returns
        // the inflated but unfilled view.
        if (null != this.transactions && 0 <= position && position < this.transactions.size()) {
            return this.transactions.get(position);
        }
        return null;
    }

    /**
     * @param position 아이템의 위치
     * @return Item id
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when items move.
        return position;
    }

    /**
     * @param position Item position
     * @return View type
     */
    private int getViewType(int position) {
        // Reads the list directly, so setData must have run and the position must be in range;
        // getView is only asked for positions below getCount.
        return this.transactions.get(position).getIsChangeView() == true ? viewTypeChanged : viewTypeNormal;
    }

    /**
     * @param position The position of an item in the list to display the item view
     * @param convertView Existing view reuse
     * @param parent Parent view of convertView
     * @return Finished updating the View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == this.inflater) {
            return convertView;
        }

        // A new holder and a freshly inflated view are made on every call and convertView is not
        // reused, so each row's bindings start from a clean layout.
        ItemViewHolder holder = new ItemViewHolder();

        View view;
        // An item whose isChangeView is false gets the compact layout; true gets the stretched one
        // with the extra detail fields.
        if (viewTypeNormal == getViewType(position)) {
            // Item normal View
            view = this.inflater.inflate(R.layout.mib_item_list_wallet, parent, false);
            holder.headerView = view.findViewById(R.id.mib_item_list_wallet_header_view);
            holder.contentView = view.findViewById(R.id.mib_item_list_wallet_view);
            holder.headerDateTextView = view.findViewById(R.id.mib_item_list_wallet_header_date_text_view);
            holder.titleTextView = view.findViewById(R.id.mib_item_list_wallet_title_text_view);
            holder.amountTextView = view.findViewById(R.id.mib_item_list_wallet_amount_text_view);
            holder.statusImageView = view.findViewById(R.id.mib_item_list_wallet_status_image_view);
            holder.statusTextView = view.findViewById(R.id.mib_item_list_wallet_status_text_view);
            holder.hashTextView = view.findViewById(R.id.mib_item_list_wallet_hash_text_view);
            holder.hashTimeTextView = view.findViewById(R.id.mib_item_list_wallet_hash_time_text_view);
        } else {
            // Item stretched View
            view = this.inflater.inflate(R.layout.mib_item_list_wallet_stretched, parent, false);
            // Only the stretched layout sets the tx view, so the scan-site click below exists just
            // for expanded rows.
            holder.txView = view.findViewById(R.id.mib_item_list_wallet_stretched_tx_view);
            holder.headerView = view.findViewById(R.id.mib_item_list_wallet_stretched_header_view);
            holder.contentView = view.findViewById(R.id.mib_item_list_wallet_stretched_view);
            holder.headerDateTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_header_date_text_view);
            holder.titleTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_title_text_view);
            holder.amountTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_amount_text_view);
            holder.statusImageView = view.findViewById(R.id.mib_item_list_wallet_stretched_status_image_view);
            holder.statusTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_status_text_view);
            holder.hashTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_hash_text_view);
            holder.hashTimeTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_hash_time_text_view);
            holder.blockHashTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_block_hash_text_view);
            holder.fromTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_from_text_view);
            holder.toTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_to_text_view);
            holder.feeTextView = view.findViewById(R.id.mib_item_list_wallet_stretched_tx_fee_text_view);
        }

        final TransactionData item = getItem(position);
        if (null == item) {
            return view;
        }
        // Header rows show a date band above the row, formatted with Util.calDate from the item's
        // timestamp; other rows hide it.
        boolean isHeaderView = item.getIsHeader();

        // 헤더뷰 설정
        if (null != holder.headerView && null != holder.headerDateTextView) {
            if (isHeaderView) {
                holder.headerView.setVisibility(View.VISIBLE);
                String date = Util.calDate(Util.convertTimeStampToDate(item.getTimestamp()));
                if (!TextUtils.isEmpty(date)) {
                    holder.headerDateTextView.setText(date);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }

        // 가격을 표시한다.
        String amount = Util.mibConvert(item.getValue());
        // The amount from Util.mibConvert is shown with the unit appended; an empty result leaves
        // the field as inflated.
        if (!TextUtils.isEmpty(amount) && null != holder.amountTextView) {
            String viewAmount = amount + " " + "MIB";
            holder.amountTextView.setText(viewAmount);
        }

        // 트랜잭션 상태를 업데이트한다.
        boolean isCompleted = item.getStatue() == 1;
        // A status of exactly 1 counts as completed, shown with the complete icon in df000a; any
        // other value, such as 0, shows pending in 1d7bf4.
        if (null != holder.statusImageView && null != holder.statusTextView) {
            if (isCompleted) {
                holder.statusImageView.setImageResource(R.drawable.icon_complete);
                holder.statusTextView.setText(R.string.text_complete);
                holder.statusTextView.setTextColor(this.context.getResources().getColor(R.color.color_text_df000a));
            } else {
                holder.statusImageView.setImageResource(R.drawable.icon_pending);
                holder.statusTextView.setText(R.string.text_pending);
                holder.statusTextView.setTextColor(this.context.getResources().getColor(R.color.color_text_1d7bf4));
            }
        }

        // The stored address is read from preferences and decoded on every getView call.
        String userWalletAddress = Util.aceDecode(SharedPreferencesUtil.getUserWalletAddress(this.context));
        // 리시브, 샌트를 구분한다.
        if (null != holder.hashTextView && null != holder.titleTextView) {
            // When the sender differs from the stored address the row is labelled Received,
            // otherwise Sent; both branches fill the same format string and show the transaction
            // hash.
            if (!userWalletAddress.equals(item.getFrom())) {
                String mode = String.format(this.context.getString(R.string.text_wallet_receive_and_sent), this.receivedText);
                holder.titleTextView.setText(mode);

                String addressHash = item.getHash();
                if (!TextUtils.isEmpty(addressHash)) {
                    holder.hashTextView.setText(addressHash);
                }
            } else {
                String mode = String.format(this.context.getString(R.string.text_wallet_receive_and_sent), this.sentText);
                holder.titleTextView.setText(mode);

                String addressHash = item.getHash();
                if (!TextUtils.isEmpty(addressHash)) {
                    holder.hashTextView.setText(addressHash);
                }
            }
        }

        // Set transaction date;
        if (!TextUtils.isEmpty(Util.dateToString(Util.convertTimeStampToDate(item.getTimestamp()))) && null != holder.hashTimeTextView) {
            // Both the guard and the shown text come from Util.dateToString of the same converted
            // timestamp.
            String addressDate = Util.dateToString(Util.convertTimeStampToDate(item.getTimestamp()));
            holder.hashTimeTextView.setText(addressDate);
        }

        // 아이템 클릭 셋팅
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three items flagged false, true, false, clicking position 2 gives false,
                // false, true, while clicking position 1 gives false, false, false, so at most one
                // row stays expanded.
                for (int i = 0; i < transactions.size(); i++) {
                    boolean changeView = transactions.get(i).getIsChangeView();
                    if (i == position) {
                        transactions.get(i).setIsChangeView(!changeView);
                    } else {
                        transactions.get(i).setIsChangeView(false);
                    }

                }
                if (null != clickListener) {
                    // The listener gets the adapter's own list with the flags already changed and
                    // has to refresh the list for the layouts to switch.
                    clickListener.OnWalletListClick(transactions);
                }
            }
        });

        // Stretched view details
        if (viewTypeChanged == getViewType(position)) {
            String blockHash = item.getBlockHash();
            if (null != holder.blockHashTextView && !TextUtils.isEmpty(blockHash)) {
                holder.blockHashTextView.setText(blockHash);
            }

            String fromAddress = item.getFrom();
            if (null != holder.fromTextView && !TextUtils.isEmpty(fromAddress)) {
                holder.fromTextView.setText(fromAddress);
            }

            String toAddress = item.getTo();
            if (null != holder.toTextView && !TextUtils.isEmpty(toAddress)) {
                holder.toTextView.setText(toAddress);
            }

            if (null != holder.feeTextView) {
                if (!TextUtils.isEmpty(item.getFee())) {
                    String fee = item.getFee() + " " + "MIB";
                    holder.feeTextView.setText(fee);
                } else {
                    // An empty fee is shown as 0 MIB rather than left blank.
                    String fee = "0" + " " + "MIB";
                    holder.feeTextView.setText(fee);
                }
            }
        }

        // Tx view를 클릭하면 스캔 사이트를 보여준다.
        if (null != holder.txView) {
            // The listener captures this row's item, so the hash sent is the one bound to this
            // view.
            holder.txView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.OnShowScanSite(item.getHash());
                    }
                }
            });
        }

        return view;
    }

    /**
     * ItemViewHolder ViewHolder
     */
    private class ItemViewHolder {
        private View headerView;
        private View contentView;
        private View txView;
        private TextView headerDateTextView;
        private TextView titleTextView;
        private TextView amountTextView;
        private TextView statusTextView;
        private TextView hashTextView;
        private TextView hashTimeTextView;
        private ImageView statusImageView;
        private TextView blockHashTextView;
        private TextView fromTextView;
        private TextView toTextView;
        private TextView feeTextView;
    }

    /**
     * Transaction data list item click listener
     */
    public interface OnWalletListItemClickListener {
        /**
         * @param transactionDatas transaction data for user who clicked
         */
        void OnWalletListClick(ArrayList<TransactionData> transactionDatas);

        /**
         * Scan Site Transaction Open
         *
         * @param hash Transaction address
         */
        void OnShowScanSite(String hash);
    }
}
