package nortavia;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs test code on the JavaFX thread and answers the alerts that the program shows.
 */
final class Fx {

    private Fx() {
    }

    /**
     * Starts the toolkit on the first call, and drops the shared Config so that the next window
     * starts from a new one, as the program does.
     */
    static void start() throws Exception {
        try {
            // A second startup throws IllegalStateException, which is the only way to tell that
            // the toolkit is already running.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
        // Otherwise closing the last test window would end the FX platform, and it cannot be
        // started again within the same JVM.
        Platform.setImplicitExit(false);
        // The tests depend on Config keeping its instance in a private static field named config.
        Field config = Config.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    static <T> T call(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        try {
            // The 10-second cap makes a stuck FX thread fail the test instead of hanging it.
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the failure so the caller sees the action's own exception.
            throw (Exception) e.getCause();
        }
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // The condition runs on the FX thread because it reads scene state.
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Waits for the open alert, presses its button with the given text and waits until the action
     * that showed it goes on. Returns the alert's pane.
     */
    static DialogPane answer(String buttonText) throws Exception {
        DialogPane[] pane = new DialogPane[1];
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                // An alert's scene root is its DialogPane; if several are showing, the last one
                // found wins.
                if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
                    pane[0] = (DialogPane) window.getScene().getRoot();
                }
            }
            return pane[0] != null;
        });
        call(() -> {
            for (ButtonType type : pane[0].getButtonTypes()) {
                if (type.getText().equals(buttonText)) {
                    ((Button) pane[0].lookupButton(type)).fire();
                }
            }
            return null;
        });
        // runLater runs tasks in order, so this empty task finishes only after the work queued by
        // the button press.
        call(() -> null);
        return pane[0];
    }
}
