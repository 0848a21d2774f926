// one letter reel of the name entered after a lost game
final class Reel {
    String[] symbols = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    // the letter shown
    int index = 0;

    Reel(SlotCanvas owner, int position) {
    }
}
