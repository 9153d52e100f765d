/*
 * Sets the enabled state, visibility and icon alpha of five toolbar menu items from the flags
 * passed to setToolBar. setToolBar picks one state per button and calls a small setter for each
 * button and state. The search setters also recolor the inherited action bar, and the inactive
 * search setter hides the soft keyboard. Every setter first checks its menu item for null and does
 * nothing when it is missing.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;

/**
 * Maps the online, data, region, position and tab flags onto three states per button: inactive
 * (disabled, hidden), dimmed (disabled, visible, icon alpha 60 of 255, about 24% opaque) and
 * active (enabled, visible, alpha 255).
 */
public class ToolBarManager extends MainActivity {

	Context mContext = null;
	public MainActivity mActivity = new MainActivity();
	MenuItem mSearchRevier = null;
	MenuItem mSearchPerson = null;
	MenuItem mSave = null;
	MenuItem mDelete = null;
	MenuItem mGMaps = null;

	public ToolBarManager(Context context, MenuItem searchRevier,
			MenuItem searchPerson, MenuItem save, MenuItem delete, MenuItem gMaps) {
		this.mContext = context;
		this.mSearchRevier = searchRevier;
		this.mSearchPerson = searchPerson;
		this.mSave = save;
		this.mDelete = delete;
		this.mGMaps = gMaps;
	}

	/**
	 * Each combination of flags reaches exactly one branch, and every branch sets all four button
	 * groups, so no button keeps a stale state. The last branch covers the only case left: neither
	 * loaded data nor a region file.
	 */
	public void setToolBar(boolean gpsOn, boolean dataLoaded,
			boolean regionFileExisting, boolean positionInField, boolean infoTabSelected) {

		// Online with location on, or the info tab, overrides all other flags and hides every button.
		if (gpsOn || infoTabSelected) {
			// setzt alle Buttons inaktiv
			setSearchInactive();
			setSaveInactive();
			setDeleteInactive();
			setGMapsInactive();
		} else if (dataLoaded) {
			setSearchActive();
			// Save and delete are only usable when the inherited screen check reports content;
			// otherwise they stay visible but disabled.
			if (!isSreenEmpty(mContext)) {
				setSaveActive();
				setDeleteActive();
			} else {
				setSaveDimmed();
				setDeleteDimmed();
			}

			// setzt den Button gmaps entsprechend positionInField
			if (positionInField) {
				setGMapsActive();
			} 
			else setGMapsDimmed();
			
		} else if (regionFileExisting && !dataLoaded) {
			setSearchDimmed();
			setSaveDimmed();
			setDeleteActive();
			setGMapsDimmed();
		} else if (!regionFileExisting && !dataLoaded){
			setSearchDimmed();
			setSaveDimmed();
			setDeleteDimmed();
			setGMapsDimmed();
		}
	}

	public void setSearchInactive() {
		// Only mSearchRevier is checked, so mSearchPerson must be non-null whenever mSearchRevier
		// is.
		if (mSearchRevier != null) {
			// The inactive and active search states set the action bar colors; the dimmed state
			// leaves them as the previous call set them.
			actionBar.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.adriftindreams)));
			actionBar.setSplitBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.adriftindreams)));
			hideSoftKeyBoard();
			mSearchRevier.setEnabled(false);
			mSearchRevier.setVisible(false);
			mSearchPerson.setEnabled(false);
			mSearchPerson.setVisible(false);
		}
	}

	public void setSearchActive() {
		if (mSearchRevier != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(
					R.color.holo_red_dark)));
			actionBar.setSplitBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(
					R.color.holo_red_dark)));
			mSearchRevier.setEnabled(true);
			mSearchRevier.setVisible(true);
			// Alpha goes back to 255 here because a dimmed state may have left the icon at 60; the
			// inactive setters never touch alpha.
			mSearchRevier.getIcon().setAlpha(255);
			mSearchPerson.setEnabled(true);
			mSearchPerson.setVisible(true);
			mSearchPerson.getIcon().setAlpha(255);
		}
	}

	private void setSearchDimmed() {
		if (mSearchRevier != null) {
			mSearchRevier.setEnabled(false);
			mSearchRevier.setVisible(true);
			mSearchRevier.getIcon().setAlpha(60);
			mSearchPerson.setEnabled(false);
			mSearchPerson.setVisible(true);
			mSearchPerson.getIcon().setAlpha(60);
		}
	}

	private void setSaveInactive() {
		if (mSave != null) {
			mSave.setEnabled(false);
			mSave.setVisible(false);
		}

	}

	private void setSaveActive() {
		if (mSave != null) {
			mSave.setEnabled(true);
			mSave.setVisible(true);
			mSave.getIcon().setAlpha(255);
		}
	}

	private void setSaveDimmed() {
		if (mSave != null) {
			mSave.setEnabled(false);
			mSave.setVisible(true);
			mSave.getIcon().setAlpha(60);
		}
	}

	private void setDeleteInactive() {
		if (mDelete != null) {
			mDelete.setEnabled(false);
			mDelete.setVisible(false);
		}
	}

	private void setDeleteActive() {
		if (mDelete != null) {
			mDelete.setEnabled(true);
			mDelete.setVisible(true);
			mDelete.getIcon().setAlpha(255);
		}
	}

	private void setDeleteDimmed() {
		if (mDelete != null) {
			mDelete.setEnabled(false);
			mDelete.setVisible(true);
			mDelete.getIcon().setAlpha(60);
		}
	}
	
	private void setGMapsInactive() {
		if (mGMaps != null) {
			mGMaps.setEnabled(false);
			mGMaps.setVisible(false);
		}
	}

	private void setGMapsActive() {
		if (mGMaps != null) {
			mGMaps.setEnabled(true);
			mGMaps.setVisible(true);
			mGMaps.getIcon().setAlpha(255);
		}
	}

	private void setGMapsDimmed() {
		if (mGMaps != null) {
			mGMaps.setEnabled(false);
			mGMaps.setVisible(true);
			mGMaps.getIcon().setAlpha(60);
		}
	}
}
