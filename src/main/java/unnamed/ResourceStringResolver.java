package unnamed;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for resolving string references against a cache
 * of resource strings. Strings missing from the cache are requested through
 * the host.
 */
public class ResourceStringResolver implements PopupListener {
	// An id to string map
	private final Hashtable stringCache = new Hashtable();
	private final Hashtable timestamps = new Hashtable();
	private final ConfigNode store;
	private final AppController host;

	/**
	 * @param store
	 *            node used to build the string requests
	 */
	public ResourceStringResolver(AppController host, ConfigNode store) {
		this.host = host;
		this.store = store;
	}

	/**
	 * @param s
	 *            A string that might contain references
	 * @return The string with references translated to their mapping, or null
	 *         if some referenced strings are not cached yet
	 */
	public synchronized String resolve(String s) {
		// Not containing references
		if (s.indexOf(StringDecoder.decode(228)) < 0) {
			return s;
		} else {
			Hashtable tmp = null;

			StringBuffer sb = new StringBuffer(s.length() << 1);
			int i = 0, j = -1;
			for (; i >= 0; i = j + StringDecoder.decode(228).length() + 2) {
				j = s.indexOf(StringDecoder.decode(228), i);
				if (j < 0) {
					sb.append(s.substring(i, s.length()));
					break;
				} else
					sb.append(s.substring(i, j));

				// Parse the two-character resource reference index
				int ref = decodeIndex(s, j + StringDecoder.decode(228).length(), 2);

				// Check if cached entry is found
				Integer ii = new Integer(ref);
				String tmp2 = (String) stringCache.get(ii);
				if (tmp2 == null) {
					if (tmp == null)
						tmp = new Hashtable();

					// Needs updating
					tmp.put(ii, ii);
				} else {
					// Has cached value
					sb.append(tmp2);
				}

			}// for

			// And flushing updated keys if we have something to update
			if (tmp != null) {
				flushKeys(tmp);
				return null;
			}

			return sb.toString();
		}
	}

	/**
	 * Decode a multi-digit base-255 number. The most significant digit comes
	 * first in input order.
	 * 
	 * @param s
	 *            String to decode the number from
	 * @param start
	 *            The first digit
	 * @param digits
	 *            Number of digits to decode
	 * @return The number decoded from the string
	 */
	private final int decodeIndex(String s, int start, int digits) {
		int nro = 0;
		for (int i = 0; i < digits; i++) {
			// Decode character value, which is stored offset by one
			final int chn = ((int) s.charAt(start + i) & 0xFF) - 1;

			// Move to next digit
			nro = nro * 255 + chn;
		}

		return nro;
	}

	/*
	 * Request the keys in tmp2 that have not been requested before and
	 * remember when they were requested
	 */
	private final void flushKeys(Hashtable tmp2) {
		int count = 0;
		ConfigNode nodePath = store.createChild(StringDecoder.decode(213));
		for (Enumeration e = tmp2.keys(); e.hasMoreElements();) {
			Integer i = (Integer) e.nextElement();
			if (!timestamps.containsKey(i)) {
				timestamps.put(i, new Long(System.currentTimeMillis()));

				// Add the ID to the path
				nodePath.add(StringDecoder.decode(199), new Short(i
						.shortValue()));
				count++;
			}
		}

		// Send off the message to request fresh addition
		if (count > 0)
			host.sendMessage(nodePath);
	}

	public boolean canHandle(ConfigNode m) {
		if (m.has(StringDecoder.decode(179))) {
			Vector resources = m.getNodes(StringDecoder.decode(192));
			for (int i = 0; i < resources.size(); i++) {
				ConfigNode resource = (ConfigNode) resources.elementAt(i);
				short resourceid = resource
						.getShort(StringDecoder.decode(199));
				String value = resource
						.getString(StringDecoder.decode(208));

				// Put to cache
				stringCache.put(new Integer(resourceid), value);
			}

			return true;
		}

		return false;
	}

	public void handleSelection(AppController selectMsg, ConfigNode selectedNode) {
	}

	public void show() {
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	}
}
