public interface Interactive {
    boolean isReady();
}
