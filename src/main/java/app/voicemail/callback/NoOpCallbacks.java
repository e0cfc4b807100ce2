package app.voicemail.callback;

public final class NoOpCallbacks {

    // Shared callback that ignores both results and errors.
    private static final Callback NO_OP = new Callback() {
        @Override
        public void onSuccess(Object value) {
        }

        @Override
        public void onError(Exception ex) {
        }
    };

    /**
     * One shared raw instance serves every T, since it never touches the value.
     */
    public static <T> Callback<T> getNoOpCallback() {
        return NO_OP;
    }

}
