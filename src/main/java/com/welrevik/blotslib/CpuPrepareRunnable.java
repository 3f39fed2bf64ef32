/*
 * Prepares the engine's turns, then schedules the first move step; it is skipped once CpuPlayer
 * has cleared the engine or the game.
 */
package com.welrevik.blotslib;

final class CpuPrepareRunnable implements Runnable {

	private CpuPlayer cpu;

	CpuPrepareRunnable(CpuPlayer cpu) {
		this.cpu = cpu;
	}

	public final void run() {
		if (cpu.engine != null && cpu.game != null && cpu.playerInfo != null) {
			cpu.engine.prepareTurns();
			cpu.scheduleMove();
		}
	}
}
