public class SharedTextState {

    // Shared text value; starts out empty.
    public static String sharedText = "";
}
