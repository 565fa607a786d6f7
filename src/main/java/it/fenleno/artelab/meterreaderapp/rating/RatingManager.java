package it.fenleno.artelab.meterreaderapp.rating;

import it.fenleno.artelab.meterreaderapp.dialog.DialogManager;

/**
 * This class is used to show a prompt for a new rate to the user
 */
public class RatingManager {
	private DialogManager dialogManager;

	/**
	 * Default constructor
	 * @param dialogManager A reference to the dialog manager class
	 */
	public RatingManager(DialogManager dialogManager){
		this.dialogManager = dialogManager;
	}

	/**
	 *
	 * @param title A string which represents the title of the dialog
	 * @param message A string which represents the message of the dialog
	 * @param positive A string which represents the text of the positive button
	 */
	public void promptRateDialog(String title, String message, String positive){
		// Nothing here checks the launch count or whether the user has already rated, so every
		// call builds the dialog.
		dialogManager.buildRateDialog(title, message, positive);
	}

}
