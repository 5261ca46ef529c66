package backend;

final class CatalogueApi {
    static void register() {
    }
}
