package com.obrono.interfaces;

/**
 * interface RestorePreparingFinishedListener   preparing restore data thread notifies for its end
 *
 */
public interface RestorePreparingFinishedListener
{
	/**
	 * Carries no result, so listeners read prepared data elsewhere.
	 */
	public void OnRestorePreparationFinished();
}
