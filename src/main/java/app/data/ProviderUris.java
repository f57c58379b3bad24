/*
 * Content URIs for the preference, apps and custom_dns data, sharing one authority, with path
 * segments equal to DatabaseHelper's table names.
 */
package app.data;

import android.net.Uri;

public abstract class ProviderUris {

    public static final Uri PREFERENCE_URI = Uri.parse("content://provider.dnschanger.example/preference");
    public static final Uri APPS_URI = Uri.parse("content://provider.dnschanger.example/apps");
    public static final Uri CUSTOM_DNS_URI = Uri.parse("content://provider.dnschanger.example/custom_dns");
}
