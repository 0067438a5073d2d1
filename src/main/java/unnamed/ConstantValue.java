package unnamed;

/**
 * A constant value of which two instances exist.
 */
public class ConstantValue implements ValueProvider
{
	/**
	 * The primary ConstantValue instance.
	 */
	public static final ConstantValue PRIMARY = new ConstantValue();
	
	/**
	 * The secondary ConstantValue instance.
	 */
	public static final ConstantValue SECONDARY = new ConstantValue();

	/**
	 * Enforce private constructor.
	 */
	private ConstantValue()
	{
	}

	/**
	 * Get the value this object must work with.
	 * @return This object.
	 */
	public Object getValue()
	{
		return this;
	}
}
