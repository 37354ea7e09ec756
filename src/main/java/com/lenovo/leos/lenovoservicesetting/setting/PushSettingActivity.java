/*
 * Builds a push-notification settings screen whose values live in Settings.System, not in the
 * preference file. onCreate looks up each preference from the layout resource and attaches
 * listeners. Those listeners write system settings and then send broadcasts so other components
 * pick up the change. onResume reads the same settings back, with defaults, into the checkbox,
 * summaries and enabled states. The push-time dialog is built once through
 * showDialog/onCreateDialog and shares the hour/minute fields and the two TimePicker references
 * with onResume, which refreshes them. Turning the master switch off disables the time, frequency
 * and content entries.
 */
package com.lenovo.leos.lenovoservicesetting.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.lenovo.leos.lenovoservicesetting.R;
import com.lenovo.leos.push.PsAuthenServiceL;

import java.util.List;
import java.util.Locale;

public class PushSettingActivity extends PreferenceActivity {

    /**
     * Name of the private SharedPreferences file opened at the end of onCreate.
     */
    public static final String PUSH_SETTING_PREFERENCE = "PushSetting";
    /**
     * The KEY_* values are keys that findPreference looks up in the pushsetting layout resource;
     * KEY_SCREEN names the root screen from which the cloud category may be removed.
     */
    public static final String KEY_PUSHSWITCH = "onoff";
    public static final String KEY_PUSHNEWSSWTICH = "pushcontentsonoff";
    public static final String KEY_UEPROTOCOL = "ueprotocol";
    public static final String KEY_UEPROMOTION = "uepromotion";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PUSHTIME = "time";
    public static final String KEY_START_HOUR = "StartTime";
    public static final String KEY_START_MINUTE = "StartMinute";
    public static final String KEY_STOP_HOUR = "EndHour";
    public static final String KEY_STOP_MINUTE = "EndMinute";
    public static final String KEY_PUSHFREQUENCY = "frequency";
    public static final String KEY_PUSHCONTENT = "content";
    public static final String KEY_UE_CATEGORY = "uecategory";
    public static final String KEY_CLOUD = "cloud";
    public static final String KEY_CLOUD_CATEGORY = "cloudcategory";
	public static final String KEY_PUSHDESKWEATHER = "pushdeskweather";
    public static final String KEY_SCREEN = "pushsetting";
    /**
     * Action sent by notifySettingChanged after the frequency or time window changes.
     */
    public static final String ACTION_PUSHSETTING_CHANGED = "android.intent.action.PUSHSETTING_CHANGED";
    
    private SharedPreferences sp;
    
    private CheckBoxPreference masterSwitch;
    private Preference pushTime;
    private ListPreference pushFrequency;
    private Preference pushContent;
    private PreferenceScreen screen;
    private Preference cloud;
    private Preference cloudCategory;
    private Preference device;
    private Preference account;

    /**
     * Push window in 24-hour hour/minute values, loaded in onResume and overwritten when the time
     * dialog's OK is pressed.
     */
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    /**
     * Id passed to showDialog and matched in onCreateDialog for the push-time dialog.
     */
    private final int TIME_DIALOG_ID = 1;
    /**
     * Set only when onCreateDialog first runs, so both stay null until the time dialog has been
     * opened once.
     */
    private TimePicker startPicker;
    private TimePicker stopPicker;
    
    /**
     * Package names of cloud sync components; the cloud category stays visible if any one of them
     * is installed.
     */
    private static final String SYNC_DC = "com.lenovo.leos.dc.instantuploader";
    private static final String SYNC_SMS = "com.lenovo.leos.syncsms";
    private static final String SYNC_CONTACTS = "com.lenovo.leos.synccontacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.pushsetting);

        masterSwitch = (CheckBoxPreference) findPreference(KEY_PUSHSWITCH);
        masterSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				((CheckBoxPreference)preference).setChecked((Boolean)newValue);
				// The switch is stored as 1 or 0 under push_switch, which onResume reads back with
				// a default of 0 (off).
				Settings.System.putInt(getContentResolver(),"push_switch",(Boolean) newValue?1:0);
				pushTime.setEnabled(((CheckBoxPreference)preference).isChecked());
				pushFrequency.setEnabled(((CheckBoxPreference)preference).isChecked());
				pushContent.setEnabled(((CheckBoxPreference)preference).isChecked());
				// Broadcasts go out after the system setting is written, so receivers that read
				// push_switch see the new value.
				notifySwitchChanged((Boolean)newValue);
				notifyCM();
				return false;
			}
        });

        pushTime = findPreference(KEY_PUSHTIME);
        pushTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showTimeDialog();
				return true;
			}

			private void showTimeDialog() {
				// showDialog calls onCreateDialog only the first time for this id and reuses that
				// dialog afterwards.
				showDialog(TIME_DIALOG_ID);
			}
        });
        
        pushFrequency = (ListPreference) findPreference(KEY_PUSHFREQUENCY);
        pushFrequency.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The value's position in the list picks the summary string from resIdEntries, so
				// the entry order in the layout must match that array.
				int index = ((ListPreference)preference).findIndexOfValue((String)newValue);
				((ListPreference)preference).setValue((String)newValue);
				((ListPreference)preference).setSummary(getString(resIdEntries[index]));
				// The list values are numeric strings that are stored as an int under push_freq;
				// onResume turns the int back into a string to select the entry.
				Settings.System.putInt(getContentResolver(),"push_freq",Integer.valueOf(pushFrequency.getValue()));
				notifySettingChanged();
				// Returning true lets the framework keep the value as well.
				return true;
			}
		});
        
        pushContent = findPreference(KEY_PUSHCONTENT);
        pushContent.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.START_PUSH_APPS");
				startActivity(intent);
				return false;
			}
        	
        });
        
        cloud = findPreference(KEY_CLOUD);
        cloud.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.LAUNCH_CLOUD_SETTING");
				startActivity(intent);
				return false;
			}
		});
		
		// 检测云组件是否在客户端中 
		boolean isDCExist = false;
		boolean isSMSExist = false;
		boolean isContactExist = false;
        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> packInfos = pm.getInstalledApplications(0);
        for (ApplicationInfo info : packInfos) {
            String packName = info.packageName;
            if (packName.equals(SYNC_SMS)) {
            	isSMSExist = true;
            } else if (packName.equals(SYNC_CONTACTS)) {
            	isContactExist = true;
            } else if (packName.equals(SYNC_DC)) {
            	isDCExist = true;
            }
        }
        // 若不在客户端中，不显示"云"偏好
		screen = (PreferenceScreen)findPreference(KEY_SCREEN);
		cloudCategory = findPreference(KEY_CLOUD_CATEGORY);
		// The whole cloud category is removed only when none of the three packages is installed.
		if (!isSMSExist && !isContactExist && !isDCExist) {
			screen.removePreference(cloudCategory);
		}
		
        account = findPreference(KEY_ACCOUNT);
        account.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.lenovo.lsf", "com.lenovo.lsf.account.PsUserSettingActivity");
				startActivity(intent);
				return false;
			}
        	
        });
        
        device = findPreference(KEY_DEVICE);
        // 初始化设备名称
		String initName = Settings.System.getString(getContentResolver(),"device_name");
        if (initName != null) {
        	device.setTitle(initName);
        } else {
        	device.setTitle(Build.MODEL);
        }
        device.setSummary(R.string.push_text19);
        device.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The dialog is built on the activity itself, which getParentWindow returns.
				Context parent = getParentWindow();
				
				LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = factory.inflate(R.layout.device, null);
				final EditText device_name = (EditText) layout.findViewById(R.id.device_name);
				// set default name
				String oldName = Settings.System.getString(getContentResolver(),"device_name");
		        if (oldName != null) {
		        	device_name.setText(oldName);
		        	device_name.setSelection(oldName.length());
		        } else {
		        	device_name.setText(android.os.Build.MODEL);
		        	device_name.setSelection(android.os.Build.MODEL.length());
		        }
		        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		        builder.setTitle(R.string.push_text18).setView(layout)
		        	.setPositiveButton(R.string.btn_ok, 
		        	new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Surrounding spaces are trimmed before the name becomes the title and
							// is stored in device_name.
							String newName = device_name.getText().toString().trim();
							device.setTitle(newName);
							Settings.System.putString(getContentResolver(),"device_name",newName);
				        	notifyDeviceNameChanged();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				// The dialog must be created and shown before the watcher runs, because getButton
				// returns the positive button only after that.
				final AlertDialog dialog = builder.create();
		        dialog.show();
		        TextWatcher mTextWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// An empty box disables OK. Longer text is cut to 64 characters: setText
						// fires this watcher again, but the second pass sees exactly 64 and stops.
						// For example, pasting 70 characters leaves the first 64 with the cursor
						// at the end.
						if (s.length() <= 0) {
			        		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			        	} else {
			        		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			        		if(s.length() > 64) {
			        			device_name.setText(s.subSequence(0, 64));
			        			device_name.setSelection(64);
			        		}
			        	}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					
					@Override
					public void afterTextChanged(Editable s) { }
				};
				device_name.addTextChangedListener(mTextWatcher);
				return false;
			}
        	
        });
        
        // Opened in private mode; the time, frequency and switch values are kept in
        // Settings.System, not here.
        sp = getSharedPreferences(PUSH_SETTING_PREFERENCE, MODE_PRIVATE);
      
        sp.edit();
    }
    
    private Context getParentWindow() {
    	return PushSettingActivity.this;
	}

	@Override
	protected void onResume() {
    	super.onResume();
    	// Reloaded on every resume, so changes made elsewhere while this screen was paused show up
    	// here.
    	int status = Settings.System.getInt(getContentResolver(),"push_switch", 0);
    	masterSwitch.setChecked(status==1);

    	// 初始化开始和结束时间
    	startHour = Settings.System.getInt(getContentResolver(),"push_start_hour", 7);
    	startMinute = Settings.System.getInt(getContentResolver(),"push_start_minute", 0);
    	stopHour = Settings.System.getInt(getContentResolver(),"push_stop_hour", 21);
    	stopMinute = Settings.System.getInt(getContentResolver(),"push_stop_minute", 0);
    	// Once the cached time dialog exists, its pickers are reset to the stored values so
    	// reopening it does not show stale times.
    	if(startPicker != null && stopPicker != null) {
    		initTimePicker(startPicker, startHour, startMinute);
    		initTimePicker(stopPicker, stopHour, stopMinute);
    	}
    	updatePushTimePreferenceSummary(startHour,startMinute,stopHour,stopMinute);
    	pushTime.setEnabled(masterSwitch.isChecked());
    	
    	// 初始化推送频率
    	int freq = Settings.System.getInt(getContentResolver(),"push_freq", 30);
    	String freqStr = String.valueOf(freq);
    	int index = pushFrequency.findIndexOfValue(freqStr);
    	pushFrequency.setValue(freqStr);
		pushFrequency.setSummary(getString(resIdEntries[index]));
    	pushFrequency.setEnabled(masterSwitch.isChecked());
    	
		// 初始化推送内容
		pushContent.setSummary(R.string.push_text14);
    	pushContent.setEnabled(masterSwitch.isChecked());
    	
    	// 初始化账户状态
    	if(PsAuthenServiceL.getStatus(this) == 2) {
    		account.setSummary(PsAuthenServiceL.getUserName(this));
    	} else {
    		account.setSummary(R.string.push_text16);
    	}
    }
    
	@Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * Maps true to "1" and false to "0".
     */
    String getStringValue(boolean appSwitch) {
        return (appSwitch? new String("1"): new String("0"));
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case TIME_DIALOG_ID:
            	LayoutInflater factory = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            	final View layout = factory.inflate(R.layout.pushtime_dialog,null);
            	
            	// Kept in fields so the OK handler and onResume can reach the pickers after this
            	// method returns.
            	startPicker = (TimePicker) layout.findViewById(R.id.start_time);
                initTimePicker(startPicker, startHour, startMinute);
                
            	stopPicker = (TimePicker) layout.findViewById(R.id.stop_time);
                initTimePicker(stopPicker, stopHour, stopMinute);
            		
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.push_text115).setView(layout)
                	.setPositiveButton(R.string.btn_ok, 
                		new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int which) {
                				// Clearing focus first ends any typing in a picker field, so the
                				// values read next include what was typed.
                				layout.clearFocus();
                				
                				startHour = startPicker.getCurrentHour();
                				startMinute = startPicker.getCurrentMinute();
                				stopHour = stopPicker.getCurrentHour();
                				stopMinute = stopPicker.getCurrentMinute();
                				// The summary and the four settings are updated together, and only
                				// then is the change broadcast; Cancel leaves everything
                				// unchanged.
                				updatePushTimePreferenceSummary(startHour,startMinute,stopHour,stopMinute);
                				// put into settings
                				Settings.System.putInt(getContentResolver(),"push_start_hour",startHour);
                    			Settings.System.putInt(getContentResolver(),"push_start_minute",startMinute);
                    			Settings.System.putInt(getContentResolver(),"push_stop_hour",stopHour);
                    			Settings.System.putInt(getContentResolver(),"push_stop_minute",stopMinute);
                    			notifySettingChanged();
                			}
                		})
                		.setNegativeButton(R.string.btn_cancel, null);
                dialog = builder.create();
                break;
            default:
               break;
        }
        // Any id other than TIME_DIALOG_ID gives null.
        return dialog;
    }
    
    private void initTimePicker(TimePicker timePicker, int initHour, int initMinute) {
    	// The picker follows the system 12/24-hour preference, as formatTime does.
    	timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
    	timePicker.setCurrentHour(initHour);
    	timePicker.setCurrentMinute(initMinute);
    }
    
    private void updatePushTimePreferenceSummary(int startHour, int startMinute, int stopHour,int stopMinute) {
    	String start = formatTime(startHour,startMinute);
    	String res = getString(R.string.push_text112);
    	String stop = formatTime(stopHour,stopMinute);
    	// Summary reads start, the push_text112 joining string, then stop, e.g. "7:00
    	// <push_text112> 21:00" in 24-hour mode.
    	pushTime.setSummary(start+" "+res+" "+stop);
    }
    
    
    
    private String formatTime(int hour,int minute) {
    	String time;
    	StringBuilder min = new StringBuilder(String.valueOf(minute));
    	// insert(0, 0) adds the digit 0 before single-digit minutes, so 5 becomes "05".
    	if(minute < 10) min.insert(0, 0);// 个位补0
		String minutes = min.toString();
    	if(DateFormat.is24HourFormat(PushSettingActivity.this)) {
    		// In 24-hour mode the hour is not padded: 7 and 5 give "7:05".
    		time = hour + ":" + minutes;
    	} else {
    		Locale loc = Locale.getDefault();
    		// For the China locale the AM/PM marker comes before the time; for every other locale
    		// it follows the time.
    		if(loc.equals(Locale.CHINA)) {
    			if(hour>=12) {
    				// Hours 13-23 drop by 12 and 12 stays 12, all as PM; for example 21:00 gives
    				// "9:00" with the PM string.
    				if(hour>12) hour = hour - 12;
    				time = getString(R.string.time_pm)+" "+hour + ":" + minutes;
    			} else {
    				// Hour 0 is shown as 12 AM; hours 1-11 are used unchanged.
    				if(hour==0) hour = 12;
    				time = getString(R.string.time_am)+" "+hour + ":" + minutes;
    			}
    		} else {
    			if(hour>=12) {
    				if(hour>12) hour = hour - 12;
    				time = hour + ":" + minutes+" "+getString(R.string.time_pm);
    			} else {
    				if(hour==0) hour = 12;
    				time = hour + ":" + minutes+" "+getString(R.string.time_am);
    			}
    		}
    	}
    	return time;
    }
    
    /**
     * Summary strings for the frequency list, in the same order as the list's values.
     */
    private final int[] resIdEntries = { R.string.push_text123,
    		R.string.push_text124,R.string.push_text125,R.string.push_text126 };
    
    void notifySwitchChanged(boolean isOn) {
    	// Carries sid "PushService" and the new on/off state as the switch_on extra.
    	Intent intent = new Intent("android.intent.action.PUSHCONF_UPDATE");
    	intent.putExtra("sid", "PushService");
    	intent.putExtra("switch_on", isOn);
    	this.sendBroadcast(intent);
    }
    
    /**
     * Carries no extras; receivers read the new values from Settings.System.
     */
    void notifySettingChanged() {
    	Intent i = new Intent();
    	i.setAction(ACTION_PUSHSETTING_CHANGED);
    	sendBroadcast(i);
    }
    
    void notifyCM() {
    	// Sent only after the master switch changes, right after notifySwitchChanged.
    	Intent intent = new Intent("com.android.push.intent.action.ACTION_SEND_BROADCAST_TO_CM");
    	sendBroadcast(intent);
    }
    
    void notifyDeviceNameChanged() {
    	Intent i = new Intent();
    	// Sent after device_name has been written, so receivers can read the new name from
    	// Settings.System.
    	i.setAction("android.intent.action.DEVICE_NAME_CHANGED");
    	sendBroadcast(i);
    }
}
