/*
 * Runnable that hands a MessageTask's channel, payload and foreground flag to a MessageListener
 * when run.
 */
package com.fenvolin.lib.push;

class DeliverTask implements Runnable {

	final MessageTask task;
	final MessageListener listener;

	DeliverTask(MessageTask task, MessageListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onMessage(task.channel, task.payload, task.foreground);
	}
}
