/*
 * Static helpers for a VPN app that builds per-app routing entries and keeps them current. It
 * merges PackageManager data with rows stored under ProviderUris.APPS_URI, through both direct
 * ContentResolver calls and AppRepository. getAppList and handlePackageChange both build each
 * entry through getAppItemInfo, filter packages with hasInternetPermission and classify uids with
 * isSystemUid. Shared-uid apps get a "UID=<uid>" summary. Other helpers check Play Services,
 * network and always-on VPN state, pick a package that lacks INTERNET, open the system VPN
 * settings and validate IPv4 text.
 */
package app.data;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.ui.PopupToast;

import dev.soldavo.android.dnschanger.R;

import model.AppEntry;
import logging.ExceptionLogger;
import logging.Logger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class VpnUtils {
	/**
	 * Prefix for every log line written here; the trailing colon separates it from the method name
	 * that follows.
	 */
	public static final String TAG = VpnUtils.class.getSimpleName() + ":";
	public static final Object LOCK = new Object();

	/**
	 * Returns true only when Play Services reports SUCCESS. Any other result, or any exception,
	 * yields false. When showDialog is set, a toast is shown with the error text inserted as "
	 * [error]", or with nothing inserted if that text is empty.
	 */
	public static boolean checkGooglePlayServicesAvailable(Context context, boolean showDialog) {
		try {
			GoogleApiAvailability availabilityChecker = GoogleApiAvailability.getInstance();
			int result = availabilityChecker.isGooglePlayServicesAvailable(context);
			if (result != ConnectionResult.SUCCESS) {
				String error = availabilityChecker.getErrorString(result);
				Logger.warn(TAG + "checkGooglePlayServicesAvailable: error: " + result + ": " + error);
				if (showDialog) {
					Toast.makeText(context, String.format(context.getString(R.string.google_play_services_are_not_available),
							TextUtils.isEmpty(error) ? "" : " [" + error + "]"), Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		} catch (Exception e) {
			Logger.warn(TAG + "checkGooglePlayServicesAvailable: " + e);
		}
		return false;
	}

	/**
	 * Returns null when the PackageManager call throws; computeInstalledAppsHash turns that null
	 * into -1.
	 */
	public static List getInstalledApplications(Context context) {
		List installedApplications = null;
		try {
			installedApplications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		} catch (Exception e) {
			ExceptionLogger.logError(new StringBuilder(), TAG, "getInstalledApplications: ", e);
		}
		return installedApplications;
	}

	/**
	 * Order-dependent fold in the style of List.hashCode, mixing each uid with its package name
	 * hash. For a single app with uid 10050 and name hash h, the result is abs(31 + 10050 + h).
	 * The -1 returned for null input marks a failed listing.
	 */
	public static int computeInstalledAppsHash(List installedApplications) {
		if (installedApplications == null) return -1;

		//compute int hash code of installed apps
		int hash = 1;
		for (ApplicationInfo pi : (List<ApplicationInfo>) installedApplications) {
			int uid = pi.uid;
			hash = 31 * hash + (uid + pi.packageName.hashCode());
		}
		hash = Math.abs(hash);
		return hash;
	}

	/**
	 * Returns null for a null package, a failed package lookup or a negative uid. Otherwise builds
	 * a fresh AppEntry whose useVpn and selectedLastTime come from stored rows when they exist.
	 */
	public static AppEntry getAppItemInfo(Context context, AppRepository appRepository, SettingsRepository settingsRepository,
										   ApplicationInfo appInfo, String packageName, boolean lookupLaunchable, boolean useVpnByDefault) {
		if (packageName == null) {
			return null;
		}

		String name;
		int uid;
		long appId;
		// "0root" is a pseudo-package for uid 0. It skips PackageManager entirely and gets appId 0
		// and the label "Root".
		boolean isROOT = "0root".equals(packageName);
		if (isROOT) {
			name = "Root";
			appId = 0;
			uid = 0;
		} else {
			try {
				PackageManager pm = context.getPackageManager();
				// A caller-supplied ApplicationInfo avoids a second lookup; otherwise
				// getPackageInfo is used, and an unknown package throws into the catch below.
				if (appInfo != null) {
					uid = appInfo.uid;
					CharSequence cs = pm.getApplicationLabel(appInfo);
					name = cs != null ? cs.toString() : packageName;
				} else {
					PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
					uid = packageInfo.applicationInfo.uid;
					CharSequence cs = pm.getApplicationLabel(packageInfo.applicationInfo);
					name = cs != null ? cs.toString() : packageName;
				}
			} catch (Exception e) {
				Logger.warn(TAG + "getAppItemInfo: getPackageInfo: " + packageName + ", " + e);
				return null;
			}
			if (uid < 0) {
				return null;
			}

			if ("com.android.shell".equals(packageName)) {
				name = "Shell";
			}

			// The id concatenates the uid digits with the absolute package hash. For example, uid
			// 10074 and hash 12345 give "1007412345", which parses to 1007412345L.
			String key = "" + uid + Math.abs(packageName.hashCode());
			appId = Long.parseLong(key);
		}

		AppEntry app = new AppEntry();
		app.selectedLastTime = 0L;

		AppEntry oldApp = null;
		try {
			ContentResolver resolver = appRepository.context.getContentResolver();
			// Only the first row for this uid is read. With shared uids, that is whichever row the
			// provider returns first.
			Cursor cursor = resolver.query(ProviderUris.APPS_URI, null, "uid=?",
					new String[]{String.valueOf(uid)}, null);
			if (cursor != null) {
				AppEntry found = null;
				try {
					if (cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						long storedAppId = cursor.getInt(cursor.getColumnIndex("app_id"));
						int storedUid = cursor.getInt(cursor.getColumnIndex("uid"));
						String storedName = cursor.getString(cursor.getColumnIndex("name"));
						String storedPackageName = cursor.getString(cursor.getColumnIndex("package"));
						String storedSummary = cursor.getString(cursor.getColumnIndex("summary"));
						boolean isSystem = cursor.getInt(cursor.getColumnIndex("is_system")) == 1;
						boolean isLaunchable = cursor.getInt(cursor.getColumnIndex("is_launchable")) == 1;
						found = new AppEntry(id, storedAppId, storedUid, storedName, storedPackageName, storedSummary, isSystem, isLaunchable);
						found.useVpn = cursor.getInt(cursor.getColumnIndex("use_vpn")) == 1;
						found.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
						found.selectedLastTime = cursor.getLong(cursor.getColumnIndex("selected_last_time"));
					}
				} catch (Throwable e) {
					try {
						cursor.close();
					} catch (Throwable t) {
						e.addSuppressed(t);
					}
					throw e;
				}
				cursor.close();
				oldApp = found;
			}
		} catch (Exception e) {
			ExceptionLogger.logError(new StringBuilder(), AppRepository.TAG, "getAppByUid: ", e);
		}

		//get selected last time from db (choose your needed apps)
		AppEntry oldApp2 = appRepository.getAppByPackageName(packageName);
		// A known uid keeps its stored VPN choice, and selectedLastTime is carried over only if
		// this package also has a row.
		if (oldApp != null) {
			app.useVpn = oldApp.useVpn;
			if (oldApp2 != null) {
				app.selectedLastTime = oldApp2.selectedLastTime;
			}
		} else {
			// New uids default to the auto-apply setting only when useVpnByDefault is set; the
			// pinned top entries in getAppList pass false and so get true.
			if (useVpnByDefault) {
				if (settingsRepository == null) {
					settingsRepository = new SettingsRepository(context);
				}
				app.useVpn = settingsRepository.isAutoApplyToNewApps();
			} else {
				app.useVpn = true;
			}
			// A package row with no matching uid row means the package now runs under a new uid.
			// The stored row is moved to that uid, its shared-uid summary is rewritten, its
			// selection time is reset and the VPN flag is written for the new uid.
			if (oldApp2 != null) {
				Logger.warn(TAG + "getAppItemInfo: uid changed: uid=" + oldApp2.uid + ">" + uid + ", package=" + packageName);
				ContentValues newContent = new ContentValues();
				newContent.put("uid", uid);
				String selection = "package=?";
				String[] selectionArgs = new String[]{packageName};
				try {
					appRepository.context.getContentResolver().update(ProviderUris.APPS_URI, newContent, selection, selectionArgs);
				} catch (Exception ignored) {
				}

				if (TextUtils.isEmpty(oldApp2.summary) || !oldApp2.summary.startsWith("UID=")) {
					//do nothing
				} else {
					appRepository.setSummaryForUid("UID=" + uid, uid);
				}
				appRepository.updateSelectedTime(packageName, 0L);
				appRepository.setUseVpnForUid(uid, true, app.useVpn);
			} else {
				//do nothing
			}
		}

		app.isSystem = false;
		app.appId = appId;
		app.uid = uid;
		app.userId = 0;
		app.name = name;
		app.packageName = packageName;

		// System uids (below FIRST_APPLICATION_UID) always get a "UID=" summary here, so
		// getAppList does not count them for sharing.
		if (isSystemUid(uid)) {
			app.isSystem = true;
			String sharedUid = "UID=" + uid;
			app.summary = sharedUid;
		}

		boolean isLaunchable = false;
		// A package counts as launchable if it has a launch intent; if that lookup throws, the
		// launcher activities are scanned instead. Both failing leaves it false.
		if (lookupLaunchable) {
			try {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				isLaunchable = launchIntent != null;
			} catch (Exception e) {
				Logger.warn(TAG + "isLaunchableApp: getLaunchIntentForPackage: " + e);
				//fall back to looking for the package among the launcher activities
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
					for (ResolveInfo resolveInfo : resInfos) {
						if (resolveInfo.activityInfo.packageName.equals(packageName)) {
							isLaunchable = true;
							break;
						}
					}
				} catch (Exception e2) {
					Logger.warn(TAG + "isLaunchableApp: queryIntentActivities: " + e2);
				}
			}
		}
		app.isLaunchable = isLaunchable;

		return app;
	}

	/**
	 * Counts 0 and 1 take the singular string, 2 and above the plural one. For example, count 3
	 * with an empty dns formats the plural string with "DNS" and 3.
	 */
	public static String formatDnsToPdAppCount(int count, Context context, String dns) {
		if (TextUtils.isEmpty(dns)) {
			dns = "DNS";
		}
		if (count < 2) {
			return String.format(context.getResources().getString(R.string.ps_dns_to_pd_app), dns, count);
		} else {
			return String.format(context.getResources().getString(R.string.ps_dns_to_pd_apps), dns, count);
		}
	}

	/**
	 * Returns Root, Android and Shell first (each only if it resolves), then the entries built
	 * from list. If list is empty, only those pinned entries are returned.
	 */
	public static ArrayList getAppList(Context context, AppRepository appRepository, SettingsRepository settingsRepository,
									   List list, boolean useVpnByDefault) {
		if (appRepository == null) {
			appRepository = new AppRepository(context);
		}

		List<AppEntry> resultList = new ArrayList<>();

		Set<String> packageNames = new HashSet<>();

		SparseIntArray sharedUIDs = new SparseIntArray();

		//ROOT - group shown on top
		String packageName0 = "0root";
		// Pinned entries pass lookupLaunchable false and useVpnByDefault false, so a new pinned
		// uid starts with VPN enabled.
		AppEntry appInfo0 = getAppItemInfo(context, appRepository, settingsRepository, null, packageName0,
				false, false);
		if (appInfo0 != null) {
			packageNames.add(packageName0);
			resultList.add(appInfo0);
		}
		//Android - group shown on top
		String packageName1 = "android";
		AppEntry appInfo1 = getAppItemInfo(context, appRepository, settingsRepository, null, packageName1,
				false, false);
		if (appInfo1 != null) {
			packageNames.add(packageName1);
			resultList.add(appInfo1);
		}
		//Shell - group shown on top
		String packageName2 = "com.android.shell";
		AppEntry appInfo2 = getAppItemInfo(context, appRepository, settingsRepository, null, packageName2,
				false, false);
		if (appInfo2 != null) {
			packageNames.add(packageName2);
			resultList.add(appInfo2);
		}

		// list is dereferenced here, so callers must pass a non-null list, even an empty one.
		if (list.size() < 1) {
			return (ArrayList) resultList;
		}

		for (ApplicationInfo appInfo : ((List<ApplicationInfo>) list)) {
			if (appInfo == null) {
				continue;
			}

			String packageName = appInfo.packageName;
			if (TextUtils.isEmpty(packageName)) {
				continue;
			}
			// The pinned names are already in the set, so "android" and "com.android.shell" from
			// list are skipped instead of being added twice.
			if (packageNames.contains(packageName)) {
				Logger.info(TAG + "getAppList: duplicated " + packageName);
				continue;
			}
			// The name is recorded before the own-package and INTERNET checks, so a later
			// duplicate of a filtered package is skipped as well.
			packageNames.add(packageName);

			if (context.getPackageName().equals(packageName)) {
				continue;
			}

			//apps that has no INTERNET permission won't appear
			boolean hasInternetPermission = hasInternetPermission(context, packageName);
			if (!hasInternetPermission) {
				continue;
			}

			AppEntry appItemInfo = getAppItemInfo(context, appRepository, settingsRepository,
					appInfo, packageName, true, useVpnByDefault);
			if (appItemInfo != null) {
				int uid = appItemInfo.uid;

				if (isSystemUid(uid)) {
					//do nothing
				} else {
					// The count is kept per uid. On the second app with a uid, both it and the
					// earlier one are labelled. For example, A and B both with uid 10050 give A
					// count 1, then B count 2, and both end up "UID=10050". A third app only
					// labels itself, since the earlier ones are already marked.
					int count = sharedUIDs.get(uid, 0) + 1;
					sharedUIDs.put(uid, count);
					if (count > 1) {
						Logger.info(TAG + "Detected same UID: " + count + "(" + uid + ":"
								+ (appItemInfo.name != null ? appItemInfo.name : "") + ")");
						appItemInfo.summary = "UID=" + uid;
						//on the first repeat, also mark the earlier app with this uid
						if (count == 2) {
							// The scan runs backwards and stops at the first match, which is the
							// only earlier entry with this uid while count is 2.
							for (int i = resultList.size() - 1; i >= 0; i--) {
								AppEntry info = resultList.get(i);
								if (info.uid == uid) {
									Logger.info(TAG + "  " + info.uid + ":" + (info.name != null ? info.name : ""));
									info.summary = "UID=" + uid;
									break;
								}
							}
						}
					}
				}

				resultList.add(appItemInfo);
			}
		}

		return (ArrayList) resultList;
	}


	/**
	 * Only connected WIFI or MOBILE networks count; other connected types are skipped. An
	 * exception returns false.
	 */
	public static boolean hasActiveNetwork(Context context) {
		int activeType = -1;
		try {
			ConnectivityManager mCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mCM != null) {
				Network[] nets = mCM.getAllNetworks();
				if (nets != null) {
					for (Network net: nets) {
						NetworkInfo netInfo = net == null ? null : mCM.getNetworkInfo(net);
						if (netInfo == null) {
							continue;
						}
						int type = netInfo.getType();
						if (!netInfo.isConnected()) {
							continue;
						}
						if (type == ConnectivityManager.TYPE_WIFI) {
							Logger.info(TAG + "hasActiveNetwork: " + type);
							activeType = 1;
							break;
						} else if (type == ConnectivityManager.TYPE_MOBILE) {
							Logger.info(TAG + "hasActiveNetwork: " + type);
							activeType = 2;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.warn(TAG + "hasActiveNetwork: " + e);
			return false;
		}

		//the first connected WiFi or mobile network counts
		if (activeType == 1 || activeType == 2) {
			return true;
		} else {
			Logger.info(TAG + "hasActiveNetwork: " + "No active network!");
			return false;
		}
	}


	/**
	 * Always-on is treated as enabled only when the secure setting names this app's own package,
	 * and only on versions isAlwaysOnVpnSupported accepts. A SecurityException shows a toast and
	 * returns false.
	 */
	public static boolean isAlwaysOnEnabled(ContextWrapper contextWrapper) {
		if (isAlwaysOnVpnSupported()) {
			try {
				final String value = Settings.Secure.getString(contextWrapper.getContentResolver(),
						"always_on_vpn_app");

				if (value != null && value.equals(contextWrapper.getPackageName())) {
					return true;
				}
			} catch (SecurityException se) {
				Logger.warn(TAG + "isAlwaysOnEnabled: " + se);
				PopupToast.ofResource(contextWrapper, R.string.always_on_mode_not_work_from_s_os, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return false;
	}

	/**
	 * The range is API 24 (N) through 30; S and later are excluded.
	 */
	public static boolean isAlwaysOnVpnSupported() {
		final int version = Build.VERSION.SDK_INT;
		return version >= Build.VERSION_CODES.N && version < Build.VERSION_CODES.S;
	}

	/**
	 * Non-root system uids such as 1001 or 2000 are assumed to have network access, but uid 1000
	 * (SYSTEM_UID) must declare INTERNET like an app. An unknown package leaves uid at -1 and
	 * returns false. A failure after the uid was read returns true.
	 */
	public static boolean hasInternetPermission(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}

		int uid = -1;
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			uid = pkgInfo.applicationInfo.uid;
			if (isSystemUid(uid) && uid != Process.SYSTEM_UID) {
				return true;
			}
			String[] requestedPermissions = pkgInfo.requestedPermissions;
			if (requestedPermissions == null) {
				return false;
			}
			for (String item : requestedPermissions) {
				if (item.equals(Manifest.permission.INTERNET)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
		}
		if (uid >= 0) {
			return true;
		}

		return false;
	}

	/*
	uid: 1000(system) 1001(radio) 1019(DNS daemon) 1020(dhcp)
	10074 app_74
	2000 shell
	*/
	public static boolean isSystemUid(int uid) {
		// For example, 0, 1000 and 2000 are system uids, while 10074 and -1 are not.
		return uid >= 0 && uid < Process.FIRST_APPLICATION_UID;
	}


	/**
	 * Handles a package broadcast. The package name is the scheme-specific part of the data URI,
	 * so "package:com.example" yields "com.example". Broadcasts without data, or for this app
	 * itself, are ignored.
	 */
	public static void handlePackageChange(Context context, AppRepository appRepository, SettingsRepository settingsRepository,
											boolean addedOrReplaced, Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			String packageName = data.getEncodedSchemeSpecificPart();

			if (packageName == null) {
				return;
			}

			if (context.getPackageName().equals(packageName)) {
				return;
			}

			//a removal that is part of a replacement is ignored
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (!addedOrReplaced) {
				if (replacing) {
					return;
				}
			}

			if (appRepository == null) {
				appRepository = new AppRepository(context);
			}
			if (settingsRepository == null) {
				settingsRepository = new SettingsRepository(context);
			}
			// The stored hash is refreshed before the INTERNET filter, so it tracks every add or
			// removal, including packages never stored.
			int nowInstalledAppsHash = computeInstalledAppsHash(VpnUtils.getInstalledApplications(context));
			settingsRepository.putValue("installed_apps_hash_code", String.valueOf(nowInstalledAppsHash));

			// Added packages without INTERNET are not stored. For others, getAppItemInfo is called
			// with useVpnByDefault true, so a new uid follows the auto-apply setting.
			if (addedOrReplaced) {
				boolean hasINTERNET = hasInternetPermission(context, packageName);
				if (hasINTERNET) {
					//do nothing
				} else {
					return;
				}

				AppEntry appInfo = getAppItemInfo(context, appRepository, settingsRepository,
						null, packageName, true, true);
				boolean result = false;
				int uid = -1;
				if (appInfo != null) {
					uid = appInfo.uid;
					result = appRepository.addApp(appInfo);
				}
				if (result) {
					// If the new app shares its uid with a stored app, every row for that uid gets
					// the shared-uid summary. Listeners on APPS_URI are notified only when addApp
					// reports success.
					int count = appRepository.getCountForUid(uid);
					if (count > 1) {
						//just update 'sharedUid' field type of uid to indicate the app uses same uid with other app
						appRepository.setSummaryForUid("UID=" + uid, uid);
					}

					context.getContentResolver().notifyChange(ProviderUris.APPS_URI, null);
				}
			} else {
				AppEntry appInfo = appRepository.getAppByPackageName(packageName);
				int uid = -1;
				if (appInfo != null) {
					uid = appInfo.uid;
					ContentResolver resolver = appRepository.context.getContentResolver();
					// Only rows with user_id 0 are deleted, matching the user id getAppItemInfo
					// assigns.
					String selection = "package=? and user_id=?";
					String[] selectionArgs = new String[]{packageName, String.valueOf(0)};
					int result = resolver.delete(ProviderUris.APPS_URI, selection, selectionArgs);
					if (result > 0) {
						// If exactly one app is left on the uid, its shared-uid summary is
						// cleared. A count of 0 or more than 1 leaves summaries as they are.
						int count = appRepository.getCountForUid(uid);
						if (count == 1) {
							//remove 'sharedUid' in summary field
							appRepository.setSummaryForUid("", uid);
						}

						context.getContentResolver().notifyChange(ProviderUris.APPS_URI, null);
					}
				}
			}

		}
	}

	/**
	 * Returns package name that has no INTERNET permission.
	 *
	 * @return 'package name' or 'this app package name' if not found.
	 */
	public static String getNonInternetPackage(Context context) {
		//check available for com.android.vpndialogs which has no Internet permission
		String elseName = "com.android.vpndialogs";
		// The VPN dialogs package is accepted as soon as hasInternetPermission reports false,
		// without checking other packages on its uid.
		boolean hasInternetPermission = hasInternetPermission(context, elseName);
		if (!hasInternetPermission) {
			Logger.warn(TAG + "getNonInternetPackage: great=" + elseName);
			return elseName;
		}

		List<ApplicationInfo> installedApplications = null;
		try {
			installedApplications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		} catch (Exception e) {
			Logger.warn(TAG + "getNonInternetPackage: getInstalledApplications: " + e);
		}

		if (installedApplications != null && installedApplications.size() > 0) {

			// Each candidate must be a non-system app without INTERNET, and every other package
			// returned for its uid must also lack INTERNET. The first package passing all checks
			// is returned.
			for (ApplicationInfo appInfo : installedApplications) {
				if (appInfo == null) {
					continue;
				}

				String packageName = appInfo.packageName;
				if (TextUtils.isEmpty(packageName)) {
					continue;
				}
				//ignore itself
				if (context.getPackageName().equals(packageName)) {
					continue;
				}
				//ignore already selected package
				if (elseName.equals(packageName)) {
					continue;
				}
				//ignore system uid
				if (isSystemUid(appInfo.uid)) {
					continue;
				}

				//check available for packages that has no Internet permission
				hasInternetPermission = hasInternetPermission(context, packageName);
				if (hasInternetPermission) {
					continue;
				}
				//check available for this uid package names also have no the Internet permission
				String[] packageNames2 = null;
				try {
					packageNames2 = context.getPackageManager().getPackagesForUid(appInfo.uid);
				} catch (Exception e) {
					Logger.warn(TAG + "getNonInternetPackage: getPackagesForUid: " + e);
				}
				// If getPackagesForUid fails or returns nothing, the candidate is accepted on its
				// own permission check.
				boolean notFound = true;
				if (packageNames2 != null && packageNames2.length > 0) {
					for (String packageName2 : packageNames2) {
						if (packageName.equals(packageName2)) {//check itself again
							continue;
						}
						hasInternetPermission = hasInternetPermission(context, packageName2);
						if (hasInternetPermission) {
							notFound = false;
							break;
						}
					}
				}
				//found? go!
				if (notFound) {
					Logger.warn(TAG + "getNonInternetPackage: good=" + packageName + "," + appInfo.uid);
					return packageName;
				} else {
					continue;
				}
			}
		}

		// If nothing qualifies, this app's own package name is returned, as the Javadoc describes.
		elseName = context.getPackageName();
		Logger.warn(TAG + "getNonInternetPackage: bad=" + elseName);
		return elseName;
	}

	/**
	 * Returns true only if startActivity did not throw, for example when no settings activity
	 * resolves.
	 */
	public static boolean startVpnSettings(Context context, boolean useNewTask) {
		boolean great = false;
		try {
			Intent intent = new Intent();
			// From N on, the public VPN settings action is used; older versions name the Settings
			// activity class directly. Either way the intent is restricted to the settings
			// package.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setAction(Settings.ACTION_VPN_SETTINGS);
			} else {
				final String clsVpnSettings = "com.android.settings.Settings$VpnSettingsActivity";
				intent.setClassName("com.android.settings", clsVpnSettings);
			}
			intent.setPackage("com.android.settings");
			// Callers starting this from a non-Activity context need useNewTask, since Android
			// requires FLAG_ACTIVITY_NEW_TASK there.
			if (useNewTask) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			great = true;
		} catch (Exception e) {
			ExceptionLogger.logError(new StringBuilder(), TAG, "startVpnSettings: ", e);
		}
		return great;
	}

	//not support IPv6
	public static boolean isValidIpv4Address(String address) {
		boolean success = false;
		try {
			if (TextUtils.isEmpty(address) || !Patterns.IP_ADDRESS.matcher(address).matches()) {
				return false;
			}
			// Only a dotted-quad reaches getByName, so no host name is looked up.
			InetAddress inetAddress = InetAddress.getByName(address);
			byte[] addressBytes = inetAddress.getAddress();
			// Indexing bytes 0..3 before the length check makes any address shorter than 4 bytes
			// fail through the exception.
			byte octet3 = addressBytes[3];
			byte octet2 = addressBytes[2];
			byte octet1 = addressBytes[1];
			byte octet0 = addressBytes[0];
			if (addressBytes.length == 4) {
				success = true;
			}
		} catch (NetworkOnMainThreadException e) {
			success = false;
		} catch (Exception e) {
			ExceptionLogger.logError(new StringBuilder(), TAG, "validateAddress: ", e);
			success = false;
		}
		return success;
	}

}
