package javax.jnlp;

/** Stand-in for Java Web Start's exception for a service that ServiceManager does not have. */
public class UnavailableServiceException extends Exception
{
	public UnavailableServiceException(String message)
	{
		super(message);
	}
}
