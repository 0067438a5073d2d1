package unnamed;

/**
 * A notice of the server for one ScrollHost, handed to the client's event listeners (InfoPanel)
 * under the key ConstantValue.PRIMARY. The message is null for the default text; type 1 marks
 * an important notice.
 */
public class NoticeEvent implements ValueProvider
{
	public final ScrollHost host;
	public final String message;
	public final Short type;

	public NoticeEvent(ScrollHost host, String message, Short type)
	{
		this.host = host;
		this.message = message;
		this.type = type;
	}

	public Object getValue()
	{
		return ConstantValue.PRIMARY;
	}
}
