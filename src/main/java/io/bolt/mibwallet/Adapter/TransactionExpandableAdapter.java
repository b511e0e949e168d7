/*
 * Declares header and child view-type constants, Received and Sent labels, and a two-method click
 * listener interface for a transaction list. Its adapter methods report zero items, so a
 * RecyclerView given this adapter shows no rows and never asks onCreateViewHolder or
 * onBindViewHolder for anything.
 */
package io.bolt.mibwallet.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.bolt.mibwallet.Data.TransactionData;

import java.util.ArrayList;

/**
 * 지갑 리스트 뷰 어댑터
 */
public class TransactionExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /* 아이템 뷰 타입 */
    public static final int ITEM_HEADER = 1;
    /**
     * The two view types only need to differ from each other.
     */
    public static final int ITEM_CHILD = 2;
    /* 수신/송신 문자열 */
    private final String receivedText = "Received";
    private final String sentText = "Sent";
    /* 데이터 */
    private ArrayList<TransactionData> transactions = null;
    /* 클릭 처리 리스너 */
    private OnWalletListItemClickListener clickListener = null;
    /* Context */
    private final Context context;
    /* 화면에 뿌려줄 뷰 */
    private final LayoutInflater inflater;

    public TransactionExpandableAdapter(Context context) {
        this.context = context;
        if (null != this.context) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            // Stays null when the constructor gets a null Context.
            this.inflater = null;
        }
    }

    /**
     * @brief 리스트 뷰 클릭 리스너 설정
     * @param clickListener 클릭 처리 리스너
     */
    public void setOnWalletListItemClickListener(OnWalletListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Zero items means the null holder from onCreateViewHolder is never requested.
        return 0;
    }

    /**
     * @brief 트랜잭션 리스트 뷰의 클릭 리스너 정의
     */
    public interface OnWalletListItemClickListener {
        /**
         * Receives the whole transaction list after a row click.
         */
        void OnWalletListClick(ArrayList<TransactionData> transactionDatas);
        /**
         * Receives the hash of the transaction to open.
         */
        void OnShowScanSite(String hash);
    }
}
