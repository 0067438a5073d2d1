package unnamed;

/**
 * A value identified by a label.
 */
public class LabelValue implements ValueProvider
{
	/**
	 * The label of this value.
	 */
	public final String label;
	
	/**
	 * Create a new LabelValue with the specified label.
	 * @param label The label to set.
	 */
	public LabelValue(String label)
	{
		this.label = label;
	}

	/**
	 * Get the value this object must work with.
	 * @return The secondary constant value.
	 */
	public Object getValue()
	{
		return ConstantValue.SECONDARY;
	}
}
