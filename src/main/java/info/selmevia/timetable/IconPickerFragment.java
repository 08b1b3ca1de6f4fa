/*
 * Fragment that hosts one page of an icon picker: it reads the icon type from its arguments,
 * builds an IconPickerViewNew for that type and places it in the layout's content frame. Picking
 * an icon records the index and forwards it to the PickListener, and clicking the picker calls
 * unlock on the DismissListener. Each callback reads its listener field when it fires and skips a
 * null listener, so both listeners are optional and can be set at any time.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class IconPickerFragment extends Fragment {


    private View contentView;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private DismissListener dismissListener;

    private IconPickerViewNew iconPicker;
    /**
     * Last index reported by the picker; it holds 0 until an icon is picked.
     */
    protected int selectedIndex;
    /**
     * Assigned again in onCreateView, because the fragment is not yet attached when this
     * initializer runs.
     */
    private Context activityContext = this.getActivity();
    private IconPickerFragment.PickListener pickListener;

    public void setPickListener(IconPickerFragment.PickListener pickListener) {
        this.pickListener = pickListener;
    }
    public IconPickerFragment() {

    }

    /**
     * Icon type handed to the picker; it stays 1 unless the "type" argument is given.
     */
    private int type = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.activityContext = this.getActivity();

        contentView = inflater.inflate(R.layout.fragment_icon_type_new, container, false);


        FrameLayout parentView = contentView.findViewById(R.id.contentFrame);

        iconPicker = new IconPickerViewNew(this.getActivity(), type);
        iconPicker.initView(getActivity(), 5, 0, type);
        iconPicker.setIconSelectedListener(new IconPickerViewNew.OnIconSelectedListener() {

            @Override
            public void onIconSelected(int index) {
                selectedIndex = index;

                if (pickListener != null) {
                    pickListener.onIconPicked(index);
                }

            }

        });

        iconPicker.setPickerClickListener(new IconPickerViewNew.OnPickerClickListener() {


            @Override
            public void onPickerClick() {
                if (IconPickerFragment.this.dismissListener != null) {
                    DismissListener l = IconPickerFragment.this.dismissListener;
                    l.unlock();
                }
            }
        });

        // The picker fills the frame's width and takes only the height it needs.
        parentView.addView(iconPicker, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return contentView;
    }

    public interface PickListener {
        public void onIconPicked(int iconIndex);
    }



    public interface DismissListener {
        void unlock();
    }

}
