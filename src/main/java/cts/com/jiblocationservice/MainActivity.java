/*
 * Checks whether the device's location settings meet a high-accuracy location request and, when
 * they don't, asks the user to change them, then reports the answer and closes. onCreate builds
 * one Google API client kept in a static field, connects it and starts the settings check. The
 * check's callback only logs on success, launches the system resolution dialog when one is needed,
 * or treats the case as a refusal. Both the dialog's outcome and the refusal cases arrive in
 * onActivityResult, which hands Yes or No to a new GPS object through MyInterface and finishes the
 * activity. The connection callbacks only log.
 */
package cts.com.jiblocationservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the client outlives this activity instance and is shared by later ones; it is
     * built with the first instance as its connection listener, and later instances reuse it
     * unchanged.
     */
    static GoogleApiClient mGoogleApiClient;
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult; the refusal
     * paths in settingsrequest reuse it so they reach the same branch as a real dialog result.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Intent action that the Yes button of openAlertDialog uses to open the system location source
     * settings screen.
     */
    final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       Log.d("","Demo Logs-Inside onCreate method in android");
        Log.d("","Demo Logs-mGoogleApiClient:"+mGoogleApiClient);
        // Only the first onCreate builds the client; a recreated activity keeps the existing one
        // and its listeners.
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

        }
                mGoogleApiClient.connect();
        // Runs straight after connect() without waiting for onConnected, so the check is issued
        // while the connection may still be in progress.
        settingsrequest();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Connects the shared client again each time the activity starts, such as on return from
        // another activity, as long as onCreate has built it.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Returns true and shows openAlertDialog when the GPS provider is off; returns false and shows
     * nothing when it is on, so the result says whether the prompt appeared.
     */
    private boolean EnableGPS() {
        Log.d("EnableGPSIfPossible","");

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.d("isProviderEnabled","false");
            openAlertDialog();
            return true;
        } else {
            Log.d("isProviderEnabled","true");
            return false;
        }
    }

    /**
     * Builds a cancelable dialog in which Yes opens the location settings screen through action
     * and the other button only logs the button id and dismisses.
     */
    private void openAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.location);
        builder.setTitle("GPS seems to be disabled, do you want to enable it? ");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Log.d("openAlertDialog","Yes"+ which);
                Intent intent = new Intent(action);
                startActivity(intent);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Log.d("openAlertDialog",""+ which);
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void settingsrequest() {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Intervals are in milliseconds: 30 * 1000 = 30000 ms is a 30 s normal update rate, and 5
        // * 1000 = 5000 ms is the fastest rate accepted.
        locationRequest.setInterval(30 * 1000);

        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Requests that the settings dialog always be offered when a resolution is needed.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Status codes other than the three handled are ignored; SUCCESS only logs, so on
                // that path onActivityResult is never called and the activity stays open.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d("","Demo Logs-LocationSettingsStatusCodes.SUCCESS");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Log.d("","Demo Logs-case LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // The dialog can't be shown, so the answer is no, as on cancel.
                            onActivityResult(REQUEST_CHECK_SETTINGS, Activity.RESULT_CANCELED, null);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d("","Demo Logs-case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog, and the answer is no, as on cancel.
                        onActivityResult(REQUEST_CHECK_SETTINGS, Activity.RESULT_CANCELED, null);
                        break;
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than REQUEST_CHECK_SETTINGS is ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // Both answers build a fresh GPS object, pass the answer through MyInterface
                    // and then call finish(), so the activity closes as soon as the user's choice
                    // is known.
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.d("","Demo Logs-Result ok");

                       MyInterface yes = new GPS();
                       yes.onClickYes();

                        finish();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Log.d("","Demo Logs-Result cancel");

                        MyInterface no = new GPS();
                        no.onClickNo();

                        finish();
                        break;
                    // Any other result code leaves the activity open with no callback.
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
       // Only logs; the settings check in settingsrequest does not wait for this call.
       try{
           Log.d("","Demo Logs-onConnected called");
       }
       catch (Exception e){
           Log.d("","Demo Logs-onConnected Exception"+e);
       }
    }

    @Override
    public void onConnectionSuspended(int i) {
        try{
            Log.d("","Demo Logs-onConnectionSuspended called");
        }catch (Exception e){
            Log.d("","Demo Logs-onConnectionSuspended Exception"+e);
        }
    }

    /**
     * A failed connection is only logged; nothing here retries it or attempts a resolution.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try{
            Log.d("","Demo Logs-onConnectionFailed called");
        }catch (Exception e){
            Log.d("","Demo Logs-onConnectionFailed Exception"+e);
        }
    }

    /**
     * Pair of callbacks for the user's answer to the location settings prompt; onActivityResult
     * calls onClickYes on RESULT_OK and onClickNo on RESULT_CANCELED, each on a new GPS instance.
     */
    public interface MyInterface {
        public void onClickYes();
        public void onClickNo();
    }
}
