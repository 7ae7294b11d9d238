/*
 * Starts the JavaFX application and shows one fixed-size window titled Puzzle Visualizer, whose
 * layout is loaded from window.fxml beside this class on the classpath.
 */
package nortavia;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception{

        Parent root = FXMLLoader.load(getClass().getResource("window.fxml"));
        primaryStage.setTitle("Puzzle Visualizer");
        Scene window = new Scene(root);
        primaryStage.setScene(window);
        primaryStage.setResizable(false);
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
