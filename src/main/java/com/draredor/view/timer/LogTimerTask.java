/*
 * A TimerTask for java.util.Timer scheduling; its run body is empty.
 */
package com.draredor.view.timer;

import java.util.TimerTask;

public class LogTimerTask extends TimerTask {

	@Override
	public void run() {
	}

}
