/*
 * Reverse-geocodes a location on the IntentService worker thread and reports back through the
 * ResultReceiver passed in the same intent. onHandleIntent asks Geocoder for up to five addresses.
 * It then sends either code 1 with an error key through sendResult, or code 0 with country, admin
 * area, locality and feature name through sendAddress.
 */
package uk.co.fenrera.skimeister;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService
{
    public static final String TAG = FetchAddressIntentService.class.getSimpleName();

    /**
     * Replaced from each incoming intent before any send. Intents are handled one at a time, so
     * each reply goes to the receiver of its own request.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService()
    {
        super("FetchAddressIntentService");
    }

    private void sendResult(int resultCode, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("uk.co.fenrera.skimeister.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    private void sendAddress(int resultCode, String country, String state, String city, String station)
    {
        Bundle bundle = new Bundle();
        // An empty message is included on success, so both result codes carry the message key.
        bundle.putString("uk.co.fenrera.skimeister.RESULT_DATA_KEY", "");
        bundle.putString("uk.co.fenrera.skimeister.COUNTRY_NAME_KEY", country);
        bundle.putString("uk.co.fenrera.skimeister.ADMIN_NAME_KEY", state);
        bundle.putString("uk.co.fenrera.skimeister.LOCALITY_NAME_KEY", city);
        bundle.putString("uk.co.fenrera.skimeister.FEATURE_NAME_KEY", station);

        resultReceiver.send(resultCode, bundle);
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            String errorMessage = "";

            Location location = intent.getParcelableExtra("uk.co.fenrera.skimeister.LOCATION_DATA_EXTRA");
            resultReceiver = intent.getParcelableExtra("uk.co.fenrera.skimeister.RECEIVER");

            List<Address> addresses = null;
            try
            {
                // A blocking lookup, allowed here because onHandleIntent runs off the main thread.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            }
            catch (IOException ioException)
            {
                errorMessage = "service_not_available";
            }
            catch (IllegalArgumentException illegalArgumentException)
            {
                errorMessage = "invalid_lat_long_used";
            }

            if ((addresses == null) || (addresses.size() == 0))
            {
                // An exception's message takes precedence; "no_address_found" is used only when
                // the lookup succeeded but returned no results.
                if(errorMessage.isEmpty())
                {
                    errorMessage = "no_address_found";
                }

                sendResult(1, errorMessage);
            }
            else
            {
                assert addresses != null;
                String countryName = null;
                String stateName = null;
                String cityName = null;
                String stationName = null;
                // Each field keeps its first non-null value across the results, so fields may come
                // from different addresses. For example, if result one has a country but no
                // locality and result two has a locality, the country comes from one and the city
                // from two. A field null in every result stays null.
                for (int i = 0; i < addresses.size(); i++)
                {
                    Address foundItem = addresses.get(i);
                    String tempCountry = foundItem.getCountryName();
                    if(countryName == null) countryName = tempCountry;
                    String tempState = foundItem.getAdminArea();
                    if(stateName == null) stateName = tempState;
                    String tempCity = foundItem.getLocality();
                    if(cityName == null) cityName = tempCity;
                    String tempStation = foundItem.getFeatureName();
                    if(stationName == null) stationName = tempStation;
                }

                sendAddress(0,
                            countryName,
                            stateName,
                            cityName,
                            stationName);
            }
        }
    }
}
