/*
 * Callback pair signalling a task's start and its finish with an Integer result.
 */
package com.dorvanix.listen2myradio.assets;

public interface TaskListener {

	public void onTaskStarted ();

	public void onTaskFinished (Integer result);

}
