package backend;

final class CourseApi {
    static void register() {
    }
}
