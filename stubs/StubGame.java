// Stand-in for the game, a host program that is not rebuilt here. It prints each argument the
// launcher gave it and java.library.path, then exits.
public class StubGame {
    public static void main(String[] args) {
        for (String arg : args) {
            System.out.println(arg);
        }
        System.out.println("java.library.path=" + System.getProperty("java.library.path"));
    }
}
