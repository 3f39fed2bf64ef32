/*
 * Makes one computer move: it asks the engine for a cell and submits it for the computer's player
 * index. It does nothing once CpuPlayer has cleared the engine or the game.
 */
package com.welrevik.blotslib;

final class CpuMoveRunnable implements Runnable {

	private CpuPlayer cpu;

	CpuMoveRunnable(CpuPlayer cpu) {
		this.cpu = cpu;
	}

	public final void run() {
		if (cpu.engine != null && cpu.game != null && cpu.playerInfo != null) {
			int spot = cpu.engine.makeSingleTurn();
			cpu.game.makeMove(0, (short) spot, cpu.playerInfo.getIndex());
		}
	}
}
