/*
 * Backs a currency-picker list: setData copies a list of CurrencyData without its null entries,
 * and getView binds each entry's country, currency and selection flag into a recycled row. Rows
 * keep their child views in a ViewHolder stored as the row's tag, so a recycled row is rebound
 * without new lookups. Tapping a row's country area hands the adapter's own list and the row
 * position to the registered listener. The adapter does not change the selection itself; a caller
 * that changes it must pass the data back through setData to redraw.
 */
package io.bolt.mibwallet.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.bolt.mibwallet.Data.CurrencyData;
import io.bolt.mibwallet.R;

import java.util.ArrayList;

public class CurrencyListAdapter extends BaseAdapter
{
    /**
     * Caches the child views of one row so that later binds of a recycled row can skip
     * findViewById; any of them is null if the layout lacks that id.
     */
    private class CurrencyListViewHolder {
        private View countryView;
        private TextView countryTextView;
        private TextView currencyTextView;
        private CheckBox checkBox;

        public CurrencyListViewHolder() {
        }
    }

    private OnCurrencyListItemClickListener listener = null;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Stays null until the first setData, and getCount reports 0 until then.
     */
    private ArrayList<CurrencyData> currencies = null;

    /**
     * When context is null, inflater stays null, and getView then returns convertView unbound.
     */
    public CurrencyListAdapter(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = null;
        if (this.context != null) {
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.inflater = layoutInflater;
    }

    public void setOnCurrencyListItemClickListener(OnCurrencyListItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * datas must be non-null because the loop iterates it directly. It must also be a different
     * list from the one held, because the held list is cleared before datas is read, and passing
     * it back would leave the adapter empty.
     */
    public void setData(ArrayList<CurrencyData> datas)
    {
        if (currencies != null) {
            currencies.clear();
            currencies = null;
        }

        ArrayList<CurrencyData> currencyList = new ArrayList<>();
        for (CurrencyData currency : datas) {
            if (currency == null)
                continue;

            currencyList.add(currency);
        }

        currencies = currencyList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currencies != null ? currencies.size() : 0;
    }

    @Override
    public CurrencyData getItem(int position) {
        // Out-of-range positions and a missing list give null rather than an exception, and
        // getView treats null as "leave the row as is".
        return currencies != null && position>= 0 && position < currencies.size() ? currencies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (this.inflater == null) {
            return convertView;
        }

        CurrencyListViewHolder holder = null;
        // A fresh row is inflated and tagged with its holder; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mib_item_list_select_currency_dialog, parent, false);

            holder = new CurrencyListViewHolder();
            holder.countryView = convertView.findViewById(R.id.mib_item_list_select_currency_dialog_country_view);
            holder.countryTextView = convertView.findViewById(R.id.mib_item_list_select_currency_dialog_country_text_view);
            holder.currencyTextView = convertView.findViewById(R.id.mib_item_list_select_currency_dialog_currency_text_view);
            holder.checkBox = convertView.findViewById(R.id.mib_item_list_select_currency_dialog_check_box);
            convertView.setTag(holder);
        } else {
            holder = (CurrencyListViewHolder)convertView.getTag();
        }

        // A recycled view whose tag is not a holder of this adapter yields null here and is
        // returned unbound.
        if (holder == null)
            return convertView;

        CurrencyData currency = getItem(position);
        if (currency == null)
            return convertView;

        String countryText = currency.getCountry();
        if (holder.countryTextView != null) {
            if (!TextUtils.isEmpty(countryText)) {
                holder.countryTextView.setText(countryText);
            } else {
                // Empty text is written explicitly so a recycled row does not keep the previous
                // row's country.
                holder.countryTextView.setText("");
            }
        }

        String currencyText = currency.getCurrency();
        if (holder.currencyTextView != null) {
            if (!TextUtils.isEmpty(currencyText)) {
                holder.currencyTextView.setText(currencyText);
            } else {
                holder.currencyTextView.setText("");
            }
        }

        boolean isSelect = currency.getIsSelect();
        if (holder.checkBox != null) {
            holder.checkBox.setChecked(isSelect);
        }

        if (holder.countryView != null) {
            // Only the country area is clickable; the checkbox's checked state comes from
            // getIsSelect on each bind. The listener receives the live list, not a copy.
            holder.countryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectCurrency(currencies, position);
                    }
                }
            });
        }

        return convertView;
    }

    public interface OnCurrencyListItemClickListener
    {
        void onSelectCurrency(ArrayList<CurrencyData> currencies, int position);
    }
}
