/*
 * Keeps the app's settings in the default SharedPreferences and mirrors each one in a public
 * static field that the rest of the app reads directly. loadPreferences copies the stored values
 * into those fields, using each field's current value as the default when a key is absent. It also
 * derives the locale flags and a first-time cell padding. Each setter writes one key with a
 * synchronous commit and then updates the matching static field, so field and stored value stay
 * equal. The setters need the object from getInstance, whose constructor fills the static
 * application context they write through.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences 
{
	// preference
	public static boolean isJapaneseLocale = false;
	/**
	 * Set together with isJapaneseLocale at the end of loadPreferences from the device language;
	 * neither flag is written to storage.
	 */
	public static boolean isChineseLocale = false;
	public static boolean firstLaunch = true;
	public static String accountName = "";
	public static boolean askRate = true;
	private SharedPreferences preferences;
	private static AppPreferences instance;
	/**
	 * Application context captured by the constructor; it is static, so it lives as long as the
	 * class, and every instance setter writes through it.
	 */
	private static Context appContext;
	public static boolean buyRemoveAd;
	public static boolean buyColorFont;
	public static boolean buyFullIcon;
	
	/**
	 * The initial values of these fields are the defaults handed to the getters in
	 * loadPreferences, so they are what a fresh install gets unless R.xml.pref_main supplies its
	 * own default for the key.
	 */
	public static int themeIndex = 1;
	/**
	 * Stored as a string under sp_show_mode_index and parsed back with Integer.parseInt in
	 * loadPreferences.
	 */
	public static int sp_show_mode_index = 1;
	public static int sp_current_select_timetable_id_num = 1;
	/**
	 * Also kept as a string in storage; setUsageModeIndex writes String.valueOf and
	 * loadPreferences parses it back.
	 */
	public static int sp_usage_mode_index;
	public static boolean showTime = true;
	public static boolean fullScreen;
	public static long sp_last_show_ad_num = -1L;
	
	public static int weekHeaderBgColorNum;
	public static int weekHeaderTodayBgColorNum = 1;
	public static int weekHeaderTextColorNum;
	public static int sessionColBgColorNum = 23;
	public static int sessionColTextColorNum;
	public static int sessionColTimeLabelColorNum = 2;
	public static int mainBgColorNum;
	public static String fontFamily = "";
	
	public static boolean useWhiteColor;
	public static boolean whiteNow;
	
	public static boolean showTab;
	public static String weekStart = "mon";
	
	public static boolean useColorIcon;
	public static String recentIconList  = "";
	public static int lastVisitIconTabIndex = 1;
	/**
	 * Stays -1 until a value is stored under sp_custom_widget_adjustment_factor_num.
	 */
	public static int customWidgetAdjustmentFactor = -1;
	
	public static boolean extraBold;
	
	public static float fontSizeFactor = 1.0f;
	/**
	 * -1 marks a padding not yet chosen; loadPreferences replaces it with a value derived from
	 * R.dimen.padding when it still reads -1.
	 */
	public static float cellPadding = -1;
	
	public static boolean outsideEea = true;
	
	/**
	 * Age check
	 */
	public static long sp_age_check_birthdate_timestamp_num = Long.MAX_VALUE;
	
	
	/**
	 * Private so instances come only from getInstance. Stores the application context rather than
	 * the one passed in, so the static field does not keep a caller such as an activity.
	 */
	private AppPreferences(Context context)
    {
		appContext = context.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
	
	/**
	 * Long.MAX_VALUE is the no-birthdate marker, so this is true once any other timestamp has been
	 * loaded or set, 0 and negative values included.
	 */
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
		AppPreferences.outsideEea = isOutsideEea;
	}
	
	/**
	 * Same Long.MAX_VALUE test as isAgeCheckSet.
	 */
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
		AppPreferences.recentIconList = icon;
	}
	
	public void setSessionColBgColorNum(int n)
	{
		putInt2(appContext, "sp_session_col_bg_color_num", n);
		AppPreferences.sessionColBgColorNum = n;
	}
	
	public void setSessionColTextColorNum(int n)
	{
		putInt2(appContext, "sp_session_col_text_color_num", n);
		AppPreferences.sessionColTextColorNum = n;
	}
	
	public void setSessionColTimeLabelColorNum(int n)
	{
		putInt2(appContext, "sp_session_col_time_label_color_num", n);
		AppPreferences.sessionColTimeLabelColorNum = n;
	}
	
	/**
	 * True only for usage mode 1; the value comes from the string parsed in loadPreferences or
	 * from setUsageModeIndex.
	 */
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
		return useColorIcon;
	}
	
    /**
     * Creates the instance on the first call only; later calls ignore their context argument and
     * return the same object.
     */
    public static AppPreferences getInstance(Context context) 
    {
        if (instance == null) 
        {
            instance = new AppPreferences(context);
        }

        return instance;
    }
    
    /**
     * Static helper usable without an instance; commit writes to disk before returning rather than
     * queueing the write as apply does. putInt2 and putString2 follow the same pattern.
     */
    public static void putBoolean2(Context context, String name, boolean value) 
    {
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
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
		AppPreferences.extraBold = value;
    }
    
	public void setThemeIndex(int themeIndex)
	{
		putInt2(appContext, "sp_theme_index", themeIndex);
		AppPreferences.themeIndex = themeIndex;
	}
	
	/**
	 * Reads storage directly and falls back to the current static value when the key is missing,
	 * so it returns the stored theme even before loadPreferences runs.
	 */
	public int getThemeIndex()
	{
		return preferences.getInt("sp_theme_index", themeIndex); 
	}
	
	/**
	 * Stored as a string because loadPreferences reads this key with getString and parses it; an
	 * int stored under the same key would make that getString call throw ClassCastException.
	 */
	public void setUsageModeIndex(int usageModeIndex)
	{
		putString2(appContext, "sp_usage_mode_index", String.valueOf(usageModeIndex));
		AppPreferences.sp_usage_mode_index = usageModeIndex;
	}
	
	public void setUseColorIcon(boolean value)
	{
		putBoolean2(appContext, "sp_use_color_icon", value);
		AppPreferences.useColorIcon = value;
	}
	
	public void setUseWhiteColor(boolean value)
	{
		putBoolean2(appContext, "sp_use_white_color", value);
		AppPreferences.useWhiteColor = value;
	}
	
	public void setWeekHeaderBgColorNum(int n)
	{
		putInt2(appContext, "sp_week_header_bg_color_num", n);
		AppPreferences.weekHeaderBgColorNum = n;
	}
	
	public void setWeekHeaderTextColorNum(int n)
	{
		putInt2(appContext, "sp_week_header_text_color_num", n);
		AppPreferences.weekHeaderTextColorNum = n;
	}
	
	public void setWeekHeaderTodayBgColorNum(int n)
	{
		putInt2(appContext, "sp_week_header_today_bg_color_num", n);
		AppPreferences.weekHeaderTodayBgColorNum = n;
	}
	
	public void setWhiteNow(boolean value)
	{
		putBoolean2(appContext, "sp_white_now", value);
		AppPreferences.whiteNow = value;
	}
	
	
	public String getAccountName()
	{
		return preferences.getString("sp_account_name", accountName); 
	}
	
	/**
	 * Like getThemeIndex, reads storage with the static field as fallback, so it gives -1 when
	 * nothing has been stored yet.
	 */
	public float getCellPadding()
	{
		return preferences.getFloat("sp_cell_padding", cellPadding); 
	}
	
	/**
	 * Until this runs the static fields hold only their initial values, so it has to run before
	 * they are read.
	 */
	public void loadPreferences()
	{
		// With readAgain false, the defaults in R.xml.pref_main are applied only on the first call
		// ever, and only to keys not already stored.
		PreferenceManager.setDefaultValues(appContext, R.xml.pref_main, false);
		
		themeIndex = getThemeIndex();
		
		firstLaunch = preferences.getBoolean("sp_first_launch", firstLaunch);
		askRate = preferences.getBoolean("sp_ask_rate", askRate);
		accountName = getAccountName();
		buyRemoveAd = preferences.getBoolean("sp_buy_remove_ad", buyRemoveAd);
		buyColorFont = preferences.getBoolean("sp_buy_color_font", buyColorFont);
		buyFullIcon = preferences.getBoolean("sp_buy_full_icon", buyFullIcon);
		
		// The current int is turned into a string default and the result parsed back: a stored "2"
		// becomes 2. Text that is not a decimal integer makes parseInt throw NumberFormatException
		// and stops the rest of the load.
		String showModeIndex = String.valueOf(sp_show_mode_index);
		showModeIndex = preferences.getString("sp_show_mode_index", showModeIndex);
		sp_show_mode_index = Integer.parseInt(showModeIndex);
		sp_current_select_timetable_id_num= preferences.getInt("sp_current_select_timetable_id_num", sp_current_select_timetable_id_num);
		
		String usageModeIndex = String.valueOf(sp_usage_mode_index);
		usageModeIndex = preferences.getString("sp_usage_mode_index", usageModeIndex);
		sp_usage_mode_index = Integer.parseInt(usageModeIndex);
		
		showTime = preferences.getBoolean("sp_show_time", showTime);
		fullScreen = preferences.getBoolean("sp_full_screen", fullScreen);
		
		sp_last_show_ad_num =  preferences.getLong("sp_last_show_ad_num", sp_last_show_ad_num);
		
		weekHeaderBgColorNum = preferences.getInt("sp_week_header_bg_color_num", weekHeaderBgColorNum);
		weekHeaderTodayBgColorNum = preferences.getInt("sp_week_header_today_bg_color_num", weekHeaderTodayBgColorNum);
		weekHeaderTextColorNum = preferences.getInt("sp_week_header_text_color_num", weekHeaderTextColorNum);
		
		sessionColBgColorNum = preferences.getInt("sp_session_col_bg_color_num", sessionColBgColorNum);
		sessionColTextColorNum = preferences.getInt("sp_session_col_text_color_num", sessionColTextColorNum);
		sessionColTimeLabelColorNum = preferences.getInt("sp_session_col_time_label_color_num", sessionColTimeLabelColorNum);
		
		mainBgColorNum= preferences.getInt("sp_main_bg_color_num", mainBgColorNum);
		fontFamily = preferences.getString("sp_font_family", fontFamily);
		
		useWhiteColor = preferences.getBoolean("sp_use_white_color", useWhiteColor);
		whiteNow = preferences.getBoolean("sp_white_now", whiteNow);
		
		showTab = preferences.getBoolean("sp_show_tab", showTab);
		weekStart = preferences.getString("sp_weekstart", weekStart);
		
		useColorIcon = preferences.getBoolean("sp_use_color_icon", useColorIcon);
		recentIconList = preferences.getString("sp_recent_icon_list", recentIconList);
		lastVisitIconTabIndex = preferences.getInt("sp_last_visit_icon_tab_index", lastVisitIconTabIndex);
		customWidgetAdjustmentFactor = preferences.getInt("sp_custom_widget_adjustment_factor_num", customWidgetAdjustmentFactor);
		extraBold = preferences.getBoolean("sp_set_extra_bold", extraBold);
		
		fontSizeFactor = preferences.getFloat("sp_font_size_factor", fontSizeFactor);
		
		cellPadding = preferences.getFloat("sp_cell_padding", cellPadding);
		// -1 means no padding is stored. The dimension converted by TimetableUtils.pxToDp is saved
		// through setCellPadding only when it is zero or more, which also updates cellPadding. A
		// negative result leaves -1 in place, so the check repeats on the next load.
		if(cellPadding == -1)
		{
			int dp = TimetableUtils.pxToDp(appContext, R.dimen.padding);
			if(dp >= 0)
			{
				AppPreferences.getInstance(appContext).setCellPadding((float)dp);
			}
		}
		
		outsideEea = preferences.getBoolean("sp_outside_eea", outsideEea);

		sp_age_check_birthdate_timestamp_num = preferences.getLong("sp_age_check_birthdate_timestamp_num", sp_age_check_birthdate_timestamp_num);
		
		// check locale
		boolean localeIsChinese = false;
		boolean localeIsJapanese = false;
		
		Context context = appContext;
		try
		{
			// Only the language code counts: "zh" sets the Chinese flag, "ja" the Japanese flag,
			// and any other code, "en" included, leaves both false.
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
			// If the configuration cannot be read, the locale is treated as Japanese.
			e.printStackTrace();
			localeIsJapanese = true;
		}
		// Both flags are assigned on every load, so after a language change the old flag is
		// cleared.
		isChineseLocale = localeIsChinese;
		isJapaneseLocale = localeIsJapanese;
	}
	
	public void setAccountName(String value)
	{
		putString2(appContext, "sp_account_name", value);
		AppPreferences.accountName = value;
	}
	
	/**
	 * Written with putLong directly, as no long helper exists; storing Long.MAX_VALUE makes
	 * isAgeCheckSet report false again.
	 */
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
		AppPreferences.buyColorFont = value;
	}
	
	public void setBuyFullIcon(boolean value)
	{
		putBoolean2(appContext, "sp_buy_full_icon", value);
		AppPreferences.buyFullIcon = value;
	}
	
	public void setBuyRemoveAd(boolean value)
	{
		putBoolean2(appContext, "sp_buy_remove_ad", value);
		AppPreferences.buyRemoveAd = value;
	}
	
	/**
	 * Float keys also bypass the helpers. loadPreferences calls this through getInstance to save
	 * the padding it derives.
	 */
	public void setCellPadding(float value)
	{
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(appContext);
	    settings.edit().putFloat("sp_cell_padding", value).commit();
	    
		AppPreferences.cellPadding = value;
	}
	
	public void setCurrentSelectTimetableId(int value)
	{
		putInt2(appContext, "sp_current_select_timetable_id_num", value);
		AppPreferences.sp_current_select_timetable_id_num = value;
	}
	
	public void setCustomWidgetAdjustmentFactor(int value)
	{
		putInt2(appContext, "sp_custom_widget_adjustment_factor_num", value);
		AppPreferences.customWidgetAdjustmentFactor = value;
	}
	
	public void setFirstLaunch(boolean value)
	{
		putBoolean2(appContext, "sp_first_launch", value);
		AppPreferences.firstLaunch = value;
	}
	
	public void setFontFamily(String value)
	{
		putString2(appContext, "sp_font_family", value);
		AppPreferences.fontFamily = value;
	}
	
	public void setFontSizeFactor(float value)
	{
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(appContext);
	    settings.edit().putFloat("sp_font_size_factor", value).commit();
	    
		AppPreferences.fontSizeFactor = value;
	}
	
	public void setLastVisitIconTabIndex(int value)
	{
		putInt2(appContext, "sp_last_visit_icon_tab_index", value);
		AppPreferences.lastVisitIconTabIndex = value;
	}
	
	public void setMainBgColorNum(int n)
	{
		putInt2(appContext, "sp_main_bg_color_num", n);
		AppPreferences.mainBgColorNum = n;
	}
}
