/**
 * Builds skin descriptors by name and type and applies integer values to messages.
 */
public interface ResourceFactory {
   public SkinDescriptor createResource(String name, int type);

   public void applyValue(Message message, int value);
}
