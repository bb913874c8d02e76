/*
 * Shows one location's coordinates, title and address, and lets the user save, share or copy them,
 * or open them in maps. onCreateView finds the views and wires the buttons, and must run before
 * onActivityCreated, which fills the fields from the selected location and sets which fields and
 * buttons are enabled for the current mode. Both view models come from the activity's
 * ViewModelProvider, so this screen shares them with the activity's other screens. The editable
 * flag is kept across recreation through the saved instance state.
 */
package apps.contactlocation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

/**
 * Screen for adding or editing one location. The mode ("ADD" or "EDIT") and the selected location
 * come from LocationViewModel; saves go through LocationViewModel2.
 */
public class AddEditFragment extends Fragment
{
private LocationViewModel2 locationViewModel;
private LocationViewModel addEditViewModel;
/**
 * Becomes true only when Edit is pressed; in EDIT mode it decides whether title and address start
 * unlocked, and it is saved and restored so a recreated screen keeps them unlocked.
 */
private boolean editable;
private AppCompatEditText editTitle,editLatitude,editLongitude,editAddress;
private AppCompatButton editButton,saveButton;

public AddEditFragment()
{
editable=false;
}

// Coordinates are never editable by hand; only title and address follow the flag
private void setFieldsEnabled(boolean enabled)
{
editTitle.setEnabled(enabled);
editAddress.setEnabled(enabled);
editLatitude.setEnabled(false);
editLongitude.setEnabled(false);
}

/**
 * With no bundle or no stored key, as on first creation, the constructor's false stays in place.
 */
private void restoreEditable(Bundle savedInstanceState)
{
if(savedInstanceState!=null && savedInstanceState.containsKey("KEY_IS_EDITABLE"))
{
editable=savedInstanceState.getBoolean("KEY_IS_EDITABLE");
}
}

@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setHasOptionsMenu(true);
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
{
inflater.inflate(R.menu.add_edit_menu,menu);
}

@Override
public void onSaveInstanceState(Bundle outState)
{
try
{
// The key must match the one restoreEditable reads back.
outState.putBoolean("KEY_IS_EDITABLE",editable);
super.onSaveInstanceState(outState);
}
catch (Exception e)
{
}
}

private double parseCoordinate(String value)
{
// Throws NumberFormatException on non-numeric text. The ADD and EDIT branches of saveLocation
// catch and log it, say that nothing was saved and keep the screen open.
return Double.parseDouble(value);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
View layout=inflater.inflate(R.layout.fragment_add_edit,container,false);
FragmentActivity activity=getActivity();
// Without an activity the bare layout is returned, with no view looked up and no listener set.
if(activity==null)
{return layout;}
// Scoped to the activity, so inserts and updates go to the same instance the activity's other
// screens use.
locationViewModel= new ViewModelProvider(activity).get(LocationViewModel2.class);
editTitle=layout.findViewById(R.id.edit_text_title);
editLatitude=layout.findViewById(R.id.edit_text_latitude);
editLongitude=layout.findViewById(R.id.edit_text_longitude);
editAddress=layout.findViewById(R.id.edit_text_address);
editButton=layout.findViewById(R.id.button_Edit);
editButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// A one-way switch: Edit disables itself, enables Save and unlocks title and address until the
// screen is recreated.
v.setEnabled(false);
saveButton.setEnabled(true);
editable=true;
setFieldsEnabled(true);
}
});
saveButton =layout.findViewById(R.id.button_Save);
saveButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
saveLocation();
}
});
AppCompatButton cancelButton=layout.findViewById(R.id.button_Cancel);
cancelButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// Cancel leaves the screen the same way as a back press, with nothing saved.
activity.onBackPressed();
}
});
AppCompatButton shareButton=layout.findViewById(R.id.button_Share);
shareButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
shareLocation();
}
});
AppCompatButton copyButton=layout.findViewById(R.id.button_Copy);
copyButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
copyLocation();
}
});
AppCompatButton mapsButton=layout.findViewById(R.id.button_Maps);
mapsButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// Maps uses the text exactly as shown, which is the six-decimal point-separated form written in
// onActivityCreated.
String latitude=String.valueOf(editLatitude.getText());
String longitude=String.valueOf(editLongitude.getText());
Context context= getContext();
if(context!=null)
{
LocationUtils.openMaps(context,latitude,longitude);
}
}
});
// Restored here so that onActivityCreated, which runs afterwards, can apply it to the fields.
restoreEditable(savedInstanceState);
return layout;
}

@Override
public void onActivityCreated(Bundle savedInstanceState)
{
try
{
super.onActivityCreated(savedInstanceState);
FragmentActivity activity= getActivity();
if(activity==null)
{
return;
}
addEditViewModel= new ViewModelProvider(activity).get(LocationViewModel.class);
// The value is read once, not observed, so the fields show whatever location is selected at this
// moment; with none, as in ADD mode, they stay empty.
LiveData<LocationEntity> curLocationLiveData= addEditViewModel.getSelectedLocation();
LocationEntity curLocation=curLocationLiveData.getValue();
if(curLocation!=null)
{
// "%f" always writes six decimals, so 12.5 shows as "12.500000". The decimal separator is always a
// point, so that saveLocation can parse the text back and the links keep it apart from their comma.
editLatitude.setText(String.format(Locale.US,"%f",curLocation.getLatitude()));
editLongitude.setText(String.format(Locale.US,"%f",curLocation.getLongitude()));
editAddress.setText(curLocation.getAddress());
editTitle.setText(curLocation.getTitle());
}
// In EDIT mode, title and address stay locked until Edit is pressed and Save starts disabled. In
// ADD mode everything is open and Edit is disabled. With any other mode neither button is changed,
// and a null mode throws and lands in the catch below.
if(addEditViewModel.getMode().equals("EDIT"))
{
setFieldsEnabled(editable);
saveButton.setEnabled(false);
}
else if(addEditViewModel.getMode().equals("ADD"))
{
setFieldsEnabled(true);
editButton.setEnabled(false);
}
activity.setTitle(getString(R.string.save_location));
}
catch(Exception e)
{
// Any failure above, including a missing view, is shown as a short toast and logged instead of
// closing the screen.
LocationUtils.showToastInCenter(getActivity(),"Unexpected error occured", Toast.LENGTH_SHORT);
Crashlytics.logException(e);
Crashlytics.log("Add Edit On Activity Created");
}
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
int itemId=item.getItemId();
switch(itemId)
{
// The menu entries do the same as the Save and Cancel buttons.
case R.id.save_location_menu:
saveLocation();
return true;
case R.id.close_location_menu:
FragmentActivity activity=getActivity();
if(activity==null)
{
return true;
}
activity.onBackPressed();
return true;
default:
return super.onOptionsItemSelected(item);
}
}

private void saveLocation()
{
String title,latitude,longitude,address;
FragmentActivity activity=null;
try
{
title=String.valueOf(editTitle.getText());
latitude=String.valueOf(editLatitude.getText());
longitude=String.valueOf(editLongitude.getText());
address=String.valueOf(editAddress.getText());
activity=getActivity();
// Only blank text is caught here; text that is not a number goes on to parseCoordinate inside the
// mode branches.
if(latitude.trim().isEmpty() || longitude.trim().isEmpty())
{
if(activity==null)
{
return;
}
Toast.makeText(activity,"Please enter a latitude and longitude", Toast.LENGTH_SHORT).show();
return;
}
if(addEditViewModel.getMode().equals("EDIT"))
{
try
{
LiveData<LocationEntity> locationLiveData=addEditViewModel.getSelectedLocation();
LocationEntity selectedLocation=locationLiveData.getValue();
if(selectedLocation!=null)
{
// The edited entry keeps the id of the selected location
LocationEntity resubmit=new LocationEntity(parseCoordinate(latitude),parseCoordinate(longitude),address,title,1);
resubmit.setId(selectedLocation.getId());
locationViewModel.update(resubmit);
}
}
catch (Exception e)
{
Crashlytics.logException(e);
Crashlytics.log("Add Edit Save Location"+latitude +","+longitude);
Toast.makeText(activity,"Location not saved", Toast.LENGTH_SHORT).show();
return;
}
}
else if(addEditViewModel.getMode().equals("ADD"))
{
try
{
LocationEntity curlocation=new LocationEntity(parseCoordinate(latitude),parseCoordinate(longitude),address,title,1);
locationViewModel.insert(curlocation);
}
catch (Exception e)
{
Crashlytics.logException(e);
Crashlytics.log("Add Edit Save Location"+latitude +","+longitude);
Toast.makeText(activity,"Location not saved", Toast.LENGTH_SHORT).show();
return;
}
}
// Reached after an insert or update, and then the screen closes through a back press.
Toast.makeText(activity,"Location Saved", Toast.LENGTH_SHORT).show();
if(activity!=null)
{
activity.onBackPressed();
}
}
catch(Exception e)
{
// Failures outside the mode branches are logged only, with no message to the user.
Crashlytics.logException(e);
Crashlytics.log("Add Edit Save Location");
}
}

private void shareLocation()
{
String latitude,longitude,address;
FragmentActivity activity=null;
latitude=String.valueOf(editLatitude.getText());
longitude=String.valueOf(editLongitude.getText());
address=String.valueOf(editAddress.getText());
activity=getActivity();
// Because coordinates can't be typed, they are blank only when no location was selected. The text
// is passed on as shown, without being parsed.
if(latitude.trim().isEmpty() || longitude.trim().isEmpty())
{
if(activity==null)
{
return;
}
Toast.makeText(activity,"Please enter a latitude and longitude", Toast.LENGTH_SHORT).show();
return;
}
LocationUtils.shareCoordinates(activity,latitude,longitude,address);
}
private void copyLocation()
{
String latitude,longitude,address;
FragmentActivity activity=null;
latitude=String.valueOf(editLatitude.getText());
longitude=String.valueOf(editLongitude.getText());
address=String.valueOf(editAddress.getText());
activity=getActivity();
if(latitude.trim().isEmpty() || longitude.trim().isEmpty())
{
if(activity==null)
{
return;
}
Toast.makeText(activity,"Please enter a latitude and longitude", Toast.LENGTH_SHORT).show();
return;
}
// With latitude "12.500000", longitude "3.250000" and an empty address, the copied text is
// "12.500000 , 3.250000 \n " with a real line break.
LocationUtils.copyToClipboard(activity,latitude+" , "+longitude+" \n "+address);

}
}
