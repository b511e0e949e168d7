/*
 * Hosts the wallet management screen and turns its fragment's finish and delete callbacks into
 * finishing this activity, with RESULT_OK only after a delete. When MAPP.mIsDoubleSecurity is set,
 * two lifecycle flags decide whether coming back from the background shows a PIN or fingerprint
 * screen. onStop sets wasStopped, onResume clears it, and onStart acts on it between those two
 * calls. After verifySecurity runs, skipSecurityCheck lets the next stop and start cycle pass
 * without a second check.
 */
package io.bolt.mibwallet.WalletManagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.FingerPrint.RegisterFingerPrintActivity;
import io.bolt.mibwallet.PinCode.PinCodeActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MAPP;
import io.bolt.mibwallet.Utils.SharedPreferencesUtil;

public class WalletManagementActivity extends MibActivity implements WalletManagementFragment.OnWalletManagementFragmentListener
{
    /**
     * Set in onStop and cleared in onResume. Because onStart runs before onResume, it is true
     * inside onStart only when the activity is returning from the stopped state.
     */
    private boolean wasStopped = false;
    /**
     * Set by verifySecurity and cleared by the next onStart that finds wasStopped true. That lets
     * exactly one stop and start cycle, such as the one caused by the launched lock screen, pass
     * without another check.
     */
    private boolean skipSecurityCheck = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.mib_activity_wallet_management );

        // Only on first creation. After a recreate the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy in the container.
        if ( savedInstanceState == null ) showWalletManagementFragment();
    }


    private void showWalletManagementFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        if ( fm == null ) return;

        FragmentTransaction ft = fm.beginTransaction();

        if ( ft != null )
        {
            // The fragment's simple class name becomes its tag, so findFragmentByTag can find it
            // later.
            String tag = WalletManagementFragment.class.getSimpleName();
            ft.add( R.id.mib_activity_wallet_management_container, WalletManagementFragment.newInstance(), tag )
                    .commit();
        }
    }


    // WalletManagementFragment.OnWalletManagementFragmentListener
    // ============================================================================================
    @Override
    public void onFinish()
    {
        finish();
    }


    // WalletManagementFragment.OnWalletManagementFragmentListener
    // ============================================================================================
    @Override
    public void onDeleteWallet()
    {
        // RESULT_OK tells the caller the wallet was deleted. onFinish leaves the result unset, so
        // a plain back press is distinguishable from a delete.
        setResult( RESULT_OK );
        finish();
    }


    // ============================================================================================
    private void startSecurityScreen( boolean use_finger_print )
    {
        // The fingerprint screen is chosen only when fingerprint login is on; otherwise the PIN
        // screen opens. Both receive the same extra_is_pause_activity flag.
        if ( use_finger_print )
        {
            Intent intent = new Intent( this, RegisterFingerPrintActivity.class );
            intent.putExtra( "extra_is_pause_activity", true );
            startActivity( intent );
        }
        else
        {
            Intent intent = new Intent( this, PinCodeActivity.class );
            intent.putExtra( "extra_is_pause_activity", true );
            startActivity( intent );
        }
    }


    // ============================================================================================
    private void verifySecurity()
    {
        final boolean is_pin_code_login = SharedPreferencesUtil.getPinCode( this );
        final boolean is_finger_print_login = SharedPreferencesUtil.getFingerPrintLogin( this );

        // When PIN login is off nothing is launched, but the flags below are still reset.
        if ( is_pin_code_login )
        {
            startSecurityScreen( is_finger_print_login );
        }

        wasStopped = false;
        // Marks the check as done, so the following start is skipped once.
        skipSecurityCheck = true;
    }


    // MibActivity
    // ============================================================================================
    @Override
    protected void onStart()
    {
        super.onStart();

        // Worked case with double security on: stop, then start with skipSecurityCheck false,
        // calls verifySecurity. A second stop and start then only clears skipSecurityCheck. A
        // third stop and start checks again.
        if ( MAPP.mIsDoubleSecurity )
        {
            if ( wasStopped )
            {
                if ( skipSecurityCheck == false )
                {
                    verifySecurity();
                    wasStopped = false;
                }
                else
                {
                    skipSecurityCheck = false;
                }
            }
        }
    }


    // MibActivity
    // ============================================================================================
    @Override
    protected void onStop()
    {
        super.onStop();
        wasStopped = true;
    }


    // MibActivity
    // ============================================================================================
    @Override
    protected void onResume()
    {
        super.onResume();
        wasStopped = false;
    }

}
