package nortavia;

import java.util.LinkedList;

public class PuzzleTable {

    private int size;
    private LinkedList<Integer> state;

    /**
     * The list is kept as given, not copied, so the caller and this table share it.
     */
    PuzzleTable(LinkedList<Integer> state) {
        this.state = state;
    }

    public int getSize() {
        return size;
    }

    void setSize(int size) {
        this.size = size;
    }

    LinkedList<Integer> getState() {
        return state;
    }


    /**
     * Method that implements the move blank to the left operation on a board
     * and returns new board.
     */
    PuzzleTable moveLeft() throws Exception {

        // The blank tile is the value 0; the first 0 in the list is the one moved.
        int indexOfZero = state.indexOf(0);
        int index = indexOfZero - 1;

        if (index < 0 || indexOfZero % size == 0) throw new Exception();

        int temp = state.get(index);
        state.set(indexOfZero, temp);
        state.set(indexOfZero - 1, 0);

        // The list is changed in place, and the returned table wraps that same list, so the old
        // and new tables share one state.
        return new PuzzleTable(state);
    }

    /**
     * Method that implements the move blank to the right operation on a board
     * and returns new board.
     */
    PuzzleTable moveRight() throws Exception {

        int indexOfZero = state.indexOf(0);
        int index = indexOfZero + 1;

        if (indexOfZero % size == size - 1) throw new Exception();

        int tempInt = state.get(index);
        state.set(indexOfZero, tempInt);
        state.set(indexOfZero + 1, 0);

        return new PuzzleTable(state);
    }

    /**
     * Method that implements the move blank up operation on a board
     * and returns new board.
     */
    PuzzleTable moveUp() throws Exception {

        int indexOfZero = state.indexOf(0);
        int index = indexOfZero - size;

        if (index < 0) throw new Exception();

        int tempInt = state.get(index);
        state.set(indexOfZero, tempInt);
        state.set(indexOfZero - size, 0);

        return new PuzzleTable(state);
    }

    /**
     * Method that implements the move blank down operation on a board
     * and returns new board.
     */
    PuzzleTable moveDown() throws Exception {

        int indexOfZero = state.indexOf(0);
        int index = indexOfZero + size;

        if (index >= state.size()) throw new Exception();

        int tempInt = state.get(index);
        state.set(indexOfZero, tempInt);
        state.set(indexOfZero + size, 0);

        return new PuzzleTable(state);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // j marks where each row starts, so a newline is added before indexes 0, size, 2 * size,
        // and so on. This gives rows of size values and a leading newline, e.g. "\n1 2 3 \n4 ...".
        int j = 0;

        for (int i = 0; i < state.size(); i++) {

            if (j == i) {
                j += size;
                sb.append("\n");
            }
            sb.append(state.get(i)).append(" ");
        }
        sb.append("\n");
        return sb.toString();
    }
}
