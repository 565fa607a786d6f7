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
	 * @param message A string which represents the message of the dialog
	 * @param positive A string which represents the text of the positive button
	 * @param negative A string which represents the text of the negative button
	 */
	public void promptRateDialog(String message, String positive, String negative){
		// Nothing here checks the launch count or whether the user has already rated, so every
		// call builds the dialog.
		dialogManager.buildRateDialog(message, positive, negative);
	}

}
