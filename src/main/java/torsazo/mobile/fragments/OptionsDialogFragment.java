/*
 * Presents options with spinners for the time period and the dashboard layout and a
 * comp-stores-only checkbox, all filled from the user data held by ApplicationDataManager. Save
 * writes back only the values that differ and reports which ones changed; Cancel reports no
 * change. Either way the result goes to the listener set by setOptionsDialogListener, or else to
 * the host activity, and the dialog is then dismissed.
 */
package torsazo.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockDialogFragment;

import torsazo.mobile.application.R;
import torsazo.mobile.common.TimePeriodItem;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.data.MobileDashboardLayout;
import torsazo.mobile.foundation.ApplicationDataManager;

public class OptionsDialogFragment extends SherlockDialogFragment {

	private Spinner spTimePeriods;
	private Spinner spDashboards;
	private CheckBox chkCompStoresOnly;

	private ArrayAdapter<TimePeriodItem> timePeriodArrayAdapter;
	private ArrayAdapter<MobileDashboardLayout> dashboardArrayAdapter;

	/**
	 * True when the fragment is shown as a dialog; it decides whether the title is set and is
	 * passed to inflate as attachToRoot.
	 */
	private boolean isDialog = true;

	private OptionsDialogListener optionsDialogListener = null; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.options_dialog, container, isDialog);
		spTimePeriods = (Spinner)view.findViewById(R.id.spTimePeriods);
		spDashboards = (Spinner)view.findViewById(R.id.spDashboards);
		chkCompStoresOnly = (CheckBox)view.findViewById(R.id.chkCompStoresOnly);

		Button btnSave = (Button)view.findViewById(R.id.btnSave);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);

		// Selections are found from the user data first and applied at the end, once each spinner
		// has its adapter.
		TimePeriodItem[] timePeriodItems = createTimePeriodsArray();
		int selectedTimePeriod = findSelectedTimePeriod(timePeriodItems);

		MobileDashboardLayout[] dashboardLayouts = ApplicationDataManager.Singleton.getUserData().getLayoutsAsArray();
		int selectedDashboardLayout = findSelectedLayout(dashboardLayouts);

		timePeriodArrayAdapter = new ArrayAdapter<TimePeriodItem>(getActivity(), android.R.layout.simple_spinner_item, timePeriodItems);
		timePeriodArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTimePeriods.setAdapter(timePeriodArrayAdapter);

		dashboardArrayAdapter = new ArrayAdapter<MobileDashboardLayout>(getActivity(), android.R.layout.simple_spinner_item, dashboardLayouts);
		dashboardArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDashboards.setAdapter(dashboardArrayAdapter);

		chkCompStoresOnly.setChecked(ApplicationDataManager.Singleton.getUserData().compStoresOnly);

		spTimePeriods.setSelection(selectedTimePeriod);
		spDashboards.setSelection(selectedDashboardLayout);

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveChanges();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelChanges();
			}
		});

		// When the fragment is embedded rather than shown as a dialog there is no dialog to title,
		// so setIsDialog(false) must be called first.
		if (isDialog) {
			// set options as the title of the dialog
			getDialog().setTitle(R.string.options);
		}

		return view;
	}

	private TimePeriodItem[] createTimePeriodsArray() {

		// This order is the spinner order, and the position findSelectedTimePeriod returns indexes
		// into it.
		TimePeriodItem[] timePeriodItems = {
				new TimePeriodItem(TimePeriods.Yesterday, getResources().getString(R.string.time_period_yesterday)),
				new TimePeriodItem(TimePeriods.Today, getResources().getString(R.string.time_period_today)),
				new TimePeriodItem(TimePeriods.Week, getResources().getString(R.string.time_period_wtd)),
				new TimePeriodItem(TimePeriods.Month, getResources().getString(R.string.time_period_ptd)),
				new TimePeriodItem(TimePeriods.Quarter, getResources().getString(R.string.time_period_qtd)),
				new TimePeriodItem(TimePeriods.Year, getResources().getString(R.string.time_period_ytd))
		};

		return timePeriodItems;
	}

	/**
	 * Matches the user's current period by identity; a period not in the list falls back to
	 * position 0, Yesterday.
	 */
	private int findSelectedTimePeriod(TimePeriodItem[] timePeriodItems) {
		for (int i = 0; i < timePeriodItems.length; i++) {
			if (timePeriodItems[i].getTimePeriod() == ApplicationDataManager.Singleton.getUserData().currentTimePeriod) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Layouts are matched by name rather than by object, and an unknown name falls back to the
	 * first layout.
	 */
	private int findSelectedLayout(MobileDashboardLayout[] dashboardLayouts) {
		for (int i = 0; i < dashboardLayouts.length; i++) {
			if (dashboardLayouts[i].name.equals(ApplicationDataManager.Singleton.getUserData().currentLayout.name)) {
				return i;
			}
		}
		
		return 0;
	}

	private void onOptionsDialogListener(boolean timePeriodChanged, boolean layoutChanged, boolean compStoresOnlyChanged) {
		if (optionsDialogListener != null) {
			optionsDialogListener.onFinishDialog(timePeriodChanged, layoutChanged, compStoresOnlyChanged);
		} else {
			// With no explicit listener the host activity must implement OptionsDialogListener, or
			// this cast throws ClassCastException.
			OptionsDialogListener activity = ((OptionsDialogListener) getActivity());
			activity.onFinishDialog(timePeriodChanged, layoutChanged, compStoresOnlyChanged);
		}
	}

	private void saveChanges() {
		boolean timePeriodChanged = false;
		boolean layoutChanged = false;
		boolean compStoresOnlyChanged = false;
		
		TimePeriodItem selectedTimePeriodItem = ((TimePeriodItem)spTimePeriods.getSelectedItem());
		MobileDashboardLayout selectedDashboardLayout = ((MobileDashboardLayout)spDashboards.getSelectedItem());
		boolean compStoresOnly = chkCompStoresOnly.isChecked();

		// compare values
		if (selectedTimePeriodItem.getTimePeriod() != ApplicationDataManager.Singleton.getUserData().currentTimePeriod) {
			ApplicationDataManager.Singleton.getUserData().currentTimePeriod = selectedTimePeriodItem.getTimePeriod();
			timePeriodChanged = true;
		}

		// Because layouts are compared by name, picking a different object with the same name
		// counts as no change and is not stored.
		if (!selectedDashboardLayout.name.equals(ApplicationDataManager.Singleton.getUserData().currentLayout.name)) {
			ApplicationDataManager.Singleton.getUserData().currentLayout = selectedDashboardLayout;
			layoutChanged = true;
		}

		if (compStoresOnly != ApplicationDataManager.Singleton.getUserData().compStoresOnly) {
			ApplicationDataManager.Singleton.getUserData().compStoresOnly = compStoresOnly;
			compStoresOnlyChanged = true;
		}

		onOptionsDialogListener(timePeriodChanged, layoutChanged, compStoresOnlyChanged);
		// The listener is called before dismiss, while the fragment is still attached to its
		// activity.
		dismiss();
	}

	private void cancelChanges() {
		// Nothing is written back, and the listener hears that nothing changed.
		onOptionsDialogListener(false, false, false);
		dismiss();
	}

	public void setOptionsDialogListener(OptionsDialogListener listener) {
		optionsDialogListener = listener;
	}

	public void setIsDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	public interface OptionsDialogListener {
		void onFinishDialog(boolean timePeriodChanged, boolean layoutChanged, boolean compStoresOnlyChanged);
	}
}
