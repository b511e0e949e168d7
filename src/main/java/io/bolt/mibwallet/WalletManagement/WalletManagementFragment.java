/*
 * Lets the user back up or delete the currently selected wallet after proving its keystore
 * password, and rename it. initViews finds the views, reads the selected row from DbOpenHelper and
 * opens on the backup tab; the two tab views switch isBackupMode through setTabMode. The bottom
 * button runs UnlockKeystoreTask, which loads web3j Credentials from the keystore file off the
 * main thread. onUnlockResult then either starts BackupKeystoreTask to copy the file to external
 * storage, or deletes the wallet row and calls the host's onDeleteWallet. The host activity must
 * implement OnWalletManagementFragmentListener, and attaching throws otherwise.
 */
package io.bolt.mibwallet.WalletManagement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.CustomDialog.ProgressDialog;
import io.bolt.mibwallet.CustomDialog.ReNamePopup;
import io.bolt.mibwallet.Data.WalletDBData;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.SQLDB.DbOpenHelper;
import io.bolt.mibwallet.Utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;

public class WalletManagementFragment extends MibFragment
{
    /**
     * Captured during attach. onCreate and every toast and dialog use it, which works because
     * Android attaches a fragment before calling onCreate.
     */
    private Activity activity;


    private View rootView = null;
    private View backupKeystoreView = null;
    private View deleteWalletView = null;
    private View passwordView = null;
    private EditText keystorePasswordEditText = null;
    private TextView walletNameTextView = null;
    private TextView walletAddressTextView = null;
    private ImageView walletMainIconImageView = null;
    private DbOpenHelper dbHelper;
    /**
     * The row picked by loadSelectedWallet. Both tasks read its keystore path and file name from
     * here, and delete reads its getIndex().
     */
    private WalletDBData selectedWallet = null;
    /**
     * Address returned by a successful unlock in backup mode, kept for the success message in
     * showBackupSuccess.
     */
    private String walletAddress = null;

    private TextView bottomTextView = null;
    private TextView keystorePasswordFailTextView = null;

    private ImageView keystorePasswordStatusIconImageView = null;

    private View backupSuccessView = null;
    private TextView backupSuccessAddressTextView = null;
    private TextView backupSuccessFileNameTextView = null;
    /**
     * Written by BackupKeystoreTask on its background thread and read on the main thread by
     * showBackupSuccess after onPostExecute.
     */
    private String keystoreFileName = null;

    /**
     * True on the backup tab and false on the delete tab. It decides the bottom button's label and
     * what a successful unlock does next.
     */
    private boolean isBackupMode = true;
    /**
     * Set only by showBackupSuccess. From then on, the bottom button on the backup tab finishes
     * the screen instead of unlocking again.
     */
    private boolean isBackupCompleted = false;

    /**
     * Created in onCreate and recreated by the tasks whenever it is null.
     */
    private ProgressDialog progressDialog = null;


    private OnWalletManagementFragmentListener listener = null;


    public static WalletManagementFragment newInstance()
    {
        // The argument bundle is empty, so the fragment takes no parameters.
        WalletManagementFragment fragment = new WalletManagementFragment();

        Bundle args = new Bundle();
        fragment.setArguments( args );

        return fragment;
    }


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setStatusBar( activity, R.drawable.bg_tit_01_1 );
        statusBarVisibility( true );

        // The dialog and database helper are built on the host activity stored during attach.
        progressDialog = new ProgressDialog(activity);
        dbHelper = new DbOpenHelper( activity );
        // The helper is opened and prepared here, before onCreateView runs loadSelectedWallet
        // against it.
        dbHelper.open();
        dbHelper.create();
    }


    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container itself.
        rootView = inflater.inflate( R.layout.mib_fragment_wallet_management, container, false );

        initViews();

        return rootView;
    }


    // ============================================================================================
    private void initViews()
    {
        // Without an inflated root there is nothing to wire.
        if ( rootView == null ) return;

        ImageView backImageView = (ImageView)rootView.findViewById( R.id.mib_fragment_wallet_management_back_image_view );
        if ( backImageView != null )
        {
            backImageView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    if ( listener != null )
                    {
                        // Back goes through the host's onFinish, which finishes without setting a
                        // result.
                        listener.onFinish();
                    }
                }
            } );
        }

        backupKeystoreView = rootView.findViewById( R.id.mib_fragment_wallet_management_backup_keystore_view );
        if ( backupKeystoreView != null )
        {
            backupKeystoreView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    setTabMode( true );
                }
            } );
        }

        deleteWalletView = rootView.findViewById( R.id.mib_fragment_wallet_management_delete_wallet_view );
        if ( deleteWalletView != null )
        {
            deleteWalletView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    setTabMode( false );
                }
            } );
        }

        View walletNameView = rootView.findViewById( R.id.mib_fragment_wallet_management_wallet_name_view );
        if ( walletNameView != null )
        {
            walletNameView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Opens the rename popup. Its onWalletReName callback receives the new name.
                    final ReNamePopup popup = new ReNamePopup( activity, ReNamePopup.RE_NAME_CUSTOM_POPUP_RENAME );
                    popup.setOnReNamePopupListener( new ReNamePopup.OnReNamePopupListener()
                    {
                        @Override
                        public void onWalletReName( String wallet_name )
                        {
                            // An empty name only closes the popup, leaving the database and the
                            // label unchanged.
                            if ( TextUtils.isEmpty( wallet_name ) )
                            {
                                popup.dismiss();
                                return;
                            }

                            renameWallet( wallet_name );

                            // The toast is shown only while the fragment is still added, since the
                            // popup can outlive it.
                            if ( activity != null && isAdded() )
                            {
                                Toast.makeText( activity, activity.getResources().getString( R.string.text_success_message_change_wallet_name ), Toast.LENGTH_SHORT ).show();
                            }
                            popup.dismiss();
                        }


                        @Override
                        public void onDeleteConfirm()
                        {

                        }
                    } );

                    popup.show();
                }
            } );
        }

        passwordView = rootView.findViewById( R.id.mib_fragment_wallet_management_password_view );

        keystorePasswordStatusIconImageView = (ImageView)rootView.findViewById( R.id.mib_fragment_wallet_management_back_keystore_password_status_icon_image_view );

        keystorePasswordEditText = (EditText)rootView.findViewById( R.id.mib_fragment_wallet_management_back_keystore_password_edit_text );
        if ( keystorePasswordEditText != null )
        {
            // Util.blankSpaceFilter is applied to typed input and the length filter caps it at 20
            // characters. With the length above 7 required by updateBottomButton, an accepted
            // password has 8 to 20 characters.
            keystorePasswordEditText.setFilters( new InputFilter[]{Util.blankSpaceFilter, new InputFilter.LengthFilter( 20 )} );
            keystorePasswordEditText.addTextChangedListener( new TextWatcher()
            {
                @Override
                public void beforeTextChanged( CharSequence s, int start, int count, int after )
                {

                }


                @Override
                public void onTextChanged( CharSequence s, int start, int before, int count )
                {

                }


                @Override
                public void afterTextChanged( Editable s )
                {
                    String password = keystorePasswordEditText.getText().toString().trim();
                    // The icon reflects Util.textValidate on the trimmed text. Whether the button
                    // enables is decided separately, by length, in updateBottomButton.
                    boolean is_success = Util.textValidate( password );

                    if ( is_success )
                    {
                        keystorePasswordStatusIconImageView.setVisibility( View.VISIBLE );
                        keystorePasswordStatusIconImageView.setImageResource( R.drawable.icon_certify_01 );
                    }
                    else
                    {
                        keystorePasswordStatusIconImageView.setVisibility( View.VISIBLE );
                        keystorePasswordStatusIconImageView.setImageResource( R.drawable.icon_certify_02 );
                    }
                    updateBottomButton();
                }
            } );
        }

        bottomTextView = (TextView)rootView.findViewById( R.id.mib_fragment_wallet_management_bottom_text_view );
        if ( bottomTextView != null )
        {
            // Disabled until a password long enough for updateBottomButton is typed.
            bottomTextView.setEnabled( false );
            bottomTextView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // Three outcomes: after a completed backup it finishes; on the backup tab it
                    // unlocks and then copies the keystore; on the delete tab it asks for
                    // confirmation, then unlocks and deletes.
                    if ( isBackupMode )
                    {
                        if ( isBackupCompleted )
                        {
                            if ( listener != null )
                            {
                                listener.onFinish();
                            }
                        }
                        else
                        {
                            // The edit text content is the keystore password. The result comes
                            // back on the main thread through onUnlockResult.
                            new UnlockKeystoreTask().execute( keystorePasswordEditText.getText().toString() );
                        }
                    }

                    else
                    {
                        final ReNamePopup popup = new ReNamePopup( activity, ReNamePopup.RE_NAME_CUSTOM_POPUP_DELETE_WALLET,
                                activity.getResources().getString( R.string.text_caution ),
                                activity.getResources().getString( R.string.text_message_delete_caution_message ) );
                        popup.setOnReNamePopupListener( new ReNamePopup.OnReNamePopupListener()
                        {
                            @Override
                            public void onDeleteConfirm()
                            {
                                // On the delete tab the password check starts only after the
                                // caution popup is confirmed.
                                new UnlockKeystoreTask().execute( keystorePasswordEditText.getText().toString() );
                                popup.dismiss();
                            }


                            @Override
                            public void onWalletReName( String name )
                            {

                            }
                        } );

                        popup.show();
                    }
                }
            } );
        }

        walletMainIconImageView = (ImageView)rootView.findViewById( R.id.mib_fragment_wallet_management_wallet_main_icon_image_view );
        walletNameTextView = (TextView)rootView.findViewById( R.id.mib_fragment_wallet_management_wallet_name_text_view );
        walletAddressTextView = (TextView)rootView.findViewById( R.id.mib_fragment_wallet_management_wallet_address_text_view );

        keystorePasswordFailTextView = (TextView)rootView.findViewById( R.id.mib_fragment_wallet_management_keystore_password_fail_text_view );

        backupSuccessView = rootView.findViewById( R.id.mib_fragment_wallet_management_backup_success_view );
        backupSuccessAddressTextView = (TextView)rootView.findViewById( R.id.mib_fragment_wallet_management_backup_success_address_text_view );
        backupSuccessFileNameTextView = (TextView)rootView.findViewById( R.id.mib_fragment_wallet_management_backup_success_file_name_text_view );

        // loadSelectedWallet fills the icon, name and address views, so it must run after they are
        // found above.
        loadSelectedWallet();

        // isBackupMode starts true, so a new view opens on the backup tab. After a recreated view
        // it reopens on whichever tab was last chosen.
        setTabMode( isBackupMode );
    }


    // ============================================================================================
    private void setTabMode( boolean is_backup_keystore_mode )
    {
        // The tab being shown is disabled, so tapping it again does nothing; only the other tab
        // stays clickable.
        if ( is_backup_keystore_mode )
        {
            backupKeystoreView.setBackgroundResource( R.drawable.btn_tab_03_1 );
            deleteWalletView.setBackgroundResource( R.drawable.btn_tab_04_2 );

            backupKeystoreView.setEnabled( false );
            deleteWalletView.setEnabled( true );

            // Once a backup has completed, the backup tab shows Confirm and the success panel
            // instead of the password entry.
            bottomTextView.setText( isBackupCompleted ? R.string.text_confirm : R.string.text_backup_keystore );
            passwordView.setVisibility( isBackupCompleted ? View.GONE : View.VISIBLE );
            backupSuccessView.setVisibility( isBackupCompleted ? View.VISIBLE : View.GONE );
            isBackupMode = true;
        }
        else
        {
            backupKeystoreView.setBackgroundResource( R.drawable.btn_tab_03_2 );
            deleteWalletView.setBackgroundResource( R.drawable.btn_tab_04_1 );

            backupKeystoreView.setEnabled( true );
            deleteWalletView.setEnabled( false );

            bottomTextView.setText( R.string.text_delete_wallet );
            passwordView.setVisibility( View.VISIBLE );
            backupSuccessView.setVisibility( View.GONE );
            isBackupMode = false;
        }

        // Clearing the text fires the TextWatcher, which calls updateBottomButton and makes the
        // status icon visible. The next line hides that icon again. Worked case: switching tabs
        // with a typed password first disables the button, then leaves the field empty and the
        // icon hidden.
        keystorePasswordEditText.setText( "" );
        keystorePasswordStatusIconImageView.setVisibility( View.INVISIBLE );
    }


    // ============================================================================================
    private void loadSelectedWallet()
    {
        // Scans every row and takes the one whose getIsSelect() is 0. The loop does not break, so
        // if several rows match, the last one is kept. The main icon is shown when getIsMain() is
        // 0, and the stored address passes through Util.aceDecode before display.
        if ( dbHelper != null )
        {
            ArrayList<WalletDBData> walletDBDataArray = dbHelper.getWalletDBData();
            if ( walletDBDataArray == null ) return;

            for ( int i = 0; i < walletDBDataArray.size(); i++ )
            {
                if ( walletDBDataArray.get( i ).getIsSelect() == 0 )
                {
                    selectedWallet = walletDBDataArray.get( i );
                    walletMainIconImageView.setVisibility( walletDBDataArray.get( i ).getIsMain() == 0 ? View.VISIBLE :
                            View.GONE );
                    walletNameTextView.setText( walletDBDataArray.get( i ).getWalletName() );
                    walletAddressTextView.setText( Util.aceDecode( walletDBDataArray.get( i ).getWalletAddress() ) );
                }
            }
        }
    }


    // ============================================================================================
    private void renameWallet( String wallet_name )
    {
        if ( TextUtils.isEmpty( wallet_name ) ) return;

        ArrayList<String> id_array = new ArrayList<>();

        if ( dbHelper != null )
        {
            ArrayList<WalletDBData> walletDBDataArray = dbHelper.getWalletDBData();
            if ( walletDBDataArray == null ) return;

            // The new name is written into the matching row. That row's list position i is then
            // turned into a database id through the _id column of dbHelper.sortColumn(). This
            // relies on getWalletDBData and the cursor listing rows in the same order.
            for ( int i = 0; i < walletDBDataArray.size(); i++ )
            {
                if ( walletDBDataArray.get( i ).getIsSelect() == 0 )
                {
                    walletDBDataArray.get( i ).setWalletName( wallet_name );

                    Cursor cursor = dbHelper.sortColumn();
                    while ( cursor.moveToNext() )
                    {
                        String index = cursor.getString( cursor.getColumnIndex( "_id" ) );
                        id_array.add( index );
                    }

                    // Example: if the matching row is at list position 2, the third _id read from
                    // the cursor becomes the key passed to updateColumn.
                    long id = Long.parseLong( id_array.get( i ) );
                    dbHelper.updateColumn( id, walletDBDataArray.get( i ) );
                    // The list is cleared so a later matching row rebuilds it from a fresh cursor.
                    id_array.clear();
                    walletNameTextView.setText( wallet_name );
                }
            }
        }
    }


    // ============================================================================================
    private void updateBottomButton()
    {
        String password = keystorePasswordEditText.getText().toString();


        // After a completed backup on the backup tab, the button is enabled as Confirm whatever
        // the text is.
        if ( isBackupCompleted && isBackupMode )
        {
            if ( isBackupCompleted )
            {
                bottomTextView.setBackgroundResource( R.color.color_bg_enable_1d83f5 );
                bottomTextView.setEnabled( true );
                bottomTextView.setText( R.string.text_confirm );
            }
            else
            {
                bottomTextView.setBackgroundResource( R.color.color_bg_disable_d1d4db );
                bottomTextView.setEnabled( false );
                bottomTextView.setText( R.string.text_backup_keystore );
            }
        }
        else
        {
            // Otherwise the button enables only for a password longer than 7 characters. Example:
            // 7 characters leave it disabled, 8 enable it.
            if ( !TextUtils.isEmpty( password ) )
            {

                if ( password.length() > 7 )
                {
                    bottomTextView.setBackgroundResource( R.color.color_bg_enable_1d83f5 );
                    bottomTextView.setEnabled( true );
                }
                else
                {
                    bottomTextView.setBackgroundResource( R.color.color_bg_disable_d1d4db );
                    bottomTextView.setEnabled( false );
                }
            }
            else
            {
                bottomTextView.setBackgroundResource( R.color.color_bg_disable_d1d4db );
                bottomTextView.setEnabled( false );
            }
        }
    }


    // ============================================================================================
    private class UnlockKeystoreTask extends AsyncTask<String, Void, String>
    {
        String password = null;



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog is recreated if missing and shown only while the host is not finishing.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(activity);
            }

            if (!activity.isFinishing())
            {
                progressDialog.showProgressDialog(activity.getResources().getString(R.string.text_message_unlock_keystore));
            }
        }


        @Override
        protected String doInBackground( String... params )
        {
            // params[0] is the password text passed from the bottom button.
            password = params[0];

            if ( selectedWallet != null )
            {
                // The stored keystore path passes through Util.aceDecode. A null selectedWallet or
                // an empty path falls through to a null result.
                String file_path = Util.aceDecode( selectedWallet.getKeystoreFilePath() );

                if ( TextUtils.isEmpty( file_path ) == false )
                {
                    File keystoreFile = new File( file_path );
                    try
                    {
                        // WalletUtils.loadCredentials decrypts the keystore file with the
                        // password. A wrong password raises CipherException and an unreadable file
                        // raises IOException; both give null, which onUnlockResult reports as a
                        // password mismatch.
                        Credentials credentials = WalletUtils.loadCredentials( password, keystoreFile );
                        if ( credentials != null )
                        {
                            if ( !TextUtils.isEmpty( credentials.getAddress() ) )
                            {
                                // A non-empty address is the only success signal passed to
                                // onPostExecute.
                                return credentials.getAddress();
                            }
                            else
                            {
                                return null;
                            }

                        }
                    }
                    catch ( IOException e )
                    {
                        if(progressDialog == null){
                            progressDialog = new ProgressDialog(activity);
                        }
                        if (!activity.isFinishing())
                        {
                            progressDialog.hideProgressDialog();
                        }
                        e.printStackTrace();
                        return null;
                    }
                    catch ( CipherException e )
                    {
                        if(progressDialog == null){
                            progressDialog = new ProgressDialog(activity);
                        }
                        if (!activity.isFinishing())
                        {
                            progressDialog.hideProgressDialog();
                        }
                        return null;

                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute( String address )
        {
            // Runs on the main thread. It hides the dialog, then hands the address on.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(activity);
            }
            if (!activity.isFinishing())
            {
                progressDialog.hideProgressDialog();
            }
            onUnlockResult( address );
        }


        // ========================================================================================
        protected void onUnlockResult( String address )
        {
            // A null or empty address shows the mismatch toast and the fail label, clears the
            // field and disables the button. Clearing the field also fires the TextWatcher, which
            // recomputes the button state.
            if ( TextUtils.isEmpty( address ) )
            {
                if ( activity != null && isAdded() )
                {
                    Toast.makeText( activity, activity.getResources().getString( R.string.text_message_passwords_do_not_match ), Toast.LENGTH_SHORT ).show();
                }

                keystorePasswordFailTextView.setVisibility( View.VISIBLE );
                keystorePasswordEditText.setText( "" );
                bottomTextView.setBackgroundResource( R.color.color_bg_disable_d1d4db );
                bottomTextView.setEnabled( false );

                return;
            }

            if ( isBackupMode )
            {
                // In backup mode the address is kept for the success message, then the file copy
                // starts.
                walletAddress = address;
                new BackupKeystoreTask().execute();
            }
            else
            {
                if ( dbHelper != null )
                {
                    ArrayList<String> id_array = new ArrayList<>();

                    // Collects the _id values in cursor order, so a list position can be turned
                    // into a database id.
                    Cursor cursor = dbHelper.sortColumn();
                    while ( cursor.moveToNext() )
                    {
                        String index = cursor.getString( cursor.getColumnIndex( "_id" ) );
                        id_array.add( index );
                    }

                    ArrayList<WalletDBData> walletDBDataArray = dbHelper.getWalletDBData();
                    // Stays 0 when no row has getIsSelect() equal to 0. When several match, the
                    // last one wins, as in loadSelectedWallet.
                    int index = 0;

                    if ( walletDBDataArray != null )
                    {
                        for ( int i = 0; i < walletDBDataArray.size(); i++ )
                        {
                            if ( walletDBDataArray.get( i ).getIsSelect() == 0 )
                            {
                                index = i;
                            }
                        }
                    }

                    // Deletion is allowed only when selectedWallet.getIndex() is above 0. Example:
                    // a wallet with getIndex() of 0 gets the not-deleted toast, and its row stays.
                    if ( selectedWallet.getIndex() > 0 )
                    {
                        // The position is mapped to a database id the same way renameWallet does.
                        long id = Long.parseLong( id_array.get( index ) );
                        dbHelper.deleteColumn( id );
                        if ( activity != null && isAdded() )
                        {
                            Toast.makeText( activity, activity.getResources().getString( R.string.text_message_success_delete_wallet ), Toast.LENGTH_SHORT ).show();
                        }
                        if ( listener != null )
                        {
                            // The host then sets RESULT_OK and finishes.
                            listener.onDeleteWallet();
                        }
                    }
                    else
                    {
                        if ( activity != null && isAdded() )
                        {
                            Toast.makeText( activity, activity.getResources().getString( R.string.text_message_error_not_delete_wallet ), Toast.LENGTH_SHORT ).show();
                        }
                    }
                }
            }
        }
        // ========================================================================================
    }


    // BackupKeystoreTask
    // ============================================================================================
    private class BackupKeystoreTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * The backup goes to MIB/Backup under the external storage root. These initializers run
         * when the task is constructed, on the main thread inside onUnlockResult.
         */
        String mibDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIB";
        String backupDirectory = mibDirectory + "/Backup";


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        // ========================================================================================
        @Override
        protected Boolean doInBackground( Void... params )
        {
            // The source path and the destination file name both come from selectedWallet through
            // Util.aceDecode. If either is empty, the task returns false before touching storage.
            String file_path = Util.aceDecode( selectedWallet.getKeystoreFilePath() );
            keystoreFileName = Util.aceDecode( selectedWallet.getKeyStore() );

            if ( TextUtils.isEmpty( file_path ) || TextUtils.isEmpty( keystoreFileName ) )
            {
                return false;
            }

            try
            {
                File mibFolder = new File( mibDirectory );
                if ( !mibFolder.exists() )
                {
                    // mkdir creates one level at a time, so MIB is made before MIB/Backup. Return
                    // values are not checked; a folder that could not be made shows up as
                    // FileNotFoundException when the output stream opens.
                    mibFolder.mkdir();
                }

                File backupFolder = new File( backupDirectory );
                if ( !backupFolder.exists() )
                {
                    backupFolder.mkdir();
                }

                // try-with-resources closes both streams even when the copy throws.
                // FileOutputStream replaces any earlier file of the same name.
                try ( FileInputStream inputStream = new FileInputStream( file_path );
                      FileOutputStream outputStream = new FileOutputStream( backupDirectory + "/" + keystoreFileName ) )
                {
                    int data;
                    // The file is copied one byte per call until read returns -1 at the end.
                    while ( ( data = inputStream.read() ) != -1 )
                    {
                        outputStream.write( data );
                    }
                }
            }
            catch ( FileNotFoundException e )
            {
                e.printStackTrace();
                return false;
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                return false;
            }

            return true;
        }


        // ========================================================================================
        @Override
        protected void onPostExecute( Boolean result )
        {
            super.onPostExecute( result );

            onBackupResult( result );
        }


        // ========================================================================================
        protected void onBackupResult( Boolean result )
        {
            // Success shows a toast and the success panel. Failure clears the password and
            // disables the button, so the user must retype it to try again.
            if ( result )
            {
                if ( activity != null && isAdded() )
                {
                    Toast.makeText( activity, activity.getResources().getString( R.string.text_message_success_keystore_backup ), Toast.LENGTH_SHORT ).show();
                }

                showBackupSuccess();
            }
            else
            {
                if ( activity != null && isAdded() )
                {
                    Toast.makeText( activity, activity.getResources().getString( R.string.text_message_fail_keystore_backup ), Toast.LENGTH_SHORT ).show();
                }

                keystorePasswordEditText.setText( "" );
                bottomTextView.setBackgroundResource( R.color.color_bg_disable_d1d4db );
                bottomTextView.setEnabled( false );
            }
        }

        // ========================================================================================
    }


    // ============================================================================================
    private void showBackupSuccess()
    {
        passwordView.setVisibility( View.GONE );
        backupSuccessView.setVisibility( View.VISIBLE );

        // String.format fills the resource strings' placeholders with the unlocked address and the
        // backup file name.
        backupSuccessAddressTextView.setText( String.format( activity.getResources().getString( R.string.text_success_message_keystore_backup ), walletAddress ) );
        backupSuccessFileNameTextView.setText( String.format( activity.getResources().getString( R.string.text_backup_file_name ), keystoreFileName ) );

        bottomTextView.setText( R.string.text_confirm );

        // From here on, setTabMode and updateBottomButton show Confirm on the backup tab.
        isBackupCompleted = true;
    }


    // Interface
    // ============================================================================================
    public interface OnWalletManagementFragmentListener
    {
        void onFinish();

        void onDeleteWallet();
    }
    // ============================================================================================


    @Override
    public final void onAttach( Activity activity )
    {
        // Both attach overloads store the host activity. On platforms below M this one also runs
        // the listener check through onAttachToContext.
        super.onAttach( activity );
        this.activity = activity;
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            onAttachToContext( activity );
        }
    }


    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        if ( context instanceof Activity )
        {
            this.activity = (Activity)context;
        }

        // Throws unless the host implements the listener, so any non-null listener is the host
        // activity.
        if ( !( context instanceof OnWalletManagementFragmentListener ) )
        {
            throw new RuntimeException( context.toString() + " must implement OnWalletManagementFragmentListener" );
        }

        listener = (OnWalletManagementFragmentListener)context;

    }

    @Override
    public void onDetach( )
    {
        super.onDetach();

        // Dropping the listener after detach makes later back or confirm taps do nothing instead
        // of calling into a gone host.
        if( listener != null)
        {
            listener = null;
        }

    }

    /**
     * Performs the same listener check as onAttach(Context). It is reached from onAttach(Activity)
     * only below Android M.
     */
    protected void onAttachToContext( Context context )
    {
        if ( !( context instanceof WalletManagementFragment.OnWalletManagementFragmentListener ) )
        {
            throw new RuntimeException( context.toString() + " must implement OnWalletManagementFragmentListener" );
        }

        listener = (OnWalletManagementFragmentListener)context;
    }
}
