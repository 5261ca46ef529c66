package backend;

final class OldPlayerApi {
    static void register() {
    }
}
