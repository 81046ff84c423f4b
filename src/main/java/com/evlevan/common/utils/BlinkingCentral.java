/*
 * Runs two shared blink clocks from one Handler callback that reposts itself every 250 ms on the
 * looper of the thread that built the instance. Clients in the fast set get a toggled state on
 * every tick, and clients in the normal set only on every second tick, so their state flips every
 * 500 ms.
 */
package com.evlevan.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class BlinkingCentral {

	private static final int FREQUENCY_BLINK = 500;
	private static final int FAST_FREQUENCY_BLINK = FREQUENCY_BLINK / 2;
	/**
	 * Building an instance starts its clock, and the no-argument Handler constructor throws on a
	 * thread without a Looper.
	 */
	public static BlinkingCentral blinkingCentral = new BlinkingCentral();

	public interface BlinkingClient{
		void doBlink(boolean onState);
		void finishTransition();
	}
	/**
	 * Milliseconds into the current 500 ms normal period.
	 */
	int samplePeriod = 0;
	Runnable scheduledRunnable = new Runnable() {
		@Override
		public void run() {
			updateBlink();
		}
	};
	private Handler scheduledHandler = new Handler();

	Set<BlinkingClient> clientList = Collections.synchronizedSet(new HashSet<BlinkingClient>());
	Set<BlinkingClient> fastClientList = Collections.synchronizedSet(new HashSet<BlinkingClient>());

	public BlinkingCentral() {
		scheduledHandler.postDelayed(scheduledRunnable,FAST_FREQUENCY_BLINK);
	}

	private void updateBlink()
	{
		// Drops any pending post before the repost at the end, so only one callback stays queued.
		scheduledHandler.removeCallbacks(scheduledRunnable);
		// Trace: at 0 the normal state flips and the counter becomes 250; at 250 nothing flips and
		// it becomes 500; 500 % 500 = 0 flips it again.
		samplePeriod %= FREQUENCY_BLINK;

		onFastState = !onFastState;

		if(samplePeriod == 0){
			//do the normal blinking
			onState =!onState;

			for (BlinkingClient client : clientList) {
				client.doBlink(onState);
			}
		}
			for (BlinkingClient fastClient : fastClientList) {
				fastClient.doBlink(onFastState);
			}

		samplePeriod +=FAST_FREQUENCY_BLINK;

		scheduledHandler.postDelayed(scheduledRunnable,FAST_FREQUENCY_BLINK);
	}

	/**
	 * Returns false for a null client or one already in the set; the same client may sit in both
	 * sets.
	 */
	private boolean registerClientInternal(BlinkingClient client, Set<BlinkingClient> associatedSet) {
		boolean returnValue =  false;
		if(client != null){

			boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
			if(!isMainThread)
				Log.w("BlinkingCentral", "We're not in the main thread :"+Thread.currentThread().getName());
			returnValue = associatedSet.add(client);

		}
		return returnValue;
	}

	public boolean registerClient(BlinkingClient client) {
		return registerClientInternal(client, clientList);
	}

	public boolean registerFastClient(BlinkingClient client) {
		return registerClientInternal(client, fastClientList);
	}

	public boolean unRegisterClient(BlinkingClient client) {
		boolean returnValue =  false;
		if(client != null){
			boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
			if(!isMainThread)
				Log.w("BlinkingCentral", "We're not in the main thread :"+Thread.currentThread().getName());

			// Flips the shared normal state and calls finishTransition even for a client that was
			// never registered; a client in both sets is removed only from the normal set.
			onState =!onState;
			client.finishTransition();

			returnValue = clientList.remove(client);
			if(!returnValue){
				returnValue = fastClientList.remove(client);
			}
		}
		return returnValue;
	}

	boolean onState = false;
	boolean onFastState = false;
}
