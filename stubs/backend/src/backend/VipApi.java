package backend;

final class VipApi {
    static void register() {
    }
}
