package info.selmevia.timetable;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Process-wide settings cache. Public static fields mirror SharedPreferences values. Each setter
 * commits the value to storage first and then updates the static field, so the two stay in step.
 */
public class AppPreferences 
{
	// preference
	public static boolean isJapaneseLocale = false;
	public static boolean isChineseLocale = false;
	public static boolean firstLaunch = true;
	public static String accountName = "";
	public static boolean askRate = true;
	private SharedPreferences preferences;
	private static AppPreferences instance;
	private static Context appContext;
	public static boolean sp_buy_remove_ad;
	public static boolean sp_buy_color_font;
	public static boolean sp_buy_full_icon;
	
	/**
	 * These initial values act as defaults in loadPreferences whenever a key is absent from
	 * storage.
	 */
	public static int sp_theme_index = 1;
	public static int sp_show_mode_index = 1;
	public static int sp_current_select_timetable_id_num = 1;
	public static int sp_usage_mode_index;
	public static boolean sp_show_time = true;
	public static boolean sp_full_screen;
	public static long sp_last_show_ad_num = -1L;
	
	public static int sp_week_header_bg_color_num;
	public static int sp_week_header_today_bg_color_num = 1;
	public static int sp_week_header_text_color_num;
	public static int sp_session_col_bg_color_num = 23;
	public static int sp_session_col_text_color_num;
	public static int sp_session_col_time_label_color_num = 2;
	public static int sp_main_bg_color_num;
	public static String sp_font_family = "";
	
	public static boolean sp_use_white_color;
	public static boolean sp_white_now;
	
	public static boolean sp_show_tab;
	public static String sp_weekstart = "mon";
	
	public static boolean sp_use_color_icon;
	public static String sp_recent_icon_list  = "";
	public static int sp_last_visit_icon_tab_index = 1;
	public static int sp_custom_widget_adjustment_factor_num = -1;
	
	public static boolean sp_set_extra_bold;
	
	public static float sp_font_size_factor = 1.0f;
	/**
	 * -1 marks "not yet set". loadPreferences replaces it with a dp value derived from
	 * R.dimen.padding.
	 */
	public static float sp_cell_padding = -1;
	
	public static boolean sp_outside_eea = true;
	
	/**
	 * Age check
	 */
	public static long sp_age_check_birthdate_timestamp_num = Long.MAX_VALUE;
	
	
	private AppPreferences(Context context)
    {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		appContext = context.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
	
	public static boolean isAgeCheckSet()
	{
		boolean ret = false;
		
		if(sp_age_check_birthdate_timestamp_num != Long.MAX_VALUE)
		{
			ret = true;
		}
		
		return ret;
	}
	
	public void setOutsideEea(boolean isOutsideEea) {
		putBoolean2(appContext, "sp_outside_eea", isOutsideEea);
		AppPreferences.sp_outside_eea = isOutsideEea;
	}
	
	public static boolean isAgeCheckRecorded()
	{
		boolean ret = false;
		
		if(sp_age_check_birthdate_timestamp_num != Long.MAX_VALUE)
		{
			ret = true;
		}
		
		return ret;
	}
	
	public void setRecentIconList(String icon)
	{
		putString2(appContext, "sp_recent_icon_list", icon);
		AppPreferences.sp_recent_icon_list = icon;
	}
	
	public void setSessionColBgColorNum(int n)
	{
		putInt2(appContext, "sp_session_col_bg_color_num", n);
		AppPreferences.sp_session_col_bg_color_num = n;
	}
	
	public void setSessionColTextColorNum(int n)
	{
		putInt2(appContext, "sp_session_col_text_color_num", n);
		AppPreferences.sp_session_col_text_color_num = n;
	}
	
	public void setSessionColTimeLabelColorNum(int n)
	{
		putInt2(appContext, "sp_session_col_time_label_color_num", n);
		AppPreferences.sp_session_col_time_label_color_num = n;
	}
	
	public static boolean isUsageModeIndexOne()
	{
		boolean ret = false;
		
		if(sp_usage_mode_index == 1)
		{
			ret = true;
		}
		
		return ret;
	}
	
	public static boolean isUseColorIcon()
	{
		return sp_use_color_icon;
	}
	
    /**
     * Lazy singleton with no synchronization. The context passed on the first call is the one
     * kept; later arguments are ignored.
     */
    public static AppPreferences getInstance(Context context) 
    {
        if (instance == null) 
        {
            instance = new AppPreferences(context);
        }

        return instance;
    }
    
    public static void putBoolean2(Context context, String name, boolean value) 
    {
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        settings.edit().putBoolean(name, value).commit();
    }

    public static void putInt2(Context context, String name, int value) 
    {
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putInt(name, value).commit();
    }

    public static void putString2(Context context, String name, String value) 
    {
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString(name, value).commit();
    }
    
    public void setExtraBold(boolean value)
    {
    	putBoolean2(appContext, "sp_set_extra_bold", value);
		AppPreferences.sp_set_extra_bold = value;
    }
    
	public void setThemeIndex(int themeIndex)
	{
		putInt2(appContext, "sp_theme_index", themeIndex);
		AppPreferences.sp_theme_index = themeIndex;
	}
	
	public int getThemeIndex()
	{
		return preferences.getInt("sp_theme_index", sp_theme_index); 
	}
	
	/**
	 * Stored as a string, unlike the other ints, because loadPreferences reads this key with
	 * getString and parseInt. Storing it with putInt would make that read throw a
	 * ClassCastException.
	 */
	public void setUsageModeIndex(int usageModeIndex)
	{
		putString2(appContext, "sp_usage_mode_index", String.valueOf(usageModeIndex));
		AppPreferences.sp_usage_mode_index = usageModeIndex;
	}
	
	public void setUseColorIcon(boolean value)
	{
		putBoolean2(appContext, "sp_use_color_icon", value);
		AppPreferences.sp_use_color_icon = value;
	}
	
	public void setUseWhiteColor(boolean value)
	{
		putBoolean2(appContext, "sp_use_white_color", value);
		AppPreferences.sp_use_white_color = value;
	}
	
	public void setWeekHeaderBgColorNum(int n)
	{
		putInt2(appContext, "sp_week_header_bg_color_num", n);
		AppPreferences.sp_week_header_bg_color_num = n;
	}
	
	public void setWeekHeaderTextColorNum(int n)
	{
		putInt2(appContext, "sp_week_header_text_color_num", n);
		AppPreferences.sp_week_header_text_color_num = n;
	}
	
	public void setWeekHeaderTodayBgColorNum(int n)
	{
		putInt2(appContext, "sp_week_header_today_bg_color_num", n);
		AppPreferences.sp_week_header_today_bg_color_num = n;
	}
	
	public void setWhiteNow(boolean value)
	{
		putBoolean2(appContext, "sp_white_now", value);
		AppPreferences.sp_white_now = value;
	}
	
	
	public String getAccountName()
	{
		return preferences.getString("sp_account_name", accountName); 
	}
	
	public float getCellPadding()
	{
		return preferences.getFloat("sp_cell_padding", sp_cell_padding); 
	}
	
	public void loadPreferences()
	{
		// Passing false applies the XML defaults only on the first run, so values the user has
		// already stored are not overwritten.
		PreferenceManager.setDefaultValues(appContext, R.xml.pref_main, false);
		
		sp_theme_index = getThemeIndex();
		
		firstLaunch = preferences.getBoolean("sp_first_launch", firstLaunch);
		askRate = preferences.getBoolean("sp_ask_rate", askRate);
		accountName = getAccountName();
		sp_buy_remove_ad = preferences.getBoolean("sp_buy_remove_ad", sp_buy_remove_ad);
		sp_buy_color_font = preferences.getBoolean("sp_buy_color_font", sp_buy_color_font);
		sp_buy_full_icon = preferences.getBoolean("sp_buy_full_icon", sp_buy_full_icon);
		
		String showModeIndex = String.valueOf(sp_show_mode_index);
		showModeIndex = preferences.getString("sp_show_mode_index", showModeIndex);
		// Throws NumberFormatException if the stored string is not an integer.
		sp_show_mode_index = Integer.parseInt(showModeIndex);
		sp_current_select_timetable_id_num= preferences.getInt("sp_current_select_timetable_id_num", sp_current_select_timetable_id_num);
		
		String usageModeIndex = String.valueOf(sp_usage_mode_index);
		usageModeIndex = preferences.getString("sp_usage_mode_index", usageModeIndex);
		sp_usage_mode_index = Integer.parseInt(usageModeIndex);
		
		sp_show_time = preferences.getBoolean("sp_show_time", sp_show_time);
		sp_full_screen = preferences.getBoolean("sp_full_screen", sp_full_screen);
		
		sp_last_show_ad_num =  preferences.getLong("sp_last_show_ad_num", sp_last_show_ad_num);
		
		sp_week_header_bg_color_num = preferences.getInt("sp_week_header_bg_color_num", sp_week_header_bg_color_num);
		sp_week_header_today_bg_color_num = preferences.getInt("sp_week_header_today_bg_color_num", sp_week_header_today_bg_color_num);
		sp_week_header_text_color_num = preferences.getInt("sp_week_header_text_color_num", sp_week_header_text_color_num);
		
		sp_session_col_bg_color_num = preferences.getInt("sp_session_col_bg_color_num", sp_session_col_bg_color_num);
		sp_session_col_text_color_num = preferences.getInt("sp_session_col_text_color_num", sp_session_col_text_color_num);
		sp_session_col_time_label_color_num = preferences.getInt("sp_session_col_time_label_color_num", sp_session_col_time_label_color_num);
		
		sp_main_bg_color_num= preferences.getInt("sp_main_bg_color_num", sp_main_bg_color_num);
		sp_font_family = preferences.getString("sp_font_family", sp_font_family);
		
		sp_use_white_color = preferences.getBoolean("sp_use_white_color", sp_use_white_color);
		sp_white_now = preferences.getBoolean("sp_white_now", sp_white_now);
		
		sp_show_tab = preferences.getBoolean("sp_show_tab", sp_show_tab);
		sp_weekstart = preferences.getString("sp_weekstart", sp_weekstart);
		
		sp_use_color_icon = preferences.getBoolean("sp_use_color_icon", sp_use_color_icon);
		sp_recent_icon_list = preferences.getString("sp_recent_icon_list", sp_recent_icon_list);
		sp_last_visit_icon_tab_index = preferences.getInt("sp_last_visit_icon_tab_index", sp_last_visit_icon_tab_index);
		sp_custom_widget_adjustment_factor_num = preferences.getInt("sp_custom_widget_adjustment_factor_num", sp_custom_widget_adjustment_factor_num);
		sp_set_extra_bold = preferences.getBoolean("sp_set_extra_bold", sp_set_extra_bold);
		
		sp_font_size_factor = preferences.getFloat("sp_font_size_factor", sp_font_size_factor);
		
		sp_cell_padding = preferences.getFloat("sp_cell_padding", sp_cell_padding);
		// The first load computes padding from the resource. If the conversion gives a negative
		// value, the field stays at -1, and the check runs again on the next load.
		if(sp_cell_padding == -1)
		{
			int dp = TimetableUtils.pxToDp(appContext, R.dimen.padding);
			if(dp >= 0)
			{
				AppPreferences.getInstance(appContext).setCellPadding((float)dp);
			}
		}
		
		sp_outside_eea = preferences.getBoolean("sp_outside_eea", sp_outside_eea);

		sp_age_check_birthdate_timestamp_num = preferences.getLong("sp_age_check_birthdate_timestamp_num", sp_age_check_birthdate_timestamp_num);
		
		// check locale
		boolean localeIsChinese = false;
		boolean localeIsJapanese = false;
		
		Context context = appContext;
		try
		{
			// Only "zh" and "ja" set a flag. Every other language leaves both flags false.
			String language = context.getResources().getConfiguration().locale.getLanguage().toString();
			
			if(language.equals("zh"))
			{
				localeIsChinese = true;
			}
			else if(language.equals("ja"))
			{
				localeIsJapanese = true;
			}
			else if(language.equals("en"))
			{
				//Do nothing
			}
			else
			{
				// Do nothing
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// If the locale cannot be read, the Japanese flag is set.
			localeIsJapanese = true;
		}
		isChineseLocale = localeIsChinese;
		isJapaneseLocale = localeIsJapanese;
	}
	
	public void setAccountName(String value)
	{
		putString2(appContext, "sp_account_name", value);
		AppPreferences.accountName = value;
	}
	
	public void setAgeCheckBirthdateTimestamp(long value)
	{
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(appContext);
	    settings.edit().putLong("sp_age_check_birthdate_timestamp_num", value).commit();
		
		AppPreferences.sp_age_check_birthdate_timestamp_num = value;
	}
	
	public void setAskRate(boolean value)
	{
		putBoolean2(appContext, "sp_ask_rate", value);
		AppPreferences.askRate = value;
	}
	
	public void setBuyColorFont(boolean value)
	{
		putBoolean2(appContext, "sp_buy_color_font", value);
		AppPreferences.sp_buy_color_font = value;
	}
	
	public void setBuyFullIcon(boolean value)
	{
		putBoolean2(appContext, "sp_buy_full_icon", value);
		AppPreferences.sp_buy_full_icon = value;
	}
	
	public void setBuyRemoveAd(boolean value)
	{
		putBoolean2(appContext, "sp_buy_remove_ad", value);
		AppPreferences.sp_buy_remove_ad = value;
	}
	
	public void setCellPadding(float value)
	{
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(appContext);
	    settings.edit().putFloat("sp_cell_padding", value).commit();
	    
		AppPreferences.sp_cell_padding = value;
	}
	
	public void setCurrentSelectTimetableId(int value)
	{
		putInt2(appContext, "sp_current_select_timetable_id_num", value);
		AppPreferences.sp_current_select_timetable_id_num = value;
	}
	
	public void setCustomWidgetAdjustmentFactor(int value)
	{
		putInt2(appContext, "sp_custom_widget_adjustment_factor_num", value);
		AppPreferences.sp_custom_widget_adjustment_factor_num = value;
	}
	
	public void setFirstLaunch(boolean value)
	{
		putBoolean2(appContext, "sp_first_launch", value);
		AppPreferences.firstLaunch = value;
	}
	
	public void setFontFamily(String value)
	{
		putString2(appContext, "sp_font_family", value);
		AppPreferences.sp_font_family = value;
	}
	
	public void setFontSizeFactor(float value)
	{
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(appContext);
	    settings.edit().putFloat("sp_font_size_factor", value).commit();
	    
		AppPreferences.sp_font_size_factor = value;
	}
	
	public void setLastVisitIconTabIndex(int value)
	{
		putInt2(appContext, "sp_last_visit_icon_tab_index", value);
		AppPreferences.sp_last_visit_icon_tab_index = value;
	}
	
	public void setMainBgColorNum(int n)
	{
		putInt2(appContext, "sp_main_bg_color_num", n);
		AppPreferences.sp_main_bg_color_num = n;
	}
}
