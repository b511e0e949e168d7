/*
 * Backs a language-picker list: setData copies a list of LanguageData without its null entries,
 * and getView turns each entry's language code into a localized display name from string resources
 * and sets its checkbox from the selection flag. Rows are recycled through a ViewHolder kept in
 * the row tag. Both the checkbox and the row view report the full list and the tapped position to
 * one listener. The adapter itself never changes which language is selected.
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

import io.bolt.mibwallet.Data.LanguageData;
import io.bolt.mibwallet.R;

import java.util.ArrayList;

public class LanguageListAdapter extends BaseAdapter
{
    /**
     * Holds the row container, the name label and the checkbox of one row, looked up once when the
     * row is inflated.
     */
    private class LanguageListViewHolder {
        private View view;
        private TextView textView;
        private CheckBox checkBox;

        public LanguageListViewHolder() {
        }
    }

    private OnLanguageListItemClickListener listener = null;
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<LanguageData> languages = null;

    public LanguageListAdapter(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = null;
        if (this.context != null) {
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.inflater = layoutInflater;
    }

    public void setOnLanguageListItemClickListener(OnLanguageListItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * The held list is cleared before datas is read, so datas must be non-null and must not be the
     * list this adapter is holding.
     */
    public void setData(ArrayList<LanguageData> datas)
    {
        if (languages != null) {
            languages.clear();
            languages = null;
        }

        ArrayList<LanguageData> languageList = new ArrayList<>();
        for (LanguageData language : datas) {
            if (language == null) {
                continue;
            }

            languageList.add(language);
        }

        languages = languageList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return languages != null ? languages.size() : 0;
    }

    @Override
    public LanguageData getItem(int position) {
        return languages != null && position>= 0 && position < languages.size() ? languages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null context at construction leaves the inflater null, and rows are then returned
        // unbound.
        if (this.inflater == null) {
            return convertView;
        }

        LanguageListViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mib_item_list_select_language_dialog, parent, false);

            holder = new LanguageListViewHolder();
            holder.view = convertView.findViewById(R.id.mib_item_list_select_language_view);
            holder.textView = convertView.findViewById(R.id.mib_item_list_select_language_dialog_text_view);
            holder.checkBox = convertView.findViewById(R.id.mib_item_list_select_language_dialog_check_box);
            convertView.setTag(holder);
        } else {
            // A recycled view tagged by anything other than this adapter gives null here and is
            // returned unbound.
            holder = (LanguageListViewHolder)convertView.getTag();
        }

        if (holder == null) {
            return convertView;
        }

        LanguageData language = getItem(position);
        if (language == null) {
            return convertView;
        }

        String languageCode = language.getLanguage();
        if (holder.textView != null) {
            // An empty code leaves the label as it was; on a recycled row that means the previous
            // row's name.
            if (!TextUtils.isEmpty(languageCode)) {
                String languageName = "";
                if (languageCode.equals("ko")) {
                    languageName = context.getResources().getString(R.string.text_korean);
                } else if (languageCode.equals("zh")) {
                    languageName = context.getResources().getString(R.string.text_chinese);
                } else if (languageCode.equals("en")) {
                    languageName = context.getResources().getString(R.string.text_english);
                } else if (languageCode.equals("ar")) {
                    languageName = context.getResources().getString(R.string.text_arabic);
                } else if (languageCode.equals("in")) {
                    // "in" is the code Java's Locale uses for Indonesian.
                    languageName = context.getResources().getString(R.string.text_indonesian);
                } else if(languageCode.equals("ro")) {
                    languageName = context.getResources().getString(R.string.text_romanian);
                } else {
                    // Any code not matched above, for example "fr", is shown with the English
                    // label.
                    languageName = context.getResources().getString(R.string.text_english);
                }

                holder.textView.setText(languageName);
            }
        }

        boolean isSelect = language.getIsSelect();
        if (holder.checkBox != null) {
            holder.checkBox.setChecked(isSelect);
            // Clicking a CheckBox toggles its own checked state before this runs; the stored
            // isSelect is untouched until the caller updates the data and calls setData.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelectLanguage(languages, position);
                    }
                }
            });
        }

        if (holder.view != null) {
            // Tapping the row container gives the listener the same call as tapping the checkbox.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectLanguage(languages, position);
                    }
                }
            });
        }

        return convertView;
    }

    public interface OnLanguageListItemClickListener
    {
        void onSelectLanguage(ArrayList<LanguageData> languages, int position);
    }
}
