/*
 * Shows a title and a single-choice list of either languages or currencies, chosen by the
 * dialogType given at construction. onCreate sets the window to 90% of the display width and
 * creates only the adapter for that type, together with its click callback. populateList then
 * reads paired string-array resources, marks the entry that matches the saved preference or a
 * default, and attaches the adapter. A click saves the chosen value through SharedPreferencesUtil
 * and forwards it to the listener's onSelect. Any other dialogType leaves both adapters null, so
 * no adapter is attached.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import io.bolt.mibwallet.Adapter.CurrencyListAdapter;
import io.bolt.mibwallet.Adapter.LanguageListAdapter;
import io.bolt.mibwallet.Data.CurrencyData;
import io.bolt.mibwallet.Data.LanguageData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomListPopup extends Dialog {
    /**
     * Pass one of these two values as dialogType; any other value creates neither adapter.
     */
    public final static int CUSTOM_DIALOG_TYPE_LANGUAGE = 1001;
    public final static int CUSTOM_DIALOG_TYPE_CURRENCY = 1002;

    private Context context = null;
    private ListView listView = null;
    private String title = null;
    private int dialogType = 0;
    private LanguageListAdapter languageAdapter = null;
    private CurrencyListAdapter currencyAdapter = null;
    /**
     * Optional. For currencies the choice is saved even when the listener is null; for languages
     * it is saved inside the selection loop before the listener is checked.
     */
    private CustomListPopupListener listener = null;

    public CustomListPopup(Context context, String title, int dialogType) {
        super(context);
        this.context = context;
        this.title = title;
        this.dialogType = dialogType;
    }

    public void setOnCustomListenerPopupListener(CustomListPopupListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default window background with a transparent one behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Example: a 1080-pixel-wide display gives a dialog 972 pixels wide.
        params.width = (int) (((WindowManager) context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.9);

        getWindow().setAttributes(params);

        setContentView(R.layout.mib_dialog_list_popup);

        if (dialogType == CUSTOM_DIALOG_TYPE_LANGUAGE) {
            languageAdapter = new LanguageListAdapter(context);
            languageAdapter.setOnLanguageListItemClickListener(new LanguageListAdapter.OnLanguageListItemClickListener() {
                @Override
                public void onSelectLanguage(ArrayList<LanguageData> langs, int position) {
                    onLanguageSelected(langs, position);
                }
            });

        } else if (dialogType == CUSTOM_DIALOG_TYPE_CURRENCY) {
            currencyAdapter = new CurrencyListAdapter(context);
            currencyAdapter.setOnCurrencyListItemClickListener(new CurrencyListAdapter.OnCurrencyListItemClickListener() {
                @Override
                public void onSelectCurrency(ArrayList<CurrencyData> currencys, int position) {
                    if (currencys == null && position < 0) {
                        return;
                    }

                    // The saved and reported value is the currency code, not the country name.
                    String currency = currencys.get(position).getCurrency();

                    SharedPreferencesUtil.setCurrency(context, currency);

                    if (listener != null) {
                        listener.onSelect(currency);
                    }
                }
            });
        }

        populateList();
    }

    private void populateList() {
        TextView titleTextView = (TextView) findViewById(R.id.mib_dialog_list_popup_title_text_view);
        if (titleTextView != null) {
            // The title is applied only when non-empty; otherwise the layout's own text stays.
            if (!TextUtils.isEmpty(this.title)) {
                titleTextView.setText(this.title);
            }
        }

        listView = (ListView) findViewById(R.id.mib_dialog_list_popup_list_view);

        if (listView != null) {
            if (dialogType == CUSTOM_DIALOG_TYPE_LANGUAGE) {
                if (languageAdapter != null) {
                    // Entries of R.array.language are both what the rows show and what is compared
                    // with the saved preference.
                    String [] languages = context.getResources().getStringArray(R.array.language);
                    String [] languageNames = context.getResources().getStringArray(R.array.language_name);
                    List<String> languageArray = new ArrayList<String>();
                    List<String> languageNameArray = new ArrayList<String>();

                    if (languages != null && languageNames != null) {
                        for (String language : languages) {
                            languageArray.add(language);
                        }
                        for (String languageName : languageNames) {
                            languageNameArray.add(languageName);
                        }
                    }

                    String currentLang = SharedPreferencesUtil.getLanguage(context);

                    Locale currentLocale = context.getResources().getConfiguration().locale;

                    // With no saved choice, the device locale code is mapped to a name, for
                    // example "ko" to "Korean". The comparison below then looks for that name
                    // among the entries of R.array.language.
                    if (TextUtils.isEmpty(currentLang)) {
                        currentLang = languageNameOf(currentLocale.getLanguage());
                    }

                    ArrayList<LanguageData> langs = new ArrayList<LanguageData>();
                    for (int i = 0; i < languageArray.size(); i++) {
                        LanguageData langs_data = new LanguageData();
                        langs_data.setLanguage(languageArray.get(i));

                        // Each entry equal to the current language is marked selected; if none
                        // match, no row starts selected.
                        if (currentLang.equals(languageArray.get(i))) {
                            langs_data.setIsSelect(true);
                        } else {
                            langs_data.setIsSelect(false);
                        }

                        langs.add(langs_data);
                    }

                    languageAdapter.setData(langs);
                    listView.setAdapter(languageAdapter);
                }

            } else if (dialogType == CUSTOM_DIALOG_TYPE_CURRENCY) {
                if (currencyAdapter != null) {
                    // Countries and currencies are paired by index. The loop runs over the country
                    // count, so the currency array must be at least as long.
                    String [] countrys = context.getResources().getStringArray(R.array.country);
                    String [] currencys = context.getResources().getStringArray(R.array.currency);
                    ArrayList<String> countryArray = new ArrayList<>();
                    ArrayList<String> currencyArray = new ArrayList<>();

                    for (String country : countrys) {
                        countryArray.add(country);
                    }

                    for (String currency : currencys) {
                        currencyArray.add(currency);
                    }

                    String currentCurrency = SharedPreferencesUtil.getCurrency(context);

                    if (TextUtils.isEmpty(currentCurrency)) {
                        // Used as the preselected currency when nothing has been saved yet.
                        currentCurrency = "KRW";
                    }

                    ArrayList<CurrencyData> currencyDatas = new ArrayList<>();

                    for (int i = 0; i < countryArray.size(); i++) {
                        CurrencyData currencyData = new CurrencyData();

                        currencyData.setCountry(countryArray.get(i));
                        currencyData.setCurrency(currencyArray.get(i));

                        if (currentCurrency.equals(currencyArray.get(i))) {
                            currencyData.setIsSelect(true);
                        } else {
                            currencyData.setIsSelect(false);
                        }

                        currencyDatas.add(currencyData);
                    }

                    currencyAdapter.setData(currencyDatas);
                    listView.setAdapter(currencyAdapter);
                }
            }
        }
    }

    /**
     * Maps a language code to a display name: "en" gives "English", "ko" gives "Korean", "zh"
     * gives "Chinese", and any other code also gives "English". A null or empty code gives null.
     */
    private String languageNameOf(String localeLanguage) {
        String language = null;

        if (TextUtils.isEmpty(localeLanguage)) return language;

        switch (localeLanguage) {
            case "en" :
                language = "English";
                break;

            case "ko" :
                language = "Korean";
                break;

            case "zh" :
                language = "Chinese";
                break;

            default:
                language = "English";
                break;
        }

        return language;
    }

    /**
     * Marks only the row at position as selected, clears every other row, and saves that row's
     * language. If position lies outside the list, lang stays null. With a listener set, that null
     * then reaches setLanguage and onSelect.
     */
    private void onLanguageSelected(ArrayList<LanguageData> langs, int position) {
        String lang = null;

        for (int i = 0; i < langs.size(); i++) {
            if (i == position) {
                langs.get(i).setIsSelect(true);
                lang = langs.get(i).getLanguage();
                SharedPreferencesUtil.setLanguage(context, lang);

            } else {
                langs.get(i).setIsSelect(false);
            }
        }

        if (listener != null) {
            SharedPreferencesUtil.setLanguage(context, lang);
            listener.onSelect(lang);
        }
    }

    public interface CustomListPopupListener {
        /**
         * Receives the chosen language or currency code.
         */
        void onSelect(String value);
    }
}
