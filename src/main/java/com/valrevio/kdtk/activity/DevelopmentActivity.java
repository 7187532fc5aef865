/*
 * Builds a developer settings screen from the development preference XML and fills its summaries
 * with build, database, user, connection, app-name and channel details. The host and app-name
 * summaries swap the stored value for the entry label the list shows. One shared change listener
 * handles edits to host, log-toast, app name and channel, and then calls FeedbackNavigator.logout
 * for every change. A new host is written into the RPC engine config, the engine is re-initialised
 * with it, the host is copied to AppConfig and the saved user session is cleared. currentSecert
 * derives a numeric code from today's month and day.
 */
package com.valrevio.kdtk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.ralriro.tool.StringUtil;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.debug.service.DebugInfoService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.bugreporter.BugReporterViewService;
import com.valrevio.kdtk.BasePreferenceActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;

import java.util.Date;

public class DevelopmentActivity extends BasePreferenceActivity {
	/**
	 * Compared case-insensitively against the UMENG_CHANNEL manifest metadata to decide whether a
	 * chosen host is also recorded as the debug host.
	 */
	public static final String DEV_CHANNEL = "dev";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets up any content, or the
        // custom title applied below cannot take effect.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        AppConfig appConfig = BeanManager.getBean(AppConfig.class);
        addPreferencesFromResource(R.xml.development);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.common_head1);
        ((TextView) findViewById(R.id.title)).setText("\u5f00\u53d1\u8005\u9009\u9879");
        ListView listview = getListView();
        listview.setVerticalScrollBarEnabled(false);
        listview.setHorizontalScrollBarEnabled(false);
        listview.setCacheColorHint(0);
        listview.setSelector(android.R.color.transparent);
        listview.setFadingEdgeLength(0);
        listview.setDivider(new ColorDrawable(0xFFE3E3E3));
        // The divider is 5 dp, converted to pixels for the current screen density.
        listview.setDividerHeight(DensityUtil.dp2px(getResources(), 5));
        listview.setBackgroundColor(Color.WHITE);
        Preference svn = findPreference("svn");
        svn.setSummary(appConfig.getSvnVersion()+"");
        
        // Both fields must be set before bindAppNameSummary runs and before any change reaches the
        // shared listener, because both read them.
        hostPref = (ListPreference) findPreference("host");
        appNamePref = (ListPreference) findPreference("app_name");
        bindAppNameSummary();
        RPCEngine rpCEngine = BeanManager.getBean(RPCEngine.class);
        String host = rpCEngine.getConfig().getHost();
        CharSequence[] hostEntries =  hostPref.getEntryValues();
        // show the entry label of the connected host instead of its raw value
        for (int i = hostEntries.length - 1 ; i >= 0 ; i--) {
			if (hostEntries[i].equals(host)) {
				host = hostPref.getEntries()[i].toString();
				break;
			}
		}
        
        hostPref.setSummary("\u5f53\u524d\u5df2\u8fde\u63a5\u5230host:" + host);
        hostPref.setOnPreferenceChangeListener(preferenceChangeListener);
        Preference userId  = findPreference("userId");
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userId.setSummary(userInfo.getUserId()+"");
        Preference dbVersion  = findPreference("dbVersion");
        dbVersion.setSummary(appConfig.getSqliteVersion()+"");
        Preference newpwd = findPreference("newpwd");
        // The code is worked out once, when the screen is created, so it does not change if the
        // screen stays open past midnight.
        newpwd.setSummary(currentSecert());
        final CheckBoxPreference cb = (CheckBoxPreference) findPreference("showToast");
        
        final Preference customerUser = findPreference("customer_user");
        customerUser.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        	@Override
        	public boolean onPreferenceClick(Preference paramPreference) {
        		FeedbackNavigator.toConversationListActivity(DevelopmentActivity.this);
        		return true;
        	}
		});
        final Preference bugReporter = findPreference("bug_reporter");
        bugReporter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
        	public boolean onPreferenceClick(Preference paramPreference) {
        		Intent intent = new Intent(DevelopmentActivity.this,BugReporterViewService.class);
        		startService(intent);
        		return true; 
        	}
        }); 
        final Preference showWinPre = findPreference("showWin");
        showWinPre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
        	public boolean onPreferenceClick(Preference paramPreference) {
        		Intent intent = new Intent(getBaseContext(),DebugInfoService.class);
        		startService(intent);
        		return true; 
        	}
        }); 
        // The checkbox uses the shared listener, so toggling it also ends in the logout call.
        cb.setOnPreferenceChangeListener(preferenceChangeListener);
        EditTextPreference channelPreference = (EditTextPreference)findPreference("app_channel");
        channelPreference.setSummary("\u5f53\u524d\u6e20\u9053:"+appConfig.getChannel());
        channelPreference.setOnPreferenceChangeListener(preferenceChangeListener);
    }
    private ListPreference hostPref;
    private ListPreference appNamePref;
    
    
    
    /**
     * Uses the same label lookup as the host list and attaches the shared listener; appNamePref
     * must already be assigned.
     */
    private void bindAppNameSummary() {
    	 AppConfig appConfig = BeanManager.getBean(AppConfig.class);
         String appName = appConfig.getAppName();
         CharSequence[] values =  appNamePref.getEntryValues();
         for (int i = values.length - 1 ; i >= 0 ; i--) {
 			if (values[i].equals(appName)) {
 				appName = appNamePref.getEntries()[i].toString();
 				break;
 			}
 		}
        appNamePref.setSummary("\u5f53\u524d\u5e94\u7528:" + appName);
        appNamePref.setOnPreferenceChangeListener(preferenceChangeListener);
    }
    
    /**
     * Returning true lets the preference store the new value. The logout at the end runs for every
     * key, including ones no branch matches.
     */
    private OnPreferenceChangeListener preferenceChangeListener = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (preference.getKey().equals("host")) {
				applyNewHost(newValue.toString());
				// After a change the summary shows the raw value, not the entry label that
				// onCreate shows.
				hostPref.setSummary(newValue.toString());
			}else if (preference.getKey().equals("showToast")) {
				// A CheckBoxPreference passes a Boolean, so toString yields "true" or "false".
				if("true".equals(newValue.toString())){
					CustomToast.showToast("\u5f00\u542f\u6253\u5370\u65e5\u5fd7");
				}else {
					CustomToast.showToast("\u5173\u95ed\u6253\u5370\u65e5\u5fd7");
				}
			}else if (preference.getKey().equals("app_name")) {
				appNamePref.setSummary(newValue.toString());
			}else if (preference.getKey().equals("app_channel")) {
				AppConfig appConfig = BeanManager.getBean(AppConfig.class);
				appConfig.setChannel(newValue.toString());
		        findPreference("app_channel").setSummary("\u5f53\u524d\u6e20\u9053:"+appConfig.getChannel());
			}
			FeedbackNavigator.logout(getApplicationContext());
			return true;
		}
	};
    
	/**
	 * A blank host is ignored here, with no re-init and no toast, but the caller still logs out
	 * and lets the value be stored. The host is set on the config before reInit so that the engine
	 * is rebuilt with the new host.
	 */
	private void applyNewHost(String newHost) {
		if (!StringUtil.isBlank(newHost)){
			saveHostDebugVersion(newHost);
			RPCEngine rpCEngine = BeanManager.getBean(RPCEngine.class);
			rpCEngine.getConfig().setHost(newHost);
			rpCEngine.reInit(rpCEngine.getConfig());
			AppConfig appConfig = BeanManager.getBean(AppConfig.class);
			appConfig.setHost(newHost);
			SharedPreferenceStoreManager store = (SharedPreferenceStoreManager) AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
			store.clearUserSeesion();
			CustomToast.showToast("\u91cd\u65b0\u8bbe\u7f6e\u7f51\u7edc\u6210\u529f");
		}
	}

	/**
	 * A null channel makes equalsIgnoreCase return false, so nothing is saved. A
	 * NameNotFoundException for the app's own package is only printed.
	 */
	private void saveHostDebugVersion(String newHost) {
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			String appChannel = appInfo.metaData.getString("UMENG_CHANNEL");
			if (DEV_CHANNEL.equalsIgnoreCase(appChannel)) {
				AppSettings.getInstance().setHostDebugVersion(newHost);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a button. The positive button finishes
	 * the activity, kills the process and exits. The negative button only closes the dialog.
	 */
	private void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("\u8bbe\u7f6e\u5df2\u66f4\u6539");
		builder.setMessage("\u662f\u5426\u7acb\u5373\u91cd\u542f?");
		builder.setPositiveButton("\u7acb\u5373\u91cd\u542f",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						Process.killProcess(Process.myPid());
						System.exit(0);
					}
				});
		builder.setNegativeButton("\u7a0d\u540e\u91cd\u542f", null);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The date is formatted as MMdd and parsed as an integer, so the leading zero is dropped. For
	 * the fifth of March, "0305" becomes 305, and 307 × 305 × 308 + 4 = 28839584.
	 */
	public static String currentSecert(){
		Date date = new Date();
		String dateStr = DateUtil.dateObj2DateStr(date, "MMdd");
		Integer i = Integer.valueOf(dateStr);
		// The product is computed in int before it is widened to long. The largest MMdd value,
		// 1231, gives 1233 × 1231 × 1234 = 1872993582, which still fits in an int.
		long result = (i+2)*i*(i+3)+4;
		return result+"";
	}
	
}
