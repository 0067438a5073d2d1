package unnamed;

public class SharedTextState {
    public static String value = "";

    // Shared text value; starts out empty.
    public static String sharedText = "";
}
