/*
 * A picker view that shows one icon set in a grid. Set 0 is the recent list and sets 1 to 4 are
 * fixed groups. initView must run before the view is used: it reloads the id lists, maps each id
 * to a drawable resource and inflates the grid with an IconAdapter. Sets 0 to 2 are always usable.
 * Sets 3 and 4 are tinted and send clicks to the picker click listener until
 * AppPreferences.buyFullIcon is true. An accepted pick goes to the icon selected listener and,
 * outside set 0, to the shared recent list.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IconPickerViewNew extends LinearLayout {
    private View rootView;
    private LayoutInflater inflater;
    private GridView gridView;
    private IconAdapter iconAdapter;
    private int[] iconResIds;
    private ArrayList<Integer> iconIds;
    private Context context;
    boolean selectable;
    private OnIconSelectedListener iconSelectedListener;
    private OnPickerClickListener pickerClickListener;
    /**
     * Starts at 1, so a view built from XML attributes behaves as group one until initView sets
     * the real set.
     */
    private int iconSet = 1;
    private ColorMatrixColorFilter grayscaleFilter;

    /**
     * Updates the static recent list, stored as ids each ending in ";", and saves it. An id
     * already present leaves the list unchanged. A new id is appended, and once six entries exist
     * the oldest is dropped, so the list keeps at most six entries. A null context does nothing.
     * Any exception is printed and nothing is saved.
     */
    static void addRecentIcon(IconPickerViewNew outer, Context context, int iconId) {
        String newRecentList = "";
        if (context != null) {
            String iconIdStr = iconId + ";";

            try {
                boolean exist = false;
                // The three tests detect the id as the first entry, as the whole list, or after a
                // ";". A plain contains("12;") would also match "112;".
                if (AppPreferences.recentIconList.startsWith(iconIdStr)) {
                    exist = true;
                } else if (AppPreferences.recentIconList.equals(iconIdStr)) {
                    exist = true;
                } else if (AppPreferences.recentIconList.contains(";" + iconIdStr)) {
                    exist = true;
                }

                if (!exist) {
                    String[] array;
                    array = AppPreferences.recentIconList.split(";");
                    // Splitting an empty string yields one empty element, not zero, so the
                    // equals("") test is what catches an empty list.
                    if (array.length == 0) {
                        AppPreferences.recentIconList += iconId + ";";
                    } else if (AppPreferences.recentIconList.equals("")) {
                        AppPreferences.recentIconList += iconId + ";";
                    } else if (array.length >= 6) {
                        List<String> totalList = Arrays.asList(array);
                        List<String> newWordlist = new ArrayList<String>();
                        for (int i = 0; i != totalList.size(); i++) {
                            String s = totalList.get(i).trim();
                            if (!s.equals("")) {
                                newWordlist.add(s);
                            }
                        }
                        newWordlist.add("" + iconId);
                        newWordlist.remove(0);
                        for (int i = 0; i != newWordlist.size(); i++) {
                            newRecentList += newWordlist.get(i) + ";";
                        }
                        AppPreferences.recentIconList = newRecentList;
                    } else {
                        AppPreferences.recentIconList += iconId + ";";
                    }
                    AppPreferences.getInstance(context).setRecentIconList(AppPreferences.recentIconList);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public IconPickerViewNew(Context context, int iconSet) {
        super(context);
        this.iconSet = iconSet;

        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation turns the icon grey while keeping its shading. getView uses it for
        // locked icons when colour icons are on.
        matrix.setSaturation(0);
        grayscaleFilter =  new ColorMatrixColorFilter(matrix);
    }

    public IconPickerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The order matters: the id lists are reloaded before one is chosen. iconResIds is filled
     * index for index from iconIds, because the adapter reads both by the same position. The grid
     * is then inflated and added to fill this view.
     */
    public void initView(Context mContext, int itemWidth, int itemHeight, int iconSet) {
        this.context = mContext;
        this.iconSet = iconSet;

        String packageName = mContext.getPackageName();

        // Only sets 0 to 4 pick a list; for any other value iconIds stays as it was before.
        IconIdLists.reloadIds(mContext, true);
        if (this.iconSet == 0) {
            this.iconIds = IconIdLists.recentIds;
        } else if (this.iconSet == 1) {
            this.iconIds = IconIdLists.firstGroupIds;
        } else if (this.iconSet == 2) {
            this.iconIds = IconIdLists.secondGroupIds;
        } else if (this.iconSet == 3) {
            this.iconIds = IconIdLists.thirdGroupIds;
        } else if (this.iconSet == 4) {
            this.iconIds = IconIdLists.fourthGroupIds;
        }

        this.iconResIds = new int[this.iconIds.size()];
        for (int i = 0; i != this.iconIds.size(); i++) {
            int resId = TimetableUtils.getIconResId(mContext, this.iconIds.get(i));
            this.iconResIds[i] = resId;
        }

        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = this.inflater.inflate(R.layout.icon_picker_view_new, null);
        if (this.iconIds != null) {
            // getCount is overridden to use iconIds, so the adapter's own item list stays empty
            // and only positions matter.
            this.iconAdapter = new IconAdapter(mContext, R.id.tvDummy);
            this.gridView = this.rootView.findViewById(R.id.gridview);
            this.gridView.setAdapter(this.iconAdapter);
            this.gridView.getViewTreeObserver().addOnGlobalLayoutListener(new IconPickerLayoutListener(this));
        }
        addView(this.rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public  void setPickerClickListener(OnPickerClickListener pickerClickListener) {
        this.pickerClickListener = pickerClickListener;
    }

    public  void setIconSelectedListener(OnIconSelectedListener iconSelectedListener) {
        this.iconSelectedListener = iconSelectedListener;
    }

    public class IconAdapter extends ArrayAdapter<Integer> {

        private Context context;

        public IconAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

            this.context = context;
        }

        /**
         * Follows iconIds, so the grid shows one item per id, and none before initView has chosen
         * a list.
         */
        public int getCount() {
            if (IconPickerViewNew.this.iconIds != null) {
                return IconPickerViewNew.this.iconIds.size();
            }
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            IconViewHolder holder;
            // Recycled rows keep their ImageView in the tag holder, so the view lookup runs once
            // per inflated row.
            if (convertView == null) {

                convertView = IconPickerViewNew.this.inflater.inflate(R.layout.icon_picker_item_new, parent, false);
                holder = new IconViewHolder();
                holder.icon = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (IconViewHolder) convertView.getTag();
            }

            Drawable drawable = getResources().getDrawable(IconPickerViewNew.this.iconResIds[position]);

            // No filter when the full icon set is bought or the set is 0, 1 or 2. Otherwise locked
            // icons get the grayscale filter, or a flat grey SRC_ATOP tint when colour icons are
            // off.
            if (AppPreferences.buyFullIcon) {
                drawable.setColorFilter(null);
            } else if (IconPickerViewNew.this.iconSet == 1
                    || IconPickerViewNew.this.iconSet == 2
                    || IconPickerViewNew.this.iconSet == 0) {
                drawable.setColorFilter(null);
            } else {
                if (AppPreferences.isUseColorIcon()) {
                    drawable.setColorFilter(IconPickerViewNew.this.grayscaleFilter);
                } else {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }

            holder.icon.setImageDrawable(drawable);

            // A new listener is set on each bind, so a recycled row always acts on its current
            // position.
            holder.icon.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (IconPickerViewNew.this.iconSet == 1
                            || IconPickerViewNew.this.iconSet == 2
                            || IconPickerViewNew.this.iconSet == 0) {
                        if (IconPickerViewNew.this.iconSelectedListener != null) {
                            IconPickerViewNew.this.iconSelectedListener.onIconSelected(IconPickerViewNew.this.iconIds.get(position));
                        }
                        // Picks from the recent set itself are not added again, so selecting from
                        // set 0 does not reorder it.
                        if (IconPickerViewNew.this.iconSet != 0) {
                            addRecentIcon(getOuterPicker(), context, IconPickerViewNew.this.iconIds.get(position));
                        }
                    } else {
                        if (AppPreferences.buyFullIcon) {
                            if (IconPickerViewNew.this.iconSelectedListener != null) {
                                IconPickerViewNew.this.iconSelectedListener.onIconSelected(IconPickerViewNew.this.iconIds.get(position));
                            }
                            if (IconPickerViewNew.this.iconSet != 0) {
                                addRecentIcon(getOuterPicker(), context, IconPickerViewNew.this.iconIds.get(position));
                            }
                        } else {
                            // A locked icon only reports the click, so the caller can react, for
                            // example by offering the purchase. Nothing is selected.
                            if (IconPickerViewNew.this.pickerClickListener != null) {
                                IconPickerViewNew.this.pickerClickListener.onPickerClick();
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        final IconPickerViewNew getOuterPicker() {
            return IconPickerViewNew.this;
        }
    }

    class IconViewHolder {
        ImageView icon;
    }

    public interface OnPickerClickListener {
        void onPickerClick();
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int iconId);
    }
}
