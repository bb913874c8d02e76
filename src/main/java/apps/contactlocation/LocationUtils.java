/*
 * Static helpers that act on a location or a coordinate pair: copying an address to the clipboard,
 * sharing a maps link through a chooser, opening a map app, prefilling a new contact, and turning
 * decimal degrees into degree-minute-second text. Three helpers come as overload pairs, one for
 * FragmentActivity and one for Context, with nearly the same steps. Text conversion takes two
 * stages: convertToSeconds or convertToMinutes produce Location.convert's colon form, and
 * formatSeconds or formatMinutes then turn it into symbols cut to a given number of decimals. Most
 * intent and toast helpers catch failures and log them to Crashlytics.
 */
package apps.contactlocation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

final class LocationUtils {
    /**
     * Copies address as plain text, labelled with the emptyClipboard string, then shows a centered
     * toast such as "Copied : 5 Main St". A null activity makes the call a no-op.
     */
    static void copyToClipboard(FragmentActivity mActivity, String address) {

        if (mActivity != null) {
            ClipboardManager clipboard = (ClipboardManager)
                    mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (TextUtils.isEmpty(address)) {
                showToastInCenter(mActivity, mActivity.getString(R.string.m_locationEmpty), Toast.LENGTH_SHORT);
            }
            ClipData clip = ClipData.newPlainText(mActivity.getString(R.string.emptyClipboard), address);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            showToastInCenter(mActivity, mActivity.getString(R.string.copied) + " : " + address, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shares a maps link with the location's coordinates and the city name as plain text through a
     * chooser. A null location shows the empty-location toast and returns without sharing.
     */
    static void shareLocation(FragmentActivity mActivity, Location result, String cityName) {
        if (mActivity == null) {
            return;
        }
        try {
            if (result == null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.m_locationEmpty), Toast.LENGTH_SHORT).show();
            }
            if (result == null) {
                return;
            }
            // "%f" keeps six decimals, so 12.3456789 becomes "12.345679". The decimal separator
            // is always a point, as the link joins the two with a comma.
            String latitudeCopy = String.format(Locale.US, "%f", result.getLatitude());
            String longitudeCopy = String.format(Locale.US, "%f", result.getLongitude());

            String latLng = latitudeCopy + "," +  longitudeCopy;
            String shareBody = "https://maps.google.com/maps?q=" + latLng + " \n " + cityName;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Location");
            sendIntent.setType("text/plain");
            mActivity.startActivity(Intent.createChooser(sendIntent, "Share using?"));
        } catch (Exception e) {
            // Any exception while building or starting the intent is logged here and never reaches
            // the caller.
            Crashlytics.logException(e);
            Crashlytics.log("shareLocation Util");
        }
    }

    /**
     * Builds a geo URI with 0,0 as the map position and the coordinates as the query, e.g.
     * "geo:0,0?q=12.5,-3.25". The intent is limited to the named maps package and starts only if
     * that package can handle it; otherwise nothing happens and no message is shown.
     */
    static void openMaps(Context context, String latitude, String longitude) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + latitude + ","
                + longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        }
    }

    /**
     * Same steps as the FragmentActivity overload. Java picks this one whenever the argument's
     * static type is not a FragmentActivity.
     */
    static void copyToClipboard(Context context, String address) {

        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (TextUtils.isEmpty(address)) {
                showToastInCenter(context, context.getString(R.string.m_locationEmpty), Toast.LENGTH_SHORT);
            }
            ClipData clip = ClipData.newPlainText(context.getString(R.string.emptyClipboard), address);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            showToastInCenter(context, context.getString(R.string.copied) + " : " + address, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Location.convert gives "DDD:MM:SS.SSSSS", with a leading minus for negative values, which is
     * the form formatSeconds expects. It throws for NaN or for values outside -180 to 180, and a
     * null Double fails on unboxing. Both cases are caught here, so the caller gets "" after a
     * toast.
     */
    static String convertToSeconds(FragmentActivity mActivity, Double result) {
        try {
            return Location.convert(result, Location.FORMAT_SECONDS);

        } catch (Exception e) {
            Toast.makeText(mActivity, "Format Not recognised for conversion", Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    /**
     * Example: "-12:30:45.12345" with 2 places becomes "12°30'45.12\"". The sign is dropped, so
     * the caller must convey N/S or E/W. The decimal separator may be a "." or, as some locales
     * write it, a ","; with none, the string is kept whole.
     */
    static String formatSeconds(String seconds, int decimalPlaces) {
        String temp;
        final String SYMBOL = ".";
        // Only the first two colons are replaced, degrees first and then minutes, matching the two
        // colons in the seconds form.
        seconds = seconds.replaceFirst(":", "°");
        seconds = seconds.replaceFirst(":", "\'");
        seconds = seconds.replaceFirst("-", "");
        // indexOf gives -1 for a missing separator, so Math.max finds whichever one is present.
        // For "12°30'45.12345" the point is at 8, so with 2 places index is 8 + 1 + 2 = 11, and
        // the cut gives "12°30'45.12".
        int posSymbol = Math.max(seconds.indexOf(SYMBOL), seconds.indexOf(','));
        int index = posSymbol + 1 + decimalPlaces;
        // If index is not below the length, there are no extra digits to drop. For example,
        // "12°30'45.1" has length 10 against index 11, so it stays whole.
        if (posSymbol >= 0 && index < seconds.length())
            temp = seconds.substring(0, index);
        else
            temp = seconds;
        temp = temp + "\"";
        return temp;
    }

    /**
     * The FragmentActivity overload, picked by the first copyToClipboard and by saveToContacts.
     * Its Crashlytics tag differs from the Context overload, which tells the two apart in logs. A
     * toast failure is logged with the message appended instead of being thrown.
     */
    static private void showToastInCenter(FragmentActivity mActivity, String message, int toastLength) {
        try {
            Toast toast = Toast.makeText(mActivity, message, toastLength);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("displayToastInCenterContextFragment" + message);
        }
    }

    static void showToastInCenter(Context context, String message, int toastLength) {
        try {
            Toast toast = Toast.makeText(context, message, toastLength);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("displayToastInCenterContext" + message);
        }
    }

    /**
     * The link uses latitude and longitude as given, joined as "latitude,longitude", with no
     * formatting or checks.
     */
    static void shareCoordinates(FragmentActivity mActivity, String latitude, String longitude, String cityName) {

        if (mActivity == null) {
            return;
        }
        try {
            // No rounding is done here, so "12.3456789" and "-3.25" give "q=12.3456789,-3.25".
            String latLng = latitude + "," + longitude;
            String shareBody = "https://maps.google.com/maps?q=" + latLng + " \n " + cityName;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Location");
            sendIntent.setType("text/plain");
            mActivity.startActivity(Intent.createChooser(sendIntent, "Share using?"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("shareLocation Util");
        }
    }
    /**
     * Same share as the FragmentActivity overload, only started from a Context. Failures are
     * logged under the same tag that shareLocation uses.
     */
    static void shareCoordinates(Context context, String latitude, String longitude, String cityName) {

        if (context == null) {
            return;
        }
        try {
            String latLng = latitude + "," + longitude;
            String shareBody = "https://maps.google.com/maps?q=" + latLng + " \n " + cityName;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Location");
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, "Share using?"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("shareLocation Util");
        }
    }

    /**
     * Opens a contact editor with the coordinates and city name prefilled as a postal address. It
     * tries four action and type pairs in turn and keeps the first one some app resolves:
     * insert-or-edit on a contact item, insert-or-edit on a raw contact item, insert on the raw
     * contact type, then insert on a contact item.
     */
    static void saveToContacts(FragmentActivity mActivity, Location result, String cityName) {
        if (mActivity == null) {
            return;
        }
        try {
            if (result == null) {
                showToastInCenter(mActivity, mActivity.getString(R.string.m_locationEmpty), Toast.LENGTH_SHORT);
            }
            PackageManager pm = mActivity.getPackageManager();
            Intent saveIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            saveIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            if (saveIntent.resolveActivity(pm) == null) {
                saveIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                saveIntent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
                if (saveIntent.resolveActivity(pm) == null) {
                    saveIntent = new Intent(Intent.ACTION_INSERT);
                    saveIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    if (saveIntent.resolveActivity(pm) == null) {
                        saveIntent = new Intent(Intent.ACTION_INSERT);
                        saveIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        if (saveIntent.resolveActivity(pm) == null) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.m_SaveNotSupported), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            if (result == null) {
                return;
            }
            String latitudeCopy = String.format(Locale.US, "%f", result.getLatitude());
            String longitudeCopy = String.format(Locale.US, "%f", result.getLongitude());
            if (TextUtils.isEmpty(latitudeCopy) || TextUtils.isEmpty(longitudeCopy))
                return;

            String latLng = latitudeCopy + "," +  longitudeCopy;
            // The postal field gets "latitude,longitude", a newline, then cityName, all formatted
            // as in shareLocation.
            saveIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, latLng + "\n" + cityName);
            // Asks the editor to finish once the save completes, which returns control to this
            // activity.
            saveIntent.putExtra("finishActivityOnSaveCompleted", true);
            // The result comes back to this activity's onActivityResult with request code 2.
            mActivity.startActivityForResult(saveIntent, 2);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("Save to contacts");
        }
    }

    /**
     * Like convertToSeconds, but returns the "DDD:MM.MMMMM" form that formatMinutes expects.
     */
    static String convertToMinutes(FragmentActivity mActivity, Double result) {
        try {
            return Location.convert(result, Location.FORMAT_MINUTES);

        } catch (Exception e) {
            Toast.makeText(mActivity, "Format Not recognised for conversion", Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    /**
     * Example: "-12:30.12345" with 2 places becomes "12°30.12'". The sign is dropped, and the
     * decimal separator is found as in formatSeconds.
     */
    static String formatMinutes(String minutes, int decimalPlaces) {
        String temp;
        final String SYMBOL = ".";
        minutes = minutes.replaceFirst(":", "°");
        minutes = minutes.replaceFirst("-", "");
        // For "12°30.12345" the point is at 5, so with 2 places index is 8, and the cut gives
        // "12°30.12".
        int posSymbol = Math.max(minutes.indexOf(SYMBOL), minutes.indexOf(','));
        int index = posSymbol + 1 + decimalPlaces;
        if (posSymbol >= 0 && index < minutes.length())
            temp = minutes.substring(0, index);
        else
            temp = minutes;
        temp = temp + "'";
        return temp;
    }
}
