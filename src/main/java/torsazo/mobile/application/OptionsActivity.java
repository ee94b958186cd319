/*
 * Hosts an OptionsDialogFragment embedded in the layout instead of shown as a dialog, and turns
 * the fragment's finish callback into a RESULT_OK result that carries three change flags under the
 * public keys, then closes.
 */
package torsazo.mobile.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import torsazo.mobile.fragments.OptionsDialogFragment;
import torsazo.mobile.fragments.OptionsDialogFragment.OptionsDialogListener;

public class OptionsActivity extends SherlockFragmentActivity implements OptionsDialogListener { 
    public static final String TIME_PERIOD_CHANGED = "torsazo.mobile.application.TimePeriodChanged";
    public static final String LAYOUT_CHANGED = "torsazo.mobile.application.LayoutChanged";
    public static final String COMP_STORES_ONLY_CHANGED = "torsazo.mobile.application.CompStoresOnlyChanged";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		
		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, so adding it again would duplicate it.
		if (savedInstanceState == null) {
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
            optionsDialogFragment.setIsDialog(false);
            fts.add(R.id.embeddedOptions, optionsDialogFragment);
            fts.commit();		    
		}
	}

    public void onFinishDialog(boolean timePeriodChanged, boolean layoutChanged, boolean compStoresOnlyChanged) {
        Intent data = new Intent();
        data.putExtra(TIME_PERIOD_CHANGED, timePeriodChanged);
        data.putExtra(LAYOUT_CHANGED, layoutChanged);
        data.putExtra(COMP_STORES_ONLY_CHANGED, compStoresOnlyChanged);
        // Every flag is sent, including false ones, so callers can read each key directly.
        this.setResult(RESULT_OK, data);
        finish();
    }
	
}
