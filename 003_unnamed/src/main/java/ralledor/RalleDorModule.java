/*
 * Declares a module type that inherits all of its behaviour from GameModule unchanged.
 */
package ralledor;

import unnamed.GameModule;

public class RalleDorModule extends GameModule
{
}
