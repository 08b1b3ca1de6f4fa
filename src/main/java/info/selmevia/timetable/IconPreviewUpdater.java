/*
 * Copies the icon picker's choice into SubjectAddDialog when the picker reports a change: index -1
 * restores the default pick-icon image, and any other index is resolved through
 * TimetableUtils.getIconResId and shown.
 */
package info.selmevia.timetable;

class IconPreviewUpdater implements IconPickerDialog.IconDismissListener {

	SubjectAddDialog fragment;
	IconPickerDialog adapter;

	IconPreviewUpdater(SubjectAddDialog fragment,IconPickerDialog adapter){
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public void onIconChanged() {

		if( adapter.iconIndex == -1 ) {
			fragment.iconButton.setImageResource( R.drawable.ic_pick_icon );
			fragment.iconIndex = -1;
		}
		else {
			int iconId = TimetableUtils.getIconResId( fragment.getActivity(), adapter.iconIndex );
			fragment.iconButton.setImageResource( iconId );
			fragment.iconIndex = adapter.iconIndex;
		}
	}
}
