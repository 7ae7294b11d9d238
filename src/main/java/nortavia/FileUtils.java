/*
 * Reads two kinds of puzzle text files and turns them into values for the rest of the program: a
 * starting board as a PuzzleTable and a solution as an array of move letters. Each reader checks
 * its lines against regular expressions through checkFormatLine. On the first bad line it shows a
 * blocking error dialog through getWindowMessage and then throws a plain Exception, so callers
 * only learn that loading failed while the user sees why. A successful board load also stores the
 * board size in the Config singleton.
 */
package nortavia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Alert;

class FileUtils {

    static PuzzleTable getInitialStateFromFile(File file) throws Exception {

        String fileName = file.getPath();

        LinkedList<Integer> tabOfPuzzleValue = new LinkedList<>();

        String textLine;
        int size = 0;

        Path inputPath = Paths.get(fileName);

        try (BufferedReader bufferedReader = Files.newBufferedReader(inputPath)) {

            textLine = bufferedReader.readLine();

            // The first line must be two digits from 2 to 4 separated by one whitespace, such as
            // "3 3"; the regex alone would accept "2 4", so comparing characters 0 and 2 keeps the
            // board square.
            if (!checkFormatLine("[2-4]\\s[2-4]\\s*", textLine) || textLine.charAt(0) != textLine.charAt(2)) {
                getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid puzzle size format.", "Allowed formats: 2 2, 3 3, 4 4");
                throw new Exception();
            }

            // The size comes from the single leading digit, so "4 4" gives 4.
            size = Integer.parseInt(String.valueOf(textLine.charAt(0)));

            textLine = bufferedReader.readLine();

            // Every remaining line up to the end of the file is treated as one board row, and only
            // its shape is checked against the size.
            do {
                if (size == 2 && !checkFormatLine("\\d+\\s\\d+\\s*", textLine)) {
                    getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid puzzle row format.", "Each line describing a puzzle row must contain 2 numbers.");
                    throw new Exception();
                }
                if (size == 3 && !checkFormatLine("\\d+\\s\\d+\\s\\d+\\s*", textLine)) {
                    getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid puzzle row format.", "Each line describing a puzzle row must contain 3 numbers.");
                    throw new Exception();
                }
                if (size == 4 && !checkFormatLine("\\d+\\s\\d+\\s\\d+\\s\\d+\\s*", textLine)) {
                    getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid puzzle row format.", "Each line describing a puzzle row must contain 4 numbers.");
                    throw new Exception();
                }

                // Splitting on single whitespace works because the regex allows exactly one
                // separator between numbers; trailing whitespace only yields trailing empty
                // strings, which split drops.
                String[] tabOfStr = textLine.split("\\s");
                for (String part : tabOfStr) {
                    tabOfPuzzleValue.add(Integer.parseInt(part));
                }
                textLine = bufferedReader.readLine();

            } while (textLine != null);

            // Rows are counted through their values: a 3x3 board needs 3 rows of 3, so 9 values,
            // and an extra or missing row changes the total.
            if (tabOfPuzzleValue.size() != size * size) {
                getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid number of puzzle rows.", "Number of rows must match the puzzle size.");
                throw new Exception();
            }

            // The size is stored globally only once every row is valid, so a refused file leaves
            // the loaded puzzle's size in place.
            Config.getInstance().setSizeOfPuzzle(size);

        } catch (IOException ioException) {
            // Only I/O failures land here; the plain Exceptions thrown above are not IOExceptions
            // and pass through this catch unchanged.
            getWindowMessage(Alert.AlertType.ERROR, "File Error", "Cannot open the file.", "Please check if the file exists and has appropriate permissions.");
            throw new Exception();
        }

        // The size is set separately because the constructor takes only the value list, and the
        // move methods depend on it.
        PuzzleTable puzzleTable = new PuzzleTable(tabOfPuzzleValue);
        puzzleTable.setSize(size);

        return puzzleTable;
    }

    static char[] getSolutionFromFile(File file) throws Exception {

        String fileName = file.getPath();

        String textLine;
        int steps;

        Path inputPath = Paths.get(fileName);

        try (BufferedReader bufferedReader = Files.newBufferedReader(inputPath)) {

            textLine = bufferedReader.readLine();

            // The first line is the declared move count, digits with optional trailing whitespace,
            // for example "3".
            if (!checkFormatLine("\\d+\\s*", textLine)) {
                getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid number of moves.", "Number of moves must match the list of moves.");
                throw new Exception();
            }

            steps = Integer.valueOf(textLine.trim());

            textLine = bufferedReader.readLine();

            if (textLine == null) {
                getWindowMessage(Alert.AlertType.ERROR, "File Error", "Missing list of moves.", "List of moves must be specified in a separate line.");
                throw new Exception();
            }

            // The second line holds the moves, at least one of L, R, U or D; any lines after it
            // are never read.
            if (!checkFormatLine("[LRUD]+\\s*", textLine)) {
                getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid list of moves.", "List of moves must contain only L, R, U, and D characters.");
                throw new Exception();
            }

            textLine = textLine.trim();

            // Trimming first keeps trailing whitespace out of the count: "3" with "LUR " passes,
            // while "4" with "LUR" fails.
            if(steps != textLine.length()) {
                getWindowMessage(Alert.AlertType.ERROR, "File Error", "Invalid number of moves.","Number of moves must match the list of moves.");
                throw new Exception();
            }

            char[] tabOfStr = new char[textLine.length()];
            for (int i = 0; i < textLine.length(); i++) {
                tabOfStr[i] = textLine.charAt(i);
            }

            return tabOfStr;

        } catch (IOException ioException) {
            getWindowMessage(Alert.AlertType.ERROR, "File Error", "Cannot open the file!", "Please check if the file exists and has appropriate permissions.");
        }

        // Reached only after the IOException branch, since every other path returns or throws
        // inside the try.
        throw new Exception();
    }

   public static void getWindowMessage(Alert.AlertType type, String title, String headerText, String contentText) {

        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        alert.setContentText(contentText);
        // showAndWait blocks until the user closes the dialog, so callers throw only after the
        // message is dismissed.
        alert.showAndWait();
    }

    private static boolean checkFormatLine(String regexp, String lineToCheck) {

        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(lineToCheck);
        // matches requires the whole line to fit the pattern, so "3 3 3" fails the size check
        // instead of matching a prefix.
        return m.matches();
    }
}
