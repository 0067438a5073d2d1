/*
 * Adds nothing of its own, so it behaves exactly as ProtocolClient does.
 */
package telvotia;

import unnamed.ProtocolClient;

public class TelvoTiaModule extends ProtocolClient {
}
