/*
 * Offers spinners for the timetable font family, text size factor, cell padding and seven colour
 * slots, plus a bold switch, all preselected from AppPreferences. onCreateView finds the views,
 * wires each control to a listener, preselects each spinner, then calls loadFonts and updateUi,
 * all while the initializing flag is set. While that flag is set, font spinner callbacks store
 * nothing and the host is not rebuilt. After setup, font choices go through the font spinner
 * listener or selectFont, and notifyActivityRefresh asks the MainActivity given to setActivity to
 * rebuild its pager.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog for choosing the timetable font, text size, cell padding and colours. Most controls stay
 * disabled until AppPreferences.buyColorFont is set.
 */
public class FontColorDialog extends DialogFragment{
  /**
   * Set from getActivity() in onCreate; loadFonts, updateUi and the adapters all use it, so
   * onCreate must have run first.
   */
  Context context = null;
  private Toolbar toolbar;
  private View rootView;
  private TabLayout tabLayout;
  private Spinner fontSpinner;
    private Spinner weekHeaderBgSpinner;
    private Spinner weekHeaderTodayBgSpinner;
    /**
     * fontSizeValues holds the number behind the entry of fontSizeNames at the same index; the
     * size spinner shows the names and is preselected by matching a value against
     * AppPreferences.fontSizeFactor.
     */
    private String[] fontSizeNames = null;
    String[] fontSizeValues = null;
    private String[] textColorNames;
    private String[] bgColorNames;
    private Spinner fontSizeSpinner;
    private Spinner paddingSpinner;
    private Spinner weekHeaderTextSpinner;
    private Spinner sessionColBgSpinner;
    private Spinner sessionColTextSpinner;
    private Spinner sessionTimeTextSpinner;
    private Spinner mainBgSpinner;
    private TableLayout fontTableLayout;
    private TableLayout colorTableLayout;
  private Button okButton;
  private Button buyButton;
  private ColorListAdapter bgColorAdapter;
  private ColorListAdapter textColorAdapter;
  private Button pickFontButton;
  private TextView buyFeatureText;
  private View splitterView;
  /**
   * Names shown in the font spinner; FontListAdapter holds this same list, and selectFont and the
   * preselection look names up in it.
   */
  private ArrayList<String> fontList;
  private SwitchCompat boldSwitch;
  /**
   * True while onCreateView builds the view; the font spinner listener and notifyActivityRefresh
   * do nothing while it is set, so preselecting controls neither writes a font preference nor
   * rebuilds the host.
   */
  boolean initializing = false;
  /**
   * Optional host; if this is never called, notifyActivityRefresh does nothing.
   */
  public void setActivity(MainActivity mainActivity)
  {
    this.activity = mainActivity;
  }
  private MainActivity activity;

  /**
   * Enables or disables the paid controls and shows or hides the purchase prompt according to
   * AppPreferences.buyColorFont; every view field from onCreateView must be set. The font spinner
   * is not disabled here, so its listener checks the flag itself.
   */
  void updateUi()
  {
    if (AppPreferences.buyColorFont) toolbar.setTitle(getString(R.string.font_color_config)); else
      toolbar.setTitle(getString(R.string.premium_feature_short));
    weekHeaderBgSpinner.setEnabled(AppPreferences.buyColorFont);
    weekHeaderTodayBgSpinner.setEnabled(AppPreferences.buyColorFont);
    weekHeaderTextSpinner.setEnabled(AppPreferences.buyColorFont);
    sessionColBgSpinner.setEnabled(AppPreferences.buyColorFont);
    sessionColTextSpinner.setEnabled(AppPreferences.buyColorFont);
    sessionTimeTextSpinner.setEnabled(AppPreferences.buyColorFont);
    mainBgSpinner.setEnabled(AppPreferences.buyColorFont);
    boldSwitch.setEnabled(AppPreferences.buyColorFont);
    fontSizeSpinner.setEnabled(AppPreferences.buyColorFont);
    paddingSpinner.setEnabled(AppPreferences.buyColorFont);
    // The switch mirrors the stored bold setting whether or not the feature is bought.
    boldSwitch.setChecked(AppPreferences.extraBold);
    if (AppPreferences.buyColorFont)
    {
      buyFeatureText.setVisibility(View.GONE);
      buyButton.setVisibility(View.GONE);
      okButton.setText(context.getString(R.string.ok));
      splitterView.setVisibility(View.GONE);
    }
    else
    {
      buyFeatureText.setVisibility(View.VISIBLE);
      buyButton.setVisibility(View.VISIBLE);
      // Without the purchase the main button is labelled cancel and sits beside the buy prompt.
      okButton.setText(context.getString(R.string.cancel));
      splitterView.setVisibility(View.VISIBLE);
    }
  }
  public FontColorDialog() {
    // Empty constructor required for DialogFragment
  }
    /**
     * Builds fontList in a fixed order: four built-in entries, then, only when the feature is
     * bought, .ttf and .otf files from a timetable-data folder under the app's external files
     * directory and from a fonts folder on shared storage, then .ttf files from /system/fonts. It
     * then binds the list to the font spinner and selects the stored family. It needs rootView and
     * context, so it runs from onCreateView.
     */
    public void loadFonts()
    {
      fontList = null;
      fontList = new ArrayList<String>();
      // Index 0 is the default entry; a stored name that is not found later falls back to it.
      String defaultFontName = getString(R.string.pick_default_font);
      fontList.add(defaultFontName);
      fontList.add("Serif");
      fontList.add("San Serif");
      fontList.add("Default Bold");

      // Each scan has its own try, so a failing folder is only logged and the entries gathered so
      // far are kept.
      try {
        if (AppPreferences.buyColorFont)
        {
          try {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
              // Created when missing; if that fails, canRead stays false and the folder is
              // skipped.
              String fontsPath=file.getAbsolutePath() + "/timetable-data";
              File fontsFolder = new File(fontsPath);
              if (!fontsFolder.exists()) {
                fontsFolder.mkdirs();
              }
              boolean canRead = (fontsFolder.exists() && fontsFolder.canRead());
              if (canRead) {
                File[] fonts = fontsFolder.listFiles();

                if (fonts != null) {
                  for (File font : fonts) {
                    // endsWith is case-sensitive and tests the full path, so a file ending in .TTF
                    // is not listed.
                    if (font.isFile() && (font.toString().endsWith(".ttf") || font.toString().endsWith(".otf"))) {
                      String fontName = font.getName();
                      fontList.add(fontName);

                    }
                    // Checked after each file, so this scan stops once the list holds 100 entries;
                    // e.g. 4 built-ins plus 96 font files reach 100 and end the loop.
                    if (fontList.size() >= 100)
                      break;
                  }
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          // Shared storage is scanned only when READ_EXTERNAL_STORAGE is granted; otherwise this
          // folder is skipped.
          boolean isPermissionReady = (PermissionChecker.checkSelfPermission(context,
                              android.Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED);

          if (isPermissionReady) {
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File sharedFontsFolder = new File(sdCardPath+"/fonts");
            boolean canReadSharedFonts = (sharedFontsFolder.exists() && sharedFontsFolder.isDirectory() && sharedFontsFolder.canRead());
            if (canReadSharedFonts) {
              File[] fonts = sharedFontsFolder.listFiles();

              for (File font : fonts) {
                if (font.isFile() && (font.toString().endsWith(".ttf") || font.toString().endsWith(".otf"))) {
                  String fontName = font.getName();
                  fontList.add(fontName);
                }
                // The count includes the built-ins and the app folder's fonts, so both folders
                // draw on the same cap.
                if (fontList.size() >= 100)
                  break;
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // System fonts are listed whether or not the feature is bought, and only .ttf files, not
      // .otf.
      try
      {
        String path = "/system/fonts";
        File folder = new File(path);
        boolean canRead = (folder.exists()  && folder.isDirectory() && folder.canRead());

        if (canRead) {
          File[] files = folder.listFiles();

          for (File file : files) {
              if (file.isFile() && (file.toString().endsWith(".ttf")))
              {
                String fontName = file.getName();

                fontList.add(fontName);

              }
            // The 100-entry cap applies here only without the purchase; with it, every readable
            // .ttf file in the folder is added.
            if (!AppPreferences.buyColorFont) {
                if (fontList.size() >= 100)
                    break;
            }

          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The listener is attached before setSelection below, so the preselection can reach it while
      // initializing is still set and be ignored.
      fontSpinner = rootView.findViewById(R.id.spinnerFont);
      FontListAdapter dataAdapter = new FontListAdapter(context, R.layout.font_spinner_item, fontList);
      fontSpinner.setAdapter(dataAdapter);
      fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          if (initializing) {
            return;
          }
            if (!AppPreferences.buyColorFont)
              return;

            // The displayed string itself is stored as the family, either a built-in label or a
            // bare font file name.
            String selectedFont = parent.getItemAtPosition(position).toString();
          AppPreferences.getInstance(context).setFontFamily(selectedFont);
          notifyActivityRefresh();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });

      // pre load last used font
      int iIndex = fontList.indexOf(AppPreferences.fontFamily);
      // indexOf gives -1 when the stored name is no longer in the list, e.g. a removed font file,
      // so the default entry at 0 is shown.
      if (iIndex  == -1) {
        iIndex = 0;
      }
      fontSpinner.setSelection(iIndex);
    }

    /**
     * Rebuilds the host's pager unless setup is still running or no host was given.
     */
    public void notifyActivityRefresh()
    {
        if (!initializing) {
            if (activity != null) {
                activity.rebuildPager();
            }
        }
    }
    /**
     * Stores fontFile as the font family and moves the spinner to it, returning early without
     * storing anything if the spinner does not exist yet. The index is looked up from
     * AppPreferences.fontFamily after the setter runs and falls back to 0 when that name is not in
     * fontList.
     */
    public void selectFont(String fontFile)
  {
    if (fontSpinner == null)
      return;
    AppPreferences.getInstance(context).setFontFamily(fontFile);
    int iIndex = fontList.indexOf(AppPreferences.fontFamily);
    if (iIndex  == -1) {
      iIndex = 0;
    }
    fontSpinner.setSelection(iIndex);
    notifyActivityRefresh();
  }
  /**
   * Spinner adapter over fontList; drop-down and closed rows both inflate layoutResourceId and
   * keep their TextView in a FontViewHolder stored as the row's tag.
   */
  public class FontListAdapter extends ArrayAdapter<String> {
    private ArrayList<String> items;
    private int layoutResourceId;

    public FontListAdapter(Context context, int layoutResourceId, ArrayList<String> items) {
      super(context, layoutResourceId, items);
      this.layoutResourceId = layoutResourceId;
      this.items = items;
    }

    @Override
    public int getCount() {
      // Counts the list passed in, which is fontList itself.
      return items.size();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      // Recycled rows already carry their holder in the tag, so inflation and the view lookup
      // happen only for new rows.
      FontViewHolder holder = null;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutResourceId, null);
        holder = new FontViewHolder(convertView);
        convertView.setTag(holder);
      } else
        holder = (FontViewHolder) convertView.getTag();

      String fontName = items.get(position);
      // Keeps each drop-down name on one line; 10000 pixels is a width limit far above any row
      // width.
      holder.nameView.setMaxLines(1);
      holder.nameView.setMaxWidth(10000);
      holder.nameView.setText(fontName);

      return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      FontViewHolder holder = null;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutResourceId, null);
        holder = new FontViewHolder(convertView);
        convertView.setTag(holder);
      } else
        holder = (FontViewHolder) convertView.getTag();

      String fontName = items.get(position);
      holder.nameView.setText(fontName);

      return convertView;
    }
  }
  /**
   * Spinner adapter over colour name strings; the superclass is given no items, so getCount and
   * getView read colorNames directly.
   */
  class ColorListAdapter extends ArrayAdapter {
    private String[] colorNames;

    public ColorListAdapter(Context context, int textViewResourceId, String[] items) {
      super(context, textViewResourceId);
      this.colorNames = items;
    }

    @Override
    public int getCount() {
      // A null array yields an empty spinner rather than an exception.
      if (colorNames != null)
      return colorNames.length;
      else
        return 0;
    }

      @Override
      public View getDropDownView(int position, View convertView,
                                  ViewGroup parent) {
          // Drop-down rows reuse the swatch-and-name row of the closed spinner.
          return getView(position, convertView, parent);
      }


      @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ColorViewHolder holder = null;
      if (convertView == null) {
        convertView = View.inflate(this.getContext(), R.layout.spinner_color_select_row, null);
        holder = new ColorViewHolder(convertView);
        convertView.setTag(holder);
      } else
        holder = (ColorViewHolder) convertView.getTag();

      // Yellow is only the fallback for an empty name; any other name goes through
      // Color.parseColor, which accepts forms such as #RRGGBB or names like red and throws
      // IllegalArgumentException on anything else.
      int color = Color.YELLOW;
      String name = colorNames[position];
      if (!name.equals("")) color = Color.parseColor(name);
      holder.colorSwatch.setBackgroundColor(color);
      holder.nameView.setText(name);

      return convertView;
    }
  }

  /**
   * Shows the font table and hides the colour table. showColorTable does the reverse.
   */
  public void showFontTable()
  {
    // The null checks cover calls made before onCreateView has found the tables.
    if (fontTableLayout != null)
    fontTableLayout.setVisibility(View.VISIBLE);
    if (colorTableLayout != null)
    colorTableLayout.setVisibility(View.GONE);
  }
  public void showColorTable()
  {
    if (fontTableLayout != null)
    fontTableLayout.setVisibility(View.GONE);
    if (colorTableLayout != null)
    colorTableLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style applies only when set before the dialog is created.
    int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.Theme_MaterialComponents_Light_Dialog;
    setStyle(style, theme);

    // The context is the host activity; it is null when the fragment is not attached, and the
    // dialog then dismisses itself.
    context = getActivity();
    AppPreferences.getInstance(context).loadPreferences();

    if (getActivity() == null)
    {
      dismiss();
    }
    getArguments();
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Set first so that every listener callback triggered during setup is ignored until the flag
    // is cleared at the end of this method.
    initializing = true;
    rootView = inflater.inflate(
         R.layout.color_config, container, false);
        getDialog().setTitle(context.getString(R.string.font_color_config));

    tabLayout = rootView.findViewById(R.id.tabLayout);
    fontTableLayout = rootView.findViewById(R.id.fontTableLayout);
      colorTableLayout = rootView.findViewById(R.id.colorTableLayout);
      toolbar = rootView.findViewById(R.id.toolbar);
    pickFontButton = rootView.findViewById(R.id.btnPickFont);
      buyButton = rootView.findViewById(R.id.btnBuy);
      buyFeatureText = rootView.findViewById(R.id.tvBuyFeature);
      splitterView = rootView.findViewById(R.id.middleSplitter);
      boldSwitch = rootView.findViewById(R.id.switchBold);
      fontSizeSpinner = rootView.findViewById(R.id.spinnerFontSize);
      paddingSpinner = rootView.findViewById(R.id.spinnerPadding);

    okButton = rootView.findViewById(R.id.btnOk);

    // Each listener is a separate class given this dialog, so it can call the dialog's
    // package-level members.
    okButton.setOnClickListener(new OkButtonClickListener(FontColorDialog.this));


    buyButton.setOnClickListener(new BuyButtonClickListener(FontColorDialog.this));

      tabLayout.addOnTabSelectedListener(new AppearanceTabListener(this));
      pickFontButton.setOnClickListener(new PickFontClickListener(this));
      boldSwitch.setOnCheckedChangeListener(new PremiumToggleListener(this));

      weekHeaderBgSpinner = rootView.findViewById(R.id.spinnerWeekHeaderBgColor);
      weekHeaderTodayBgSpinner = rootView.findViewById(R.id.spinnerWeekHeaderTodayBgColor);
      weekHeaderTextSpinner = rootView.findViewById(R.id.spinnerWeekHeaderTextColor);
      sessionColBgSpinner = rootView.findViewById(R.id.spinnerSessionColBgColor);
      sessionColTextSpinner = rootView.findViewById(R.id.spinnerSessionColTextColor);
      sessionTimeTextSpinner = rootView.findViewById(R.id.spinnerSessionTimeTextColor);
      mainBgSpinner = rootView.findViewById(R.id.spinnerMainBgColor);
      // Background names feed four spinners and text names feed three; each adapter instance is
      // shared by its spinners.
      textColorNames = getResources().getStringArray(R.array.textColorArray);
      bgColorNames = getResources().getStringArray(R.array.bgColorArray);
      bgColorAdapter = new ColorListAdapter(context, R.id.tvColorName, bgColorNames);
      textColorAdapter = new ColorListAdapter(context, R.id.tvColorName, textColorNames);
      weekHeaderBgSpinner.setAdapter(bgColorAdapter);
      weekHeaderTodayBgSpinner.setAdapter(bgColorAdapter);
      sessionColBgSpinner.setAdapter(bgColorAdapter);
      mainBgSpinner.setAdapter(bgColorAdapter);

      weekHeaderTextSpinner.setAdapter(textColorAdapter);
      sessionColTextSpinner.setAdapter(textColorAdapter);
      sessionTimeTextSpinner.setAdapter(textColorAdapter);

      // Colour choices are stored as indices into these arrays, so they are applied by position.
      weekHeaderBgSpinner.setSelection(AppPreferences.weekHeaderBgColorNum);
      weekHeaderTodayBgSpinner.setSelection(AppPreferences.weekHeaderTodayBgColorNum);
      sessionColBgSpinner.setSelection(AppPreferences.sessionColBgColorNum);
      mainBgSpinner.setSelection(AppPreferences.mainBgColorNum);

      weekHeaderTextSpinner.setSelection(AppPreferences.weekHeaderTextColorNum);
      sessionColTextSpinner.setSelection(AppPreferences.sessionColTextColorNum);
      sessionTimeTextSpinner.setSelection(AppPreferences.sessionColTimeLabelColorNum);

      // Listeners are attached only after every colour spinner has been preselected.
      weekHeaderBgSpinner.setOnItemSelectedListener(new WeekHeaderBgColorListener(this));
      weekHeaderTodayBgSpinner.setOnItemSelectedListener(new WeekHeaderTodayBgColorListener(this));
      sessionColBgSpinner.setOnItemSelectedListener(new SessionColBgColorListener(this));
      mainBgSpinner.setOnItemSelectedListener(new MainBgColorListener(this));
      weekHeaderTextSpinner.setOnItemSelectedListener(new WeekHeaderTextColorListener(this));
      sessionColTextSpinner.setOnItemSelectedListener(new SessionColTextColorListener(this));
      sessionTimeTextSpinner.setOnItemSelectedListener(new SessionTimeTextColorListener(this));

      fontSizeNames = getResources().getStringArray(R.array.fontSizeName);
      fontSizeValues = getResources().getStringArray(R.array.fontSizeValue);

      fontSizeSpinner = rootView.findViewById(R.id.spinnerFontSize);

      ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_align_right,
              fontSizeNames);

      adapter.setDropDownViewResource(R.layout.spinner_item_align_right);
      fontSizeSpinner.setAdapter(adapter);

      // select size item
      int iIndex = 0;
      // Picks the size whose parsed value equals AppPreferences.fontSizeFactor exactly; with no
      // match the first entry stays selected.
      for (int N = 0; N != fontSizeValues.length; N++) {
        if (Float.parseFloat(fontSizeValues[N]) == AppPreferences.fontSizeFactor) {
          iIndex = N;
          break;
        }

      }
      fontSizeSpinner.setSelection(iIndex);

      fontSizeSpinner.setOnItemSelectedListener(new FontSizeFactorListener(this));

      ArrayList<String> sizes = new ArrayList<String>();
      // Padding choices are the strings 0 to 29.
      for (int i = 0; i != 30; i++) {
          sizes.add(String.valueOf(i));
      }

      paddingSpinner = rootView.findViewById(R.id.spinnerPadding);

      adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_align_right,
              sizes);

      adapter.setDropDownViewResource(R.layout.spinner_item_align_right);
      paddingSpinner.setAdapter(adapter);

      int i;
      // Finds the entry equal to cellPadding; e.g. 4 selects index 4, while 30 or 2.5 runs the
      // loop out to i == 30 and falls back to 0.
      for (i = 0; i != sizes.size(); i++) {
        if (Float.parseFloat(sizes.get(i)) == AppPreferences.cellPadding) {
          break;
        }
      }
      if (i == sizes.size()) i = 0;
      paddingSpinner.setSelection(i);

      // The listener receives the same sizes list that the spinner shows.
      paddingSpinner.setOnItemSelectedListener(new CellPaddingListener(this, sizes));

    // Both run before initializing is cleared, so the font preselection is ignored and
    // notifyActivityRefresh does nothing.
    loadFonts();
    updateUi();
    initializing = false;
    return rootView;
  }

    /**
     * Holds the name view of a font row.
     */
    static class FontViewHolder {
    public FontViewHolder(View v) {
      nameView = v.findViewById(R.id.tvName);
    }

    public TextView nameView;

  }
  /**
   * Holds the swatch and name views of a colour row; the swatch is a TextView whose background
   * shows the colour.
   */
  static class ColorViewHolder {
    public ColorViewHolder(View v) {
      colorSwatch = v.findViewById(R.id.tvColor);
        nameView = v.findViewById(R.id.tvColorName);
    }

    public TextView nameView;
    public TextView colorSwatch;
  }
}
