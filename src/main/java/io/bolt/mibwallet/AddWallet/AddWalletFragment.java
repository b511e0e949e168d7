/*
 * Imports an existing wallet keystore, either from a file picked in a file-manager dialog or from
 * JSON pasted into a text field. isAddKeystoreMode is the tab state that selects the source. The
 * confirm button starts KeystoreUnlockTask, which decrypts the keystore with the entered password
 * on a background thread using web3j. Pasted JSON is first written to a timestamped file in an MIB
 * directory, unless a file named with the same address is already there. On success, saveWallet
 * inserts a record into the DbOpenHelper database and calls the host's onFinish. On failure, or
 * when the address is already stored, it deletes any file this task wrote and clears the password.
 */
package io.bolt.mibwallet.AddWallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.CustomFileManagerDialog;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.MibLog;
import io.bolt.mibwallet.Utils.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletFile;
import org.web3j.crypto.WalletUtils;

public class AddWalletFragment extends MibFragment {

    /**
     * Must be implemented by the host activity. onFinish is called from the back button and after
     * a wallet has been saved.
     */
    public interface OnAddWalletFragmentListener {
        void onFinish();
    }

    /*************************************************************************************
     *                                                                                   *
     *                                 Private Valiables                                 *
     *                                                                                   *
     *************************************************************************************/
    private Activity                            activity                = null;
    private View                                rootView                = null;
    private View                                addKeystoreFileView     = null;
    private View                                copyKeystoreFileView    = null;
    private View                                addKeystoreFileSubView  = null;
    private View                                copyKeystoreFileSubView = null;
    private View                                keystoreFileNameView    = null;
    private View                                passwordView            = null;
    private View                                addKeystoreButtonView   = null;
    private View                                addKeystoreBottomView   = null;
    private EditText                            copyKeystoreEditText    = null;
    private EditText                            inputPasswordEditText   = null;
    private EditText                            walletNameEditText      = null;
    private TextView                            selectKeystoreFileNameTextView
                                                                        = null;
    private TextView                            passwordFailTextView    = null;
    private ImageView                           passwordSuccessIconImageView
                                                                        = null;
    /**
     * Set only by the file-manager dialog callback. In file mode the unlock task decrypts
     * keystoreFilePath, and the database stores these values.
     */
    private String                              keystoreFileName        = null;
    private String                              keystoreFilePath        = null;
    /**
     * true means the picked-file tab and false means the pasted-JSON tab. The unlock task and
     * saveWallet read it to choose the keystore source and to decide whether a written file needs
     * cleanup.
     */
    private boolean                             isAddKeystoreMode       = true;
    private DbOpenHelper                        dbHelper                = null;
    private ProgressDialog                      progressDialog          = null;
    private OnAddWalletFragmentListener         listener                = null;
    /*************************************************************************************
     *                                                                                   *
     *                                 Public Static                                     *
     *                                                                                   *
     *************************************************************************************/
    public static AddWalletFragment newInstance() {
        AddWalletFragment fragment = new AddWalletFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity field, which onAttach has already set, because attach runs before
        // onCreate.
        setStatusBar(activity, R.drawable.bg_tit_01_1);
        statusBarVisibility(true);
        progressDialog = new ProgressDialog(activity);
        // The helper is opened once here and kept for saveWallet's duplicate check and insert.
        dbHelper = new DbOpenHelper(activity);
        dbHelper.open();
        dbHelper.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_add_wallet, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        if (rootView == null) return;

        ImageView backImageView = rootView.findViewById(R.id.mib_fragment_add_wallet_back_image_view);
        if (backImageView != null) {
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        }

        addKeystoreFileView = rootView.findViewById(R.id.mib_fragment_add_wallet_add_keystore_file_view);
        if (addKeystoreFileView != null) {
            // The file tab is the initial selection, so it starts disabled. updateKeystoreMode
            // keeps only the inactive tab clickable.
            addKeystoreFileView.setEnabled(false);
            addKeystoreFileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAddKeystoreMode = true;
                    updateKeystoreMode(isAddKeystoreMode);
                }
            });
        }

        copyKeystoreFileView = rootView.findViewById(R.id.mib_fragment_add_wallet_copy_keystore_file_view);
        if (copyKeystoreFileView != null) {
            copyKeystoreFileView.setEnabled(true);
            copyKeystoreFileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAddKeystoreMode = false;
                    updateKeystoreMode(isAddKeystoreMode);
                }
            });
        }

        walletNameEditText = rootView.findViewById(R.id.mib_fragment_add_wallet_name_edit_text);
        if (walletNameEditText != null) {
            // Names are limited to 10 characters and filtered by Util.blankSpaceFilter. Every edit
            // re-evaluates whether the confirm button is enabled.
            walletNameEditText.setFilters(new InputFilter[] { Util.blankSpaceFilter, new InputFilter.LengthFilter(10)});
            walletNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updateConfirmButton();
                }
            });
        }


        addKeystoreButtonView = rootView.findViewById(R.id.mib_fragment_add_wallet_add_keystore_btn_view);
        if (addKeystoreButtonView != null) {
            addKeystoreButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomFileManagerDialog customFileManagerDialog = new CustomFileManagerDialog(activity);
                    customFileManagerDialog.setOnCustomFileManagerDialogSelectListener(new CustomFileManagerDialog.CustomFileManagerDialogSelectListener() {
                        @Override
                        public void onSelectKeyStore(String keyStoreName, String keyStorePath) {
                            // A selection is accepted when either the name or the path is
                            // non-empty. Only then do the file-name and password rows appear.
                            if (!TextUtils.isEmpty(keyStoreName) || !TextUtils.isEmpty(keyStorePath)) {
                                passwordView.setVisibility(View.VISIBLE);
                                keystoreFileNameView.setVisibility(View.VISIBLE);
                                selectKeystoreFileNameTextView.setText(keyStoreName);

                                keystoreFileName = keyStoreName;
                                keystoreFilePath = keyStorePath;
                            }
                        }
                    });
                    customFileManagerDialog.show();
                }
            });
        }

        copyKeystoreEditText = rootView.findViewById(R.id.mib_fragment_add_wallet_copy_keystore_edit_text);
        if (copyKeystoreEditText != null) {
            copyKeystoreEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String keystore = copyKeystoreEditText.getText().toString();

                    // In the paste tab the password row stays hidden until some keystore text
                    // exists.
                    if (TextUtils.isEmpty(keystore)) {
                        passwordView.setVisibility(View.GONE);
                    } else {
                        passwordView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        passwordSuccessIconImageView = rootView.findViewById(R.id.mib_fragment_add_wallet_password_success_icon_image_view);
        inputPasswordEditText = rootView.findViewById(R.id.mib_fragment_add_wallet_input_password_edit_text);
        if (inputPasswordEditText != null && passwordSuccessIconImageView != null) {
            // Passwords are limited to 20 characters. The icon is always made visible: it shows
            // icon_certify_01 when Util.textValidate accepts the trimmed text and icon_certify_02
            // otherwise.
            inputPasswordEditText.setFilters(new InputFilter[] { Util.blankSpaceFilter, new InputFilter.LengthFilter(20)});
            inputPasswordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (Util.textValidate(inputPasswordEditText.getText().toString().trim())) {
                        passwordSuccessIconImageView.setVisibility(View.VISIBLE);
                        passwordSuccessIconImageView.setImageResource(R.drawable.icon_certify_01);
                    } else {
                        passwordSuccessIconImageView.setVisibility(View.VISIBLE);
                        passwordSuccessIconImageView.setImageResource(R.drawable.icon_certify_02);
                    }

                    updateConfirmButton();
                }
            });
        }

        addKeystoreBottomView = rootView.findViewById(R.id.mib_fragment_add_wallet_add_keystore_bottom_view);
        if (addKeystoreBottomView != null) {
            addKeystoreBottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = inputPasswordEditText.getText().toString();

                    // An empty password never starts the task, although the button is enabled only
                    // above 7 characters anyway.
                    if (!TextUtils.isEmpty(password)) {
                        KeystoreUnlockTask keystoreUnlockTask = new KeystoreUnlockTask();
                        keystoreUnlockTask.execute(new String[] { password });
                    }
                }
            });
        }

        // These lookups come after the listeners above but before updateKeystoreMode, which needs
        // them. The listeners that touch passwordView only fire later, after the lookups are done.
        addKeystoreFileSubView = rootView.findViewById(R.id.mib_fragment_add_wallet_add_keystore_file_sub_view);
        copyKeystoreFileSubView = rootView.findViewById(R.id.mib_fragment_add_wallet_copy_keystore_file_sub_view);
        keystoreFileNameView = rootView.findViewById(R.id.mib_fragment_add_wallet_keystore_file_name_view);
        passwordView = rootView.findViewById(R.id.mib_fragment_add_wallet_password_view);
        selectKeystoreFileNameTextView = rootView.findViewById(R.id.mib_fragment_add_wallet_select_keystore_file_name_text_view);
        passwordFailTextView = rootView.findViewById(R.id.mib_fragment_add_wallet_password_fail_text_view);

        // Starts in the file tab, with the name and password rows hidden until a file is chosen.
        updateKeystoreMode(true);
    }

    /**
     * Swaps the tab backgrounds and sub-views. The password row is shown from the selected tab's
     * own input, which is the chosen file name or the pasted text, so switching tabs restores each
     * tab's state.
     */
    private void updateKeystoreMode(boolean isAddKeystore) {
        if (isAddKeystore) {
            addKeystoreFileView.setBackgroundResource(R.drawable.btn_tab_03_1);
            copyKeystoreFileView.setBackgroundResource(R.drawable.btn_tab_04_2);

            addKeystoreFileSubView.setVisibility(View.VISIBLE);
            copyKeystoreFileSubView.setVisibility(View.GONE);

            addKeystoreFileView.setEnabled(false);
            copyKeystoreFileView.setEnabled(true);

            if (TextUtils.isEmpty(keystoreFileName)) {
                keystoreFileNameView.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
            } else {
                keystoreFileNameView.setVisibility(View.VISIBLE);
                passwordView.setVisibility(View.VISIBLE);
            }
        } else {
            addKeystoreFileView.setBackgroundResource(R.drawable.btn_tab_03_2);
            copyKeystoreFileView.setBackgroundResource(R.drawable.btn_tab_04_1);

            addKeystoreFileSubView.setVisibility(View.GONE);
            copyKeystoreFileSubView.setVisibility(View.VISIBLE);

            addKeystoreFileView.setEnabled(true);
            copyKeystoreFileView.setEnabled(false);

            if (TextUtils.isEmpty(copyKeystoreEditText.getText().toString())) {
                passwordView.setVisibility(View.GONE);
            } else {
                passwordView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both fields must be non-empty and the password longer than 7 characters. For example, a name
     * with "abcdefgh" (8 characters) enables the button, while "abcdefg" (7 characters) disables
     * it.
     */
    private void updateConfirmButton() {
        String password = inputPasswordEditText.getText().toString();
        String walletName = walletNameEditText.getText().toString();

        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(walletName)) {
            if (password.length() > 7) {
                addKeystoreBottomView.setBackgroundResource(R.color.color_bg_enable_1d83f5);
                addKeystoreBottomView.setEnabled(true);
            } else {
                addKeystoreBottomView.setBackgroundResource(R.color.color_bg_disable_d1d4db);
                addKeystoreBottomView.setEnabled(false);
            }
        } else {
            addKeystoreBottomView.setBackgroundResource(R.color.color_bg_disable_d1d4db);
            addKeystoreBottomView.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity for dialogs, resources and toasts. On devices below Android M the
        // listener is also bound through onAttachToContext.
        this.activity = activity;
        // Do here the same thing as you would do in onAttach(Context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
        // Throws when the host does not implement the listener, so missing wiring fails at attach
        // time rather than silently dropping onFinish.
        if (context instanceof OnAddWalletFragmentListener) {
            listener = (OnAddWalletFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAddWalletFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof OnAddWalletFragmentListener) {
            listener = (OnAddWalletFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAddWalletFragmentListener");
        }
    }

    @SuppressLint("WrongThread")
    private class KeystoreUnlockTask extends AsyncTask {
        /**
         * Directory under the external storage root where pasted keystores are written and
         * searched.
         */
        private String mibDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIB";
        private String savedKeystoreFilePath = null;
        private String newKeystoreFileName = null;
        private String password = null;
        /**
         * true when a file whose name contains the address already exists. In that case no new
         * file is written, and saveWallet never deletes that file.
         */
        private boolean isExistingFile = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            return unlockWallet((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            saveWallet((String) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progressDialog == null) progressDialog = new ProgressDialog(activity);
            // Skips showing the dialog if the host is already finishing.
            if(!activity.isFinishing())
                progressDialog.showProgressDialog(activity.getResources().getString(R.string.text_message_unlock_keystore));
        }

        protected String unlockWallet(String... args) {
            this.password = args[0];

            // Paste mode: the JSON text must become a file, because loadCredentials reads from a
            // File.
            if (!isAddKeystoreMode) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    String result = copyKeystoreEditText.getText().toString();

                    if (!TextUtils.isEmpty(result)) {
                        // Jackson parses the pasted text as a web3j WalletFile to obtain its
                        // address. Malformed JSON throws IOException, which the outer catch turns
                        // into null.
                        WalletFile entry = objectMapper.readValue(result, WalletFile.class);

                        // The quoted parts are literals. The name takes the form
                        // MIB-UTC--yyyy-MM-dd'T'HH-mm-ss.SSS-- followed by the address and
                        // ".json".
                        SimpleDateFormat sdf = new SimpleDateFormat("'MIB-UTC--'yyyy-MM-dd'T'HH-mm-ss.SSS'--'");
                        String date = sdf.format(new Date());
                        newKeystoreFileName = date + entry.getAddress() + ".json";

                        if (!TextUtils.isEmpty(newKeystoreFileName)) {

                            File newDir = new File(mibDirectoryPath);
                            if (!newDir.exists()) {
                                // mkdir creates only the last path level and its result is not
                                // checked. If it fails, the later FileWriter throws IOException,
                                // which yields null.
                                newDir.mkdir();
                            }

                            // Canonical resolution rejects a name that lands outside the MIB
                            // directory, for example an address containing "/" or "..". It returns
                            // null, so saveWallet reports a failure.
                            if (!isDirectChild(newDir, new File(newDir, newKeystoreFileName))) {
                                return null;
                            }

                            File[] list = new File(mibDirectoryPath).listFiles();
                            // Matches by substring, so any file whose name contains the address
                            // counts as existing. If several match, the last one listed supplies
                            // the path.
                            for (int i = 0; list != null && i < list.length; i++) {
                                MibLog.d("tester, list[i].getName() = " + list[i].getName());
                                if (list[i].getName().contains(entry.getAddress())) {
                                    isExistingFile = true;
                                    savedKeystoreFilePath = mibDirectoryPath + "/" + list[i].getName();
                                }
                            }

                            if (!isExistingFile) {
                                BufferedWriter writer = null;
                                // Opens in append mode. Because the name carries a millisecond
                                // timestamp, the file is normally new.
                                writer = new BufferedWriter( new FileWriter( mibDirectoryPath + "/" + newKeystoreFileName, true));
                                try {
                                    writer.write(result);
                                    writer.write("\n");

                                    writer.flush();
                                } finally {
                                    writer.close();
                                }

                                savedKeystoreFilePath = mibDirectoryPath + "/" + newKeystoreFileName;
                            }

                            // Holds either the matched existing file or the file just written.
                            if (!TextUtils.isEmpty(savedKeystoreFilePath)) {
                                File file = new File(savedKeystoreFilePath);

                                try {
                                    // Decrypts the keystore with the password. A wrong password
                                    // raises CipherException, which becomes null and is reported
                                    // by saveWallet as a mismatch.
                                    Credentials credentials = WalletUtils.loadCredentials(password, file);
                                    if (credentials != null) {
                                        if(!TextUtils.isEmpty(credentials.getAddress()))
                                            return credentials.getAddress();
                                        else
                                            return null;
                                    } else {
                                        return null;
                                    }
                                } catch (IOException e) {
                                    // The dialog is hidden here and again in saveWallet, which
                                    // runs for every result.
                                    if(progressDialog == null) progressDialog = new ProgressDialog(activity);
                                    if(!activity.isFinishing())
                                        progressDialog.hideProgressDialog();
                                    e.printStackTrace();
                                    return null;
                                } catch (CipherException ce) {
                                    if(progressDialog == null) progressDialog = new ProgressDialog(activity);
                                    if(!activity.isFinishing()) progressDialog.hideProgressDialog();
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // File mode decrypts the picked file in place. No copy is made, so the database
                // keeps the original path.
                File file = new File(AddWalletFragment.this.keystoreFilePath);

                try {
                    Credentials credentials = WalletUtils.loadCredentials(password, file);
                    if (credentials != null) {
                        if(!TextUtils.isEmpty(credentials.getAddress()))
                            return credentials.getAddress();
                        else
                            return null;
                    } else {
                        return null;
                    }
                } catch (IOException e) {
                    if(progressDialog == null) progressDialog = new ProgressDialog(activity);
                    if(!activity.isFinishing())
                        progressDialog.hideProgressDialog();
                    e.printStackTrace();
                    return null;
                } catch (CipherException ce) {
                    if(progressDialog == null) progressDialog = new ProgressDialog(activity);
                    if(!activity.isFinishing())
                        progressDialog.hideProgressDialog();
                    return null;
                }
            }
        }

        private boolean isDirectChild(File dir, File file) throws IOException {
            // Canonical forms collapse ".." and links before comparing. For example,
            // MIB/a/../x.json has parent MIB and returns true, while MIB/sub/x.json has parent
            // MIB/sub and returns false.
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        }

        /**
         * An empty or null address covers every failure in unlockWallet: bad JSON, a rejected
         * name, an I/O error or a wrong password.
         */
        protected void saveWallet(String address) {
            if(progressDialog == null) progressDialog = new ProgressDialog(activity);
            if(!activity.isFinishing())
                progressDialog.hideProgressDialog();

            if (TextUtils.isEmpty(address)) {
                if (activity != null && isAdded()) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.text_message_passwords_do_not_match),
                            Toast.LENGTH_SHORT)
                            .show();
                }

                passwordFailTextView.setVisibility(View.VISIBLE);

                // Deletes only a file this task wrote in paste mode. Picked files and pre-existing
                // matches are kept.
                if (!isAddKeystoreMode) {
                    if (!isExistingFile) {
                        if (savedKeystoreFilePath != null) {
                            File file = new File(savedKeystoreFilePath);
                            file.delete();
                        }
                    }
                }

                // Clearing the field fires the password watcher, which disables the confirm button
                // again.
                inputPasswordEditText.setText("");
                passwordSuccessIconImageView.setVisibility(View.INVISIBLE);
            } else {
                if (dbHelper != null) {
                    ArrayList<WalletDBData> walletDBData = dbHelper.getWalletDBData();

                    if (walletDBData != null) {
                        // When isCompareAddress returns true the wallet is inserted. When it
                        // returns false, the already-added message is shown and any written file
                        // is cleaned up.
                        if(dbHelper.isCompareAddress(address)) {
                            WalletDBData mainWalletData = new WalletDBData();
                            // The index equals the current row count, so with 2 stored wallets the
                            // new one gets index 2.
                            mainWalletData.setIndex(walletDBData.size());
                            mainWalletData.setWalletAddress(Util.aceEncode(address));
                            mainWalletData.setWalletName(walletNameEditText.getText().toString());
                            // In paste mode the stored name comes from savedKeystoreFilePath,
                            // which may be a pre-existing match rather than newKeystoreFileName.
                            // The address, keystore name, password and path pass through
                            // Util.aceEncode, while the wallet name and balance are stored as
                            // entered.
                            mainWalletData.setKeyStore(Util.aceEncode(!isAddKeystoreMode ? new File(savedKeystoreFilePath).getName() : keystoreFileName));
                            mainWalletData.setKeystorePassword(Util.aceEncode(inputPasswordEditText.getText().toString()));
                            mainWalletData.setKeystoreFilePath(Util.aceEncode(!isAddKeystoreMode ? savedKeystoreFilePath : AddWalletFragment.this.keystoreFilePath));
                            mainWalletData.setBalance("");
                            mainWalletData.setIsMain(1);
                            mainWalletData.setIsSelect(1);
                            mainWalletData.setIsKeyStore(0);

                            dbHelper.insertColumn(mainWalletData);

                            if (activity != null && isAdded()) {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.text_success_mesage_add_wallet_keystore),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                            // The host closes the add-wallet screen after a successful insert.
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } else  {
                            if (activity != null && isAdded()) {
                                Toast.makeText(activity,
                                        R.string.text_error_message_already_added_wallet_address,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                            // Uses the same cleanup as a failed unlock, so a duplicate import
                            // leaves no new file behind.
                            if (!isAddKeystoreMode) {
                                if (!isExistingFile) {
                                    if (savedKeystoreFilePath != null) {
                                        File file = new File(savedKeystoreFilePath);
                                        file.delete();
                                    }
                                }
                            }

                            inputPasswordEditText.setText("");
                            passwordSuccessIconImageView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

}
