/*
 * Runs the shared card game module unchanged under this package, adding no behaviour of its own.
 */
package ralledor;

import unnamed.CardGameModule;

public class RalleDorModule extends CardGameModule
{
}
