/*
 * Turns one Location from the intent into a readable address and replies through the
 * ResultReceiver carried in the same intent. On success it sends code 0 with the first address's
 * lines joined by line separators; otherwise it sends code 1 with an error message. IntentService
 * handles each intent on its worker thread, and resultReceiver is reset from each intent before
 * sendResult uses it.
 */
package apps.contactlocation;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
protected ResultReceiver resultReceiver;

public FetchAddressIntentService() {
super("name");
}
private boolean hasNetworkConnection(){
ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
// False when there is no ConnectivityManager, no active network, or that network is neither
// connected nor connecting.
return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
}
@Override
protected void onHandleIntent(Intent intent) {
Geocoder geocoder=new Geocoder(this, Locale.getDefault());
// Stays empty after a successful lookup, so the check below can tell "no results" apart from a
// failed call.
String errorMessage="";
List<Address> addresses=null;
Location location=null;

if (intent!=null){
location=intent.getParcelableExtra("apps.gfsx.contactlocation.LOCATION_DATA_EXTRA");
resultReceiver=intent.getParcelableExtra("apps.gfsx.contactlocation.RECEIVER");
}
if (Geocoder.isPresent()){
if (location!=null){
// Set before the lookup so that an IllegalArgumentException leaves this message in place; a
// successful call clears it again.
errorMessage="Invalid latitude and longitude used";
try
{
addresses=geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
errorMessage="";
}
catch (IOException ioException)
{
Log.e("ContentValues", "Service not available", ioException);
errorMessage="Service not available";
ioException.printStackTrace();
} catch (IllegalArgumentException illegalArgumentException)
{
// keeps the invalid coordinates message
}
}

// A null location leaves addresses null and the message empty, so the reply is code 1 with "No
// address found".
if (addresses==null || (addresses.size()==0))
{
if (errorMessage.isEmpty())
{
errorMessage="No address found";
}
sendResult(1,errorMessage);
}else{
Address address = addresses.get(0);
ArrayList<String> addressFragments=new ArrayList<>();
// The bound is inclusive because getMaxAddressLineIndex gives the last index; an address with no
// lines gives -1, and the reply is an empty string.
for (int i=0;i<=address.getMaxAddressLineIndex();i++){
addressFragments.add(address.getAddressLine(i));
}
sendResult(0,TextUtils.join(System.lineSeparator(),addressFragments));
}

}
// Without a geocoder this is the only result; a geocoder's result was sent above.
else
{
// The message depends on whether a network is connected or connecting.
sendResult(1,hasNetworkConnection() ? "No Geocoder present" : "Geocoder failed and no Internet access");
}
}
private void sendResult(int resultCode, String message){
Bundle bundle=new Bundle();
bundle.putString("apps.gfsx.contactlocation.RESULT_DATA_KEY",message);
// resultReceiver must have been set from the current intent; if the intent was null or had no
// receiver, this call throws a NullPointerException.
resultReceiver.send(resultCode,bundle);
}
}
