// Stand-in for the main application (data/data.jar), which this machine lacks: prints the release
// and patch in its jar's VERSION entry and the arguments that the launcher handed on.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

public class MainApplication {
    public static void main(String[] args) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(
                MainApplication.class.getResourceAsStream("/VERSION")));
        System.out.println("Main application stand-in: release " + br.readLine() + ", patch "
                + br.readLine() + ", arguments " + Arrays.asList(args));
    }
}
