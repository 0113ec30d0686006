/*
 * Hosts a web login fragment and returns the login outcome to the calling activity as an activity
 * result. onCreate reads the system id, system host and auth URL from saved state or intent
 * extras, then reuses or adds the fragment. If any of the three is missing, it finishes at once
 * with RESULT_ERROR and an ERROR message. onResume starts the login each time the activity comes
 * back, or shows the no-connection error instead. The fragment calls finishLogin to return a
 * LoginResponse with RESULT_OK, and onSaveInstanceState keeps the three parameters for recreation.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import ar.gob.telvizo.mobile.android.library.liblogin.R;
import ar.gob.telvizo.mobile.android.library.liblogin.fragments.AuthAFIPFragment;
import ar.gob.telvizo.mobile.android.library.liblogin.model.LoginResponse;

import java.util.Map;

public class AFIPWebAuthActivity extends BaseAppCompatActivity {

    /**
     * Key to get the resulting data of the auth login step
     */
    public static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";
    /**
     * Key to get an error
     */
    public static final String ERROR = "error";
    /**
     * Key to get the id of the AFIP system
     */
    public static final String SYSTEM_ID = "system_id";
    /**
     * Key to get the system host name
     */
    public static final String SYSTEM_HOST = "system_host";
    /**
     * Key to get the auth url
     */
    public static final String AUTH_URL = "auth_url";
    /**
     * Result code for failed launches, with value 7, kept apart from the framework's RESULT_OK
     * (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_ERROR = 7;
    private AuthAFIPFragment mAuthFragment;
    private String mSystemId;
    private String mSystemHost;
    private String mAuthUrl;


    @Override
    public void onConnectionStatusChanged(boolean isConnected) {
        // The fragment reacts only to a lost connection, by showing its no-connection error.
        mAuthFragment.onConnectionStatusChanged(isConnected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // Saved state is read first, so a recreated activity uses the values kept by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mSystemId = savedInstanceState.getString(SYSTEM_ID);
            mSystemHost = savedInstanceState.getString(SYSTEM_HOST);
            mAuthUrl = savedInstanceState.getString(AUTH_URL);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            mSystemId = getIntent().getExtras().getString(SYSTEM_ID);
            mSystemHost = getIntent().getExtras().getString(SYSTEM_HOST);
            mAuthUrl = getIntent().getExtras().getString(AUTH_URL);
        }
        // All three values are required, but empty strings pass this null check.
        if (mSystemId != null && mSystemHost != null && mAuthUrl != null) {
            // A recreated activity gets its fragment back from the fragment manager.
            mAuthFragment = (AuthAFIPFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
            if (mAuthFragment == null) {
                mAuthFragment = AuthAFIPFragment.newInstance(mAuthUrl, mSystemId, mSystemHost);
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.add(R.id.login_fragment, mAuthFragment).commit();
            }
            // The container stays hidden until onResume shows it, with the login or with the error.
            findViewById(R.id.login_fragment).setVisibility(View.INVISIBLE);
        } else {
            Intent result = new Intent();
            result.putExtra(ERROR, "Invalid parameters");
            setResult(RESULT_ERROR, result);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to the activity reloads the auth page, and
        // performLogin clears the cookies again.
        if (!hasInternetConnection()) {
            findViewById(R.id.login_fragment).setVisibility(View.VISIBLE);
            mAuthFragment.showError(R.string.no_internet_connection);
        } else {
            performLoginImp();
        }

    }

    private void performLoginImp() {
        findViewById(R.id.login_fragment).setVisibility(View.VISIBLE);
        mAuthFragment.performLogin();
    }


    /**
     * Called from the fragment's onPageFinished once the web view reaches the service host; the
     * cookies and headers reach the caller inside a LoginResponse under LOGIN_RESPONSE.
     */
    public void finishLogin(String cookies, Map<String, String> headers) {
        Intent result = new Intent();
        result.putExtra(LOGIN_RESPONSE, new LoginResponse(cookies, headers));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(AUTH_URL, mAuthUrl);
        outState.putString(SYSTEM_ID, mSystemId);
        outState.putString(SYSTEM_HOST, mSystemHost);
    }

}
