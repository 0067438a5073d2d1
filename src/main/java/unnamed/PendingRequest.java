/*
 * Merges resource fetches by key. submit either adds a component to the pending request for that
 * key or creates a request with a staggered deadline and hands it to one of eight schedulers in
 * turn. On run, the request fetches the resource, drops its key and repaints every component it
 * collected.
 */
package unnamed;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

public class PendingRequest extends ScheduledTask {
	private static TaskScheduler[] POOL = new TaskScheduler[8];
	private static volatile int nextSlot;
	private static Hashtable pending;
	private static long lastDeadline;

	static {
		for (int i = 0; i < POOL.length; i++)
			POOL[i] = new TaskScheduler();
		pending = new Hashtable();
		lastDeadline = 0;
	}

	private final AppController client;
	private final String key;
	private final Vector components;

	public PendingRequest(AppController client, String key, Component component, long delay) {
		super(AppController.currentNanos() + delay * 1000000L, null);
		this.client = client;
		this.key = key;
		this.components = new Vector();
		addComponent(component);
	}

	private final void addComponent(Component component) {
		if (!components.contains(component))
			components.addElement(component);
	}

	private final void dispatch() {
		// & 7 keeps the slot in 0..7 even after the counter overflows to negative.
		POOL[nextSlot++ & 7].schedule(this);
	}

	public void run() {
		try {
			client.fetchResource(key);
		} finally {
			// The key is removed even if the fetch throws, so a later submit starts a fresh
			// request.
			synchronized (pending) {
				pending.remove(key);
			}
		}
		AppController.repaintAll(components);
	}

	public static void submit(AppController client, String key, Component component) {
		PendingRequest request;
		boolean first = false;

		synchronized (pending) {
			request = (PendingRequest) pending.get(key);

			if (request != null) {
				request.addComponent(component);
			} else {
				// Deadlines are 15 ms apart while fewer than 15 requests wait, else 70 ms; e.g. a
				// last deadline of now+30 with 20 pending gives now+100.
				int spacing = pending.size() < 15 ? 15 : 70;
				long now = System.currentTimeMillis();
				lastDeadline = Math.max(lastDeadline + spacing, now);
				long delay = lastDeadline - now;

				request = new PendingRequest(client, key, component, delay);
				first = true;
				pending.put(key, request);
			}
		}

		// Dispatch happens outside the lock.
		if (request != null && first) {
			request.dispatch();
		}
	}
}
