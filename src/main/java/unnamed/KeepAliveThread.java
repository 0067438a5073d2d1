/*
 * Sends an h heartbeat every 45 seconds while client.sendAllowed stays true; interrupts are
 * printed and the loop continues.
 */
package unnamed;

public final class KeepAliveThread extends Thread {
	private ChatApplet client;

	public KeepAliveThread(ChatApplet client) {
		this.client = client;
	}

	@Override
	public final void run() {
		while (this.client.sendAllowed) {
			ChatApplet.sendRaw("h\000-");
			try {
				sleep(45000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
