public class SharedTextState {
    public static String value = "";
}
